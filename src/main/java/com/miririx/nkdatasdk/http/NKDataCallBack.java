/*
 * Result callback for NKDataHttpUtil.postJson, called on the thread that made the request.
 */
package com.miririx.nkdatasdk.http;

import com.miririx.nkdatasdk.entity.NKResultBase;

public interface NKDataCallBack {
    void onSuccess(NKResultBase nkResultBase);

    void onError(String error);
}
