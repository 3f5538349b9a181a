/*
 * Shared setup for the Robolectric game tests. Each test gets a new TestServer and an empty record
 * of UC SDK calls. Teardown closes the activity, stops the server and clears the paid flag. launch
 * runs GameActivity through setup, after closing any earlier one. waitFor polls a condition while
 * draining the main looper, where results from the SDK's threads arrive. The remaining helpers
 * read what the server received and what the game page shows.
 */
package com.miririx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miririx.wstlapp.GameActivity;
import com.miririx.wstlapp.MiriRixObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import cn.uc.gamesdk.UCGameSdk;

/**
 * Launches the game as the launcher does, against {@link TestServer}, running the main looper
 * while the SDK's threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Role JSON as the page passes it to submitData. Tests change single fields, such as
     * roleLevel, by string replace.
     */
    protected static final String ROLE = "{\"roleID\":\"r1\",\"roleName\":\"龙王\",\"roleLevel\":\"12\",\"lineID\":\"1\","
            + "\"lineName\":\"1区\",\"guildName\":\"g\",\"roleCT\":1700000000}";
    protected TestServer server;
    private ActivityController<GameActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
        // Cleared so that assertions on calls only see this test's calls.
        UCGameSdk.defaultSdk().calls.clear();
    }

    @After
    public void stopAll() {
        finishGame();
        server.stop();
        // Undoes setPaid(true) from the payment tests so the next test starts unpaid.
        UCGameSdk.defaultSdk().setPaid(false);
    }

    protected void finishGame() {
        if (controller != null) {
            // Runs the lifecycle down to destroy, so the activity's teardown runs before the next
            // launch or before the server stops.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected GameActivity launch(Intent intent) {
        finishGame();
        // setup runs create, start, resume and visible, so the activity's launch work has already
        // begun when this returns.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return controller.get();
    }

    /** Launches and waits for the game page of a verified login. */
    protected GameActivity launchToGamePage() {
        GameActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Waits on the URL rather than a fixed delay: token= appears only once a verified login
        // has loaded the page.
        waitFor("the game page", () -> pageUrl(activity).contains("token="));
        return activity;
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 s of wall time. Each round, idle runs the main looper's due tasks so
        // posted callbacks can make the condition true, and the 10 ms sleep gives worker threads
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, so the loop ends here.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected int count(String path) {
        int n = 0;
        for (String[] request : server.requests) {
            if (request[0].equals(path)) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the n-th request to path and returns its body. */
    protected JSONObject await(String path, int n) throws JSONException {
        // n counts from 1, so await(path, 2) returns the body of the second matching request. An
        // empty body is read as {} so that requests without a body still give a JSONObject.
        waitFor(n + " x " + path, () -> count(path) >= n);
        int seen = 0;
        for (String[] request : server.requests) {
            if (request[0].equals(path) && ++seen == n) {
                return new JSONObject(request[1].isEmpty() ? "{}" : request[1]);
            }
        }
        throw new AssertionError(path);
    }

    /** The game page's WebView: the last one added. */
    protected static WebView webView(GameActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Walks from the last child, so the most recently added WebView wins. Returns null when
        // there is none.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    protected static String pageUrl(GameActivity activity) {
        WebView webView = webView(activity);
        // Returns "" instead of null, so callers can use contains and startsWith without a null
        // check.
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** The bridge the page calls, as GameActivity added it. */
    protected static MiriRixObject bridge(GameActivity activity) {
        return (MiriRixObject) shadowOf(webView(activity)).getJavascriptInterface("MiriRixObject");
    }
}
