/*
 * Stand-in for the video player SDK's logger: it writes to Android's log.
 */
package com.baseproject.utils;

import android.util.Log;

public class Logger {

    public static void e(String msg) {
        Log.e("Logger", msg);
    }
}
