/*
 * Blocking HTTP client for JSON. post sends a UTF-8 body, fails on any status outside 2xx and
 * returns the answer's body as text. postJson wraps post, reads the answer into NKResultBase with
 * Gson and routes the outcome to a callback. Both run entirely on the calling thread.
 */
package com.miririx.nkdatasdk.http;

import com.google.gson.Gson;
import com.miririx.nkdatasdk.entity.NKResultBase;
import com.miririx.nkdatasdk.util.NKDataLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON POSTs; call off the UI thread.
 */
public class NKDataHttpUtil {
    private static NKDataHttpUtil instance = null;

    public static synchronized NKDataHttpUtil getInstance() {
        if (instance == null) {
            instance = new NKDataHttpUtil();
        }
        return instance;
    }

    /**
     * onSuccess with the answer read into NKResultBase; onError when the request fails, the
     * answer is not 2xx or it is empty.
     */
    public void postJson(String url, String json, NKDataCallBack callBack) {
        NKResultBase result;
        try {
            // Gson returns null for an empty body, which is turned into an error here; malformed
            // JSON throws JsonSyntaxException, which the catch also handles.
            result = new Gson().fromJson(post(url, json), NKResultBase.class);
            if (result == null) {
                throw new IOException("empty answer");
            }
        } catch (Exception e) {
            NKDataLog.NKLog.d("post " + url + " failed: " + e);
            callBack.onError(e.toString());
            return;
        }
        // Outside the try, so an exception thrown inside onSuccess does not also trigger onError.
        callBack.onSuccess(result);
    }

    /** Posts json and returns the answer's body. */
    public String post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each time out after 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit: 204 / 100 is 2 and passes, while 304
            // / 100 is 3 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the answer declares.
                return body.toString("UTF-8");
            }
        } finally {
            // disconnect runs on every path, including the failures above.
            connection.disconnect();
        }
    }
}
