/*
 * Shows search results as a web page. onCreateView builds the page URL once from the fragment
 * arguments "xuanjiuq" (a path segment) and "q" (a query), and caches the inflated view. It then
 * sets the host's search button text, has initializeView wire the refresh controls, and has
 * fillDate configure the WebView and load the URL. The WebView, URL, swipe layout and error flag
 * are inherited base-class fields shared between these steps.
 */
package com.example.compass.activity.discern.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.discern.ShopSearchActivity;
import com.example.compass.common.DataManager;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;

public class SearchResultFragment extends ShopBaseFragment {
	/**
	 * Cached root view; once it is set, later onCreateView calls reuse it without rebuilding the
	 * URL or reloading.
	 */
	private View searchResultView;//缓存Fragment view

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {	
		if (searchResultView == null) {
			dataManager = DataManager.getInstance(getActivity());
			searchResultView = inflater.inflate(R.layout.fragment_searchwineresult, container,false);
			// getArguments() must be non-null here; SearchHistoryFragment always supplies a Bundle
			// containing "q".
			String xuanjiuq=getArguments().getString("xuanjiuq");
			String q=getArguments().getString("q");
			// Three cases: both set gives index/xuanjiuq?q=..., only xuanjiuq gives
			// index/xuanjiuq, otherwise index?q=.... Uri.encode escapes the query, for example
			// "dry red" becomes "dry%20red".
			if(!StringUtil.isBlank(xuanjiuq)&&!StringUtil.isBlank(q)){
				url="http://app.shop.example/index"+"/"+xuanjiuq+"?q="+Uri.encode(q);
			}else if(!StringUtil.isBlank(xuanjiuq)){
				url="http://app.shop.example/index"+"/"+xuanjiuq;
			}else{
				url="http://app.shop.example/index"+"?q="+Uri.encode(q);
			}
			
			// The cast requires a ShopSearchActivity host.
			ShopSearchActivity shopSearchActivity=(ShopSearchActivity)getActivity();
			shopSearchActivity.setSearchBtnText("选酒");
			
			initializeView();
			fillDate();
		}
		// Detaches the cached view from its previous parent, because re-adding a view that already
		// has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) searchResultView.getParent();
		if (parent != null) {
			parent.removeView(searchResultView);
		}
		return searchResultView;
	}
	protected void initializeView() {
		webView = (WebView) searchResultView.findViewById(R.id.webView);
		// 页面加载时的等待对话框
		progress = new LoadingProgressDialog(getActivity());
		tvNetworkError = (TextView) searchResultView.findViewById(R.id.tvNetworkError);
		//重新加载
		tvRefreshAgain = (TextView) searchResultView.findViewById(R.id.tvRefreshAgain);
		setTvRefreshAgain();
		
		// SwipeRefreshLayout下拉刷新功能
		swipeLayout = (SwipeRefreshLayout) searchResultView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads only with network; otherwise the spinner is stopped at once, since no
				// load will end it, and a toast is shown.
				if (NetUtil.isNetworkAvailable(getActivity())) {
					webView.reload();
				} else {
					swipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
				}
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright,R.color.holo_green_light, R.color.holo_orange_light,R.color.holo_red_light);
	}
	@SuppressLint("SetJavaScriptEnabled")
    private void fillDate() {
	    webView.setVisibility(View.VISIBLE);
		// 配置webview使其支持JS
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webView.requestFocus();
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100% a hidden WebView is shown again unless an error is flagged, and the flag
				// is reset for the next load. Below 100% the spinner is turned on.
				if (newProgress == 100) {
					if (!isHaveError&&webView.getVisibility() == View.GONE) {
						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;
					swipeLayout.setRefreshing(false);
				} else {
					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}
			}
		};
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Link navigation goes through the WebViewOverrideUrl.direct overload that takes
				// no fragment argument.
				return WebViewOverrideUrl.direct(url, webView, getActivity());
			}
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}
			@SuppressLint("InlinedApi")
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@SuppressLint("InlinedApi")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Passes the error code to the base-class setWebViewErrorTip.
				setWebViewErrorTip(errorCode);
			}
		});
		// Clients are attached before loadUrl so the first load reports to them.
		webView.setWebChromeClient(webChromeClient);
	    webView.loadUrl(url);
	}
}
