/*
 * Shows a promotions page in a WebView with pull-to-refresh and a loading dialog. The view is
 * inflated and set up only once. Later onCreateView calls return the same view after detaching it
 * from its old parent. The page address is a fixed remote one unless stored temp data says a local
 * copy exists, in which case that file path is used. initializeView must run before fillDate,
 * because fillDate's callbacks use the webView, swipe layout and progress dialog that
 * initializeView assigns.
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

public class ActivityZoneFragment extends ShopBaseFragment {

	private View activityZoneView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Building only when the cached view is null keeps the loaded page and its history across
		// repeated onCreateView calls.
		if (activityZoneView == null) {
			
			dataManager = DataManager.getInstance(getActivity());
			activityZoneView = inflater.inflate(R.layout.fragment_activityzone, container, false);
			
			// 设置URL（默认状态从网络取固定的URL）
			url = "http://app.cellar-shop.example/activityzone";
			// When the saved flag is set, the stored path gets a file scheme here, so fillDate can
			// load url unchanged.
			if (dataManager.readBooleanTempData("ActivityZone_IS_HAVED")) {
				url = "file:///" + dataManager.readTempData("ActivityZone_Path");
			}
			initializeView();
			fillDate();
		}
		
		// A view can have only one parent, so the cached view is detached before being returned;
		// adding it while still attached elsewhere would throw.
		ViewGroup parent = (ViewGroup) activityZoneView.getParent();
		if (parent != null) {
			parent.removeView(activityZoneView);
		}
		return activityZoneView;
	}

	protected void initializeView() {
		// 加载中...
		webView = (WebView) activityZoneView.findViewById(R.id.webView);
		progress = new LoadingProgressDialog(getActivity());// 进度条

		// 网络错误提示
		tvNetworkError = (TextView) activityZoneView.findViewById(R.id.tvNetworkError);


		// title 左右图标绑定事件
		nav_back = (TextView) activityZoneView.findViewById(R.id.nav_back);
		nav_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first walks the WebView's history. Only when there is none does it toggle
				// the host's side menu, which requires the host to be ShopMainActivity.
				if (webView.canGoBack()){
					webView.goBack();
				}else{
					SlidingMenu side_drawer = ((ShopMainActivity)getActivity()).getSlidingMenu();
					if(side_drawer.isMenuShowing()) {
						side_drawer.showContent();
					}else{
						side_drawer.showMenu();
					}
				}
			}
		});

		// 重新刷新
		tvRefreshAgain = (TextView) activityZoneView.findViewById(R.id.tvRefreshAgain);
		setTvRefreshAgain();

		// 下拉刷新数据
		swipeLayout = (SwipeRefreshLayout) activityZoneView.findViewById(R.id.swipe_container);
		
		//添加下拉刷新监听器
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//先判断网络
				if (!NetUtil.isNetworkAvailable(getActivity())) {
					swipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
					return;
				}else{
					webView.reload();
				}
			}
		});
		
		// 设置下拉刷新进度条颜色
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, 
				R.color.holo_orange_light,
				R.color.holo_red_light);
		
		// The dialog stays up until the first page reports 100% progress.
		progress.show();
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		// 设置该参数，使webview可以显示
		webView.setVisibility(View.VISIBLE);
		// 支持js功能
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		// 监听页面加载进度
		WebChromeClient webChromeClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 当进度为100时，表示加载完成
				if (newProgress == 100) {
					// At 100%, the WebView is made visible again only if it was hidden and no
					// error was flagged. The flag is then reset so the next load starts clear.
					if(webView.getVisibility() == View.GONE && isHaveError == false) {
						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;
					
					swipeLayout.setRefreshing(false);
					progress.dismiss();
				}else{	
					// Any load in progress turns the refresh spinner on, not only loads started by
					// pull-to-refresh.
					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}
			}
		};
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 直接打开新的连接
				return WebViewOverrideUrl.direct(url, webView, getActivity());
			}
			
			public void onReceivedSslError(WebView view,
	                SslErrorHandler handler, SslError error) {
	            handler.cancel(); // 证书校验失败时拒绝加载
	        }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
			}

			// 在当前页面完成执行加载任务
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// 根据错误码来判断，将错误信息显示到TextView中
				setWebViewErrorTip(errorCode);
			}

		});

		webView.setWebChromeClient(webChromeClient);
		// Loading starts only after both clients are attached, so the first page's progress and
		// errors are caught.
		webView.loadUrl(url);
	}


}
