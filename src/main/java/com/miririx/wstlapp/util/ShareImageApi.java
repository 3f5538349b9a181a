/*
 * Refreshes the share image in the background. It reads the URL from NKConfig, then, on the SDK's
 * single-thread pool, has DownloadUtil.download write the image to SHARE_IMAGE. Only success or
 * failure is logged; nothing reports back to the caller.
 */
package com.miririx.wstlapp.util;

import android.app.Activity;

import com.miririx.NKBaseSDK;
import com.miririx.NKConfig;
import com.miririx.NKLog;
import com.miririx.wstlapp.listener.DownloadListener;

public class ShareImageApi {
    /** Where the share image is saved in the app's files. */
    public static final String SHARE_IMAGE = "share_image.png";

    /** Fetches the share image named by SHARE_IMAGE_URL in the settings, on the SDK's pool thread. */
    public static void checkImageUpdate(final Activity activity) {
        // Read once on the calling thread, before the task is queued. A value that does not parse
        // as a URL ends in onDownloadError, because copy's MalformedURLException is an
        // IOException.
        final String url = NKConfig.getInstance().getConfigValue("SHARE_IMAGE_URL");
        NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // download blocks until the file is written, so it runs on the pool thread rather
                // than the caller's.
                DownloadUtil.getInstance().download(activity, url, SHARE_IMAGE, new DownloadListener() {
                    @Override
                    public void onDownloadStart() {
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                    }

                    @Override
                    public void onDownloadFinish() {
                        NKLog.MiriRix.d("share image updated");
                    }

                    @Override
                    public void onDownloadError() {
                        NKLog.MiriRix.d("share image download failed");
                    }
                });
            }
        });
    }
}
