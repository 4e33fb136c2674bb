/*
 * WebViewClient for shop pages. Link loads are handed to WebViewOverrideUrl.direct, and its return
 * value decides whether the WebView skips the load. When a page starts loading while the user is
 * logged in and a login cookie is saved, that cookie is set for the page url.
 */
package com.example.compass.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.compass.http.VolleyUtil;

/**
 * 商城网页的加载事件：网页带上登录Cookie，网页中的应用链接交给WebViewOverrideUrl
 */
public class MyWebViewClient extends WebViewClient {

	protected Activity activity;

	public MyWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return WebViewOverrideUrl.direct(url, view, activity);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		String cookie = VolleyUtil.getLoginCookie(activity);
		if (cookie != null && LoginUtil.isLogined(activity)) {
			CookieManager.getInstance().setCookie(url, cookie);
		}
	}
}
