/*
 * Result callback for NKPlatformRemoteAPI, invoked on the SDK's worker thread.
 */
package com.miririx.net;

import com.miririx.entity.NKResult;

public interface NKHttpCallBack {
    void onSuccess(NKResult nkResult);

    void onError(String errorMessage);
}
