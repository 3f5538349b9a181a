/*
 * Supplies the analytics hosts under the keys DATA_HOST and IP_HOST by reading the settings file
 * from assets on every lookup. Unlike NKConfig, a missing file or missing key throws instead of
 * returning "".
 */
package com.miririx.nkdatasdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The analytics SDK's hosts, read from the settings file in assets.
 */
public class NKDataConfig {
    private static final String CONFIG_FILE = "nkconfig.properties";
    private static NKDataConfig instance = null;
    private Context context;

    public static synchronized NKDataConfig getInstance() {
        if (instance == null) {
            instance = new NKDataConfig();
        }
        return instance;
    }

    public void init(Context context) {
        // Only stores the context, which getValue uses, so init must run before any host lookup.
        this.context = context;
    }

    /** Throws when the settings file can't be read or lacks the key. */
    private String getValue(String key) throws IOException {
        // A new Properties object on every call, so nothing is cached between lookups and the file
        // is reopened each time.
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        }
        String value = properties.getProperty(key);
        if (value == null) {
            throw new IOException(key + " is not set in " + CONFIG_FILE);
        }
        return value;
    }

    public String getDataHost() throws IOException {
        return getValue("DATA_HOST");
    }

    public String getIpHost() throws IOException {
        return getValue("IP_HOST");
    }
}
