/*
 * Debug logging for the analytics code under the tag NKData.
 */
package com.miririx.nkdatasdk.util;

import android.util.Log;

public class NKDataLog {
    public static class NKLog {
        public static void d(String msg) {
            Log.d("NKData", msg);
        }
    }
}
