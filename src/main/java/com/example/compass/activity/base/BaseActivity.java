/*
 * Abstract parent for plain activities. onCreate stores the activity itself as both context and
 * activity and fetches the shared DataManager, so subclasses must call super.onCreate before they
 * use these fields. A subclass calls setContentView before initializeNavigation, because the view
 * lookups need the layout. gotoActivity wraps building the Intent, with optional extras.
 */
package com.example.compass.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.compass.common.DataManager;
import com.velvilia.redwine.R;

/**
 * 页面父类：保存上下文、数据管理器和导航栏，提供页面跳转
 */
public abstract class BaseActivity extends Activity {

	protected Context context;
	protected Activity activity;
	protected DataManager dataManager;

	// 导航栏：左按钮、标题、右按钮
	protected TextView nav_left;
	protected TextView nav_title;
	/**
	 * initializeNavigation never assigns nav_right, so a subclass that uses it must bind it
	 * itself.
	 */
	protected View nav_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		dataManager = DataManager.getInstance(this);
	}

	/**
	 * 绑定页面布局中的导航栏
	 */
	protected void initializeNavigation() {
		// findViewById returns null when the current layout lacks these ids, so call this only
		// after setContentView with a layout that has the navigation bar.
		nav_left = (TextView) findViewById(R.id.nav_left);
		nav_title = (TextView) findViewById(R.id.nav_title);
	}

	protected abstract void initializeView();

	protected abstract void initializeData();

	protected void gotoActivity(Class<?> cls) {
		gotoActivity(cls, null);
	}

	/**
	 * A null bundle starts the activity with no extras.
	 */
	protected void gotoActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * The result comes back through onActivityResult with the same requestCode.
	 */
	protected void gotoActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}
}
