/*
 * Writes debug messages to the Android log under one fixed tag, gated by a level check.
 */
package com.seldarex.unrar3;

import android.util.Log;

public class Logger {
    private static int level = 9;

    public static void log(String message) {
        if (level <= Log.ASSERT) {
            Log.d("Simple Unrar", message);
        }
    }
}
