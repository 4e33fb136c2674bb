package com.mitenia.bean;

/**
 * 当前会话的运行参数：站点、企业、接待组、访客与商品参数
 */
public class RunXNInfoEntity {
	private String siteid;
	private String sdkKey;
	private String sellerId;
	private String settingId;
	private String groupName;
	private String itemParam;
	private String erpParam;
	private String visitorid;
	private String visitorName;
	private String userlevel;
	private String diviceID;

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getSdkKey() {
		return sdkKey;
	}

	public void setSdkKey(String sdkKey) {
		this.sdkKey = sdkKey;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSettingId() {
		return settingId;
	}

	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getItemParam() {
		return itemParam;
	}

	public void setItemParam(String itemParam) {
		this.itemParam = itemParam;
	}

	public String getErpParam() {
		return erpParam;
	}

	public void setErpParam(String erpParam) {
		this.erpParam = erpParam;
	}

	public String getVisitorid() {
		return visitorid;
	}

	public void setVisitorid(String visitorid) {
		this.visitorid = visitorid;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(String userlevel) {
		this.userlevel = userlevel;
	}

	public void setDiviceID(String diviceID) {
		this.diviceID = diviceID;
	}
}
