/*
 * Shows a web page in a WebView. onCreate sets the layout, binds the navigation bar with the
 * text-search title, sets up the WebView and then loads the url extra. Subclasses override these
 * steps and rely on this order, so the views are bound before any data step runs. The left
 * navigation button closes the page.
 */
package com.example.compass.activity.discern;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.compass.activity.base.BaseActivity;
import com.velvilia.redwine.R;

/**
 * 文字搜索页：加载传入的url
 */
public class WebSearchActivity extends BaseActivity implements View.OnClickListener {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_websearch);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText(R.string.discern_text_search);
		nav_left.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initializeData() {
		// The caller must put the page address in the url extra.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nav_left) {
			finish();
		}
	}
}
