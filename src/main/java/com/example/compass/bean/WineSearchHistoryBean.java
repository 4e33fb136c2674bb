/*
 * Plain holder mirroring one SearchWineHistory row written by WebWineActivity. It holds the
 * autoincrement id, the saved picture path, the wine title and the raw JSON result text, each set
 * one at a time through its setter.
 */
package com.example.compass.bean;

/**
 * 拍照识别历史记录
 */
public class WineSearchHistoryBean {

	private int id;
	private String localPictureFilePath;
	private String wineTitle;
	private String jsonResult;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLocalPictureFilePath() {
		return localPictureFilePath;
	}

	public void setLocalPictureFilePath(String localPictureFilePath) {
		this.localPictureFilePath = localPictureFilePath;
	}

	public String getWineTitle() {
		return wineTitle;
	}

	public void setWineTitle(String wineTitle) {
		this.wineTitle = wineTitle;
	}

	public String getJsonResult() {
		return jsonResult;
	}

	public void setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
	}
}
