/*
 * Shows an order-confirmation web page in a WebView, titled from the launching intent, and lets
 * the page call back into the app through a script bridge. onCreate reads the url and title
 * extras, sets up the navigation bar and views, then fillDate configures the WebView and starts
 * the load. Progress and error callbacks share the isHaveError flag and the loading dialog: a
 * timeout or host-lookup failure hides the page behind a retry control, and reaching full progress
 * dismisses the dialog. The back key and navigation buttons return result code 2, and an
 * address-selection result is pushed into the page as a script call.
 */
package com.example.compass.activity.discern;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;
import com.mitenia.menu.Ntalker;

public class OrderConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private String url;
	private String activityTitle;
	private LoadingProgressDialog progress;
	/**
	 * Set when a timeout or host-lookup error hides the page; the next full-progress callback
	 * reads it to keep the page hidden, then clears it.
	 */
	private boolean isHaveError;
	private TextView tvNetworkError;
	protected TextView tvRefreshAgain;
	private TextView nav_onlinekefu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_orderconfirm);
		// Both extras must be read before the init calls, since initializeNavigation uses
		// activityTitle and fillDate uses url.
		url = getIntent().getStringExtra("url");
		activityTitle = getIntent().getStringExtra("activityTitle");
		initializeNavigation();
		initializeView();
		// 加载数据
		fillDate();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_left.setVisibility(View.VISIBLE);
		// The title arrives as HTML and is rendered to plain text, so entities such as &amp;
		// display as the character itself.
		nav_title.setText(Html.fromHtml(activityTitle).toString());
		// 监听标题事件
		nav_left.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		webView = (WebView) ViewHolder.init(this, R.id.webView);
		progress = new LoadingProgressDialog(this);
		// The dialog stays up until the chrome client sees progress reach 100.
		progress.show();
		tvNetworkError = (TextView) ViewHolder.init(this, R.id.tvNetworkError);
		tvRefreshAgain = (TextView) ViewHolder.init(activity,
				R.id.tvRefreshAgain);
		tvRefreshAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads only when a network is available; otherwise the error views stay
				// visible and a toast explains why.
				boolean flag = NetUtil.isNetworkAvailable(
						OrderConfirmActivity.this);
				if (!flag) {
					Toast.makeText(OrderConfirmActivity.this, "亲，没有网络，请检查网络",
							Toast.LENGTH_LONG).show();
				} else {
					tvRefreshAgain.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.GONE);
					// 重新加载并显示进度
					webView.loadUrl(url);
					progress.show();
				}
			}
		});
		nav_onlinekefu = (TextView) ViewHolder.init(activity,
				R.id.nav_onlinekefu);
		nav_onlinekefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a JSON string by concatenation, carrying the app as source type and the
				// signed-in user name, passed as the chat's extra parameter.
				String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\""
						+ LoginUtil.getCurrentUserName(activity) + "\"}";
				Ntalker.getInstance().startChat(activity, "",
						"YOUR_NTALKER_SETTING_ID", "示例商城客服", null, erpparam);
			}
		});
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View view) {
		// Both navigation controls close the screen with result code 2, the same code the back key
		// returns.
		switch (view.getId()) {
		case R.id.nav_title:
			setResult(2);
			finish();
			break;
		case R.id.nav_left:
			setResult(2);
			finish();
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		WebSettings webSettings = webView.getSettings();
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl(url);
		// Page scripts reach WineJavaScriptInterface through the global name AndroidFunction.
		webView.addJavascriptInterface(new WineJavaScriptInterface(),
				"AndroidFunction");

		WebChromeClient webChromeClient = new MyWebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the page is revealed only if it is hidden and this load had no error;
				// clearing the flag afterwards lets the next load, such as a retry, reveal it.
				if (newProgress == 100) {
					if (webView.getVisibility() == View.GONE
							&& isHaveError == false) {
						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;
					progress.dismiss();
				}
			}

		};
		// 配置webView的属性
		webView.setWebViewClient(new MyWebViewClient(this) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link navigation is routed through WebViewOverrideUrl, and its return value
				// decides whether the WebView loads the URL itself.
				return WebViewOverrideUrl.direct(url, webView,
						OrderConfirmActivity.this);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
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
				// Only timeouts and failed host lookups swap the page for the retry views; other
				// error codes leave the page as it is.
				switch (errorCode) {
				case WebViewClient.ERROR_TIMEOUT:
				case WebViewClient.ERROR_HOST_LOOKUP:
					isHaveError = true;
					webView.stopLoading();
					webView.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.VISIBLE);
					tvRefreshAgain.setVisibility(View.VISIBLE);
					break;
				default:

					break;
				}

			}

		});

		// 设置webView
		webView.setWebChromeClient(webChromeClient);

	}

	/**
	 * Exposes directTo to page scripts, which route a URL through the same handling as link
	 * clicks.
	 */
	final class WineJavaScriptInterface {
		@JavascriptInterface
		public void directTo(String url) {
			WebViewOverrideUrl.direct(url, webView,
					OrderConfirmActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 with result 1 is the address-selection return. A null intent or a blank
		// addressId sends '0'; otherwise the id is inserted unquoted, so an addressId of 25 runs
		// updateCurrentAddress(25).
		if (requestCode == 0) {
			if (resultCode == 1) {
				if (data != null) {
					String addressId = data.getStringExtra("addressId");
					if (StringUtil.isBlank(addressId)) {
						webView.loadUrl("javascript:updateCurrentAddress('0')");
					} else {
						webView.loadUrl("javascript:updateCurrentAddress("
								+ addressId + ")");
					}

				} else {
					webView.loadUrl("javascript:updateCurrentAddress('0')");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with result 2 instead of navigating WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
