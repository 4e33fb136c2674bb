/*
 * Hosts the order payment page in a WebView with JavaScript enabled and two script bridges. The
 * page address and the title come from the intent extras "url" and "activityTitle". A loading
 * dialog opens in initializeView and closes when page progress reaches 100. Timeout and DNS errors
 * hide the WebView and show an error text with a retry link. Tapping the title, the left nav
 * button or the hardware back key asks for confirmation before leaving. Confirmed exit also opens
 * shop main tab 4 when the extra "isClose" is "1".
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.MyWebChromeClient;
import com.example.compass.common.NtalkerJavaScriptInterface;
import com.example.compass.common.WebViewOverrideUrl;
import com.example.compass.utils.NetUtil;
import com.example.compass.utils.ViewHolder;
import com.example.compass.view.ActionSheetDialog.AlertDialog;
import com.example.compass.view.LoadingProgressDialog;
import com.velvilia.redwine.R;
import com.mitenia.menu.Ntalker;

public class OrderCashierActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView;
    private String url,activityTitle;
    // 提示框
    private LoadingProgressDialog progress;
    //在线客服
    private TextView nav_onlinekefu;
    // 加载网络失败
    private TextView tvNetworkError;
    protected TextView tvRefreshAgain; //重新加载
    /**
     * Shared between the two web clients. For example, a timeout sets it to true and hides the
     * WebView. When progress then hits 100, the view stays hidden and the flag is cleared. After a
     * retry, the next 100 finds the view gone and the flag false, so the view is shown again.
     */
    private boolean isHaveError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_ordercashier);
        // Both extras are expected. The title is parsed in initializeNavigation, and the url is
        // loaded in fillDate and again on retry.
        url = getIntent().getStringExtra("url");
        activityTitle = getIntent().getStringExtra("activityTitle");
        // fillDate runs last because it uses the webView and progress fields that initializeView
        // creates.
        initializeNavigation();
        initializeView();
        fillDate();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();

        nav_left.setVisibility(View.VISIBLE);
        // 标题
        nav_title.setText(Html.fromHtml(activityTitle).toString());

        nav_left.setOnClickListener(this);
        nav_title.setOnClickListener(this);
    }

    @Override
    protected void initializeView() {
        webView = (WebView) ViewHolder.init(this, R.id.webView);
        progress = new LoadingProgressDialog(this);
        // Shown before any load starts. Only onProgressChanged reaching 100 dismisses it.
        progress.show();
        tvNetworkError = (TextView)ViewHolder.init(this,R.id.tvNetworkError);
        tvRefreshAgain = (TextView) ViewHolder.init(activity,R.id.tvRefreshAgain);
        tvRefreshAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 检查网络的可用性 */
                if(!NetUtil.isNetworkAvailable(OrderCashierActivity.this)) {
                    // Without a network the error views stay visible and only a toast appears.
                    Toast.makeText(OrderCashierActivity.this, "亲，没有网络，请检查网络", Toast.LENGTH_LONG).show();
                } else {
                    /** 检查网络可用 */
                    tvRefreshAgain.setVisibility(View.GONE);
                    tvNetworkError.setVisibility(View.GONE);
                    // Retry reloads the address from the intent, not the last page the user
                    // navigated to.
                    webView.loadUrl(url);
                    progress.show();
                }
            }
        });

        //在线客服关联商品信息
        nav_onlinekefu = (TextView) ViewHolder.init(activity, R.id.nav_onlinekefu);
        nav_onlinekefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the chat parameter as a JSON string by concatenation. For example, user
                // name "u1" gives {"FromType":"AndroidApp","UserName":"u1"}.
                String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\"" + LoginUtil.getCurrentUserName(activity) + "\"}";
                Ntalker.getInstance().startChat(activity, "", "YOUR_NTALKER_SETTING_ID",
                        "商城客服", null, erpparam);
            }
        });
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        // The title and the left nav button both open the same confirmation dialog rather than
        // leaving at once.
        switch (v.getId()) {
            case R.id.nav_title:
                // 显示提示信息
                showTips();
                break;
            case R.id.nav_left:
                // 显示提示信息
                showTips();
                break;
            default:
                break;
        }
    }

    // 请求码与结果码均为4时，回传结果并关闭页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a child result of 4 for request 4 is passed up as 4, and then this screen closes.
        // Any other result is ignored.
        if( (requestCode==4) &&  (resultCode==4) )
        {
            setResult(4);
            finish();
        }
    }

    /**
     * 加载收银台网页
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void fillDate() {
        // 启用javaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 按键响应，能够回退
        webView.requestFocus();
        webView.loadUrl(url);
        // JAVASCRIT 事件
        webView.addJavascriptInterface(new WineJavaScriptInterface(), "AndroidFunction");
        //同意启用智能客服统计
        webView.addJavascriptInterface(new NtalkerJavaScriptInterface(activity), "AndroidNtalkerFunction");

        WebChromeClient webChromeClient = new MyWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 means the current load has finished, successful or not, so it is
                // the single point where the dialog closes.
                if (newProgress == 100) {
                    if(webView.getVisibility() == View.GONE && !isHaveError) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    isHaveError = false;
                    progress.dismiss();
                }
            }
        };

        webView.setWebViewClient(new WebViewClient () {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link click goes through WebViewOverrideUrl.direct. Returning true tells
                // the WebView the URL was handled here; returning false lets the WebView load it
                // itself.
                return WebViewOverrideUrl.direct(url, webView, OrderCashierActivity.this);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts any load whose certificate reports an error.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each finished page this calls the page's own setNtalkerTrack function.
                webView.loadUrl("javascript:setNtalkerTrack()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only timeout (-8) and DNS lookup failure (-2) switch to the error view. Other
                // error codes leave the WebView as it is.
                switch (errorCode) {
                    case ERROR_TIMEOUT: // -8 连接超时
                    case ERROR_HOST_LOOKUP: // -2 DNS解析失败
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

        webView.setWebChromeClient(webChromeClient);

    }

    /**
     * 覆盖物理键盘返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key never reaches the base class or the WebView history. It always opens the
        // exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showTips();
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 显示tips
     */
    private void showTips() {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMsg("确认退出该订单支付流程？");
        alertDialog.setPositiveButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isClose = getIntent().getStringExtra("isClose");

                // Comparing against the literal handles a missing extra: null or any other value
                // just closes this screen, while "1" first opens shop main tab 4 with
                // FLAG_ACTIVITY_CLEAR_TOP.
                if("1".equals(isClose))
                {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("CurrentTabIndex",4);

                    Intent intent = new Intent(OrderCashierActivity.this, ShopMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                finish();
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        alertDialog.show();
    }
    final class WineJavaScriptInterface {
        @JavascriptInterface
        public void directTo(String url) {
            WebViewOverrideUrl.direct(url, webView, OrderCashierActivity.this);
        }
    }
    @Override
    protected void onPause() {
        // This and the following lifecycle overrides only pass the call to the base class.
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
