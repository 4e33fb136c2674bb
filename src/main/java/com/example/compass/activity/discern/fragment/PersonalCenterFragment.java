/*
 * Shows the logged-in user's account page in a WebView and sends users who are not logged in to
 * the login screen first. onCreateView inflates and caches the layout once. initializeView then
 * wires the back, customer-chat and pull-to-refresh controls and shows the loading dialog, and
 * fillDate sets up the WebView and loads the page. The WebView, URL, swipe layout, dialog and
 * error flag are inherited base-class fields that these steps share. onActivityResult handles the
 * return from login (request 1) and from request code 0.
 */
package com.example.compass.activity.discern.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.discern.LoginActivity;
import com.example.compass.activity.discern.ShopMainActivity;
import com.example.compass.common.DataManager;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.MyWebViewClient;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.view.LoadingProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;
import com.mitenia.menu.Ntalker;

public class PersonalCenterFragment extends ShopBaseFragment{
	/**
	 * Cached root view; once it is non-null, later onCreateView calls return it as-is instead of
	 * inflating and loading the page again.
	 */
	private View personalCenterView;//缓存Fragment view
	private TextView nav_onlinekefu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// When not logged in, this starts LoginActivity with request code 1 and passes this
		// activity's class name plus tab index 4 so login can route back here. It returns null, so
		// the cached view stays null.
		if (!LoginUtil.isLogined(getActivity())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("DirectToClassName", ShopMainActivity.class.getName());
			Bundle DirectBundle = new Bundle();
			DirectBundle.putInt("CurrentTabIndex", 4);
			intent.putExtra("DirectBundle", DirectBundle);
			startActivityForResult(intent, 1);
			return null;
		}
		
		// Runs on every onCreateView, but only when the host is a ShopMainActivity.
		if(getActivity() instanceof ShopMainActivity){
			ShopMainActivity shopMainActivity=(ShopMainActivity)getActivity();
			shopMainActivity.PersonalCenterNumHide();
		}
		
		// initializeView must run before fillDate, because fillDate uses the webView and
		// swipeLayout fields that initializeView assigns.
		if (personalCenterView == null) {
			dataManager = DataManager.getInstance(getActivity());
			personalCenterView = inflater.inflate(R.layout.fragment_personal_center, container,false);
			url = "http://app.shop.example/account/zone";
			initializeView();
			fillDate();
		}
		// A cached view can still be attached to the container it was last returned to, and adding
		// a view that already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) personalCenterView.getParent();
		if (parent != null) {
			parent.removeView(personalCenterView);
		}
		return personalCenterView;
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Because && binds tighter than ||, this jumps to tab 0 in two cases: request 1 returned
		// result 1 while the view was never built, or the user is still not logged in, whatever
		// the request code. The cast requires a ShopMainActivity host.
		if (requestCode == 1 && resultCode == 1 && personalCenterView == null || !LoginUtil.isLogined(getActivity())) {
			ShopMainActivity shopMainActivity=(ShopMainActivity)getActivity();
			shopMainActivity.getFragmentTabHost().setCurrentTab(0);
		} else if (requestCode == 0 && (resultCode == 1 || resultCode == 2 || resultCode == 0)) {
			webView.loadUrl(url);
		}
	}
	protected void initializeView() {
		webView = (WebView) personalCenterView.findViewById(R.id.webView);
		
		nav_onlinekefu = (TextView) personalCenterView.findViewById(R.id.nav_onlinekefu);
		nav_onlinekefu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Builds a JSON object text by concatenation, holding the app type and the current
				// user name, and passes it as the last argument to startChat.
				String erpparam= "{\"FromType\":\"AndroidApp\",\"UserName\":\""+LoginUtil.getCurrentUserName(getActivity())+"\"}";
		        Ntalker.getInstance().startChat(getActivity(),"", "YOUR_NTALKER_SETTING_ID","优选商城客服",null,erpparam);	
			}
		});
		
		// 页面加载时的等待对话框
		progress = new LoadingProgressDialog(getActivity());
		tvNetworkError = (TextView) personalCenterView.findViewById(R.id.tvNetworkError);
		
		nav_back = (TextView) personalCenterView.findViewById(R.id.nav_back);
		nav_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the host's sliding menu: hides it if it is showing, otherwise opens it.
				// The cast requires a ShopMainActivity host.
				SlidingMenu side_drawer = ((ShopMainActivity) getActivity()).getSlidingMenu();
				if (side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				} else {
					side_drawer.showMenu();
				}
			}
		});
		
		tvRefreshAgain = (TextView) personalCenterView.findViewById(R.id.tvRefreshAgain);
		setTvRefreshAgain();
		
		// SwipeRefreshLayout下拉刷新功能
		swipeLayout = (SwipeRefreshLayout) personalCenterView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads only when the network is up. Otherwise the spinner is
				// stopped at once, since no page load will come to stop it, and a toast is shown.
				if (NetUtil.isNetworkAvailable(getActivity())) {
					webView.reload();
				} else {
					swipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
				}
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		
		// The dialog shown here is dismissed only when onProgressChanged reaches 100 in fillDate.
		progress.show();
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
				
				// At 100% the WebView is made visible again if it was hidden and no error is
				// flagged. The error flag is then reset so the next load starts clear, and the
				// spinner and dialog are closed. Below 100% the spinner is switched on, so
				// programmatic loads show it too.
				if (newProgress == 100) {
					if (!isHaveError && webView.getVisibility() == View.GONE) {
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
		webView.setWebViewClient(new MyWebViewClient(getActivity()){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link navigation is routed through WebViewOverrideUrl.direct with this
				// fragment passed in. Its boolean result decides whether the WebView loads the URL
				// itself.
				return WebViewOverrideUrl.direct(url, webView, PersonalCenterFragment.this.getActivity(),PersonalCenterFragment.this);
			}
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the request, so that page is not shown.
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
		// Both clients are set before loadUrl so the first load already reports progress and
		// errors to them.
		webView.setWebChromeClient(webChromeClient);
	    webView.loadUrl(url);
	}
}
