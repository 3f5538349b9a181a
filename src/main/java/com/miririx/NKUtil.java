/*
 * UI helpers for the SDK: a progress dialog that can't be cancelled, plain and styled toasts that
 * are always posted to the UI thread, and lookups of resources by name in the app's own package.
 */
package com.miririx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import miririx.com.sdkuc.R;

public class NKUtil {

    /** The SDK's progress dialog, not yet shown. Call on the UI thread. */
    public static Dialog showProgressDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ProgressDialog);
        dialog.setContentView(R.layout.nkb_dialog_pregress);
        // Back presses and outside taps can't dismiss it, so the caller must dismiss it itself.
        dialog.setCancelable(false);
        return dialog;
    }

    /** Safe to call from any thread. */
    public static void showLongToastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** A toast on the SDK's own background; safe to call from any thread. */
    public static void showCustomToastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(activity);
                textView.setBackgroundResource(R.drawable.nkb_toast_bg);
                textView.setTextColor(activity.getResources().getColor(R.color.nkb_toast_text));
                // Padding is in raw pixels: 32 on the left and right, 16 on the top and bottom.
                textView.setPadding(32, 16, 32, 16);
                textView.setText(message);
                Toast toast = new Toast(activity);
                toast.setView(textView);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static int getResourceId(Context context, String name, String type) {
        // Returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringFromResource(Context context, String name) {
        // With an unknown name the id is 0, and getString then throws Resources.NotFoundException.
        return context.getString(getResourceId(context, name, "string"));
    }
}
