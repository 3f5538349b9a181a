/*
 * Facade over the analytics reports. init binds the config, the preference store, the device
 * helper and NKDataAPI to one activity. Each report method adds a fresh device snapshot and hands
 * everything to NKDataAPI on the caller's thread. init must run before any report, because both
 * the device info and the API use the stored activity.
 */
package com.miririx.nkdatasdk;

import android.app.Activity;

import com.miririx.nkdatasdk.data.NKDataUtil;
import com.miririx.nkdatasdk.entity.MiriRixBase;
import com.miririx.nkdatasdk.entity.NKDeviceBase;
import com.miririx.nkdatasdk.entity.NKRoleBase;
import com.miririx.nkdatasdk.http.NKDataAPI;
import com.miririx.nkdatasdk.util.NKDataConfig;
import com.miririx.nkdatasdk.util.NKDataDeviceUtil;

/**
 * The analytics SDK's entry: each report gets the device info added and goes to {@link NKDataAPI}.
 * Reports block on the network, so call them off the UI thread.
 */
public class NKDataSDK {
    private static NKDataSDK instance = null;
    /**
     * Kept from init and used only to read the device info for each report.
     */
    private Activity activity;

    public static synchronized NKDataSDK getInstance() {
        if (instance == null) {
            instance = new NKDataSDK();
        }
        return instance;
    }

    /**
     * Called from NKBaseSDK.init; calling it again rebinds every helper to the new activity.
     */
    public void init(Activity activity) {
        this.activity = activity;
        NKDataConfig.getInstance().init(activity);
        NKDataUtil.getInstance().init(activity);
        NKDataDeviceUtil.getInstance().init(activity);
        NKDataAPI.getInstance().init(activity);
    }

    private NKDeviceBase getDeviceInfo() {
        // Fetched anew for every report; nothing is cached here.
        return NKDataDeviceUtil.getInstance().getDeviceInfo(activity);
    }

    public void activeData(String activeCode, String time, MiriRixBase gameInfo) {
        // activeCode is passed through unchanged; NKBaseSDK.activeAccount sends "".
        NKDataAPI.getInstance().activeData(activeCode, time, gameInfo, getDeviceInfo());
    }

    public void loginData(String uuid, String phone, String time, MiriRixBase gameInfo) {
        NKDataAPI.getInstance().loginData(uuid, phone, time, gameInfo, getDeviceInfo());
    }

    public void createRoleData(String uuid, String time, MiriRixBase gameInfo, NKRoleBase roleInfo) {
        NKDataAPI.getInstance().createRoleData(uuid, time, gameInfo, getDeviceInfo(), roleInfo);
    }

    public void roleLoginData(String uuid, String time, MiriRixBase gameInfo, NKRoleBase roleInfo) {
        NKDataAPI.getInstance().roleLoginData(uuid, time, gameInfo, getDeviceInfo(), roleInfo);
    }

    public void roleLevelUpData(String uuid, String time, MiriRixBase gameInfo, NKRoleBase roleInfo) {
        NKDataAPI.getInstance().roleLevelUpData(uuid, time, gameInfo, getDeviceInfo(), roleInfo);
    }

    public void offlineData(String uuid, String time, MiriRixBase gameInfo, NKRoleBase roleInfo) {
        // Runs on the caller's thread, so when the page bridge calls it, the bridge thread blocks
        // until the report finishes.
        NKDataAPI.getInstance().offlineData(uuid, time, gameInfo, getDeviceInfo(), roleInfo);
    }
}
