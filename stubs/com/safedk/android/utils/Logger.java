// Stand-in for SafeDK's logger (an ad-safety service, not rebuilt): writes each line to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
