/*
 * Shows the shipping-address management web page in a WebView with pull-to-refresh and a loading
 * dialog. onCreate sets the page address and builds the navigation and the views, then starts
 * loading in fillDate; its clients drive the dialog, the refresh spinner and the error views. A
 * host-lookup or timeout error hides the WebView and shows a retry text. The add button opens
 * ShopCommonActivity for result with request code 0, and the result code it returns decides
 * whether the page reloads or this activity finishes with result 1. The back key and the left
 * navigation button both finish with result 1.
 */
package com.example.compass.activity.discern;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.common.MyWebChromeClient;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;

/**
 * 收货地址管理的 WEB 页面
 */
public class AddressManageActivity extends BaseActivity implements View.OnClickListener {
	//布局控件
	private TextView tvNetworkError;

	private SwipeRefreshLayout swipeLayout;
	/**
	 * url 请求地址
	 * */
	private String url;
	/** 是否发生异常 */
	private boolean isHaveError;

	private WebView webView;

	private LoadingProgressDialog progress; // 进度条
	protected TextView tvRefreshAgain; 


	private TextView tvMyAdressBtn;
	
	/**
	 * Request 0 comes from the add-address page: result 1 or 2 reloads the list, and result 9 is
	 * passed up as result 1 before finishing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0){
			if(resultCode==1||resultCode==2){
				webView.reload();
			}
		}
		if(requestCode==0&&resultCode==9){
			setResult(1);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_chooseorderaddress);

		// Used both by the first load and by the retry button.
		url = "http://app.cellar-app.example/account/MyAddress";
		initializeNavigation();
		initializeView();
		// fillDate must follow initializeView because it uses webView, swipeLayout and progress.
		fillDate();
	}

	/** 初始化顶部的Title */
	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_left.setVisibility(View.VISIBLE);
		nav_title.setText("管理收货地址");
		nav_left.setOnClickListener(this);
	}

	/** 初始化View信息内容 */
	@Override
	protected void initializeView() {
		webView = ViewHolder.init(AddressManageActivity.this, R.id.webView);


		/** 下拉刷新界面 */
		swipeLayout = ViewHolder.init(AddressManageActivity.this, R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.reload();
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		progress = new LoadingProgressDialog(AddressManageActivity.this);
		// The dialog is shown before loading starts and is dismissed when progress reaches 100.
		progress.show();
		tvNetworkError = ViewHolder.init(AddressManageActivity.this, R.id.tvNetworkError);
		/** 点击重新加载网页 */
		tvRefreshAgain = ViewHolder.init(activity, R.id.tvRefreshAgain);
		tvRefreshAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reloads the starting address, not whatever page the WebView last showed.
				if (NetUtil.isNetworkAvailable(AddressManageActivity.this)) {
					tvRefreshAgain.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.GONE);
					webView.loadUrl(url);
					progress.show();
				} else {
					swipeLayout.setRefreshing(false);
					Toast.makeText(AddressManageActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
				}

			}
		});
		tvMyAdressBtn = ViewHolder.init(AddressManageActivity.this, R.id.tvMyAdressBtn);
		tvMyAdressBtn.setText("新增地址");
		tvMyAdressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String nameString="新增地址";
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://app.cellar-app.example/account/AddressInfo");
				bundle.putString("activityTitle", nameString);//得该Web界面的名字
				// Passes on this activity's isChooseAddress flag, false when absent.
				bundle.putBoolean("isChooseAddress", getIntent().getBooleanExtra("isChooseAddress", false));
				Intent productIntent = new Intent(activity, ShopCommonActivity.class);
				productIntent.putExtras(bundle);
				// Request code 0 is what onActivityResult checks for.
				activity.startActivityForResult(productIntent, 0);
			}
		});
		
	}

	@Override
	protected void initializeData() {
	}

	/**
	 * 
	 * 设置View的监听事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		switch (v.getId()) {
		case R.id.nav_title:
			setResult(1, intent);
			finish();
			break;
		case R.id.nav_left:
			setResult(1, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/** 赋值给界面 */
	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	private void fillDate() {
		// 读取Web数据
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl(url);

		WebChromeClient webChromeClient = new MyWebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					/** 因为第一次加载会显示空白,所以要隐藏 */
					if (webView.getVisibility() == View.GONE && !isHaveError) {

						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;
					swipeLayout.setRefreshing(false);
					progress.dismiss();
				} else {
					// Any progress below 100 turns the refresh spinner on.
					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}
			}
		};

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Link handling is decided by WebViewOverrideUrl.
				return WebViewOverrideUrl.direct(url, webView, AddressManageActivity.this);

			}

			/**
			 * 证书校验失败时拒绝加载
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// Pages with certificate errors are not loaded.
				handler.cancel();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			/** 发生请求错误时候，加载的又正好是本地的页面 */
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only host-lookup and timeout errors switch to the error views; other errors
				// leave the page as it is.
				switch (errorCode) {
				case ERROR_HOST_LOOKUP:
				case ERROR_TIMEOUT:
					isHaveError = true;
					webView.stopLoading();
					webView.setVisibility(View.GONE);
					// 显示请求错误...信息
					tvNetworkError.setVisibility(View.VISIBLE);
					tvRefreshAgain.setVisibility(View.VISIBLE);
					break;
				}
			}

		});
		webView.setWebChromeClient(webChromeClient);

	}

	/**
	 * 
	 * 重写back退出时候事件处理 ---键盘
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here: it finishes with result 1 instead of going back in the
		// WebView's history.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键接下来
			// 获取Intent对象
			Intent intent = getIntent();
			setResult(1, intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 
	 * 当前Activity控制方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
