/*
 * Hosts the web game and drives the SDK start-up chain. onCreate creates and initialises NKBaseSDK
 * with nkListener, and a successful init triggers the update check, then account activation, then
 * login. A successful login builds the WebView on the UI thread, exposes a bridge object to its
 * JavaScript and reports the login in the background; a failed login is retried. Every lifecycle,
 * result and permission callback is forwarded to the SDK. Both the SDK quit flow and a double back
 * press submit role data with type 4 before ending the process.
 */
package com.miririx.wstlapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miririx.NKBaseSDK;
import com.miririx.NKConfig;
import com.miririx.NKDataCenter;
import com.miririx.NKListener;
import com.miririx.NKLog;
import com.miririx.NKUtil;
import com.miririx.listener.NKActiveListener;
import com.miririx.nkdatasdk.NKDataSDK;
import com.miririx.util.DateUtil;
import com.miririx.util.MiriRixUtil;
import com.miririx.wstlapp.listener.UpdateAppListener;
import com.miririx.wstlapp.util.ShareImageApi;
import com.miririx.wstlapp.util.UpdateApi;
import com.miririx.wstlapp.util.WstlUtil;

import org.json.JSONObject;

public class GameActivity extends Activity {
	private WebView webView;
	/**
	 * Created in loadWebView, so it is null until a login has succeeded; onPay calls it without a
	 * null check.
	 */
	private MiriRixObject miriRixObject;

	/**
	 * Receives SDK results, where the callbacks treat code 0 as success.
	 */
	private final NKListener nkListener = new NKListener() {
		@Override
		public void onInit(int code, JSONObject params) {
			if(code == 0) {
				NKLog.MiriRix.d("init finish");
				checkUpdate();
			}
		}

		@Override
		public void onLogout(int code, JSONObject params) {

		}

		@Override
		public void onLogin(int code, JSONObject params) {
			if(code == 0) {
				// Posted to the UI thread because views must be created there; if the listener is
				// already on that thread, runOnUiThread runs it at once.
				GameActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameActivity.this.loadWebView();
					}
				});

				// Read now and captured as finals, so the background task reports the values
				// current at login.
				final String uuid = NKDataCenter.getInstance().getStringData("uuid");
				final String phone = NKDataCenter.getInstance().getStringData("phone");


				NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						NKDataSDK.getInstance().loginData(uuid, phone, DateUtil.getCurrentTime(), MiriRixUtil.getGameInfo());
					}
				});

			}else{
				// Any non-zero code retries login with the same server arguments, so repeated
				// failures keep reopening login.
				NKBaseSDK.getInstance().login("1", "1区");
			}
		}

		@Override
		public void onPay(int code, JSONObject params) {
			miriRixObject.onPay(code, params);
		}

		@Override
		public void onQuit(int code, JSONObject params) {
			if(code == 0) {
				if(miriRixObject != null) {
					// Type 4 role data is sent first because System.exit ends the process
					// immediately afterwards.
					miriRixObject.submitData(4, NKDataCenter.getInstance().getRoleData());
				}
				System.exit(0);
			}
		}
	};

	public void share(String channel, String imagePath, String targetPath, String title, String text) {
		NKLog.MiriRix.e("have not share model");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loading image shows as the window background until the WebView is added over it.
		getWindow().setBackgroundDrawableResource(NKUtil.getResourceId(this, "nkw_loading", "drawable"));

		// The SDK is created here first so that it exists before the lifecycle forwards reach it.
		initSdk();
		initShareSDK();
	}

	private void initShareSDK(){
		ShareImageApi.checkImageUpdate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		NKBaseSDK.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		NKBaseSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		NKBaseSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		NKBaseSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NKLog.MiriRix.d("GameActivity onDestroy");
		NKBaseSDK.getInstance().onDestroy();

		if(webView != null) {
			// webView stays null if login never succeeded.
			NKLog.MiriRix.d("webView destroy");
			webView.destroy();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		NKBaseSDK.getInstance().onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		NKBaseSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		NKBaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		NKBaseSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(miriRixObject != null) {
			miriRixObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void initSdk(){
		// createInstance has to precede every getInstance call below and in the lifecycle
		// forwards.
		NKBaseSDK.createInstance(this);

		// The boolean passed to init is false in portrait and true in any other orientation.
		if(this.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT){
			NKBaseSDK.getInstance().init(this,"LL-WSTU-0001", "无双屠龙", false, nkListener);
		}else{
			NKBaseSDK.getInstance().init(this,"LL-WSTU-0001", "无双屠龙", true, nkListener);
		}

		NKBaseSDK.getInstance().onCreate();
	}

	private void checkUpdate(){

        UpdateApi.check(this, new UpdateAppListener() {
            @Override
            public void onUpdateResult(int error_code) {
                // Only code 0 continues to activation; any other result stops the start-up chain
                // here.
                if (error_code == 0) {
                    startActiveAccount();
                }
            }
        });

	}

	private void startActiveAccount(){

		NKBaseSDK.getInstance().activeAccount(new NKActiveListener() {

			@Override
			public void onActiveResult(int isActive, int errorCode) {
				// Logs in when the account is not marked active (any value but 1), or when it is
				// active and errorCode is 0. An active account with an error stops here.
				if(isActive != 1){
					login();
				}else{
					if(errorCode == 0){
						login();
					}
				}
			}
		});
	}

	private void login(){
		NKBaseSDK.getInstance().login("1", "1区");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebView() {
		// A new WebView is created and added on each call, on top of the loading background.
		webView = new WebView(this);
		webView.setBackgroundColor(Color.WHITE);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		webView.setEnabled(true);
		webView.clearCache(false);
		webSettings.setSupportZoom(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		this.miriRixObject = new MiriRixObject(this, webView);
		// Page scripts reach the bridge under the name MiriRixObject.
		webView.addJavascriptInterface(this.miriRixObject, "MiriRixObject");
		webView.clearCache(true);
		webView.setNetworkAvailable(true);
		webSettings.setDomStorageEnabled(true);

		// Models listed under "phone_type" get software rendering
		String str_phone_type = NKDataCenter.getInstance().getStringData("phone_type");
		// An exact, case-sensitive match of Build.MODEL against one listed entry switches this
		// WebView to a software layer. An empty list leaves hardware rendering in place.
		if(!str_phone_type.isEmpty()) {
			NKLog.MiriRix.d("phoen type is not empty");
			String[] phone_types = WstlUtil.getPhoneTypes(str_phone_type);
			for (String phone_type : phone_types) {
				NKLog.MiriRix.d(Build.MODEL + " " + phone_type);
				if (Build.MODEL.equals(phone_type)) {
					NKLog.MiriRix.d("关闭硬件加速");
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					break;
				}
			}
		}else{
			NKLog.MiriRix.d("phoen type is empty");
		}

		String uuid = NKDataCenter.getInstance().getStringData("uuid");
		String token = NKDataCenter.getInstance().getStringData("token");
		String game_url = NKDataCenter.getInstance().getStringData("gameUrl");
		String url;
		// A gameUrl in NKDataCenter overrides the configured GAME_URL. uuid and token are appended
		// unencoded, so base B gives B?uuid=U&token=T, which assumes B carries no query of its
		// own.
		if(game_url.isEmpty()) {
			NKLog.MiriRix.d("gameUrl is empty");
			url = NKConfig.getInstance().getConfigValue("GAME_URL") + "?uuid=" + uuid + "&token=" + token;
		}else{
			NKLog.MiriRix.d("gameUrl is not empty");
			url = game_url + "?uuid=" + uuid + "&token=" + token;
		}
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, final JsResult result) {
				// Confirming at once and returning true releases the page's alert() call without
				// showing a dialog.
				super.onJsAlert(webView, url, message, result);
				result.confirm();
				return true;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
		});
	}

	/**
	 * Time of the last back press that showed the exit tip. Starting at 0 makes the first press
	 * always show it.
	 */
	private long firstTime = 0;

	@Override
	public void onBackPressed() {
		// When the SDK provides its own quit panel, it decides through onQuit whether the game
		// exits.
		if(NKBaseSDK.getInstance().hasQuitPanel()){
			NKBaseSDK.getInstance().quit();
		}else{
			long secondTime = System.currentTimeMillis();
			// A second press within 2000 ms exits: presses at t and t+1500 quit, while a press at
			// t+2500 shows the tip again and restarts the window.
			if(secondTime-firstTime>2000){
				firstTime = System.currentTimeMillis();
				String tip = NKUtil.getStringFromResource(this, "nkw_tip_exit_game");
				NKUtil.showCustomToastMessage(this, tip);
			}else{
				if(miriRixObject != null) {
					miriRixObject.submitData(4, NKDataCenter.getInstance().getRoleData());
				}
				System.exit(0);
			}
		}
	}
}
