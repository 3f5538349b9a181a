/*
 * Drives GameActivity end to end under Robolectric, with TestServer as every backend and the UC
 * SDK recording its calls. The tests follow the game's path: a launch with pull-up data, UC init,
 * the version check, and login verification with retries. Next comes the game page URL, built from
 * the version file and the verified uuid and token. Last are the page's bridge calls for paying,
 * role data, account switch, share and the back key. Most steps are checked by waiting for
 * requests at the server or for the page URL to change, since the work runs on other threads and
 * comes back through the main looper.
 */
package com.miririx.wstlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;

import com.miririx.GameTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

public class GameActivityTest extends GameTestBase {

    @Test
    public void startInitialisesUcWithThePullUpInfoAndGoesOnToTheVersionCheck() throws Exception {
        // The intent's data URI is what reaches initSdk as pullup_info.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("wstl://pullup?from=ad")));
        // onInit(0) starts the version check
        await("/version.json", 1);
        assertEquals("wstl://pullup?from=ad", UCGameSdk.defaultSdk().calls.get("initSdk").get("pullup_info"));
    }

    @Test
    public void activationIsReportedOncePerInstall() throws Exception {
        launchToGamePage();
        JSONObject active = await("/data/active/", 1);
        assertEquals("LL-WSTU-0001", active.getJSONObject("game_info").getString("game_code"));
        assertEquals(7, active.getJSONObject("game_info").getInt("platform_id"));

        // A second launch in the same test logs in again, but sends no second activation report.
        launchToGamePage();
        assertEquals(2, count("/platform/loginConvert"));
        assertEquals(1, count("/data/active/"));
    }

    @Test
    public void verifiedLoginOpensTheGamePageWithUuidAndTokenAndIsReported() throws Exception {
        GameActivity activity = launchToGamePage();
        JSONObject verification = await("/platform/loginConvert", 1);
        assertTrue(verification.getString("sid").startsWith("sid-"));
        assertEquals("1001", verification.getString("gameid"));
        // The default game URL gets the uuid and token from the default loginConvert answer.
        assertEquals("http://127.0.0.1:18765/game/index.html?uuid=u100&token=t100", pageUrl(activity));
        assertEquals("u100", await("/data/login/", 1).getString("uuid"));
    }

