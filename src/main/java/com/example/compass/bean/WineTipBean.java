/*
 * Holder for one search suggestion: name, nameEn, their highlighted forms, a product url and the
 * showNameEn flag. nameEn and productUrl have setters but no getters, so other code can write them
 * but cannot read them back through this class.
 */
package com.example.compass.bean;

/**
 * 搜索提示
 */
public class WineTipBean {

	private String name;
	private String nameEn;
	private String productUrl;
	private String highlighterName;
	private String highlighterNameEn;
	private boolean showNameEn;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public String getHighlighterName() {
		return highlighterName;
	}

	public void setHighlighterName(String highlighterName) {
		this.highlighterName = highlighterName;
	}

	public String getHighlighterNameEn() {
		return highlighterNameEn;
	}

	public void setHighlighterNameEn(String highlighterNameEn) {
		this.highlighterNameEn = highlighterNameEn;
	}

	public boolean isShowNameEn() {
		return showNameEn;
	}

	public void setShowNameEn(boolean showNameEn) {
		this.showNameEn = showNameEn;
	}
}
