/*
 * Hosts a payment flow in a WebView, loading either a URL or raw HTML passed in the url extra, and
 * bridges page scripts to a WeChat pay call and a redirect helper. initializeView registers a
 * local broadcast receiver for the pay result, and onDestroy unregisters it. fillDate sets up
 * JavaScript, caching, the script bridge and the clients, whose URL checks can jump to the main
 * screen's tab 4 or hand off to PayResultActivity. The WXPay bridge stores order fields that the
 * main-thread handler and the broadcast receiver read later. Leaving through the exit dialog
 * returns result 4 or reopens the main screen, depending on the isClose extra.
 */
package com.example.compass.activity.discern;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.activity.wxpay.WXPayUtil;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.StringUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;
import com.umeng.message.UmengMessageBootReceiver;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private String url;
	private RelativeLayout topRelativeLayout;
	private ImageView iconImageView;
	/**
	 * True when the URL contains the gateway host checked in initializeView; the back key then
	 * skips history and goes straight to the exit dialog.
	 */
	private boolean isAlipay;
	private TextView nav_close;
	private LoadingProgressDialog progress;
	private boolean isHaveError;
	private TextView tvNetworkError;
	protected TextView tvRefreshAgain;
	/**
	 * When true, the url field holds HTML markup rather than an address.
	 */
	private boolean isLoadHtmlText;
	/**
	 * Written by the WXPay bridge; read by mHandler to start payment and by the broadcast receiver
	 * to report the result to the page.
	 */
	private String mOrderNo;
	private String mLimit;
	private String mContent;
	/**
	 * JavascriptInterface methods run off the UI thread, so WXPay posts here; this handler is
	 * bound to the main looper and ignores the message contents.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WXPayUtil.getInstance(PayActivity.this).startWXPay(mOrderNo,
					mLimit, mContent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay);
		url = getIntent().getStringExtra("url");
		isLoadHtmlText = getIntent().getBooleanExtra("isLoadHtmlText", false);
		initializeNavigation();
		initializeView();
		// 加载数据
		fillDate();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_left.setVisibility(View.VISIBLE);
		nav_title.setText("支付");
		// 监听标题事件
		nav_left.setOnClickListener(this);
		nav_title.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {

	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initializeView() {
		IntentFilter myIntentFilter = new IntentFilter();
		// 自定义微信支付回调（只收本应用内的广播）
		myIntentFilter.addAction("wx_pay_message");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(updatePayWXCallback, myIntentFilter);
		
		webView = (WebView) ViewHolder.init(this, R.id.webView);
		topRelativeLayout = (RelativeLayout) ViewHolder.init(this,
				R.id.topRelativeLayout);
		iconImageView = (ImageView) ViewHolder
				.init(this, R.id.iconImageView);
		// A payment-gateway URL hides the top bar and icon; a null url skips the check.
		if (url != null) {
			if (url.contains("wappaygw.alipay.com")) {
				isAlipay = true;
				topRelativeLayout.setVisibility(View.GONE);
				iconImageView.setVisibility(View.GONE);
			}
		}
		nav_close = (TextView) ViewHolder.init(activity,
				R.id.nav_close);
		nav_close.setOnClickListener(this);
		progress = new LoadingProgressDialog(this);
		progress.show();

		tvNetworkError = (TextView) ViewHolder.init(this,
				R.id.tvNetworkError);
		tvRefreshAgain = (TextView) ViewHolder.init(activity,
				R.id.tvRefreshAgain);
		tvRefreshAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads only when a network is available; otherwise the error views stay
				// visible and a toast explains why.
				boolean flag = NetUtil.isNetworkAvailable(PayActivity.this);
				if (!flag) {
					Toast.makeText(PayActivity.this, "亲，没有网络，请检查网络",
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

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 4 from request 4 (PayResultActivity) closes this screen and passes result 4 back
		// up.
		if (resultCode == 4) {
			if (requestCode == 4) {
				setResult(4);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The title and left button step back through web history and show the exit dialog
			// only when no history remains.
			case R.id.nav_title:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					showTips();
				}
				break;
			case R.id.nav_left:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					showTips();
				}
				break;
			case R.id.nav_close:
				showTips();
				break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		WebSettings webSettings = webView.getSettings();
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// From KitKat on, cached content is used when available, even if stale, before the
		// network.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.requestFocus();
		// url 可能是 HTML 文本而非地址
		if (isLoadHtmlText) {
			// With a null base URL the HTML has no origin, so relative links in it have nothing to
			// resolve against.
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		} else {
			webView.loadUrl(url);
		}

		webView.addJavascriptInterface(new WineJavaScriptInterface(),
				"AndroidFunction");

		WebChromeClient webChromeClient = new WebChromeClient() {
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
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A "cmb" prefix returns false so the WebView loads it itself. "personalcenter:"
				// opens the main screen's tab 4 and stops this load. Any other URL is loaded into
				// the same view and true is returned so the WebView does not load it a second
				// time.
				if (url.startsWith("cmb")) {
					return false;
				} else if (url.startsWith("personalcenter:")) {
					Bundle bundle = new Bundle();
					bundle.putInt("CurrentTabIndex", 4);
					Intent mainActivity = new Intent(activity,
							ShopMainActivity.class);
					mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainActivity.putExtras(bundle);
					activity.startActivity(mainActivity);
					webView.stopLoading();
					return false;
				} else {
					view.loadUrl(url);
					return true;
				}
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
				// 商城页面跳回应用主页的个人中心
				if (url.contains("mall.shop.example")
						|| url.contains("mmall.shop.example")) {
					Bundle bundle = new Bundle();
					bundle.putInt("CurrentTabIndex", 4);
					Intent mainActivity = new Intent(activity,
							ShopMainActivity.class);
					mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainActivity.putExtras(bundle);
					activity.startActivity(mainActivity);
					webView.stopLoading();
				}
				if (url.contains("payresult")) {
					Bundle bundle = new Bundle();
					bundle.putString("url",
							url.substring(url.indexOf(":") + 1));
					Intent payIntent = new Intent(PayActivity.this, PayResultActivity.class);
					payIntent.putExtras(bundle);
					startActivityForResult(payIntent, 4);
					setResult(4);
					finish();

				}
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

	final class WineJavaScriptInterface {
		@JavascriptInterface
		public void directTo(String url) {
			// Routes a URL from the page through the shared redirect helper.
			WebViewOverrideUrl.direct(url, webView, PayActivity.this);
		}

		@JavascriptInterface
		public void WXPay(String orderNo, String limit, String content) {
			// Any blank argument shows a toast and aborts, so the stored order fields keep their
			// previous values.
			if (StringUtil.isBlank(orderNo) || StringUtil.isBlank(limit) || StringUtil.isBlank(content)) {
				dataManager.showToast("支付异常");
				return;
			}
			mOrderNo = orderNo;
			mLimit = limit;
			mContent = content;
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the gateway page, back always asks to exit; elsewhere it first walks back through
			// web history.
			if (isAlipay) {
				showTips();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					showTips();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹出窗口，选择退出
	 */
	private void showTips() {
		// isClose "1" means quitting returns to the main screen's tab 4; any other value,
		// including absent, finishes with result 4. Cancel only dismisses the dialog.
		String isClose = getIntent().getStringExtra("isClose");
		AlertDialog alertDialog = new AlertDialog(PayActivity.this).builder();
		alertDialog.setTitle("温馨提示");
		alertDialog.setMsg("确认退出该订单支付？");
		alertDialog.setPositiveButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("1".equals(isClose)) {
					Bundle bundle = new Bundle();
					bundle.putInt("CurrentTabIndex", 4);
					Intent intent = new Intent(PayActivity.this,
							ShopMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();

				} else {
					setResult(4);
					finish();
				}
			}
		});
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		alertDialog.show();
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
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePayWXCallback);
	}

	/**
	 * 微信支付回调，支付结果反馈
	 */
	BroadcastReceiver updatePayWXCallback = new UmengMessageBootReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("wx_pay_message")) {
				String state = intent.getStringExtra("state");
				// Reports the stored order number and the broadcast's state to the page's
				// WXPayFeedBack function; both values are inserted inside single quotes.
				webView.loadUrl("javascript:WXPayFeedBack('"+ mOrderNo +"','" + state + "')");
			}
		}
	};
}
