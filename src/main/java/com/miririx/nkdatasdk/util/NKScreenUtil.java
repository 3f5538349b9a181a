/*
 * Screen size in pixels from the activity's display metrics; width and height swap when the
 * orientation changes.
 */
package com.miririx.nkdatasdk.util;

import android.app.Activity;

public class NKScreenUtil {
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
