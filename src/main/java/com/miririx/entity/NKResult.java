/*
 * A platform server answer: its code, which is -1 when the answer had none, and its result object,
 * which may be null.
 */
package com.miririx.entity;

import org.json.JSONObject;

public class NKResult {
    private final int code;
    private final JSONObject result;

    public NKResult(int code, JSONObject result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getResult() {
        return result;
    }
}
