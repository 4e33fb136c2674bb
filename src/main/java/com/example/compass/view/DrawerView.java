/*
 * Builds the left SlidingMenu for the shop screen. The order of TAB_ITEMS maps each menu entry to
 * the tab at the same index, and menu_home closes the activity.
 */
package com.example.compass.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.example.compass.activity.discern.ShopMainActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.redwine.R;

/**
 * 商城左侧菜单：切换商城的五个标签，或回到主页面
 */
public class DrawerView implements View.OnClickListener {

	/**
	 * The order matters: menu_shoppingcart at index 3 selects tab 3.
	 */
	private static final int[] TAB_ITEMS = { R.id.menu_index, R.id.menu_topic, R.id.menu_activityzone,
			R.id.menu_shoppingcart, R.id.menu_personalcenter };

	private final Activity activity;
	private SlidingMenu localSlidingMenu;

	public DrawerView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must be called before any click, because onClick uses localSlidingMenu.
	 */
	public SlidingMenu initSlidingMenu() {
		localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.LEFT);
		View menu = LayoutInflater.from(activity).inflate(R.layout.drawer_left, null);
		for (int id : TAB_ITEMS) {
			menu.findViewById(id).setOnClickListener(this);
		}
		menu.findViewById(R.id.menu_home).setOnClickListener(this);
		localSlidingMenu.setMenu(menu);
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		return localSlidingMenu;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_home) {
			activity.finish();
			return;
		}
		for (int i = 0; i < TAB_ITEMS.length; i++) {
			// Tab entries require the activity to be a ShopMainActivity; otherwise the cast fails.
			if (TAB_ITEMS[i] == v.getId()) {
				((ShopMainActivity) activity).getFragmentTabHost().setCurrentTab(i);
			}
		}
		// Closes the menu after a tab change and also after any other non-home click.
		localSlidingMenu.showContent();
	}
}
