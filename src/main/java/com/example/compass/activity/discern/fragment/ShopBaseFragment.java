/*
 * Holds the state and network-error handling shared by the shop's web-page fragments. Subclasses
 * assign url, the WebView, the swipe layout, the progress dialog and the two error labels, then
 * call setTvRefreshAgain. Both methods here use those fields directly, so the fields must be set
 * first. On a timeout or host-lookup failure the page is hidden and a retry prompt is shown.
 * Tapping retry reloads url when the network is available.
 */
package com.example.compass.activity.discern.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.compass.common.DataManager;
import com.example.compass.utils.NetUtil;
import com.example.compass.view.LoadingProgressDialog;

/**
 * 
 * 商城父类视图
 * 
 */
public class ShopBaseFragment extends Fragment {
	
	protected String url;
	protected WebView webView;
	protected SwipeRefreshLayout swipeLayout;
	protected LoadingProgressDialog progress;
	protected boolean isHaveError; // 表示有网络错误
	protected TextView tvNetworkError;
	protected TextView nav_back;
	protected TextView tvRefreshAgain; // 重新加载
	protected DataManager dataManager;
	
	/*
	 * setWebViewErrorTip
	 * 说明：处理网络错误
	 * 参数：int errorCode
	 * 返回类型：void
	 */
	public void setWebViewErrorTip(int errorCode) {
		switch (errorCode) {
		case WebViewClient.ERROR_TIMEOUT: // 连接超时错误
		case WebViewClient.ERROR_HOST_LOOKUP: // 无法解析服务器地址
			// Setting isHaveError stops the subclass progress callback from re-showing the hidden
			// page when the failed load reports 100. That callback then clears the flag, so a
			// later retry can make the page visible again.
			isHaveError = true;
			webView.stopLoading();
			webView.setVisibility(View.GONE);

			tvNetworkError.setVisibility(View.VISIBLE);
			tvRefreshAgain.setVisibility(View.VISIBLE);

			break;
		// Any other error code leaves the page and the labels as they are.
		default:
			break;
		}

	}
	
	/*
	 * setTvRefreshAgain
	 * 说明：设置重新加载
	 * 参数：void
	 * 返回类型：void
	 */
	public void setTvRefreshAgain() {
		tvRefreshAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtil.isNetworkAvailable(getActivity())) {
					// swipeLayout may not be assigned, so it is checked before its spinner is
					// stopped.
					if (swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
					Toast.makeText(getActivity(), "亲，没有网络，请检查网络",
							Toast.LENGTH_LONG).show();
				} else {
					tvRefreshAgain.setVisibility(View.GONE);
					tvNetworkError.setVisibility(View.GONE);
					// The page is not made visible here. The subclass progress callback does that
					// once the reload reaches 100.
					webView.loadUrl(url);
					progress.show();
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
