/*
 * Logs everything under the one tag MiriRix; the Throwable form logs its toString as the message,
 * with the stack trace.
 */
package com.miririx;

import android.util.Log;

public class NKLog {
    public static class MiriRix {
        private static final String TAG = "MiriRix";

        public static void d(String msg) {
            Log.d(TAG, msg);
        }

        public static void d(Throwable e) {
            Log.d(TAG, e.toString(), e);
        }

        public static void e(String msg) {
            Log.e(TAG, msg);
        }
    }
}
