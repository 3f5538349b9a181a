/*
 * String store backed by SharedPreferences under the name nkdata, kept across launches; init must
 * run before any get or put, or preferences is null.
 */
package com.miririx.nkdatasdk.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the analytics SDK keeps across launches.
 */
public class NKDataUtil {
    private static NKDataUtil instance = null;
    private SharedPreferences preferences;

    public static synchronized NKDataUtil getInstance() {
        if (instance == null) {
            instance = new NKDataUtil();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("nkdata", Context.MODE_PRIVATE);
    }

    /** "" when the key is not set. */
    public String getStringData(String key) {
        return preferences.getString(key, "");
    }

    public void putData(String key, String value) {
        // apply writes to disk in the background, but getStringData sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