    @Test
    public void failedLoginVerificationShowsAToastAndLogsInAgain() throws Exception {
        // Four rejected answers come first: an HTTP 500, a non-zero code, result false, and a
        // success without extra. The fifth answer succeeds. Each rejection leads to a new login,
        // so five verifications are made.
        server.answer("/platform/loginConvert", 500, "");
        server.answer("/platform/loginConvert", 200, "{\"code\":1}");
        server.answer("/platform/loginConvert", 200, "{\"code\":0,\"result\":{\"result\":false}}");
        server.answer("/platform/loginConvert", 200, "{\"code\":0,\"result\":{\"result\":true,\"uuid\":\"u6\",\"token\":\"t6\"}}");
        server.answer("/platform/loginConvert", 200, "{\"code\":0,\"result\":{\"result\":true,\"uuid\":\"u7\",\"token\":\"t7\","
                + "\"extra\":\"{\\\"UserID\\\":\\\"uc7\\\"}\"}}");
        GameActivity activity = launchToGamePage();
        assertEquals(5, count("/platform/loginConvert"));
        // The page opens only with the fifth answer's uuid and token.
        assertTrue(pageUrl(activity).endsWith("?uuid=u7&token=t7"));
        assertEquals("登录校验失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listedPhoneModelGetsSoftwareRenderingOnTheVersionFilesGameUrl() throws Exception {
        // "MI 8" matches a trimmed entry of phone_type, so the WebView draws in software. gameUrl
        // replaces the default page URL.
        ShadowBuild.setModel("MI 8");
        server.answer("/version.json", 200, "{\"version\":1,\"phone_type\":\"OPPO R9, MI 8\",\"gameUrl\":\"http://127.0.0.1:18765/g2.html\"}");
        GameActivity activity = launchToGamePage();
        assertEquals(View.LAYER_TYPE_SOFTWARE, webView(activity).getLayerType());
        assertEquals("http://127.0.0.1:18765/g2.html?uuid=u100&token=t100", pageUrl(activity));

        // The queued version answer is the only one, so it repeats. Only the model changes, and
        // the layer type stays LAYER_TYPE_NONE.
        ShadowBuild.setModel("Pixel");
        activity = launchToGamePage();
        assertEquals(View.LAYER_TYPE_NONE, webView(activity).getLayerType());
    }

    @Test
    public void gamePageAlertIsConfirmedSoItsScriptGoesOn() {
        GameActivity activity = launchToGamePage();
        // A JsResult with an empty receiver. getResult is true only after confirm has been called
        // on it.
        JsResult alert = new JsResult(result -> { });
        shadowOf(webView(activity)).getWebChromeClient().onJsAlert(webView(activity), pageUrl(activity), "hi", alert);
        assertTrue(alert.getResult());
    }

    @Test
    public void payFromThePageReachesUcAndItsResultReachesThePage() throws Exception {
        GameActivity activity = launchToGamePage();
        // setPaid(true) makes the UC pay call succeed, which the page sees as onPay(0, ...). With
        // setPaid(false) below, the page sees onPay(1, ...).
        UCGameSdk.defaultSdk().setPaid(true);
        bridge(activity).pay("order-1", 1234, "cb-info", "sign-1");
        waitFor("paid", () -> pageUrl(activity).startsWith("javascript:onPay(0,"));
        SDKParams pay = UCGameSdk.defaultSdk().calls.get("pay");
        // The page's amount is in hundredths, so 1234 becomes "12.34".
        assertEquals("12.34", pay.get("amount"));
        assertEquals("order-1", pay.get("cpOrderId"));
        // accountId is the UserID from the extra field of the default login answer.
        assertEquals("uc100", pay.get("accountId"));
        assertEquals("sign-1", pay.get("sign"));

        UCGameSdk.defaultSdk().setPaid(false);
        bridge(activity).pay("order-2", 600, "cb-info", "sign-2");
        waitFor("cancelled", () -> pageUrl(activity).startsWith("javascript:onPay(1,"));
    }

    @Test
    public void payIsRefusedWhileLoggedOut() {
        GameActivity activity = launchToGamePage();
        // switchAccount logs out, so the pay call right after finds no login.
        bridge(activity).switchAccount("1", "1区");
        bridge(activity).pay("order-1", 100, "cb", "sign");
        // Drains anything pay posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录再支付", ShadowToast.getTextOfLatestToast());
        assertFalse(UCGameSdk.defaultSdk().calls.containsKey("pay"));
    }

    @Test
    public void roleDataFromThePageReachesUcAndTheDataServer() throws Exception {
        GameActivity activity = launchToGamePage();
        bridge(activity).submitData(1, ROLE);
        JSONObject created = await("/data/createRole/", 1);
        assertEquals("r1", created.getJSONObject("role_info").getString("role_id"));
        assertEquals("u100", created.getString("uuid"));
        SDKParams role = UCGameSdk.defaultSdk().calls.get("submitRoleData");
        // roleLevel reaches UC as a long parsed from the string "12".
        assertEquals(12L, role.get("roleLevel"));
        assertEquals("龙王", role.get("roleName"));

        // Type 2 gives the enter report and type 3 the level-up report, as type 1 gave createRole.
        bridge(activity).submitData(2, ROLE);
        await("/data/enter/", 1);
        bridge(activity).submitData(3, ROLE.replace("\"12\"", "\"13\""));
        assertEquals("13", await("/data/roleLevelUp/", 1).getJSONObject("role_info").getString("role_level"));
    }

    @Test
    public void switchAccountLogsOutAndLogsInAgainToANewGamePage() throws Exception {
        GameActivity activity = launchToGamePage();
        bridge(activity).switchAccount("1", "1区");
        assertNotNull(UCGameSdk.defaultSdk().calls.get("logout"));
        // Queued once, during the relogin, and it is the only answer, so the next verification
        // gets it.
        server.answer("/platform/loginConvert", 200, "{\"code\":0,\"result\":{\"result\":true,\"uuid\":\"u2\",\"token\":\"t2\","
                + "\"extra\":\"{\\\"UserID\\\":\\\"uc2\\\"}\"}}");
        waitFor("the second account's page", () -> pageUrl(activity).endsWith("?uuid=u2&token=t2"));
        // Two verifications: one at launch and one for the new account.
        assertEquals(2, count("/platform/loginConvert"));
    }

    @Test
    public void backKeyQuitsThroughTheUcExitPanelAfterTheOfflineReport() throws Exception {
        GameActivity activity = launchToGamePage();
        bridge(activity).submitData(2, ROLE);
        await("/data/enter/", 1);
        // A SecurityManager that throws on checkExit and allows everything else. System.exit then
        // raises an exception carrying the exit code instead of ending the JVM.
        SecurityManager securityManager = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app did not end");
        } catch (RuntimeException e) {
            // The SecurityException may arrive wrapped, so the exit code is pulled out of the full
            // stack trace text.
            assertEquals("exit 0", Log.getStackTraceString(e).replaceAll("(?s).*SecurityException: (exit \\d).*", "$1"));
        } finally {
            System.setSecurityManager(securityManager);
        }
        assertNotNull(UCGameSdk.defaultSdk().calls.get("exit"));
        // The offline report carries the role from the earlier enter report.
        assertEquals("r1", await("/data/offline/", 1).getJSONObject("role_info").getString("role_id"));
    }

    @Test
    public void shareSaysThereIsNoShareModuleAndTheShareImageIsFetched() throws Exception {
        GameActivity activity = launchToGamePage();
        bridge(activity).share("wechat", "a.png", "http://t", "title", "text");
        // share writes this line under the MiriRix tag when there is no share module.
        assertTrue(ShadowLog.getLogsForTag("MiriRix").stream().anyMatch(l -> l.msg.equals("have not share model")));
        File image = activity.getFileStreamPath("share_image.png");
        // The image is written on the pool thread, so the test waits for the file. Its bytes match
        // TestServer's default /share.png answer.
        waitFor("the share image", image::exists);
        assertEquals("PNG-image", new String(Files.readAllBytes(image.toPath()), "UTF-8"));
    }
}
