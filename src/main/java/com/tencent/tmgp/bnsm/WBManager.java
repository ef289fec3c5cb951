/*
 * Runs a full-screen activity that shows one WebView loading the URL given in the launching
 * Intent, and links page navigation back to Java. onCreate reads the orientation and URL extras,
 * then calls Init to build the WebView inside a FrameLayout. Because onCreate runs on the UI
 * thread, each runOnUiThread block runs at once and in order, so mWebView exists before
 * SetVisibility and the first load. LoadURL, EvaluateJS, SetMargins and SetVisibility all work on
 * the shared mWebView and layout fields, so they need Init to have run first. Links with the
 * unity: scheme go to WebViewPluginInterface.call.
 */
package com.tencent.tmgp.bnsm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class WBManager extends Activity {
	public static final String TAG = "BSC_SWEB";

	private FrameLayout layout = null;
	private WebView mWebView;
	private WebViewPluginInterface mWebViewPlugin;
	String loadURLValue = "";

	private long mDownTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() : savedInstanceState = " + savedInstanceState);
		try {
			// With no extras, bundle_ is null and the first use below throws; the catch block logs
			// it and leaves an empty screen.
			final Bundle bundle_ = getIntent().getExtras();
			super.onCreate(savedInstanceState);

			// requestWindowFeature must be called before any content view is set, or Android
			// throws, so it comes before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			LinearLayout root = new LinearLayout(this);
			root.invalidate();
			setContentView(root);

			// getInt returns 0 when the key is missing, which is the landscape orientation
			// constant.
			setRequestedOrientation(bundle_.getInt("SetOrientation"));
			loadURLValue = bundle_.getString("LoadURL");
			Log.d(TAG, "onCreate() : loadURLValue = " + loadURLValue);

			Init("BscPlugin.PluginManager");
			SetVisibility(true);
			// about:blank is loaded first so the view starts from an empty page before the target
			// URL.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl("about:blank");
					LoadURL(loadURLValue);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "onCreate() : exception = " + e.getMessage());
		}
	}

	public void Init(final String gameObject) {
        Log.d(TAG, "Init() : gameObject" + gameObject);
		final Activity manager = this;

		runOnUiThread(new Runnable() {

			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				// The view starts as GONE and stays hidden until SetVisibility(true) shows it.
				mWebView = new WebView(manager);
				mWebView.setVisibility(View.GONE);
				mWebView.setFocusable(true);
				mWebView.setFocusableInTouchMode(true);

				// The FrameLayout is created only once and added on top of the root LinearLayout;
				// later WebViews are added into the same layout.
				if (layout == null) {
					layout = new FrameLayout(manager);
					manager.addContentView(layout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);
				}
				layout.addView(
						mWebView,
						new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT,
								Gravity.NO_GRAVITY));

				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onConsoleMessage(ConsoleMessage cm) {
						Log.d("BSC_WBManager", cm.message());
						return true;
					}
				});

				mWebView.setWebViewClient(new WebViewClient() {

					// Returning false lets the WebView load the URL itself; returning true means
					// this code handled it and the WebView does nothing.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						boolean ret = true;
						if (url.startsWith("http://")
								|| url.startsWith("https://")
								|| url.startsWith("file://")
								|| url.startsWith("javascript:"))
							return false;
						// "unity:" is six characters, so substring(6) removes the scheme:
						// "unity:closeView" becomes "closeView", which makes the plugin finish
						// this activity.
						if (url.startsWith("unity:")) {// 处理自定义的url
							String message = url.substring(6);
							mWebViewPlugin.call(message);
						} else {
							// Any other scheme goes to whichever app handles ACTION_VIEW; if none
							// does, startActivity throws, the error is printed, and the URL still
							// counts as handled.
							try {// 跳转到外部的应用
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								view.getContext().startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return ret;
					}
				});

				mWebViewPlugin = new WebViewPluginInterface(manager, gameObject);

				// Bridge Java and JavaScript
				mWebView.addJavascriptInterface(mWebViewPlugin, "Unity");
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setSupportZoom(false);
				webSettings.setJavaScriptEnabled(true);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					Log.i("WebViewPlugin",
							"Build.VERSION.SDK_INT = "
									+ android.os.Build.VERSION.SDK_INT);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				// LOAD_NO_CACHE makes every load fetch from the network rather than the HTTP
				// cache.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				String dbPath = mWebView.getContext()
						.getDir("databases", Context.MODE_PRIVATE).getPath();
				webSettings.setDatabaseEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabasePath(dbPath);

			}
		});
		// The listener fires after every layout pass of the decor view, for as long as the
		// activity lives.
		final View activityRootView = getWindow().getDecorView().getRootView();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Measures the hidden part of the window; the result is not used
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);

						Display display = manager.getWindowManager()
								.getDefaultDisplay();
						int height = display.getHeight();
						// For example, a 1920-pixel root view with a visible frame from 0 to 1100
						// gives a heightDiff of 820.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);
						int one_third_of_the_screen = height / 3;
					}
				});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only when there is nothing to go back to does
		// it close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			Log.d(TAG, "onKeyDown() : webView.goBack");
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyDown() : finish activity");
			// Called on the UI thread, so the view is hidden at once, before finish().
			SetVisibility(false);
			finish();
		}
		// For the history case the event is consumed above; other keys, and Back after finish(),
		// fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// onDestroy runs on the UI thread, so this block runs before super.onDestroy().
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mWebView != null) {
					Log.d(TAG, "onDestroy() : mWebView.destroy()");
					layout.removeView(mWebView);
					layout = null;
					// Loading about:blank stops the current page before destroy() releases the
					// WebView.
					mWebView.loadUrl("about:blank");
					mWebView.destroy();
					mWebView = null;
				}
			}
		});
		super.onDestroy();
	}

	/**
	 * Can be called from any thread; the load itself always happens on the UI thread.
	 */
	public void LoadURL(final String url) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	public void EvaluateJS(final String js) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs the script in the current page: EvaluateJS("f()") loads "javascript:f()".
				mWebView.loadUrl("javascript:" + js);
			}
		});
	}

	/**
	 * The margins are in pixels; the params are built on the calling thread and applied on the UI
	 * thread.
	 */
	public void SetMargins(int left, int top, int right, int bottom) {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
		params.setMargins(left, top, right, bottom);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWebView.setLayoutParams(params);
				mWebView.getLayoutParams();
			}
		});
	}

	public void SetVisibility(final boolean visibility) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Focus goes to the layout and then to the WebView, so that key events such as
				// Back reach the WebView.
				if (visibility) {
					mWebView.setVisibility(View.VISIBLE);

					layout.requestFocus();
					mWebView.requestFocus();
				} else {
					mWebView.setVisibility(View.GONE);
				}
			}
		});
	}

}
