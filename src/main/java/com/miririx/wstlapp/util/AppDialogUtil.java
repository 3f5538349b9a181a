/*
 * Builds the version check's two blocking dialogs from one shared layout. Each public method posts
 * to the UI thread with runOnUiThread, builds the dialog through createDialog, wires the sure and
 * cancel buttons, and shows it. createDialog turns off the back key and taps outside the dialog.
 * Only the wired buttons can close it, so each caller decides what its buttons do.
 */
package com.miririx.wstlapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drarelin.wstl.aligames.R;
import com.miririx.wstlapp.listener.UpdateAppListener;

/**
 * The version check's dialogs. Both may be called from any thread.
 */
public class AppDialogUtil {

    /**
     * Sure opens path; cancel is shown only when cancelable and lets the game go on.
     */
    public static void showNkUpdateDialog(final Activity activity, final String path, final boolean cancelable,
                                          final UpdateAppListener updateAppListener) {
        // A Dialog must be created and shown on the UI thread. Posting here lets callers on
        // network threads use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = createDialog(activity, R.string.nkw_update_dialog_title, R.string.nkw_update_dialog_content);
                dialog.findViewById(R.id.nkw_btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sure does not dismiss the dialog, so on return from the opened page the
                        // same prompt is still up. path must parse to a URI that some activity can
                        // handle, or startActivity throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
                    }
                });
                View cancel = dialog.findViewById(R.id.nkw_btn_cancel);
                // The listener is only called from the cancel handler, so with cancelable false it
                // is never used. Picking sure never reports back.
                if (cancelable) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            updateAppListener.onUpdateResult(0);
                        }
                    });
                } else {
                    // Hiding the button, rather than only leaving it unwired, leaves sure as the
                    // only way out of a forced update.
                    cancel.setVisibility(View.GONE);
                }
                dialog.show();
            }
        });
    }

    /** The version file could not be fetched: sure closes the game. */
    public static void showNkNetErrorDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = createDialog(activity, R.string.nkw_net_error_title, R.string.nkw_net_error);
                // With cancel hidden and the dialog not cancelable, sure is the only way out.
                dialog.findViewById(R.id.nkw_btn_cancel).setVisibility(View.GONE);
                dialog.findViewById(R.id.nkw_btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed before finish so the dialog's window is closed along with the
                        // activity.
                        dialog.dismiss();
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    private static Dialog createDialog(Activity activity, int title, int content) {
        Dialog dialog = new Dialog(activity, R.style.UpdateDialog);
        dialog.setContentView(R.layout.nkw_dialog);
        // Blocks the back key and taps outside the dialog, so every exit goes through a button
        // handler.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.nkw_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.nkw_dialog_content)).setText(content);
        return dialog;
    }
}
