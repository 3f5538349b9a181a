/*
 * Fetches a remote JSON version descriptor from the CDN_UPDATE_URL config value and decides
 * whether to show an update dialog. checkUpdate downloads it into a local file named APP_VERSION
 * on the SDK's single-thread pool and then reads that file back, while check gets it as a response
 * string. Both paths run the same parsing: they store phone_type, gameUrl and isAliSdk in
 * NKDataCenter and compare the remote version with the installed version code. A progress dialog
 * is shown before the request and dismissed in every success and error callback.
 */
package com.miririx.wstlapp.util;

import android.app.Activity;
import android.app.Dialog;

import com.miririx.NKBaseSDK;
import com.miririx.NKConfig;
import com.miririx.NKDataCenter;
import com.miririx.NKLog;
import com.miririx.NKUtil;
import com.miririx.util.AppUtil;
import com.miririx.wstlapp.listener.DownloadListener;
import com.miririx.wstlapp.listener.HttpCallBack;
import com.miririx.wstlapp.listener.UpdateAppListener;

import org.json.JSONObject;

public class UpdateApi {

    /**
     * Static fields are overwritten by each parse, so they hold only the values from the most
     * recent descriptor.
     */
    private static String path;
    private static int version;
    /**
     * Shared by showProgressDialog and hideProgressDialog; it stays null until the first show
     * runnable runs on the UI thread.
     */
    private static Dialog progressDialog = null;

    /**
     * The listener is called only for the no-update outcomes and the update dialog; a download
     * error shows the network error dialog and never calls the listener.
     */
    public static void checkUpdate(final Activity activity, final UpdateAppListener updateAppListener) {
        NKLog.MiriRix.d("check update api");
        final String versionUrl = NKConfig.getInstance().getConfigValue("CDN_UPDATE_URL");
        showProgressDialog(activity);



        // The download is handed to the SDK's single-thread pool, so checkUpdate returns at once
        // and the result arrives through the DownloadListener callbacks.
        NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DownloadUtil.getInstance().download(activity, versionUrl, "APP_VERSION", new DownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        NKLog.MiriRix.d("check update api");
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        NKLog.MiriRix.d("download progress = " + progress);
                    }

                    @Override
                    public void onDownloadFinish() {
                        NKLog.MiriRix.d("download finish");
                        // The dialog is hidden before the file is read, so the update or error
                        // dialog that follows is not stacked under the progress dialog.
                        hideProgressDialog(activity);
                        downloadAppVersionFileSuccess(activity, updateAppListener);

                    }

                    @Override
                    public void onDownloadError() {
                        NKLog.MiriRix.d("download error");
                        hideProgressDialog(activity);
                        downloadAppVersionFileFailed(activity);

                    }
                });

            }
        });


    }

    private static void downloadAppVersionFileSuccess(Activity activity, UpdateAppListener updateAppListener) {
        NKLog.MiriRix.d("download app version file");

        // A finished download with no file on disk is treated like "no update" and reports result
        // 0.
        if (FileUtil.isExistFile(activity, "APP_VERSION")) {
            compareAppVersion(activity, updateAppListener);
        } else {
            updateAppListener.onUpdateResult(0);
        }
    }

    /**
     * Reads the downloaded version file and shows the update dialog when a newer version is available.
     */
    private static void compareAppVersion(Activity activity, UpdateAppListener updateAppListener) {
        NKLog.MiriRix.d("compare app version");

        String fileString = FileUtil.readFile(activity, "APP_VERSION");

        if (! fileString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(fileString);
                version = jsonObject.optInt("version");
                path = jsonObject.optString("path");

                String phoneType = jsonObject.optString("phone_type");
                String gameUrl = jsonObject.optString("gameUrl");

                boolean isAliSdk = jsonObject.optBoolean("isAliSdk");

                NKDataCenter.getInstance().putData("phone_type", phoneType);
                NKDataCenter.getInstance().putData("gameUrl", gameUrl);
                NKLog.MiriRix.d("isAliSDK ======" + isAliSdk);
                NKDataCenter.getInstance().putData("isAliSdk", isAliSdk);

                boolean cancelable = jsonObject.optBoolean("cancelable");
                int localVersion = AppUtil.getLocalVersionCode(activity);
                // Only a strictly newer remote code opens the dialog: remote 12 against local 11
                // shows it, while 11 against 11 reports 0. With org.json, a missing "version" key
                // reads as 0, so it never beats a positive local code.
                if (version > localVersion) {
                    AppDialogUtil.showNkUpdateDialog(activity, path, cancelable, updateAppListener);
                } else {
                    updateAppListener.onUpdateResult(0);
                }
            } catch (Exception e) {
                // Any parse or lookup failure still ends the flow with onUpdateResult(0), so the
                // caller is not left waiting.
                e.printStackTrace();
                updateAppListener.onUpdateResult(0);
            }


        } else {
            NKLog.MiriRix.d("fileString isEmpty");
            updateAppListener.onUpdateResult(0);
        }

    }

    /**
     * Shows the network error dialog when the version info could not be fetched.
     */
    private static void downloadAppVersionFileFailed(Activity activity) {
        NKLog.MiriRix.d("downloadAppVersionFileFailed");
        AppDialogUtil.showNkNetErrorDialog(activity);
    }

    private static void showProgressDialog(final Activity activity) {

        // Dialog work is posted to the UI thread, because the download callbacks may run on the
        // pool thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog =  NKUtil.showProgressDialog(activity);
                progressDialog.show();
            }
        });

    }

    private static void hideProgressDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a hide that runs before any show has assigned the dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Unlike checkUpdate, this runs the request through DownloadUtil.get without the thread pool,
     * and it parses the response body directly instead of going through a file.
     */
    public static void check(final Activity activity, final UpdateAppListener updateAppListener) {
        NKLog.MiriRix.d("check");

        final String versionUrl = NKConfig.getInstance().getConfigValue("CDN_UPDATE_URL");
        showProgressDialog(activity);

        DownloadUtil.getInstance().get(versionUrl, new HttpCallBack() {
            @Override
            public void onSuccess(String res) {
                hideProgressDialog(activity);
                decodeData(activity, res, updateAppListener);
            }

            @Override
            public void onError() {
                hideProgressDialog(activity);
                downloadAppVersionFileFailed(activity);

            }
        } );

    }

    /**
     * Works like compareAppVersion but takes the response string directly. An empty or invalid
     * body throws inside the try block and reports 0.
     */
    private static void decodeData(Activity activity, String res, UpdateAppListener updateAppListener) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            version = jsonObject.optInt("version");
            path = jsonObject.optString("path");

            String phoneType = jsonObject.optString("phone_type");
            String gameUrl = jsonObject.optString("gameUrl");

            boolean isAliSdk = jsonObject.optBoolean("isAliSdk");

            NKDataCenter.getInstance().putData("phone_type", phoneType);
            NKDataCenter.getInstance().putData("gameUrl", gameUrl);
            NKDataCenter.getInstance().putData("isAliSdk", isAliSdk);

            boolean cancelable = jsonObject.optBoolean("cancelable");
            int localVersion = AppUtil.getLocalVersionCode(activity);
            // A missing "cancelable" key reads as false, so by default the update dialog cannot be
            // dismissed.
            if (version > localVersion) {
                AppDialogUtil.showNkUpdateDialog(activity, path, cancelable, updateAppListener);
            } else {
                updateAppListener.onUpdateResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateAppListener.onUpdateResult(0);
        }
    }


}
