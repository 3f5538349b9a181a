/*
 * Callback for NKBaseSDK.activeAccount, run on the SDK's worker thread.
 */
package com.miririx.listener;

public interface NKActiveListener {
    /**
     * @param isActive 1 when this call activated the install, 0 when it was already active
     */
    void onActiveResult(int isActive, int errorCode);
}
