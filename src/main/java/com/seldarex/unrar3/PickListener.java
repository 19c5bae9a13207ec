/*
 * Callback that receives the ArchiveInfo the user picked.
 */
package com.seldarex.unrar3;

public interface PickListener {
    void onPicked(ArchiveInfo arch);
}
