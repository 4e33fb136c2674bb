/*
 * Same setup as BaseActivity, but it extends FragmentActivity so pages can host support-library
 * fragments. onCreate stores this as context and activity and fetches the shared DataManager. It
 * has no navigation bar fields and offers only the bundle form of gotoActivity.
 */
package com.example.compass.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.compass.common.DataManager;

/**
 * 商城页面父类（可放置Fragment）：保存上下文和数据管理器，提供页面跳转
 */
public abstract class ShopBaseActivity extends FragmentActivity {

	protected Context context;
	protected Activity activity;
	protected DataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		dataManager = DataManager.getInstance(this);
	}

	protected abstract void initializeView();

	protected abstract void initializeData();

	/**
	 * Pass null to start the activity without extras.
	 */
	protected void gotoActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
