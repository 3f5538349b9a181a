/*
 * Posts login verification requests to the platform server on the SDK's single worker thread. The
 * body combines settings values with the caller's uid and sid. The JSON answer becomes an
 * NKResult, and exactly one of the callback's two methods is called.
 */
package com.miririx.net;

import com.miririx.NKBaseSDK;
import com.miririx.NKConfig;
import com.miririx.entity.NKResult;
import com.miririx.nkdatasdk.http.NKDataHttpUtil;

import org.json.JSONObject;

/**
 * Calls to the platform server named by PLATFORM_HOST in the settings.
 */
public class NKPlatformRemoteAPI {
    private static NKPlatformRemoteAPI instance = null;

    public static synchronized NKPlatformRemoteAPI getInstance() {
        if (instance == null) {
            instance = new NKPlatformRemoteAPI();
        }
        return instance;
    }

    /**
     * Verifies a channel login sid. Runs on the SDK's pool thread, and so does the callback.
     */
    public void loginConvert(final String uid, final String sid, final NKHttpCallBack callBack) {
        // Requires createInstance to have run, because getInstance is null before that; the task
        // also waits behind any reports already queued.
        NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                NKResult result;
                try {
                    JSONObject params = new JSONObject();
                    params.put("platform_id", NKConfig.getInstance().getPlatformID());
                    params.put("gameid", NKConfig.getInstance().getConfigValue("gameid"));
                    params.put("uid", uid);
                    params.put("sid", sid);
                    // The host is joined to the path as it stands, so its value must already end
                    // in the separator; if the host is unset, the URL is a bare "loginConvert",
                    // new URL rejects it and onError is called.
                    String url = NKConfig.getInstance().getConfigValue("PLATFORM_HOST") + "loginConvert";
                    JSONObject answer = new JSONObject(NKDataHttpUtil.getInstance().post(url, params.toString()));
                    // A non-zero code still reaches onSuccess, so callers must check getCode
                    // themselves.
                    result = new NKResult(answer.optInt("code", -1), answer.optJSONObject("result"));
                } catch (Exception e) {
                    callBack.onError(e.toString());
                    return;
                }
                // Called outside the try, so an exception thrown inside onSuccess is not turned
                // into a second onError call.
                callBack.onSuccess(result);
            }
        });
    }
}
