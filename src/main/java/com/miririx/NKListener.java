/*
 * Callbacks through which the platform SDK reports init, login, logout, pay and quit results to
 * the game, each with a code and JSON details.
 */
package com.miririx;

import org.json.JSONObject;

/**
 * Results of the platform SDK, handed to the game. code 0 means success.
 */
public interface NKListener {
    void onInit(int code, JSONObject params);

    void onLogin(int code, JSONObject params);

    void onLogout(int code, JSONObject params);

    void onPay(int code, JSONObject params);

    void onQuit(int code, JSONObject params);
}
