/*
 * Lazily created singleton that returns the OS release string from Build.VERSION.RELEASE.
 */
package com.miririx.nkdatasdk.util;

import android.os.Build;

public class NKPhoneUtil {
    private static NKPhoneUtil instance = null;

    public static synchronized NKPhoneUtil getInstance() {
        if (instance == null) {
            instance = new NKPhoneUtil();
        }
        return instance;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
