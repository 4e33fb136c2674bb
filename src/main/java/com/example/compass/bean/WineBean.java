/*
 * Plain holder for a recognition result with string id, imgid and status, each with a getter and a
 * setter.
 */
package com.example.compass.bean;

/**
 * 酒标识别结果
 */
public class WineBean {

	private String id;
	private String imgid;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
