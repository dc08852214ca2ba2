/*
 * Passes debug messages straight to Android's Log under the given tag.
 */
package com.velsavex.corephoto.util;

import android.util.Log;

/**
 * Logging helpers.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
