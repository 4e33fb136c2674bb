/*
 * Shows one web page inside a WebView, using the URL and the HTML title passed in the launching
 * intent, with pull-to-refresh, a retry overlay for network errors, and an online-chat shortcut.
 * The WebViewClient routes links by type. An http or https link on the same host as the starting
 * URL stays in the view, and one on any other host opens in an external viewer. Every other link
 * goes to WebViewOverrideUrl.direct. On each finished same-host page, the device IMEI is pushed
 * into the page's JavaScript. The page can call back through the "AndroidFunction" bridge, and the
 * isCanRefresh and isHaveError flags pass state from one WebView callback to the next.
 */
package com.example.compass.activity.discern;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.MyWebChromeClient;
import com.example.compass.common.MyWebViewClient;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;
import com.umeng.update.UmengUpdateAgent;
import com.mitenia.menu.Ntalker;

public class ShopCommonActivity extends BaseActivity implements
		 View.OnClickListener {

	private String url;
	private String activityTitle;
	private WebView webView;
	private LoadingProgressDialog progress;
	private TextView tvNetworkError;
	protected TextView tvRefreshAgain;
	private TextView nav_onlinekefu;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Cleared just before a non-http link is handed off, so the page start that follows does not
	 * show the refresh spinner. onPageStarted sets it back to true each time.
	 */
	private boolean isCanRefresh = true;
	/**
	 * Comes from the "isOpenRefresh" extra. When false, pull-to-refresh is disabled and
	 * onActivityResult skips its reloads.
	 */
	private boolean isOpenRefresh = true;
	/**
	 * Set on timeout or host-lookup errors so that onPageFinished, which still fires after an
	 * error, keeps the WebView hidden behind the error overlay.
	 */
	private boolean isHaveError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_common);
		url = getIntent().getStringExtra("url");
		activityTitle = getIntent().getStringExtra("activityTitle");
		isOpenRefresh = getIntent().getBooleanExtra("isOpenRefresh", true);
		initializeNavigation();
		initializeView();
		fillDate();
	}

	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_left.setVisibility(View.VISIBLE);
		// The title may contain HTML markup; it is converted to plain text before it is displayed.
		nav_title.setText(Html.fromHtml(activityTitle).toString());
		nav_title.setOnClickListener(this);
		nav_left.setOnClickListener(this);
	};

	protected void initializeView() {
		webView = (WebView) ViewHolder.init(this, R.id.webView);
		swipeLayout = (SwipeRefreshLayout) ViewHolder.init(this,
				R.id.swipe_container);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						webView.reload();
					}
				});
		// 设置下拉进度的主题颜色
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		if (!isOpenRefresh) {
			swipeLayout.setEnabled(false);
		}

		progress = new LoadingProgressDialog(this);
		progress.show();
		tvNetworkError = (TextView) ViewHolder.init(this, R.id.tvNetworkError);
		tvRefreshAgain = (TextView) ViewHolder.init(activity,
				R.id.tvRefreshAgain);
		tvRefreshAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the overlay stays and only a toast appears. When online, the
				// overlay is hidden and the original URL is loaded again, not the page that
				// failed.
				if (!NetUtil.isNetworkAvailable(ShopCommonActivity.this)) {
					swipeLayout.setRefreshing(false);
					Toast.makeText(ShopCommonActivity.this, "亲，没有网络，请检查网络",
							Toast.LENGTH_LONG).show();
				} else {
					tvRefreshAgain.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.GONE);
					webView.loadUrl(url);
					progress.show();
				}
			}
		});
		nav_onlinekefu = (TextView) ViewHolder.init(activity,
				R.id.nav_onlinekefu);
		nav_onlinekefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 构造跳转参数
				String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\""
						+ LoginUtil.getCurrentUserName(activity) + "\"}";
				// 打开在线客服聊天窗口
				Ntalker.getInstance().startChat(activity, "",
						"YOUR_SETTING_ID", "在线客服",
						null, erpparam);
			}
		});
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the title always closes the screen with result 1. The left button first walks
		// back through the WebView history and only closes once that history is empty.
		case R.id.nav_title:
			setResult(1);
			finish();
			break;
		case R.id.nav_left:
			if (webView.canGoBack()) {
				webView.goBack();// 返回webView的上一页面
			} else {
				setResult(1);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 启用js
		webView.requestFocus();// 得到焦点
		webView.loadUrl(url);

		// Web pages can reach directTo and checkUpdate under the JavaScript name
		// "AndroidFunction".
		webView.addJavascriptInterface(new WineJavaScriptInterface(),
				"AndroidFunction");

		WebChromeClient webChromeClient = new MyWebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		};

		webView.setWebViewClient(new MyWebViewClient(this) {
			// 当点击链接时,本站页面在当前窗口打开，站外页面交给浏览器（不带js接口）
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					if (isShopPage(url)) {
						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					return true;
				}
				isCanRefresh = false;
				return WebViewOverrideUrl.direct(url, webView,
						ShopCommonActivity.this);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are refused and are not loaded.
				handler.cancel(); // 拒绝无效证书
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!swipeLayout.isRefreshing() && isCanRefresh) {
					swipeLayout.setRefreshing(true);
				}
				isCanRefresh = true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The view is shown again only when it is hidden and this load had no error. The
				// flag is then reset for the next load.
				if (webView.getVisibility() == View.GONE && !isHaveError) {
					webView.setVisibility(View.VISIBLE);
				}
				isHaveError = false;
				swipeLayout.setRefreshing(false);
				progress.dismiss();// 隐藏进度条
				//调用js（机器码只给本站页面）
				if (isShopPage(url)) {
					// Runs setMacheCodeData in the page, passing the IMEI as a single-quoted
					// string argument, and only for same-host pages.
					webView.loadUrl("javascript:setMacheCodeData('"
							+ DeviceManager.getIMEI(ShopCommonActivity.this) + "')");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				switch (errorCode) {
				// Only timeouts and failed host lookups switch to the error overlay. Other error
				// codes leave the page as it is.
				case WebViewClient.ERROR_TIMEOUT:// -8
				case WebViewClient.ERROR_HOST_LOOKUP:// -2
					isHaveError = true;
					webView.stopLoading();
					// History is cleared so that the left button does not go back to the page that
					// failed.
					webView.clearHistory();
					webView.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.VISIBLE);
					tvRefreshAgain.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		webView.setWebChromeClient(webChromeClient);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key closes the screen at once with result 1 and does not walk back
			// through the WebView history.
			setResult(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isOpenRefresh) {
			// The page reloads only for these two pairs of request code and result code, and only
			// when refresh is enabled.
			if (requestCode == 0 && resultCode == 2) {
				webView.reload();
			} else if (requestCode == 4 && resultCode == 4) {
				webView.reload();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/** 与打开本页面的地址同一站点的页面 */
	private boolean isShopPage(String page) {
		String host = Uri.parse(page).getHost();
		// Returns false when the link has no host, for example a "javascript:" URL, or when the
		// starting URL has no host.
		return host != null && host.equals(Uri.parse(url).getHost());
	}

	final class WineJavaScriptInterface {
		@JavascriptInterface
		public void directTo(String url) {
			// Pages can trigger the same native routing that non-http links use.
			WebViewOverrideUrl.direct(url, webView, ShopCommonActivity.this);
		}

		@JavascriptInterface
		public void checkUpdate() {
			// Forces an update check from the host activity.
			UmengUpdateAgent.forceUpdate(ShopCommonActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the WebView destroyed before the base class tears down the
		// activity.
		progress.dismiss();
		webView.destroy();
		super.onDestroy();
	}

}
