/*
 * Builds a right SlidingMenu whose content is a JavaScript-enabled WebView showing the wine-choice
 * page.
 */
package com.example.compass.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.compass.common.WebViewOverrideUrl;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;

/**
 * 选酒侧滑菜单：选酒网页，其中的choosewine:等链接交给WebViewOverrideUrl
 */
public class XuanJiuDrawerView {

	private static final String XUANJIU_URL = "http://app.shop.example/xuanjiu";

	private final Activity activity;

	public XuanJiuDrawerView(Activity activity) {
		this.activity = activity;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public SlidingMenu initSlidingMenu() {
		SlidingMenu localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.RIGHT);
		View menu = LayoutInflater.from(activity).inflate(R.layout.drawer_xuanjiu, null);
		final WebView webView = (WebView) menu.findViewById(R.id.xuanjiu_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns the boolean from WebViewOverrideUrl.direct as is: true stops the WebView
				// from loading the URL itself, and false lets it load.
				return WebViewOverrideUrl.direct(url, webView, activity);
			}
		});
		// The page starts loading at setup, before the menu is ever opened.
		webView.loadUrl(XUANJIU_URL);
		localSlidingMenu.setMenu(menu);
		// Attaches the menu as a sliding layer over the activity's content.
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		return localSlidingMenu;
	}
}
