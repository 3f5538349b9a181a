/*
 * Receives the result of DownloadUtil.get: the response text, or a failure.
 */
package com.miririx.wstlapp.listener;

public interface HttpCallBack {
    void onSuccess(String res);

    void onError();
}
