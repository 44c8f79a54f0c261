/*
 * Shows a full-screen WebView page chosen by the integer "flg" extra: 1 and 2 each load a fixed
 * remote page, and any other value leaves the view blank. Settings turn on JavaScript, zoom, DOM
 * storage, database and app cache, keep file access off and pick a zoom density from the screen
 * density. The WebViewClient keeps http and https links in the view and hands other schemes to an
 * outside app through ACTION_VIEW. Back walks the view's history before leaving, and onDestroy
 * clears cookies and cache, detaches the view and destroys it.
 */
package com.ralnoro.iwawadraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class SActivity extends Activity implements View.OnClickListener {
	
	private WebView webView;

	
	/**
	 * Read from the "flg" extra; 0 when the extra is absent.
	 */
	private int flag;

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = getIntent().getIntExtra("flg",0);

		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The layout is built in code, with a white LinearLayout as the sole parent of the
		// WebView.
		setContentView(layout);

		// 添加WebView控件
		webView = new WebView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(webView, lp);

		// 获取WebView的设置对象
		WebSettings webSettings = webView.getSettings();

		// 查看效果：设置可以在手机上看到web调试页面
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// This switch is static and applies to every WebView in the process; it needs API 19.
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// 设置允许JS弹窗
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setUseWideViewPort(true);

		// 根据网页元素大小，调整页面
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The last setLayoutAlgorithm call, NARROW_COLUMNS after the density switch, is the one in
		// effect.
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);//支持脚本JavaScript
		webSettings.setAllowFileAccess(false);//禁止访问文件
		webSettings.setBuiltInZoomControls(true);//启用内置缩放控件
		webSettings.setSupportZoom(true);// 支持缩放功能
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		// 设置网页页面缩放比例
		// 设置WebView的默认缩放密度：
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// HIGH maps to FAR, MEDIUM to MEDIUM and LOW to CLOSE; densities 320 and 213 also get FAR,
		// and any other value gets MEDIUM.
		int mDensity = metrics.densityDpi;
		// 设置WebView的缩放密度
		switch (mDensity) {
		case DisplayMetrics.DENSITY_HIGH:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_LOW:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		default:
			if (mDensity == 320 || mDensity == 213) {
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			} else {
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			}
		}

		// 根据网页元素大小，调整页面
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAppCacheEnabled(true);//开启HTML5缓存模式。

		webSettings.setDomStorageEnabled(true);

		// App cache files go under this app's own cache directory.
		webSettings.setAppCachePath(getApplication().getCacheDir()
				.getAbsolutePath());//设置缓存路径。
		webSettings.setDatabaseEnabled(true);//可以读写数据库（localStorage）
		webSettings.setJavaScriptEnabled(true);
		if (flag == 1){
			webView.loadUrl("http://content.example/resourcelabel/word/Jx3vIlZwq7yyGj9REez.html");

		}
		if(flag == 2){
			webView.loadUrl("http://content.example/resourcelabel/word/0d1M0Uu04hMXR9IozXP.html");

		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public final void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);

			}

			// Returning true tells the view the URL was handled here; http and https are loaded
			// again in this view, while other schemes leave the app.
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				try {
					Uri u = Uri.parse(url);
					String scheme = u.getScheme();
					// 非http链接交给外部应用打开
					if ("http".equalsIgnoreCase(scheme)
							|| "https".equalsIgnoreCase(scheme)) {
						view.loadUrl(url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// With component and selector cleared the intent stays implicit, so only
						// action, category and data choose the target.
						intent.setComponent(null);
						intent.setSelector(null);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
					return false;
				}
				return true;
			}


		});


	}

	@Override
	protected void onDestroy() {
		// clear all cookies
		CookieSyncManager.createInstance(getApplicationContext());
		// CookieManager is shared by the whole app, so this clears cookies for every WebView, not
		// just this one.
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		if (webView != null) {
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.getSettings().setJavaScriptEnabled(false);
			// The view is detached from its parent before destroy, which must run on a view
			// outside the hierarchy.
			webView.clearCache(true);
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webView is nulled only in onDestroy, so it is set whenever a key arrives.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

			webView.goBack();// 返回前一个页面
			return true;
		}
		// With no history left, back calls onBackPressed and the event still passes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
