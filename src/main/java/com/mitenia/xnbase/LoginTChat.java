/*
 * Opens a chat session on the TChat server for the visitor and hands the returned clientid to
 * MQTTIM, which carries messages from then on; closeThisSession asks the server to close one.
 * loginTChat sends action=login with the visitor's data, LoginT2D.userid as destuid and Ntalker's
 * sid, and the reply, parsed through LoginT2D.Answer, supplies clientid and sessionid. The base
 * URL is XNUtils.mTchatgourl, or the tchatgourl value saved by SPHelper when that is null. unMsg
 * and unMsgNum are shared counters that MQTTIM raises for messages arriving while the chat is
 * hidden.
 */
package com.mitenia.xnbase;

import android.content.Context;
import android.os.Handler;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.menu.Ntalker;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.XNUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TChat：向聊天服务器开启会话（clientid、sessionid），之后经 MQTT 收发消息；关闭会话
 */
public class LoginTChat {
	private static LoginTChat loginTChat;
	// 每个接待组的未读消息数
	public static Map<String, Integer> unMsg = new HashMap<String, Integer>();
	public static int unMsgNum = 0;
	/**
	 * Read by XNSendMsg and MQTTIM when they store messages; it stays null until a login reply
	 * arrives.
	 */
	public String sessionid;

	public static LoginTChat getInstance() {
		if (loginTChat == null) {
			loginTChat = new LoginTChat();
		}
		return loginTChat;
	}

	public void loginTChat(final Context context) {
		// Nothing is sent while the service is stopped.
		if (!XNSDKService.running) {
			return;
		}
		final RunXNInfoEntity data = Ntalker.getInstance().xnData;
		final String uid = data.getVisitorid();
		Handler handler = new LoginT2D.Answer() {
			@Override
			void answer(JSONObject chat) throws Exception {
				String clientid = chat.getString("clientid");
				// The service can stop between the request and the reply; the server has already
				// opened a session for clientid, so it is closed instead of connected.
				if (!XNSDKService.running) {
					// 登录途中服务已停止：关闭刚开启的会话
					closeThisSession(context, clientid, uid);
					return;
				}
				sessionid = chat.getString("sessionid");
				new SPHelper(context).putValue("clientid", clientid);
				// Light 0 marks the long link as up before MQTT connects; MQTTIM then reports its
				// own light.
				ChatActivity.changeCometlight(0);
				MQTTIM.getInstance().connectIM(clientid);
			}
		};
		String url = tchatUrl(context) + "?" + XNHttpClient.query("action", "login", "siteid", data.getSiteid(),
				"settingid", data.getSettingId(), "uid", uid, "uname", data.getVisitorName(),
				"erpparam", data.getErpParam(), "destuid", LoginT2D.userid, "sid", Ntalker.getInstance().sid);
		XNHttpClient.getInstance().addTask(new XNRunnable(handler), url, handler);
	}

	public void closeThisSession(Context context, String clientid, String visitorid) {
		String url = tchatUrl(context);
		// With no known URL, closing is skipped without notice; the task has no handler, so its
		// outcome is never reported.
		if (url != null && url.length() != 0) {
			url += "?" + XNHttpClient.query("action", "close", "clientid", clientid, "uid", visitorid);
			XNHttpClient.getInstance().addTask(new XNRunnable(null), url, null);
		}
	}

	private String tchatUrl(Context context) {
		return XNUtils.mTchatgourl != null ? XNUtils.mTchatgourl : new SPHelper(context).getValue("tchatgourl");
	}
}
