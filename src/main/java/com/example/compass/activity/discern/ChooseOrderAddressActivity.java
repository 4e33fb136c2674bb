/*
 * Shows a web page for picking a delivery address, loaded with the addressId extra from the
 * launching intent, and hands the address id chosen in the page back to the caller. The page and
 * the activity talk both ways: after every page load the activity runs the page's initAddressId
 * function, and page scripts can store an id in the addressId field through the AndroidFunction
 * bridge. Leaving by the back key or the left nav button finishes with result code 1 and the
 * launching intent carrying that field. Load progress drives the pull-to-refresh spinner and the
 * loading dialog, while timeouts and failed host lookups replace the page with a retry prompt.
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
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;

public class ChooseOrderAddressActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private SwipeRefreshLayout swipeLayout;
	private LoadingProgressDialog progress;
	private TextView tvNetworkError;
	private String url;
	protected TextView tvRefreshAgain;
	private boolean isHaveError;
	private String addressId;
	private TextView tvMyAdressBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shop_chooseorderaddress);
		// The extra is appended as is, so when it is absent, string concatenation writes the text
		// null into the query.
		url = "http://app.shop.example/account/ChooseOrderAddress?addressId="+getIntent().getStringExtra("addressId");
		initializeNavigation();
		initializeView();
		// Runs after initializeView because fillDate and its callbacks use the web view, swipe
		// layout, progress dialog and error views created there.
		fillDate();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_left.setVisibility(View.VISIBLE);
		nav_title.setText("选择收货地址");
		nav_left.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		webView = ViewHolder.init(this, R.id.webView);
		swipeLayout = ViewHolder.init(this, R.id.swipe_container);
		// Pull-to-refresh reloads the current page rather than url, so it keeps any in-page
		// navigation; onProgressChanged stops the spinner again when progress reaches 100.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.reload();
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		progress = new LoadingProgressDialog(this);
		// Shown before the first load starts; only onProgressChanged reaching 100 dismisses it.
		progress.show();
		tvNetworkError = ViewHolder.init(this, R.id.tvNetworkError);
		tvRefreshAgain = ViewHolder.init(activity, R.id.tvRefreshAgain);
		// Retry after a load error: with no network it only stops the spinner and shows a toast;
		// otherwise it hides the error views and loads url from scratch, because onReceivedError
		// cleared the history. The web view itself becomes visible again in onProgressChanged.
		tvRefreshAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!NetUtil.isNetworkAvailable(ChooseOrderAddressActivity.this)){
					swipeLayout.setRefreshing(false);
					Toast.makeText(ChooseOrderAddressActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
				}else{
					tvRefreshAgain.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.GONE);
					webView.loadUrl(url);
					progress.show();
				}
			}
		});
		tvMyAdressBtn=ViewHolder.init(this, R.id.tvMyAdressBtn);
		tvMyAdressBtn.setText("地址管理");
		tvMyAdressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChooseOrderAddressActivity.this,AddressManageActivity.class);
				intent.putExtra("isChooseAddress", true);
				// Request code 1 is checked in onActivityResult, where a result code of 1 reloads
				// the page so that changes made in address management appear.
				activity.startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1&&resultCode==1) {
			if (webView!=null) {
				webView.reload();
			}
		}
	}
	
	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			// Returns whatever jsAddressId last stored, which is null if the page never called it;
			// the launching intent is reused as the result data.
			Intent intent=activity.getIntent();
			intent.putExtra("addressId", addressId);
			setResult(1, intent);
			finish();
			break;
		case R.id.nav_title:
			Intent intent2=activity.getIntent();
			intent2.putExtra("addressId", addressId);
			setResult(1, intent2);
			finish();
			break;
		default:
			break;
		}

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl(url);
		webView.addJavascriptInterface(new WineJavaScriptInterface(), "AndroidFunction");
		WebChromeClient webChromeClient=new WebChromeClient(){  
			@Override  
			public void onProgressChanged(WebView view, int newProgress) {  
				super.onProgressChanged(view, newProgress);  
				// At 100 the load is over. The page is shown only if it was hidden and no error
				// happened during this load, so a failed load keeps the retry prompt up; clearing
				// isHaveError lets the next load reveal the page. Example: a timeout sets the flag
				// and hides the page, progress reaches 100, the page stays hidden and the flag
				// resets; after retry, the next 100 finds the page hidden with no error and shows
				// it.
				if (newProgress == 100) { 
					if (webView.getVisibility() == View.GONE && !isHaveError) {
						webView.setVisibility(View.VISIBLE);
					}
					isHaveError = false;
					swipeLayout.setRefreshing(false);
					progress.dismiss();
				} else {
					// Any progress below 100 keeps the spinner running, so loads started by links
					// or by retry also show it.
					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}  
			}  
		};
		WebViewClient webViewClient=new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The value from WebViewOverrideUrl.direct decides whether the web view loads the
				// link itself: false lets it load, true means it was handled there.
				return WebViewOverrideUrl.direct(url,webView,ChooseOrderAddressActivity.this);  
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling the handler stops any page with a certificate error from loading.
				handler.cancel();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//向webview里添加js代码
				webView.loadUrl("javascript:initAddressId()");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only timeouts and host lookup failures switch to the error view; other error
				// codes leave the page as the web view rendered it.
				switch (errorCode) {
				case ERROR_TIMEOUT:
				case ERROR_HOST_LOOKUP:
					isHaveError = true;
					webView.stopLoading();
					// History is cleared so the failed URL is not kept, and the retry button loads
					// url again instead of going back.
					webView.clearHistory();
					webView.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.VISIBLE);
					tvRefreshAgain.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key press is consumed here and returns result 1 with addressId, so the back
		// key never steps back through the web view's history.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=activity.getIntent();
			intent.putExtra("addressId", addressId);
			setResult(1, intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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

	final class WineJavaScriptInterface{
		
		@JavascriptInterface
		public void jsAddressId(String addressIdString){
			// Called from page scripts under the AndroidFunction name. Android runs bridge methods
			// on a background thread, not the UI thread.
			addressId=addressIdString;
		}
	}
	
	
}
