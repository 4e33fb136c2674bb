package com.example.compass.common;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.compass.view.ActionSheetDialog.AlertDialog;

/**
 * 商城网页的浏览器事件：网页的alert用应用的提示框显示
 */
public class MyWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog(view.getContext()).builder().setMsg(message).setCancelable(false)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
					}
				}).show();
		return true;
	}
}
