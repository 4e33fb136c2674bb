/*
 * putStringSet joins the values into one string, putting | after each, and writes nothing for a
 * null or empty set. getStringSet splits that string back and adds the non-empty parts to
 * defValue, or to a new set if defValue is null.
 */
package com.velvilia.util;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesHandler {
	static final String regularEx = "|";
	
	public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defValue) {
		String str = prefs.getString(key, "");
		if (!str.isEmpty()) {
			// The separator is escaped because a bare | means alternation in a regex; split drops
			// trailing empty parts, so "a|b|" gives a and b.
			String[] strings = str.split("\\" + regularEx);
			if (defValue == null) {
				defValue = new HashSet<String>();
			}
			for (String string : strings) {
				if (!string.isEmpty()) {
					defValue.add(string);
				}
			}
			return defValue;
		}
		return defValue;
	}
	
	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor ed, String key, Set<String> values) {
		String setstr = "";
		if (values != null && (!values.isEmpty())) {
			for (Object object : values.toArray()) {
				setstr += object.toString();
				setstr += regularEx;
			}
			ed.putString(key, setstr);
		}
		return ed;
	}
}
