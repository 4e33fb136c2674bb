/*
 * Welcome screen with one start button. A click opens HomeActivity and finishes this page, so Back
 * does not return to it. initializeData is empty and never called.
 */
package com.example.compass.activity.discern;

import android.os.Bundle;
import android.view.View;

import com.example.compass.activity.base.BaseActivity;
import com.example.compass.utils.ViewHolder;
import com.velvilia.redwine.R;

/**
 * 首次打开的欢迎页，进入主页面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initializeView();
	}

	@Override
	protected void initializeView() {
		View btnStart = ViewHolder.init(this, R.id.btnStart);
		btnStart.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		gotoActivity(HomeActivity.class);
		finish();
	}
}
