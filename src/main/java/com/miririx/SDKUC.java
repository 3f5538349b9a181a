/*
 * Adapts the game's platform-neutral SDK base to the UC game SDK. onCreate reads pull-up data from
 * the launching intent. sdkInit then starts the UC SDK with the game id, orientation and that
 * data, and registers a receiver whose annotated handlers turn UC events into listener calls. A UC
 * login hands its session id to the remote API for conversion; checkLoginConvert validates the
 * reply, stores token and uuid in the data center and keeps the UC user id in userID for later
 * payments. Payment, logout, quit and role-data calls go straight to the UC SDK, and each of them
 * that catches AliNotInitException re-runs sdkInit.
 */
package com.miririx;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.miririx.entity.NKResult;
import com.miririx.net.NKHttpCallBack;
import com.miririx.net.NKPlatformRemoteAPI;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUC extends NKBaseSDK {
    /**
     * Filled from "UserID" in the converted login's extra JSON, and empty until then, so a payment
     * made before login sends an empty accountId.
     */
    private String userID = "";        // 从登陆回调中获取，支付时也需要使用
    /**
     * Read once when the object is built and handed to ParamInfo in sdkInit.
     */
    private int gameid = NKConfig.getInstance().getConfigIntValue("gameid");
    /**
     * The launch intent's data URI string, or its "data" extra when that is empty; it may still be
     * null and is passed as-is to the SDK.
     */
    private String pullupInfo;
    /**
     * Assigned and dismissed only inside runOnUiThread blocks.
     */
    private Dialog progressDialog = null;


    private SDKEventReceiver receiver = new SDKEventReceiver() {


        /* 初始化结果*/
        @Subscribe(event = 1)
        private void onInitSucc() {
            JSONObject json = new JSONObject();
            try {
                json.put("result", 0);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onInit(-1, json);
            }
            listener.onInit(0, json);
        }

        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            NKLog.MiriRix.d("初始化失败！data=" + data);
            // An init failure reports -1 with an empty JSON, the same code sdkInit uses when
            // initSdk throws.
            listener.onInit(-1, new JSONObject());
        }


        /* 登录结果*/

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // Clearing the flag lets a later login() call go through, since login returns early
            // while loginCalled is set.
            loginCalled = false;
            NKLog.MiriRix.d("SDK登陆成功！");
            // The dialog covers the server round trip, and both callback branches below hide it
            // before handling the result.
            showProgressDialog();
            // The UC session id goes to the conversion call with an empty first argument. Code 0
            // only means the server answered; its result JSON is then validated by
            // checkLoginConvert.
            NKPlatformRemoteAPI.getInstance().loginConvert("", sid, new NKHttpCallBack() {

                @Override
                public void onSuccess(NKResult nkResult) {
                    hideProgressDialog();
                    if (nkResult.getCode() == 0) {
                        checkLoginConvert(nkResult.getResult());
                    } else {
                        loginConvertFailed("登录校验失败，请重新登录");
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    hideProgressDialog();
                    loginConvertFailed(errorMessage);
                }
            });
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            // Reset here too, so a failed SDK login does not block the next attempt.
            loginCalled = false;
            NKLog.MiriRix.d("SDK登陆失败！" + desc);
            NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        /* 退出结果*/

        @Subscribe(event = 15)
        private void onExit(String desc) {
            // Quit is reported to the game first, because nothing after killProcess runs.
            listener.onQuit(0, new JSONObject());
            NKLog.MiriRix.d("正在退出.....");
            mGameActivity.finish();
            // Sends the user to the home screen before the process is killed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mGameActivity.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {
        }


        /**************** 充值结果*/

        @Subscribe(event = 7)
        private void onPaySucc(OrderInfo orderInfo) {
            if (orderInfo != null) {
                NKLog.MiriRix.d("支付成功");
            }
            // onPay(0) is sent even when orderInfo is null; only the log line depends on it.
            listener.onPay(0, new JSONObject());
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            NKLog.MiriRix.d("用户取消");
            // Code 1 marks a user cancel, distinct from the -1 that sdkPay reports on SDK errors.
            listener.onPay(1, new JSONObject());
        }

    };

    /**
     * Needs "result" true in the server reply. The "extra" field is a JSON string parsed
     * separately; when it is missing, optString yields "" and parsing throws, which takes the
     * failure path. isLogged is set before that parse, so loginConvertFailed must reset it to
     * false.
     */
    private void checkLoginConvert(JSONObject jsonObject) {
        if (jsonObject.optBoolean("result")) {
            NKLog.MiriRix.d("checkLoginConvert success");
            NKDataCenter.getInstance().putData("token", jsonObject.optString("token"));
            NKDataCenter.getInstance().putData("uuid", jsonObject.optString("uuid"));
            NKBaseSDK.getInstance().isLogged = true;
            boolean certState = false;
            try {
                JSONObject extraJson = new JSONObject(jsonObject.optString("extra"));
                userID = extraJson.optString("UserID");
                certState = extraJson.optBoolean("cert_state");
                NKLog.MiriRix.d("receiver===" + userID);
            } catch (JSONException e) {
                loginConvertFailed("登录校验失败，请重新登录");
                NKLog.MiriRix.d("登录校验失败，请重新登录" + e.getMessage());
                return;
            }

            JSONObject json = new JSONObject();
            int result = 0;
            try {
                json.put("result", 0);
                // Read back from the data center rather than the reply, so the game gets the
                // stored values.
                json.put("uuid", NKDataCenter.getInstance().getStringData("uuid"));
                json.put("token", NKDataCenter.getInstance().getStringData("token"));
                // 这里是UC，UserID也是uuid的
                JSONObject extra = new JSONObject();
                // The extra uuid is the UC UserID, not the converted uuid put above.
                extra.put("uuid", userID);
                extra.put("cert_state", certState);
                json.put("extra", extra);
                NKBaseSDK.getInstance().listener.onLogin(result, json);
            } catch (JSONException e) {
                loginConvertFailed("登录校验失败，请重新登录");
                NKLog.MiriRix.d("登录校验失败，请重新登录" + e.getMessage());
            }
        } else {
            NKLog.MiriRix.d("checkLoginConvert failed");
            loginConvertFailed("登录校验失败，请重新登录");
        }
    }

    /**
     * Shared failure path: clears the logged-in flag, shows the message as a long toast and
     * reports -1 to the game.
     */
    private void loginConvertFailed(String message) {
        NKBaseSDK.getInstance().isLogged = false;
        NKUtil.showLongToastMessage(mGameActivity, message);
        NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
    }

    @Override
    public int getPlatformID() {
        // Throws NumberFormatException if the configured platform id is not numeric.
        return Integer.parseInt(NKConfig.getInstance().getPlatformID());
    }

    @Override
    public String getVersion() {
        return "sdk8.0.4";
    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public boolean hasQuitPanel() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = mGameActivity.getIntent();
        pullupInfo = intent.getDataString();
        if (TextUtils.isEmpty(pullupInfo)) {
            pullupInfo = intent.getStringExtra("data");
        }
        NKLog.MiriRix.d("pullupInfo = " + pullupInfo);
    }

    @Override
    public void sdkInit() {
        // 创建初始化参数实例
        ParamInfo gpi = new ParamInfo();
        gpi.setGameId(gameid);
        gpi.setEnablePayHistory(true);  /* 允许查看支付历史 */
        gpi.setEnableUserChange(true);  /* 修改用户框显示切换用户按钮 */
        // Orientation follows the base class flag, so it must be set before sdkInit runs.
        if (isLandscape) {
            gpi.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            gpi.setOrientation(UCOrientation.PORTRAIT);
        }

        // 可选参数
        SDKParams params = new SDKParams();
        params.put("gameParams", gpi);
        params.put("debugMode", false);
        params.put("pullup_info", pullupInfo);

        // 执行初始化
        try {
            // initSdk must succeed before the receiver is registered. If it throws, no receiver
            // exists, so failure is reported directly to the listener.
            UCGameSdk.defaultSdk().initSdk(mGameActivity, params);
            UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        } catch (AliLackActivityException e) {
            NKLog.MiriRix.d("初始化失败了！");
            listener.onInit(-1, new JSONObject());
            e.printStackTrace();
        }
    }

    @Override
    public void login(String lineID, String lineName) {
        // Drops repeated calls while a login is pending or already done.
        if (loginCalled || isLogged) {
            return;
        }
        super.login(lineID, lineName);
        try {
            UCGameSdk.defaultSdk().login(mGameActivity, null);
        } catch (AliLackActivityException e) {
            NKLog.MiriRix.d(e);
            e.printStackTrace();
        } catch (AliNotInitException e) {
            NKLog.MiriRix.d(e);
            // The SDK is re-initialized, but this login attempt is not retried, so the game must
            // call login again.
            sdkInit();
        }
    }

    @Override
    public void switchAccount(final String lineID, final String lineName) {
        // Logs out, then calls login after 1.5 s on the single-thread pool. login still returns
        // early if loginCalled or isLogged is set at that point.
        logout();
        getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    login(lineID, lineName);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sdkPay() {
        Map<String, String> paraMap = new HashMap<>(16);
        /* 回调信息 必要参数 */
        paraMap.put("callbackInfo", payInfo.getExtra());
        /* 充值金额的格式为###.## 必要参数 */
        String amount = String.format(Locale.ENGLISH, "%.2f", payInfo.getAmount() / 100F);
        paraMap.put("amount", amount);
        /* 订单号 必要参数 */
        paraMap.put("cpOrderId", payInfo.getOrderID());
        /* SDK登陆成功后得到的用户id 必要参数 */
        paraMap.put("accountId", userID);
        /* 签名类型 */
        paraMap.put("signType", "MD5");

        // The signature is taken ready-made from payInfo and is not computed from paraMap here.
        String signMD5 = payInfo.getSign();

        // The string map is copied into an Object-valued map before it is added to SDKParams.
        Map<String, Object> map = new HashMap<>(16);
        map.putAll(paraMap);
        SDKParams sdkParams = new SDKParams();
        sdkParams.putAll(map);
        sdkParams.put("sign", signMD5);
        try {
            UCGameSdk.defaultSdk().pay(mGameActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            listener.onPay(-1, new JSONObject());
        } catch (AliNotInitException e) {
            // After re-initializing, the payment is reported as failed and is not retried.
            sdkInit();
            listener.onPay(-1, new JSONObject());
        }
    }

    @Override
    public void logout() {
        super.logout();
        try {
            UCGameSdk.defaultSdk().logout(mGameActivity, null);
        } catch (AliLackActivityException e) {
            NKLog.MiriRix.d(e);
            e.printStackTrace();
        } catch (AliNotInitException e) {
            sdkInit();
        }
    }

    @Override
    public void quit() {
        super.quit();
        // The exit call runs on the UI thread; the user's choice comes back through onExit or
        // onExitCanceled.
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(mGameActivity, null);
                } catch (AliLackActivityException e) {
                    NKLog.MiriRix.d(e);
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    sdkInit();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this instance's handlers once the activity is destroyed.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    @Override
    public void createRole(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        super.createRole(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT);
        // createRole, roleLoggedIn and roleLevelup all forward the same fields to UC; guildName is
        // not sent.
        uploadRoleData(roleID, roleName, roleLevel, lineID, lineName, roleCT);
    }

    @Override
    public void roleLoggedIn(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        super.roleLoggedIn(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT);
        uploadRoleData(roleID, roleName, roleLevel, lineID, lineName, roleCT);
    }

    @Override
    public void roleLevelup(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        super.roleLevelup(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT);
        uploadRoleData(roleID, roleName, roleLevel, lineID, lineName, roleCT);
    }

    private void uploadRoleData(String roleID, String roleName, String roleLevel, String lineID, String lineName, long roleCT) {
        NKLog.MiriRix.d("upload role data to uc");
        SDKParams params = new SDKParams();
        params.put("roleId", roleID);
        params.put("roleName", roleName);
        // roleLevel must be a decimal integer string, otherwise Long.parseLong throws an uncaught
        // NumberFormatException.
        params.put("roleLevel", Long.parseLong(roleLevel));
        params.put("roleCTime", roleCT);
        params.put("zoneId", lineID);
        params.put("zoneName", lineName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(mGameActivity, params);
        } catch (AliNotInitException e) {
            sdkInit();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        mGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A new dialog is created on each call and replaces the stored reference.
                progressDialog = NKUtil.showProgressDialog(mGameActivity);
                progressDialog.show();
            }
        });
    }

    private void hideProgressDialog() {
        mGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The null check covers a hide that runs before any show.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
