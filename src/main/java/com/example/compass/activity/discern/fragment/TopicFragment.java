/*
 * Shows the topic list as a web page inside the shop's sliding-menu screen. The inflated view is
 * cached in topicView and built once. The first onCreateView sets url, wires the back, retry and
 * swipe-refresh controls and starts the load; later calls return the same view untouched. Load
 * state is shown through the swipe spinner and a progress dialog, and network errors use
 * ShopBaseFragment's handling.
 */
package com.example.compass.activity.discern.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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

import com.example.compass.activity.discern.ShopMainActivity;
import com.example.compass.common.DataManager;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.view.LoadingProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;

/**
 * 
 * 专题页面
 * 
 */
public class TopicFragment extends ShopBaseFragment {

	private View topicView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the cart, a later visit does not reload, so the page appears as it was last
		// loaded.
		if (topicView == null) {
			dataManager = DataManager.getInstance(getActivity());
			topicView = inflater.inflate(R.layout.fragment_topic, container, false);
			url = "http://app.storefront.example/topic/List";
			initializeView();
			fillDate();
		}
		// A view can have only one parent, so the cached view is detached before it is returned
		// again.
		ViewGroup parent = (ViewGroup) topicView.getParent();
		if (parent != null) {
			parent.removeView(topicView);
		}
		return topicView;
	}
	
	protected void initializeView() {
		webView = (WebView) topicView.findViewById(R.id.webView);
		
		progress = new LoadingProgressDialog(getActivity());
		tvNetworkError = (TextView) topicView.findViewById(R.id.tvNetworkError);

		nav_back = (TextView) topicView.findViewById(R.id.nav_back);
		nav_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换侧滑菜单
				SlidingMenu side_drawer = ((ShopMainActivity) getActivity())
						.getSlidingMenu();
				if (side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				} else {
					side_drawer.showMenu();
				}
			}
		});

		tvRefreshAgain = (TextView) topicView.findViewById(R.id.tvRefreshAgain);
		// Must follow the assignment above, because setTvRefreshAgain sets a listener on
		// tvRefreshAgain.
		setTvRefreshAgain();

		swipeLayout = (SwipeRefreshLayout) topicView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped here, because no load will run to clear
				// it.
				if (!NetUtil.isNetworkAvailable(getActivity())) {
					swipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "亲，没有网络，请检查网络",
							Toast.LENGTH_LONG).show();
				} else {
					webView.reload();
				}
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);

		// Dismissed by the progress callback in fillDate when loading reaches 100.
		progress.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();

		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Below 100 the swipe spinner shows progress. At 100 the spinner and the dialog
				// are cleared, and a hidden page is shown again unless an error just hid it.
				if (newProgress == 100) {
					if (webView.getVisibility() == View.GONE && !isHaveError) {
						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;
					swipeLayout.setRefreshing(false);
					progress.dismiss();
				} else {
					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}
			}
		};
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Uses the three-argument form of WebViewOverrideUrl.direct, without a fragment.
				// Its return value decides whether the WebView loads the link itself.
				return WebViewOverrideUrl.direct(url, webView,getActivity());
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only the timeout and host-lookup codes hide the page and show the retry prompt.
				setWebViewErrorTip(errorCode);
			}
		});
		webView.setWebChromeClient(wvcc);
		webView.loadUrl(url);
	}
}
