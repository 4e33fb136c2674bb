/*
 * Sends the visitor's messages: each send stores a ChatMsgEntity, refreshes the chat list, builds
 * a JSON payload and hands it to MQTTIM, which publishes it and then passes the msgid to the
 * database. The typed methods differ only in msgtype and in which of text, url, length and local
 * file they fill; sendScore also puts version and score into the payload and takes its text from
 * ValuationActivity.vtext.
 */
package com.mitenia.xnbase;

import com.mitenia.activity.ChatActivity;
import com.mitenia.activity.ValuationActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.menu.Ntalker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息：存库、显示在聊天窗口，再经 MQTT 发给客服。msgtype 1 文字/表情, 2 图片, 3 语音, 5 评价
 */
public class XNSendMsg {
	private static XNSendMsg sendMsg;
	/**
	 * Appended to each msgid, so two sends in the same millisecond still get different ids.
	 */
	private int seq = 0;

	public static XNSendMsg getInstance() {
		if (sendMsg == null) {
			sendMsg = new XNSendMsg();
		}
		return sendMsg;
	}

	// 文字，表情以 [表情文字] 写在文字中
	public void sendTextMsg(String text) {
		send("1", text, null, null, null, null);
	}

	public void sendPicture(String url, String localfile) {
		send("2", "", url, null, localfile, null);
	}

	public void sendVoice(String url, String length, String localfile) {
		send("3", "", url, length, localfile, null);
	}

	// 评价：version 为评价表的版本，score 1~5
	public void sendScore(String msgtype, String version, String score) {
		JSONObject extra = new JSONObject();
		try {
			extra.put("version", version).put("score", score);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// vtext is the format string and score its argument for the stored and sent text.
		send(msgtype, String.format(ValuationActivity.vtext, score), null, null, null, extra);
	}

	private void send(String msgtype, String text, String url, String length, String localfile, JSONObject json) {
		RunXNInfoEntity data = Ntalker.getInstance().xnData;
		long now = System.currentTimeMillis();
		// msgid joins visitor id, send time and sequence, e.g. v1_1000_3.
		String msgid = data.getVisitorid() + "_" + now + "_" + (seq++);
		String sessionid = LoginTChat.getInstance().sessionid;
		// The extension is what follows the last dot: a/b.jpg gives jpg; a url with no dot gives
		// the whole url.
		String extension = url == null ? "" : url.substring(url.lastIndexOf('.') + 1);
		// Stored with status "0" and LoginT2D.userid as the agent; the row is saved before any
		// network work, so it shows even when the publish fails.
		ChatMsgEntity entity = new ChatMsgEntity(now, text, "0", data.getSiteid(), data.getSellerId(), data.getVisitorid(),
				LoginT2D.userid, msgtype, sessionid, data.getSettingId(), url, "", "", "", length, "", msgid, "0", "", "", "",
				extension);
		entity.setLocalfile(localfile);
		Ntalker.ndb.addMsg(entity);
		// Same refresh as for incoming messages: at least 20 rows, or one more than shown.
		ChatActivity.addChatInfo(Math.max(20, ChatActivity.mDataList.size() + 1));
		// Scrolling is skipped while the chat list view is null.
		if (ChatActivity.mListView != null) {
			ChatActivity.setPosition();
		}
		try {
			// For a score, the version and score fields already present are kept and the common
			// fields are added to the same object.
			json = json == null ? new JSONObject() : json;
			// org.json's put with a null value removes the key, so url and length are left out of
			// text messages.
			json.put("msgid", msgid).put("msgtype", msgtype).put("text", text).put("url", url).put("length", length)
					.put("uid", data.getVisitorid()).put("uname", data.getVisitorName()).put("settingid", data.getSettingId())
					.put("sessionid", sessionid);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		MQTTIM.getInstance().sendMsg(msgid, json);
	}
}
