/*
 * Routes messages to android.util.Log under the single tag "LOG" at the chosen level. Each call is
 * skipped when DEBUG is false.
 */
package com.evtetra.studentloans.utils;

public class Log {
	/**
	 * Fixed at true, so every level is written. Setting it to false silences all five methods.
	 */
	private static final boolean DEBUG = true;
	
	private static final String TAG = "LOG";
	
	public static void i(String msg) {
        if (DEBUG) {
            android.util.Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            android.util.Log.e(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            android.util.Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            android.util.Log.w(TAG, msg);
        }
    }
	
	
}
