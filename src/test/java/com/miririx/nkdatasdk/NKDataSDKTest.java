/*
 * Checks the data-report SDK against TestServer. A report is posted as JSON to its /data/ path
 * with game and device info. A failed report is stored in NKDBUtil's records and resent with later
 * reports until the server answers code "0". A stored report is resent only once while an earlier
 * resend is still waiting. Device info keeps its id across instances and gives the short side as
 * width.
 */
package com.miririx.nkdatasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.miririx.GameTestBase;
import com.miririx.nkdatasdk.data.NKDBUtil;
import com.miririx.nkdatasdk.entity.MiriRixBase;
import com.miririx.nkdatasdk.entity.NKRoleBase;
import com.miririx.nkdatasdk.util.NKDataDeviceUtil;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NKDataSDKTest extends GameTestBase {
    private static final MiriRixBase GAME = new MiriRixBase("LL-WSTU-0001", "无双屠龙", 7, "sdk8.0.4");
    private Activity activity;

    @Before
    public void initDataSdk() {
        // Built directly rather than through launch, so no GameActivity runs and no login traffic
        // reaches the server.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NKDataSDK.getInstance().init(activity);
    }

    @Test
    public void reportIsPostedAsJsonToTheDataHostAndItsPath() throws Exception {
        NKDataSDK.getInstance().loginData("u1", "13800000000", "2026-12-14 10:00:00", GAME);
        JSONObject login = await("/data/login/", 1);
        assertEquals("u1", login.getString("uuid"));
        assertEquals("13800000000", login.getString("phone"));
        assertEquals("2026-12-14 10:00:00", login.getString("time"));
        assertEquals("无双屠龙", login.getJSONObject("game_info").getString("game_name"));
        assertEquals("Android", login.getJSONObject("device_info").getString("os"));
    }

    @Test
    public void failedReportIsStoredAndReplayedUntilAnsweredCodeZero() throws Exception {
        NKRoleBase role = new NKRoleBase("r1", "龙王", "12", "1", "1区", "g", 1700000000L);
        // Three answers queued: a 500, then code "1", then code "0", which then repeats. Only code
        // "0" counts as delivered, so the record survives the first two answers.
        server.answer("/data/createRole/", 500, "")
                .answer("/data/createRole/", 200, "{\"code\":\"1\"}")
                .answer("/data/createRole/", 200, "{\"code\":\"0\"}");
        NKDataSDK.getInstance().createRoleData("u1", "t", GAME, role);
        // Checked straight after the call, with no waiting: the first attempt and the storing of
        // the record are done by the time createRoleData returns.
        assertEquals(1, NKDBUtil.getInstance().getAllRecord(activity).size());

        // A new report also resends the stored one. Its second createRole request gets code "1",
        // so the record stays.
        NKDataSDK.getInstance().loginData("u1", "", "t", GAME);
        assertEquals(2, count("/data/createRole/"));
        assertEquals(1, NKDBUtil.getInstance().getAllRecord(activity).size());

        // The third attempt gets code "0", and the stored record is deleted.
        NKDataSDK.getInstance().loginData("u1", "", "t", GAME);
        assertEquals(3, count("/data/createRole/"));
        assertTrue(NKDBUtil.getInstance().getAllRecord(activity).isEmpty());
        // The replayed body is the original createRole report, with its role_info intact.
        assertEquals("r1", await("/data/createRole/", 3).getJSONObject("role_info").getString("role_id"));
    }

    @Test
    public void storedReportIsResentOnceWhileItsReplayIsPending() throws Exception {
        AtomicInteger resent = new AtomicInteger();
        CountDownLatch pending = new CountDownLatch(1);
        CountDownLatch secondReportDone = new CountDownLatch(1);
        // Port 0 picks a free port. The cached thread pool lets the second request be served while
        // the first handler is blocked.
        HttpServer slowHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowHost.setExecutor(Executors.newCachedThreadPool());
        slowHost.createContext("/", exchange -> {
            // Only the first request waits. It signals pending, then holds its answer until the
            // second report is done or 5 s pass.
            if (resent.incrementAndGet() == 1) {
                pending.countDown();
                try {
                    secondReportDone.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] answer = "{\"code\":\"0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        slowHost.start();
        try {
            // The stored record points at the slow host, so its replay goes there and not to
            // TestServer.
            NKDBUtil.getInstance().insertRecord(activity, "http://127.0.0.1:" + slowHost.getAddress().getPort() + "/data/cost/", "{}");
            Thread first = new Thread(() -> NKDataSDK.getInstance().loginData("u1", "", "t", GAME));
            first.start();
            // Makes sure the first replay is in flight before the second loginData runs on this
            // thread.
            assertTrue(pending.await(10, TimeUnit.SECONDS));
            NKDataSDK.getInstance().loginData("u1", "", "t", GAME);
            secondReportDone.countDown();
            first.join(10000);
            // The second loginData must not resend a record the first is still replaying, so
            // exactly one request reaches the slow host.
            assertEquals(1, resent.get());
            assertTrue(NKDBUtil.getInstance().getAllRecord(activity).isEmpty());
        } finally {
            slowHost.stop(0);
        }
    }

    /**
     * Landscape qualifiers make the screen wider than tall. The width < height check therefore
     * shows that the short side is reported as width.
     */
    @Test
    @Config(qualifiers = "land")
    public void deviceInfoKeepsItsIdAcrossLaunchesAndGivesTheShortSideAsWidth() throws Exception {
        NKDataDeviceUtil firstLaunch = new NKDataDeviceUtil();
        firstLaunch.init(activity);
        JSONObject device = new JSONObject(new Gson().toJson(firstLaunch.getDeviceInfo(activity)));
        assertFalse(device.getString("device_id").isEmpty());
        // A new NKDataDeviceUtil that was never initialised returns the same id, so the id
        // outlives the instance that made it.
        assertEquals(device.getString("device_id"), new NKDataDeviceUtil().getImei());
        assertTrue(device.getInt("screen_width") < device.getInt("screen_height"));
        // Matches the ip in TestServer's default /ip answer.
        assertEquals("127.0.0.1", device.getString("ip"));
    }
}
