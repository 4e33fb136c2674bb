/*
 * Immutable description of one shop tab: the fragment class to show, plus resource ids for its
 * title and icon.
 */
package com.example.compass.bean;

/**
 * 商城底部标签：页面Fragment、标题、图标
 */
public class Tag {

	private Class<?> fragement;
	private int title;
	private int icon;

	public Tag(Class<?> fragement, int title, int icon) {
		this.fragement = fragement;
		this.title = title;
		this.icon = icon;
	}

	public Class<?> getFragement() {
		return fragement;
	}

	public int getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
