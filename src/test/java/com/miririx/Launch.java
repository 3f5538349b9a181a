/*
 * Runs the game by hand rather than as an assertion test. It starts GameServer and launches
 * GameActivity. It then drains the main looper every 10 ms, for up to 30 s, until the page URL
 * holds token=, and prints the result. ShadowLog is pointed at System.out, so the app's log lines
 * appear in the console.
 */
package com.miririx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.miririx.wstlapp.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gameserver.GameServer;

/**
 * The start: launches GameActivity with Robolectric as the host, against the stand-in game server,
 * and prints the log and the game page's URL. Not part of the test run:
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        GameServer server = new GameServer();
        server.start();
        try {
            GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            long end = System.currentTimeMillis() + 30000;
            // Stops at the deadline without failing, so a run with no login still prints its
            // outcome.
            while (!GameTestBase.pageUrl(activity).contains("token=") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            String url = GameTestBase.pageUrl(activity);
            System.out.println(url.isEmpty() ? "No game page was loaded." : "Game page: " + url);
            // Gives background threads half a second more before the server stops.
            Thread.sleep(500);
        } finally {
            server.stop();
        }
    }
}
