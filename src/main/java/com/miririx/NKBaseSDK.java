/*
 * Holds the single platform SDK object the game talks to, and the flow around it. createInstance
 * loads the settings and builds the platform subclass. init stores the activity, game identity and
 * listener, starts the analytics SDK and then posts sdkInit to the main looper. Subclasses supply
 * the platform calls and info getters. This base class keeps the login flags, refuses pay until a
 * login is marked, and queues activation and role reports on one shared single-thread executor, so
 * those reports run one at a time in the order they were queued.
 */
package com.miririx;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.miririx.entity.NKPayInfo;
import com.miririx.listener.NKActiveListener;
import com.miririx.nkdatasdk.NKDataSDK;
import com.miririx.nkdatasdk.data.NKDataUtil;
import com.miririx.nkdatasdk.entity.NKRoleBase;
import com.miririx.util.DateUtil;
import com.miririx.util.MiriRixUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miririx.com.sdkuc.R;

/**
 * The platform SDK the game talks to. One platform is built in: {@link SDKUC}.
 */
public abstract class NKBaseSDK {
    /**
     * Null until createInstance runs, so getInstance returns null before that.
     */
    private static NKBaseSDK instance = null;

    protected NKListener listener;
    protected Activity mGameActivity;
    protected boolean isLandscape;
    /** Set when a login starts; the platform's login callbacks clear it. */
    protected boolean loginCalled = false;
    protected boolean isLogged = false;
    protected NKPayInfo payInfo;
    private String gameCode;
    private String gameName;
    /**
     * One worker thread shared by activation, the role reports and
     * NKPlatformRemoteAPI.loginConvert, so these tasks never overlap and run in submission order.
     */
    private final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    public static void createInstance(Activity activity) {
        // SDKUC reads the settings while it is created.
        NKConfig.getInstance().loadConfig(activity);
        // Always builds SDKUC, whatever platformID the settings hold.
        instance = new SDKUC();
    }

    public static NKBaseSDK getInstance() {
        return instance;
    }

    public ExecutorService getSingleThreadPool() {
        return singleThreadPool;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * Must run after createInstance and before pay, activeAccount or any role report, because
     * those read the activity, game code and name, and the analytics stores set up here.
     */
    public void init(Activity activity, String gameCode, String gameName, boolean isLandscape, NKListener listener) {
        this.mGameActivity = activity;
        this.gameCode = gameCode;
        this.gameName = gameName;
        this.isLandscape = isLandscape;
        this.listener = listener;
        // Runs synchronously, so NKDataUtil's preferences exist before any queued activeAccount
        // task reads them.
        NKDataSDK.getInstance().init(activity);
        // Posted, so that the activity's onCreate, which reads the launch intent, has passed first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkInit();
            }
        });
    }

    /**
     * Goes into every report's game_info through MiriRixUtil.getGameInfo.
     */
    public abstract int getPlatformID();

    public abstract String getVersion();

    public abstract boolean hasUserCenter();

    public abstract boolean hasQuitPanel();

    public abstract void sdkInit();

    public abstract void sdkPay();

    public abstract void switchAccount(String lineID, String lineName);

    /**
     * Overrides should call super, so that loginCalled is set before the platform login starts.
     */
    public void login(String lineID, String lineName) {
        loginCalled = true;
    }

    /**
     * Only clears the local flag; after this, pay refuses until a subclass sets isLogged again.
     */
    public void logout() {
        isLogged = false;
    }

    public void quit() {
    }

    /**
     * Sends the activation report once per install: onActiveResult(1, 0) that time, (0, 0) after.
     */
    public void activeAccount(final NKActiveListener activeListener) {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The flag lives in SharedPreferences and survives restarts, so any non-empty
                // value means an earlier run already sent the report.
                if (!NKDataUtil.getInstance().getStringData("active").isEmpty()) {
                    activeListener.onActiveResult(0, 0);
                    return;
                }
                // The flag is written only after activeData returns, so if the process dies during
                // the report, the next call reports again.
                NKDataSDK.getInstance().activeData("", DateUtil.getCurrentTime(), MiriRixUtil.getGameInfo());
                NKDataUtil.getInstance().putData("active", "1");
                // errorCode is always 0 on both paths.
                activeListener.onActiveResult(1, 0);
            }
        });
    }

    public void pay(NKPayInfo payInfo) {
        // While not logged in, pay shows a toast and returns, and the listener's onPay is not
        // called.
        if (!isLogged) {
            NKUtil.showLongToastMessage(mGameActivity, mGameActivity.getString(R.string.nkb_tip_login_needed_before_pay));
            return;
        }
        // Kept in a field because sdkPay takes no arguments and reads the order from here.
        this.payInfo = payInfo;
        sdkPay();
    }

    public void createRole(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        sendRoleData(1, new NKRoleBase(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT));
    }

    public void roleLoggedIn(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        sendRoleData(2, new NKRoleBase(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT));
    }

    public void roleLevelup(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        sendRoleData(3, new NKRoleBase(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT));
    }

    /** type 1 create role, 2 enter, 3 level up; sent off the UI thread. */
    private void sendRoleData(final int type, final NKRoleBase roleInfo) {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The uuid is "" if no login has stored one yet; the report is still sent.
                String uuid = NKDataCenter.getInstance().getStringData("uuid");
                String time = DateUtil.getCurrentTime();
                if (type == 1) {
                    NKDataSDK.getInstance().createRoleData(uuid, time, MiriRixUtil.getGameInfo(), roleInfo);
                } else if (type == 2) {
                    NKDataSDK.getInstance().roleLoginData(uuid, time, MiriRixUtil.getGameInfo(), roleInfo);
                } else {
                    NKDataSDK.getInstance().roleLevelUpData(uuid, time, MiriRixUtil.getGameInfo(), roleInfo);
                }
            }
        });
    }

    /**
     * The lifecycle hooks are empty defaults; a subclass overrides only the ones its platform
     * needs.
     */
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
