/*
 * Loads the key/value settings file from assets into one shared Properties object and answers
 * string lookups, with "" for a missing key; createInstance loads it before the platform SDK is
 * built.
 */
package com.miririx;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The platform SDK's settings, read from the settings file in assets.
 */
public class NKConfig {
    public static final String CONFIG_FILE = "nkconfig.properties";

    private static NKConfig instance = null;
    private final Properties properties = new Properties();

    public static synchronized NKConfig getInstance() {
        if (instance == null) {
            instance = new NKConfig();
        }
        return instance;
    }

    public void loadConfig(Context context) {
        // clear runs only after the file has opened, so a failed open keeps the values of an
        // earlier load; any failure is only logged.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.clear();
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            NKLog.MiriRix.d(e);
        }
    }

    /** "" when the key is not set. */
    public String getConfigValue(String key) {
        return properties.getProperty(key, "");
    }

    public int getConfigIntValue(String key) {
        // Throws NumberFormatException when the key is unset, because "" does not parse as an int.
        return Integer.parseInt(getConfigValue(key));
    }

    public String getPlatformID() {
        return getConfigValue("platformID");
    }
}
