/*
 * Checks the app's version step against the test server's queued /version.json answers: a higher
 * version shows the 版本更新 dialog, a failed fetch shows the 网络错误 dialog, and version 1 lets
 * UpdateApi.checkUpdate report 0. Dialogs are found in Robolectric's shown-dialog list by their
 * nkw_dialog_title text. The count of /platform/loginConvert requests shows whether start-up went
 * on to login.
 */
package com.miririx.wstlapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarelin.wstl.aligames.R;
import com.miririx.GameTestBase;
import com.miririx.NKDataCenter;
import com.miririx.wstlapp.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

public class UpdateApiTest extends GameTestBase {
    private static final String APK = "http://127.0.0.1:18765/wstl.apk";

    /** Waits for a shown nkw_dialog with this title, other than previous. */
    private Dialog awaitDialog(String title, Dialog previous) {
        // A one-slot array lets the lambda hand back its match, since a local captured by a lambda
        // must stay effectively final.
        Dialog[] found = new Dialog[1];
        waitFor(title, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView titleView = dialog.findViewById(R.id.nkw_dialog_title);
                // Skipping previous makes a relaunch wait for its own dialog instead of matching
                // the first launch's, which the shown-dialog list can still hold.
                if (dialog != previous && dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWithCancelOnlyWhenCancelable() {
        // Answers are used in order: this one, with cancelable true, serves the first launch, and
        // the next one, with no cancelable flag, serves the relaunch.
        server.answer("/version.json", 200, "{\"version\":2,\"path\":\"" + APK + "\",\"cancelable\":true}");
        server.answer("/version.json", 200, "{\"version\":2,\"path\":\"" + APK + "\"}");
        launch(new Intent(Intent.ACTION_MAIN));
        Dialog dialog = awaitDialog("版本更新", null);
        dialog.findViewById(R.id.nkw_btn_cancel).performClick();
        // cancel goes on into the game
        waitFor("login", () -> count("/platform/loginConvert") == 1);

        GameActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        dialog = awaitDialog("版本更新", dialog);
        // With no cancelable flag the cancel button is hidden, so only the update button is left.
        assertEquals(View.GONE, dialog.findViewById(R.id.nkw_btn_cancel).getVisibility());
        dialog.findViewById(R.id.nkw_btn_sure).performClick();
        // The update button opens the APK link with ACTION_VIEW, which the shadow records as the
        // next started activity.
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(APK, update.getDataString());
        // Still one login: choosing to update does not go on into the game.
        assertEquals(1, count("/platform/loginConvert"));
    }

    @Test
    public void unreachableVersionFileShowsTheNetworkErrorDialogThatClosesTheGame() {
        // A 404 makes the version file unreachable.
        server.answer("/version.json", 404, "");
        GameActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Dialog dialog = awaitDialog("网络错误", null);
        dialog.findViewById(R.id.nkw_btn_sure).performClick();
        assertTrue(activity.isFinishing());
        // No login at all, because start-up stops at the error dialog.
        assertEquals(0, count("/platform/loginConvert"));
    }

    @Test
    public void checkUpdateReadsTheDownloadedVersionFile() {
        GameActivity activity = launchToGamePage();
        // These are queued after launch so that start-up's own version check can't use them; the
        // first serves the first checkUpdate and the second serves the next.
        server.answer("/version.json", 200, "{\"version\":1,\"phone_type\":\"X1\"}");
        server.answer("/version.json", 200, "{\"version\":3,\"path\":\"" + APK + "\"}");
        // -1 marks that the callback has not fired yet.
        AtomicInteger result = new AtomicInteger(-1);
        UpdateApi.checkUpdate(activity, result::set);
        waitFor("no update", () -> result.get() == 0);
        assertEquals("X1", NKDataCenter.getInstance().getStringData("phone_type"));
        // The downloaded contents are saved to the APP_VERSION file, shown by their X1 phone_type.
        assertTrue(FileUtil.readFile(activity, "APP_VERSION").contains("X1"));

        UpdateApi.checkUpdate(activity, result::set);
        // Version 3 with a path opens the update dialog instead of reporting 0.
        awaitDialog("版本更新", null);
    }
}
