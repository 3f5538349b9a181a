package com.miririx;

import org.json.JSONObject;

/**
 * Results of the platform SDK, handed to the game. thirdId 0 means success.
 */
public interface NKListener {
    void onInit(int thirdId, JSONObject params);

    void onLogin(int thirdId, JSONObject params);

    void onLogout(int thirdId, JSONObject params);

    void onPay(int thirdId, JSONObject params);

    void onQuit(int thirdId, JSONObject params);
}
