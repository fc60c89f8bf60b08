/*
 * Stand-in for the core library's logger, which is not served: it writes to the Android log.
 */
package me.actv8.core.util;

import android.util.Log;

public class CLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
