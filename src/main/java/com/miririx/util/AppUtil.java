/*
 * Reads the app's own versionCode from the PackageManager.
 */
package com.miririx.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    /** The installed versionCode, 0 when it can't be read. */
    public static int getLocalVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup uses the app's own package name, so this branch is only a fallback.
            return 0;
        }
    }
}
