/*
 * Passes a tag and message straight to Android's verbose or debug log.
 */
package com.dalrozo.vj.utils;

import android.util.Log;

public class Logger {
    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
