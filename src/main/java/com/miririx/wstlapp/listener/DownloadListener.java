/*
 * Callbacks from DownloadUtil.download: start, any number of progress calls, then finish or error.
 */
package com.miririx.wstlapp.listener;

public interface DownloadListener {
    void onDownloadStart();

    /** @param progress percent */
    void onDownloadProgress(int progress);

    void onDownloadFinish();

    void onDownloadError();
}
