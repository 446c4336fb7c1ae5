/*
 * Shows an ad page in a WebView whose address comes from the launching intent's "url" extra, and
 * finishes at once when that extra is missing or empty. onCreate sets up the WebView, then a
 * progress client that drives the progress bar and loading view, a page client that toggles the
 * retry view, and the close, back and retry buttons, before loadPage starts the first load. When
 * the first load reaches 100, the same url is loaded a second time, guarded by urlLoaded so that
 * happens once. Back presses walk the WebView history before leaving the activity.
 */
package com.lordavia.adcmcc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class AdWebActivity extends FragmentActivity {

	private WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;
	private View loadingView;
	private View retryView;
	private String url;
	private Handler handler = new Handler();
	/**
	 * Set on the first progress report of 100, so the extra load in onProgressChanged runs at most
	 * once per activity instance.
	 */
	private boolean urlLoaded = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmcc_ad_web);
		titleView = findViewById(R.id.tv_title);
		progressBar = findViewById(R.id.progressBar1);
		loadingView = findViewById(R.id.view_loading);
		retryView = findViewById(R.id.view_retry);
		webView = findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Each load goes to the network instead of the HTTP cache, including the second load
		// triggered from onProgressChanged.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setDomStorageEnabled(true);

		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setBuiltInZoomControls(false);

		// Wide viewport together with overview mode lays the page out at its declared width and
		// fits it to the screen; with zoom support off the user cannot change that scale.
		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadsImagesAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("AdWebActivity", "newProgress" + newProgress);
				// Progress goes to the bar before the reload check, so the 100 that triggers the
				// reload also hides the bar and loading view; the reload's own reports below 100
				// show the bar again.
				updateProgress(newProgress);
				super.onProgressChanged(view, newProgress);
				// Load the url once more after the first load completes
				if (newProgress == 100 && !urlLoaded) {
					urlLoaded = true;
					webView.loadUrl(url);
					titleView.setText("移动广告");
				}
			}
		});

		// Pages and their links load here, so back can walk them; a failed page shows the retry view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				// Every page start hides the retry view, so an earlier error does not stay on
				// screen after a retry or a link.
				retryView.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only this callback shows the retry view; tapping it reloads through the listener
				// set below.
				retryView.setVisibility(View.VISIBLE);
			}
		});

		// Removes any Java objects registered under these names, so scripts in the loaded page
		// cannot call them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("accessibility");

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The on-screen back button only moves within WebView history and does nothing
				// without it, unlike the hardware back key, which then falls through to the
				// default handling.
				if (webView.canGoBack()){
					webView.goBack();
				}
			}
		});

		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.reload();
			}
		});

		Intent intent = getIntent();
		// A null intent, or a null or empty url, ends the activity without loading anything; the
		// return skips the finish call below.
		if (intent != null) {
			url = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				loadPage();
				return;
			}
		}
		finish();
	}

	private void loadPage() {
		retryView.setVisibility(View.GONE);
		webView.loadUrl(url);
		titleView.setText("移动广告");
	}

	/**
	 * At 100 both the bar and the loading view are hidden, and the loading view is never shown
	 * again here; below 100 the bar reappears, e.g. 40 shows it at 40.
	 */
	private void updateProgress(int progress) {
		if (progress == 100){
			progressBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}else{
			if (progressBar.getVisibility()==View.GONE){
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(progress);
		}
	}

	private Runnable scaleResetRunnable = new Runnable() {
		@Override
		public void run() {
			webView.setScaleX(1);
			webView.setScaleY(1);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the activity stays open while history remains;
		// otherwise the default handling, normally finishing the activity, runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// Back key pressed
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
