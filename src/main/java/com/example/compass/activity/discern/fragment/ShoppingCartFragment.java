/*
 * Shows the shopping cart as a web page, but only to a logged-in user. With no login it starts
 * LoginActivity for request 1, carrying a redirect to ShopMainActivity with tab index 3, and
 * returns no view. onActivityResult later either reloads the page or moves the tab host to tab 0.
 * For a logged-in user the inflated view is cached in shoppingCartView: the first call sets url
 * and wires the views and the WebView, and later calls only reload. Page links go through
 * WebViewOverrideUrl, and a chat interface is exposed to page script.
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
import com.example.compass.common.NtalkerJavaScriptInterface;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.view.LoadingProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;
import com.mitenia.menu.Ntalker;

public class ShoppingCartFragment extends ShopBaseFragment {
	
	private View shoppingCartView;
	private TextView nav_onlinekefu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null when the login screen is launched, so the fragment then has no view.
		View view = null;
		
		//判断当前用户是否登录，没有登录，跳入到登录界面,如果已经登录，直接访问购物车界面。
		if(!LoginUtil.isLogined(getActivity())){
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("DirectToClassName","com.example.compass.activity.discern.ShopMainActivity");
			Bundle DirectBundle = new Bundle();
			DirectBundle.putInt("CurrentTabIndex", 3);
			intent.putExtra("DirectBundle", DirectBundle);
			startActivityForResult(intent, 1);
		}else{
			
			//用户已经登录后，清除购物车显示数字。
			if(this.getActivity() instanceof ShopMainActivity){
				ShopMainActivity shopMainActivity = (ShopMainActivity) getActivity();
				shopMainActivity.ShoppingCartNumHide();
			}
			
			// The first display builds everything. Afterwards the cached view is reused and reload
			// fetches the cart again on every return.
			if (shoppingCartView == null) {
				dataManager = DataManager.getInstance(getActivity());
				shoppingCartView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
				url = "https://app.storefront.example/cart";
				initializeView();
				fillDate();
			} else {
				webView.reload();
			}
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) shoppingCartView.getParent();
			if (parent != null) {
				parent.removeView(shoppingCartView);
			}
			view =  shoppingCartView;
		}
		return view;
	}
	
	protected void initializeView() {
		webView = (WebView) shoppingCartView.findViewById(R.id.webView);
		
		nav_onlinekefu = (TextView) shoppingCartView.findViewById(R.id.nav_onlinekefu);
		nav_onlinekefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在线客服，附带当前用户名
				String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\"" + LoginUtil.getCurrentUserName(getActivity()) + "\"}";
				Ntalker.getInstance().startChat(getActivity(),"","YOUR_NTALKER_SETTING_ID","在线客服",null,erpparam);
			}
		});
		
		progress = new LoadingProgressDialog(getActivity());
		tvNetworkError = (TextView) shoppingCartView.findViewById(R.id.tvNetworkError);
		
		nav_back = (TextView) shoppingCartView.findViewById(R.id.nav_back);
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

		tvRefreshAgain = (TextView) shoppingCartView
				.findViewById(R.id.tvRefreshAgain);
		// Must follow the assignment above, because setTvRefreshAgain sets a listener on
		// tvRefreshAgain.
		setTvRefreshAgain();

		swipeLayout = (SwipeRefreshLayout) shoppingCartView
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped here, because no page load will run to
				// clear it.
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
		
		// Dismissed by the progress callback in fillDate once loading reaches 100.
		progress.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0 && resultCode == 2){
			webView.reload();
		}else if(requestCode == 1 && resultCode == 1 && shoppingCartView == null || !LoginUtil.isLogined(getActivity())){
			ShopMainActivity shopMainActivity = (ShopMainActivity) getActivity();
			shopMainActivity.getFragmentTabHost().setCurrentTab(0);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();

		//为webview添加ntalker 接口
		webView.addJavascriptInterface( new NtalkerJavaScriptInterface(getActivity()),"AndroidNtalkerFunction");

		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Below 100 the swipe spinner serves as the load indicator. At 100 both the
				// spinner and the dialog are cleared.
				if (newProgress == 100) {
					// A page hidden by setWebViewErrorTip stays hidden while isHaveError is set.
					// The flag is then cleared so a retried load can show the page.
					if(webView.getVisibility() == View.GONE && !isHaveError){
						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;
					swipeLayout.setRefreshing(false);
					progress.dismiss();
				}else{
					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}
			}
		};
		webView.setWebViewClient(new MyWebViewClient(getActivity()) { 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link is handed to WebViewOverrideUrl.direct together with this fragment.
				// Its return value decides whether the WebView loads the link itself.
				return WebViewOverrideUrl.direct(url, webView,getActivity(),ShoppingCartFragment.this);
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
				//在页面加载完后，在页面中加入ntalker 埋点
				webView.loadUrl("javascript:setNtalkerTrack()");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only the timeout and host-lookup codes change the view.
				setWebViewErrorTip(errorCode);
			}
		});
		webView.setWebChromeClient(wvcc);
		webView.loadUrl(url);
	}
}
