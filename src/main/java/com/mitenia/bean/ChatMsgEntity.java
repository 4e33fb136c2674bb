package com.mitenia.bean;

/**
 * 一条聊天消息（表 listChat 的一行）
 * isComMeg: "1" 客服发来的消息, "0" 访客发出的消息; msgtype: 1 文字/表情, 2 图片, 3 语音, 5 评价
 */
public class ChatMsgEntity {
	private long date;
	private String siteid;
	private String sellerid;
	private String customerid;
	private String csid;
	private String msgtype;
	private String settingid;
	private String sessionid;
	private String url;
	private String sourceurl;
	private String format;
	private String voiceurl;
	private String length;
	private String remark;
	private String msgid;
	private String sendstatus;
	private String csname;
	private String csgroup;
	private String text;
	private String isComMeg;
	private String localfile;
	private String total;
	private String extension;
	private String customername;
	private String usericon;
	private String emotion;

	public ChatMsgEntity() {
	}

	public ChatMsgEntity(long date, String text, String isComMeg, String siteid, String sellerid, String customerid, String csid, String msgtype, String sessionid, String settingid, String url, String sourceurl, String format, String voiceurl, String length, String remark, String msgid, String sendstatus, String csname, String csgroup, String total, String extension) {
		this.date = date;
		this.text = text;
		this.isComMeg = isComMeg;
		this.siteid = siteid;
		this.sellerid = sellerid;
		this.customerid = customerid;
		this.csid = csid;
		this.msgtype = msgtype;
		this.sessionid = sessionid;
		this.settingid = settingid;
		this.url = url;
		this.sourceurl = sourceurl;
		this.format = format;
		this.voiceurl = voiceurl;
		this.length = length;
		this.remark = remark;
		this.msgid = msgid;
		this.sendstatus = sendstatus;
		this.csname = csname;
		this.csgroup = csgroup;
		this.total = total;
		this.extension = extension;
	}

	public long getDate() {
		return date;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getSellerid() {
		return sellerid;
	}

	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getCsid() {
		return csid;
	}

	public void setCsid(String csid) {
		this.csid = csid;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public String getSettingid() {
		return settingid;
	}

	public void setSettingid(String settingid) {
		this.settingid = settingid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getUrl() {
		return url;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public String getFormat() {
		return format;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public String getLength() {
		return length;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public String getCsname() {
		return csname;
	}

	public String getCsgroup() {
		return csgroup;
	}

	public void setCsgroup(String csgroup) {
		this.csgroup = csgroup;
	}

	public String getText() {
		return text;
	}

	public String getIsComMeg() {
		return isComMeg;
	}

	public String getLocalfile() {
		return localfile;
	}

	public void setLocalfile(String localfile) {
		this.localfile = localfile;
	}

	public String getTotal() {
		return total;
	}

	public String getExtension() {
		return extension;
	}

	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}
}
