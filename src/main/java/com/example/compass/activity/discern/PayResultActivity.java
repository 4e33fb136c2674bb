/*
 * Shows a payment result page in a WebView and, on any attempt to leave, asks whether to go to the
 * personal center or the home tab of ShopMainActivity. onCreate reads the "url" extra, then sets
 * up the navigation bar and views, and finally loads the page in fillDate. The progress callback
 * and the error callback share the isHaveError flag and the loading dialog. Together they decide
 * whether the WebView or the network-error texts are visible. The back key, the close button and
 * both nav buttons all open showTips instead of finishing directly.
 */
package com.example.compass.activity.discern;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;

/**
 * 支付结果页面
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener
{
	/*================== Member View ==================*/
	private WebView webView;
	private TextView nav_close;
	
	/*================== Member Field ==================*/
	private LoadingProgressDialog progress;
	protected TextView tvRefreshAgain;
	private TextView tvNetworkError;
	private String url;					// 当前页面URL地址
	/**
	 * Set only for host-lookup and timeout errors. It is read and cleared when progress reaches
	 * 100, so the WebView stays hidden for the failed load but can show again after a retry.
	 */
	private boolean isHaveError;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay);
		
		// Read before the views are set up because both the first load and the refresh handler
		// load this same address.
		url = getIntent().getStringExtra("url");

		initializeNavigation();
		initializeView();		
		// Must run after initializeView, since it uses webView and progress, which are created
		// there.
		fillDate();
	}

	@Override
	protected void initializeNavigation() 
	{
		super.initializeNavigation();
		
		nav_left.setVisibility(View.VISIBLE);
		nav_title.setText("支付结果");
		
		nav_left.setOnClickListener(this);
		nav_title.setOnClickListener(this);
	}
	
	@Override
	protected void initializeView() 
	{
		webView = ViewHolder.init(this, R.id.webView);
		nav_close = ViewHolder.init(activity, R.id.nav_close);
		nav_close.setOnClickListener(this);
		progress = new LoadingProgressDialog(this);
		// Shown at once and dismissed only when the chrome client reports progress 100.
		progress.show();
		
		// 刷新提示和错误提示。
		tvNetworkError = ViewHolder.init(this, R.id.tvNetworkError);
		tvRefreshAgain = ViewHolder.init(activity, R.id.tvRefreshAgain);
		tvRefreshAgain.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With no network, the error and refresh texts stay visible and only a toast
				// appears.
				if(!NetUtil.isNetworkAvailable(PayResultActivity.this))
				{
					Toast.makeText(PayResultActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
					return;
				}
				
				tvRefreshAgain.setVisibility(View.GONE);
				tvNetworkError.setVisibility(View.GONE);
				// Retries the starting url, not whatever page failed.
				PayResultActivity.this.webView.loadUrl(url);
				// Shown again so the next progress 100 has a dialog to dismiss.
				progress.show();
			}
		});
	}
	
	@Override
	protected void initializeData() 
	{
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// The title and the back arrow share this case, and neither walks back through WebView
			// history.
			case R.id.nav_title:
			case R.id.nav_left:
				// 提示跳转页面。
				showTips();
				break;
			case R.id.nav_close:
				// 提示跳转页面。
				showTips();
				break;
		}
	}
	
	/**
	 * 填充数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate()
	{
		// 设置WebView属性。
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl(url);
		
		// 提供WebView和JavaScript之间交互机制。
		webView.addJavascriptInterface(new WineJavaScriptInterface(), "AndroidFunction");
			
		// 创建并设置WebChromeClient子类。
		WebChromeClient webChromeClient = new WebChromeClient()
		{
			// 获得网页的加载进度并显示。
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{
				super.onProgressChanged(view, newProgress);
				
				// For example, a host-lookup error sets the flag and hides the view; the later 100
				// leaves it hidden and clears the flag. After a retry, the next 100 finds the flag
				// false and shows the view.
				if (newProgress == 100) 
				{
					if(webView.getVisibility() == View.GONE && !isHaveError)
						webView.setVisibility(View.VISIBLE);
					isHaveError = false;
					progress.dismiss();
				}
			}
		};
		
		webView.setWebViewClient(new WebViewClient()
		{
		    @Override
		    // 控制待打开的URL。
		    public boolean shouldOverrideUrlLoading(WebView _WebView, String _Url)
		    {
		    	boolean isTrue = false;
		    	
		    	// A "personalcenter:" link opens ShopMainActivity on tab index 4 above any
		    	// existing instance, and stops this load. Every other URL is reloaded into this
		    	// same WebView. Both branches return true.
		    	if(_Url.startsWith("personalcenter:"))
		    	{
		    		Bundle bundle = new Bundle();
					bundle.putInt("CurrentTabIndex", 4);
					Intent intent = new Intent(PayResultActivity.this.activity, ShopMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					PayResultActivity.this.activity.startActivity(intent);
					
					PayResultActivity.this.webView.stopLoading();
					isTrue = true;
		    	}
		    	else
		    	{
		    		_WebView.loadUrl(_Url);
		    		isTrue = true;
		    	}
		    	
        		return isTrue;
		    }
		    
		    @Override
		    public void onReceivedSslError(WebView _WebView, SslErrorHandler _Handler, SslError _SslError)
		    {
		    	// Any certificate error cancels the load, so such pages are not shown.
		    	_Handler.cancel();
		    }
		    
		    @Override
		    public void onPageStarted(WebView _WebView, String _Url, Bitmap _Favicon)
		    {
		        super.onPageStarted(_WebView, _Url, _Favicon);
		    }
		   
		    @Override
		    public void onPageFinished(WebView _WebView, String _Url)
		    {
		    	super.onPageFinished(_WebView, _Url);
		  
		    }
		   
		    @Override
		    // 加载页面错误的处理。
		    public void onReceivedError(WebView _WebView, int _ErrorCode, String description, String failingUrl)
		    {
		        super.onReceivedError(_WebView, _ErrorCode, description, failingUrl);
		        
		        // Only these two codes switch to the error texts; other errors leave the view
		        // unchanged.
		        switch (_ErrorCode)
		        {
		            case ERROR_HOST_LOOKUP:
		            case ERROR_TIMEOUT:
		            	isHaveError = true;
		                webView.stopLoading();
		                webView.setVisibility(View.GONE);
		                tvNetworkError.setVisibility(View.VISIBLE);
		                tvRefreshAgain.setVisibility(View.VISIBLE);
		                break;
		        }
		    }
		});
		
		// 将WebChromeClient子类设置给WebView。
		webView.setWebChromeClient(webChromeClient);
	}
	
	/**
	 * Bridge object; directTo hands the string to WebViewOverrideUrl.direct along with this
	 * activity and its WebView.
	 */
	final class WineJavaScriptInterface
	{
		@JavascriptInterface
		public void directTo(String _DirectTo)
		{
			WebViewOverrideUrl.direct(_DirectTo, PayResultActivity.this.webView, PayResultActivity.this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isTrue = false;
		
		// Back is always consumed and shows the dialog instead of closing the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// 提示跳转页面。
			showTips();
			isTrue = true;
		}
		else
			isTrue = super.onKeyDown(keyCode, event);
		
		return isTrue;
    }
	
	// 提示跳转页面。
	private void showTips()
	{
		// Both buttons start ShopMainActivity with CLEAR_TOP, choosing tab 4 or tab 0. They then
		// set result code 4 and finish, so the caller gets 4 whichever choice is made.
		AlertDialog alertDialog = new AlertDialog(this).builder();
		alertDialog.setTitle("温馨提示");
		alertDialog.setMsg("是进入个人中心还是首页？");
		alertDialog.setPositiveButton("进入个人中心", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Bundle bundle = new Bundle();
                bundle.putInt("CurrentTabIndex", 4);
				Intent intent = new Intent(PayResultActivity.this, ShopMainActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtras(bundle);
		        startActivity(intent);
		        setResult(4);
		        finish();
			}
		});
		alertDialog.setNegativeButton("回首页", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Bundle bundle = new Bundle();
                bundle.putInt("CurrentTabIndex", 0);
				Intent intent = new Intent(PayResultActivity.this, ShopMainActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtras(bundle);
		        startActivity(intent);
		        setResult(4);
		        finish();
			}
		});
		alertDialog.show();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override 
	protected void onDestroy() 
	{
		// progress is created in initializeView, so it is present here; the WebView is destroyed
		// before the superclass teardown.
		progress.dismiss();
		webView.destroy();
		super.onDestroy();
	}
}
