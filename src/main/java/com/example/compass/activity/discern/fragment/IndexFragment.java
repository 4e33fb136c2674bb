/*
 * Home-page fragment: a cached WebView page with a search box, a side-menu button and a
 * wine-picker menu button. The page comes from a locally saved copy when one exists, and a
 * background service is started to fetch a fresh copy if the saved one is over five minutes old.
 * The search-box hint comes from stored data when ShopUtil allows it, otherwise from a network
 * request whose answer is also stored. Clicking the box opens the search screen and passes the
 * hint along. After each page finishes, the fragment calls a page script function that uses a Java
 * bridge added to the WebView.
 */
package com.example.compass.activity.discern.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.activity.discern.ShopMainActivity;
import com.example.compass.activity.discern.ShopSearchActivity;
import com.example.compass.activity.discern.service.HtmlIntentService;
import com.example.compass.common.DataManager;
import com.example.compass.common.NtalkerJavaScriptInterface;
import com.example.compass.common.ShopUtil;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.view.LoadingProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;

import java.util.Date;

public class IndexFragment extends ShopBaseFragment {
	private View indexView;
	private EditText index_search_edit;
	private RelativeLayout xuanjiu_relativeLayout;
	/**
	 * True when url holds a bare local path, which fillDate prefixes with a file scheme before
	 * loading.
	 */
	private boolean isLocal = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (indexView == null) {
			
			dataManager = DataManager.getInstance(getActivity());
			indexView = inflater.inflate(R.layout.fragment_index, container, false);
			
			// 设置URL（有本地页面时使用本地文件路径）
			url = "https://app.cellar-shop.example/";
			String tempUrl = getIndexHtml();
			// An empty return means no local copy, so the remote address stays in use.
			if(!tempUrl.equals("")){
				url = tempUrl;
				isLocal = true;
			}
			
			// Must run before the hint request, which writes to index_search_edit, and before
			// fillDate, which uses webView and progress.
			initializeView();

			// 请求搜索框的提示语
			requestAppIndexSearchTipData();

			// 填充数据
			fillDate();
		}
		// A view can have only one parent, so the cached view is detached before being returned;
		// adding it while still attached elsewhere would throw.
		ViewGroup parent = (ViewGroup) indexView.getParent();
		if (parent != null) {
			parent.removeView(indexView);
		}
		return indexView;
	}
	
	/**
	 * Returns the stored local path, or an empty string when the saved flag is not set.
	 */
	protected String getIndexHtml(){
		String localUrl = "";
		if (dataManager.readBooleanTempData("Index_IS_HAVED")) {
			long indexHtml_LastTime = Long.parseLong(dataManager.readTempData("Index_LastTime"));
			// Both times are milliseconds since the epoch. Example: a copy saved six minutes ago
			// gives 360000 > 300000, so the service is started. The old copy is still returned for
			// this load.
			long differTime = new Date().getTime() - indexHtml_LastTime;
			if (differTime > 1000 * 60 * 5) {
				// 拉取Index页面，需要五分钟才会执行一次
				Intent htmlIntent = new Intent(getActivity(), HtmlIntentService.class);
				getActivity().startService(htmlIntent);
			}
			localUrl = dataManager.readTempData("Index_Path");
		}
		return localUrl;
	}

	/**
	 * 请求搜索框的提示语
	 */
	private void requestAppIndexSearchTipData() {
		// 先读取存储中是否有搜索框的提示语
		if (!ShopUtil.isGetSearchTip(getActivity())) {
			if (!NetUtil.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				VolleyUtil.getIntance().httpPost(getActivity(),"http://app.cellar-shop.example/common/GetAppIndexSearchTip", null, new HttpListener(){
					
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
						// The hint is replaced and stored only when Result is true and Data is not
						// blank; otherwise the existing hint stays.
						if (response.getBooleanValue("Result")) {
							String tipText = response.getString("Data");
							if (!StringUtil.isBlank(tipText)) {
								//显示在页面中
								index_search_edit.setHint(tipText);
								//保存到缓存中
								dataManager.saveTempData("LastGetSearchTipText", tipText);
								// The time is saved as epoch milliseconds alongside the text, for
								// ShopUtil's next check.
								dataManager.saveTempData("LastGetSearchTip_Time", String.valueOf(new Date().getTime()));
							}
						}
					}
					
					@Override
					public void onError(String error) {
						super.onError(error);
					}
				}, false);
			}
		} else {
			// 如果时限内，则显示缓存中的tip
			index_search_edit.setHint(dataManager.readTempData("LastGetSearchTipText"));
		}
	}

	protected void initializeView() {

		// title 左右图标绑定事件
		nav_back = (TextView) indexView.findViewById(R.id.nav_back);
		nav_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingMenu side_drawer = ((ShopMainActivity)getActivity()).getSlidingMenu();
				if(side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				}else{
					side_drawer.showMenu();
				}
			}
		});

		// 重新刷新
		tvRefreshAgain = (TextView) indexView.findViewById(R.id.tvRefreshAgain);
		setTvRefreshAgain();

		// 选酒侧滑菜单
		xuanjiu_relativeLayout = (RelativeLayout) indexView.findViewById(R.id.xuanjiu_relativeLayout);
		xuanjiu_relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingMenu side_drawer = ((ShopMainActivity)getActivity()).getXuanJiuSlidingMenu();
				if(side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				}else{
					side_drawer.showMenu();
				}
			}
		});

		// 搜索框
		index_search_edit = (EditText) indexView.findViewById(R.id.index_search_edit);
		index_search_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 传递提示语到列表页面
				Bundle productBundle = new Bundle();
				// The current hint, either stored or fetched, is passed on so the search screen
				// can show the same prompt.
				productBundle.putString("tipText", index_search_edit.getHint().toString());
				Intent productIntent = new Intent(getActivity(), ShopSearchActivity.class);
				productIntent.putExtras(productBundle);
				getActivity().startActivity(productIntent);
			}
		});

		// 加载中...
		webView = (WebView) indexView.findViewById(R.id.webView);
		progress = new LoadingProgressDialog(getActivity());// 进度条

		// 网络错误提示
		tvNetworkError = (TextView) indexView.findViewById(R.id.tvNetworkError);

		// The dialog stays up until the first page reports 100% progress.
		progress.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		// 设置该参数，使webview可以显示
		webView.setVisibility(View.VISIBLE);
		// 支持js功能
		webView.getSettings().setJavaScriptEnabled(true);

		// 滚动条覆盖在内容区域外侧
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		webView.requestFocus();
		
		// 添加javascriptInterface以便可以在js中调用java方法
		webView.addJavascriptInterface(new NtalkerJavaScriptInterface(getActivity()), "AndroidNtalkerFunction");
		
		// 监听页面加载进度
		WebChromeClient webChromeClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 当进度为100时，表示加载完成
				if (newProgress == 100) {
					// Unlike the promotions page, there is no swipe layout here, so only
					// visibility and the dialog are handled at 100%. The error flag is reset for
					// the next load.
					if(webView.getVisibility() == View.GONE && isHaveError == false) {
						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;

					progress.dismiss();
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
				
				// 调用Js中的方法
				webView.loadUrl("javascript:setNtalkerTrack()");
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// 根据错误码来判断，将错误信息显示到TextView中
				setWebViewErrorTip(errorCode);
			}

		});

		webView.setWebChromeClient(webChromeClient);
		
		// The local path is stored without a scheme, so it is prefixed here rather than when url
		// is set.
		if(isLocal){
			webView.loadUrl("file:///" + url);
		}else{
			webView.loadUrl(url);
		}
	}

}
