/*
 * A typed findViewById; the type comes from the caller, so a wrong one throws ClassCastException
 * at the assignment.
 */
package com.example.compass.utils;

import android.app.Activity;
import android.view.View;

public class ViewHolder {

	/**
	 * 按id取页面中的控件
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T init(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}
}
