/*
 * Process-wide map of strings shared by the SDK and the page bridge; it is kept in memory only and
 * is lost when the process ends.
 */
package com.miririx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the SDK and the game share while the game runs: login uuid and token, the version file's
 * values and the last role data the page submitted.
 */
public class NKDataCenter {
    private static NKDataCenter instance = null;
    private final Map<String, String> data = new ConcurrentHashMap<>();

    public static synchronized NKDataCenter getInstance() {
        if (instance == null) {
            instance = new NKDataCenter();
        }
        return instance;
    }

    public void putData(String key, String value) {
        // Null is stored as "", since ConcurrentHashMap rejects null values, so readers can't tell
        // an unset key from an empty one.
        data.put(key, value == null ? "" : value);
    }

    public void putData(String key, boolean value) {
        // Stored as the text "true" or "false".
        data.put(key, String.valueOf(value));
    }

    /** "" when the key is not set. */
    public String getStringData(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    public String getRoleData() {
        return getStringData("roleData");
    }
}
