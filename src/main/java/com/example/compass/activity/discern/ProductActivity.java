/*
 * Shows a product detail page in a WebView and shares it to WeChat from the right nav button. The
 * page feeds the activity through the AndroidFunction bridge: share text and link, a product JSON
 * object, and an image URL. mHandler downloads that image on a worker thread. These fields are
 * read only when a share button is tapped. After each page finishes, two page scripts are called,
 * and returning from any activity calls a cart-total script. The back key and nav back walk
 * WebView history before finishing. Loading and error display use the same progress and
 * isHaveError handshake.
 */
package com.example.compass.activity.discern;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.example.compass.common.NtalkerJavaScriptInterface;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.Util;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别结果详情页面
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener
{
	private WebView webView;
	private String url;					// 当前页面URL地址
	private String productNameString;	// 商品名称
	private String sharedUrl;			// 分享商品URL地址
	private String sharedTitle;			// 分享标题
	private String sharedContent;		// 分享消息
	/**
	 * Written by the download thread and read on the UI thread when sharing. While it is null,
	 * sharing uses the overload without an image.
	 */
	private Bitmap product_Image_Bitmap;// 商品图片
	private LoadingProgressDialog progress;
	protected TextView tvRefreshAgain;
	private TextView tvNetworkError;
	private boolean isHaveError;
	private IWXAPI iwxapi;				//微信api接口对象
	/**
	 * Replaced only when setProductInfo parses valid JSON; otherwise it keeps its previous value,
	 * which starts as null.
	 */
	private JSONObject productJsonObject;
	public JSONObject getProductJsonObject()
	{
		return productJsonObject;
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		
		url = getIntent().getStringExtra("url");
		// Used as the title after HTML decoding in initializeNavigation, so it is read before that
		// call.
		productNameString = getIntent().getStringExtra("productName");
		
		// The same app id is used to create and register the API object. The share button checks
		// isWXAppInstalled on it.
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		
		initializeNavigation();
		initializeView();		
		fillDate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// Runs for every returning result, whatever the request or result code, so the page can
		// refresh its cart total.
		webView.loadUrl("javascript:GetShoppingCartSum()");
	}

	@Override
	protected void initializeNavigation() 
	{
		super.initializeNavigation();
		
		nav_left.setVisibility(View.VISIBLE);
		// Html.fromHtml turns tags and entities into plain text; for example, "A&amp;B" shows as
		// "A&B".
		nav_title.setText(Html.fromHtml(productNameString).toString());
		
		nav_left.setOnClickListener(this);
		nav_right = ViewHolder.init(this, R.id.nav_right);
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setOnClickListener(this);
		nav_title.setOnClickListener(this);
	}
	
	@Override
	protected void initializeView() 
	{
		webView = ViewHolder.init(this, R.id.webView);
		progress = new LoadingProgressDialog(this);
		progress.show();
		
		// 刷新提示和错误提示。
		tvNetworkError = ViewHolder.init(this, R.id.tvNetworkError);
		tvRefreshAgain = ViewHolder.init(activity, R.id.tvRefreshAgain);
		tvRefreshAgain.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!NetUtil.isNetworkAvailable(ProductActivity.this))
				{
					Toast.makeText(ProductActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
					return;
				}
				
				tvRefreshAgain.setVisibility(View.GONE);
				tvNetworkError.setVisibility(View.GONE);
				ProductActivity.this.webView.loadUrl(url);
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
			case R.id.nav_title:
				// Both the title and the back arrow step back one page in the WebView while
				// history exists, and finish only on the first page.
				if(webView.canGoBack())
					webView.goBack();
				else 
					finish();
				break;
			case R.id.nav_left:
				if(webView.canGoBack())
					webView.goBack();
				else 
					finish();
				break;
			case R.id.nav_right:
				// Sharing stops here with a toast when WeChat is not installed; no dialog is
				// shown.
				if(!iwxapi.isWXAppInstalled())
				{
					Toast.makeText(this, "亲,您的手机上还没有安装微信，无法使用此功能，请先下载微信客户端。", Toast.LENGTH_LONG).show();
					return;
				}
				
				new AlertDialog(context).builder()
		        .setMsg("酒款内容—微信分享")
		        .setNegativeButton("推荐到朋友圈", new OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						// 友盟-推荐到朋友圈统计。
						MobclickAgent.onEvent(ProductActivity.this, "ClickSharedWineEvent");
						// The first argument is 1 for the moments button and 0 for the friend
						// button, matching their labels. The share fields may still be null if the
						// page never called jsInfo.
						if(product_Image_Bitmap != null)
							dataManager.wechatShare(1, iwxapi, sharedUrl, sharedTitle, sharedContent, product_Image_Bitmap);
						else
							dataManager.wechatShare(1, iwxapi, sharedUrl, sharedTitle, sharedContent);
					}
				})
		        .setPositiveButton("推荐给好友", new OnClickListener() 
		        {
					@Override
					public void onClick(View v) 
					{
						// 友盟-推荐给好友友盟统计。
						MobclickAgent.onEvent(ProductActivity.this, "ClickSharedWineEvent");
						if(product_Image_Bitmap != null)
							dataManager.wechatShare(0, iwxapi, sharedUrl, sharedTitle, sharedContent, product_Image_Bitmap);
						else
							dataManager.wechatShare(0, iwxapi, sharedUrl, sharedTitle, sharedContent);
					}
				}).show();
				break;
			case R.id.nav_close:
				// Close finishes at once, ignoring WebView history.
				this.finish();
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
			
		// A second bridge object, built with this activity, is exposed under a separate name.
		webView.addJavascriptInterface(new NtalkerJavaScriptInterface(activity), "AndroidNtalkerFunction");
		// 创建并设置WebChromeClient子类。
		WebChromeClient webChromeClient = new WebChromeClient()
		{
			// 获得网页的加载进度并显示。
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{
				super.onProgressChanged(view, newProgress);
				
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
        		// Whether the WebView loads the URL itself depends on the value returned by
        		// WebViewOverrideUrl.direct.
        		return WebViewOverrideUrl.direct(_Url, webView, ProductActivity.this);
		    }
		    
		    @Override
		    public void onReceivedSslError(WebView _WebView, SslErrorHandler _Handler, SslError _SslError)
		    {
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
		    	// Calls these page functions after every finished load, including in-page
		    	// navigations, so the page can push its data again.
		    	webView.loadUrl("javascript:sendAndroidData()");
		        webView.loadUrl("javascript:setNtalkerTrack()");
		    }
		   
		    @Override
		    // 加载页面错误的处理。
		    public void onReceivedError(WebView _WebView, int _ErrorCode, String description, String failingUrl)
		    {
		        super.onReceivedError(_WebView, _ErrorCode, description, failingUrl);
		        
		        switch (_ErrorCode)
		        {
		            case ERROR_HOST_LOOKUP:
		            case ERROR_TIMEOUT:
		            	isHaveError = true;
		                webView.stopLoading();
		            	// Clearing history here makes canGoBack false. After a network error, back
		            	// and nav back then finish the activity instead of returning to earlier
		            	// pages.
		            	webView.clearHistory();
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
	
	final class WineJavaScriptInterface
	{
		@JavascriptInterface
		public void setProductInfo(String ntalker_productInfoJsonString)
		{
			try
			{
				// Invalid JSON is ignored and the old object is kept.
				productJsonObject = new JSONObject(ntalker_productInfoJsonString);
			}
			catch (JSONException _JSONException)
			{
			}
		}
		
		@JavascriptInterface
		public void jsInfo(String _Url, String _Title, String _Content)
		{
			// The three share values are replaced together on each call.
			sharedUrl = _Url;
			sharedTitle = _Title;
			sharedContent = _Content;
		}
		
		@JavascriptInterface
		public void setProductImage(String _ImageUrl)
		{
			// Bridge calls arrive off the UI thread, so the image URL is passed to mHandler as a
			// message with what 5.
			Message msgMessage = new Message();
	    	msgMessage.obj = _ImageUrl;
	    	msgMessage.what = 5;
	    	mHandler.sendMessage(msgMessage);
		}
		
		@JavascriptInterface
		public void directTo(String _DirectTo)
		{
			WebViewOverrideUrl.direct(_DirectTo, ProductActivity.this.webView, ProductActivity.this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isTrue = false;
		
		// Back is handled only while WebView history exists; otherwise the default handling closes
		// the activity.
		if (webView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			// back键处理逻辑。
			webView.goBack();
			isTrue = true;
		}
		else
			isTrue = super.onKeyDown(keyCode, event);
		
		return isTrue;
    }
	
	@SuppressLint("HandlerLeak")
	protected Handler mHandler =  new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			// Only what 5 is handled. Each such message starts its own download thread, so if
			// several overlap, the last to finish sets the bitmap.
			if(msg.what == 5)
			{
				final String urlString = (String)msg.obj;
				
				// 异步加载图片。
				Thread thread = new Thread(
						new Runnable()
						{
							@Override
							public void run()
							{
								product_Image_Bitmap = Util.returnBitMap(urlString);
							}
						});
				thread.start(); 
			}
			
			super.handleMessage(msg);
		}
	};
	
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
		super.onDestroy();
	}
}
