/*
 * Callback type whose string handler does nothing unless a subclass overrides it.
 */
package com.seldarex.unrar3;

public class ResultHandler {
	
    public void onReturnedString(String value) {
    }
        
}
