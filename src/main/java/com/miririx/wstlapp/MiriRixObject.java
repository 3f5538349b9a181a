/*
 * JavaScript bridge the game page calls. pay, the role reports, account switching and share are
 * forwarded to the platform SDK or the game activity, and onPay pushes a result back into the
 * page. @JavascriptInterface methods run on a WebView background thread, so onPay posts to the UI
 * thread before it touches the WebView. submitData also caches the raw role JSON in NKDataCenter,
 * so other code can read the latest role.
 */
package com.miririx.wstlapp;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.miririx.NKBaseSDK;
import com.miririx.NKDataCenter;
import com.miririx.NKLog;
import com.miririx.entity.NKPayInfo;
import com.miririx.nkdatasdk.NKDataSDK;
import com.miririx.nkdatasdk.entity.NKRoleBase;
import com.miririx.util.DateUtil;
import com.miririx.util.MiriRixUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game page's bridge, window.MiriRixObject. Results go back to the page's onPay(code, params).
 */
public class MiriRixObject {
    private final Activity activity;
    private final WebView webView;

    public MiriRixObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** amount in fen; extra is the callback info handed back to the game's server. */
    @JavascriptInterface
    public void pay(String orderID, int amount, String extra, String sign) {
        // Runs on the bridge thread; when no login has been marked, NKBaseSDK shows a toast and no
        // onPay reaches the page.
        NKBaseSDK.getInstance().pay(new NKPayInfo(orderID, amount, extra, sign));
    }

    /**
     * Not exposed to JavaScript; native code calls it to deliver a pay result to the page.
     */
    public void onPay(final int code, final JSONObject params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params is inserted as its JSON text: code 0 with {"orderID":"a1"} becomes
                // javascript:onPay(0,{"orderID":"a1"}), and a null params gives onPay(0,null).
                webView.loadUrl("javascript:onPay(" + code + "," + params + ")");
            }
        });
    }

    /**
     * type 1 create role, 2 enter, 3 level up, 4 offline. roleData is a JSON object with roleID,
     * roleName, roleLevel, lineID, lineName, guildName and roleCT.
     */
    @JavascriptInterface
    public void submitData(int type, String roleData) {
        JSONObject role;
        try {
            // Bad JSON is logged and dropped before anything is stored, so roleData keeps the last
            // valid value.
            role = new JSONObject(roleData);
        } catch (JSONException e) {
            NKLog.MiriRix.e("submitData: bad role data " + roleData);
            return;
        }
        // Stored for any valid JSON, even when the type later turns out to be unknown.
        NKDataCenter.getInstance().putData("roleData", roleData);
        // optString gives "" for a missing key, and optLong below gives 0 when roleCT is missing.
        String roleID = role.optString("roleID");
        String roleName = role.optString("roleName");
        String roleLevel = role.optString("roleLevel");
        String lineID = role.optString("lineID");
        String lineName = role.optString("lineName");
        String guildName = role.optString("guildName");
        long roleCT = role.optLong("roleCT");
        switch (type) {
            // Types 1 to 3 are queued on the SDK's worker thread and return at once, while type 4
            // blocks this bridge thread until the report finishes.
            case 1:
                NKBaseSDK.getInstance().createRole(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT);
                break;
            case 2:
                NKBaseSDK.getInstance().roleLoggedIn(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT);
                break;
            case 3:
                NKBaseSDK.getInstance().roleLevelup(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT);
                break;
            case 4:
                // Sent here and now: on quit the app ends right after this call.
                NKDataSDK.getInstance().offlineData(NKDataCenter.getInstance().getStringData("uuid"), DateUtil.getCurrentTime(),
                        MiriRixUtil.getGameInfo(), new NKRoleBase(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT));
                break;
            default:
                // An unknown type is only logged, and no report is sent.
                NKLog.MiriRix.e("submitData: unknown type " + type);
        }
    }

    @JavascriptInterface
    public void switchAccount(String lineID, String lineName) {
        // Passed straight through; the platform subclass decides what happens.
        NKBaseSDK.getInstance().switchAccount(lineID, lineName);
    }

    /**
     * The cast requires that the bridge was created with a GameActivity; any other activity makes
     * it throw ClassCastException.
     */
    @JavascriptInterface
    public void share(String channel, String imagePath, String targetPath, String title, String text) {
        ((GameActivity) activity).share(channel, imagePath, targetPath, title, text);
    }

    /**
     * Empty; the bridge does nothing with permission results.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
