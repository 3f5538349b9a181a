/*
 * Fetches HTTP resources with HttpURLConnection, either as text for a callback or into a private
 * app file with progress. Both public methods go through copy. copy opens the connection, turns
 * any non-2xx status into an IOException, streams the body into the given OutputStream and always
 * disconnects. get starts a new thread for each call and decodes the body as UTF-8. download runs
 * on the caller's thread and reports through a DownloadListener.
 */
package com.miririx.wstlapp.util;

import android.content.Context;

import com.miririx.NKLog;
import com.miririx.wstlapp.listener.DownloadListener;
import com.miririx.wstlapp.listener.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {
    private static DownloadUtil instance = null;

    /**
     * synchronized so that two threads racing on first use still end up with one instance.
     */
    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * GETs url on a thread of its own; the callback runs there, with the body, or onError when the
     * request fails or the answer is not 2xx.
     */
    public void get(final String url, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // A null listener means text fetches report no progress.
                    copy(url, body, null);
                    res = body.toString("UTF-8");
                } catch (IOException e) {
                    NKLog.MiriRix.d(e);
                    // The return keeps onSuccess from running after onError, so exactly one of
                    // them fires. An exception that is not an IOException ends the thread without
                    // calling either.
                    callBack.onError();
                    return;
                }
                callBack.onSuccess(res);
            }
        }).start();
    }

    /**
     * Saves url's body as fileName in the app's files. Blocks: call off the UI thread.
     */
    public void download(Context context, String url, String fileName, DownloadListener listener) {
        listener.onDownloadStart();
        // MODE_PRIVATE replaces any existing file of that name, so a failed download leaves only
        // the bytes that arrived. The stream is closed before finish or error fires.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            copy(url, out, listener);
        } catch (IOException e) {
            NKLog.MiriRix.d(e);
            listener.onDownloadError();
            return;
        }
        // Reached only when both copy and the stream's close succeeded. A failure in close also
        // ends in onDownloadError.
        listener.onDownloadFinish();
    }

    private void copy(String url, OutputStream out, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect and ten for each stalled read. A timeout arrives as
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Integer division keeps only 200 to 299. For example, 204 / 100 = 2 passes, while 304
            // / 100 = 3 throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // getContentLength gives -1 when the length is unknown. The length > 0 check then
            // skips progress entirely.
            long length = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null && length > 0) {
                        // Computed in long so that done * 100 cannot overflow on large files. For
                        // example, 3000 of 12000 bytes gives 300000 / 12000 = 25.
                        listener.onDownloadProgress((int) (done * 100 / length));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
