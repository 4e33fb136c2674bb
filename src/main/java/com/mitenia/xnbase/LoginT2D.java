/*
 * Asks the T2D status URL, with the site, setting and visitor ids, which agent serves the group,
 * then branches on the reply. A status of 1 continues to the chat-server login in LoginTChat;
 * otherwise the chat page shows tip 3 when its fk_s is set. Answer is the shared reply handler,
 * which LoginTChat reuses: it parses a what-10 reply as JSON, and on any other code or parse
 * failure it sets the comet light to 100 and raises the timer's getflashseverTimer flag.
 */
package com.mitenia.xnbase;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.NtalkerTimer;
import com.mitenia.utils.XNUtils;

import org.json.JSONObject;

/**
 * T2D：查询哪位客服接待这个接待组；客服在线则登录聊天服务器，不在线则提示留言
 */
public class LoginT2D {
	private static LoginT2D loginT2D;
	// 接待的客服 id（留言的收件人）
	public static String userid;

	public static LoginT2D getInstance() {
		if (loginT2D == null) {
			loginT2D = new LoginT2D();
		}
		return loginT2D;
	}

	public void loginT2D(final Context context) {
		// Handler() binds to the looper of the calling thread, so answer runs there and loginT2D
		// must be called on a thread with a looper.
		Handler handler = new Answer() {
			@Override
			void answer(JSONObject t2d) throws Exception {
				// userid is stored before status is checked, so LoginTChat's destuid and MQTTIM's
				// publish topic use it even when no agent is online; a missing userid throws into
				// Answer's catch.
				userid = t2d.getString("userid");
				if (t2d.optInt("status") == 1) {
					LoginTChat.getInstance().loginTChat(context);
				} else if (ChatActivity.fk_s != null) {
					// 没有客服在线：提示留言
					ChatActivity.showTip(3);
				}
			}
		};
		RunXNInfoEntity data = Ntalker.getInstance().xnData;
		String url = XNUtils.mT2dstatus + "?" + XNHttpClient.query("siteid", data.getSiteid(), "settingid", data.getSettingId(),
				"uid", data.getVisitorid());
		XNHttpClient.getInstance().addTask(new XNRunnable(handler), url, handler);
	}

	/** 登录应答（what 10 为 JSON）；失败时长连接灯变红，由计时器重试 */
	abstract static class Answer extends Handler {
		abstract void answer(JSONObject json) throws Exception;

		@Override
		public void handleMessage(Message msg) {
			try {
				// XNRunnable posts what 20 with the error text on failure; throwing here sends
				// that into the same catch as a malformed reply.
				if (msg.what != 10) {
					throw new Exception(String.valueOf(msg.obj));
				}
				answer(new JSONObject(msg.obj.toString()));
			} catch (Exception e) {
				ChatActivity.changeCometlight(100);
				NtalkerTimer.getInstance().getflashseverTimer = true;
			}
		}
	}
}
