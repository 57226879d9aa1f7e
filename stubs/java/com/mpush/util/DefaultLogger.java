// Stand-in for the mpush Java client: its log, handed on to android.util.Log.
package com.mpush.util;

import android.util.Log;

public class DefaultLogger {
    private static final String TAG = "MPush";

    public void d(String message) {
        Log.d(TAG, message);
    }
}
