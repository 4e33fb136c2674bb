/*
 * Keeps one MQTT connection to the server named by XNUtils.mImmqttserver, subscribed to the
 * visitor's topic, publishes outgoing messages to the agent's topic and turns each incoming
 * message into a stored chat row. Connecting, publishing and closing all run on one single-thread
 * executor, so they happen in call order and never use client at the same time. Paho callbacks and
 * publish results move to the main thread through main(), where the database, ChatActivity and
 * LoginTChat's unread counters are updated. light() reports link state, 0 for up and 100 for down.
 */
package com.mitenia.xnbase;

import android.os.Handler;
import android.os.Looper;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * 消息通道：MQTT 连接 immqttserver。访客的消息发往主题 xn/agent/{客服id}，客服的消息来自 xn/visitor/{访客id}；
 * 收到的消息存库，聊天窗口打开时显示，否则计入未读并回调 Ntalker.cb
 */
public class MQTTIM {
	private static MQTTIM mqttim;
	/**
	 * One worker serialises every use of client, so a send queued after connectIM waits until that
	 * connect attempt has finished.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private MqttClient client;
	/**
	 * The uid the current subscription was made for; set only after a successful subscribe and
	 * used for stored messages and sent marks.
	 */
	private String visitorid;

	public static MQTTIM getInstance() {
		if (mqttim == null) {
			mqttim = new MQTTIM();
		}
		return mqttim;
	}

	public void connectIM(final String clientid) {
		final String server = XNUtils.mImmqttserver;
		// uid is read on the calling thread when connectIM is called, not when the task runs.
		final String uid = Ntalker.getInstance().xnData.getVisitorid();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Any earlier client is disconnected and closed first, so a repeated login
					// replaces the connection instead of adding a second one.
					close();
					client = new MqttClient(server, clientid, new MemoryPersistence());
					client.setCallback(new MqttCallback() {
						@Override
						public void connectionLost(Throwable cause) {
							light(100);
						}

						@Override
						public void messageArrived(String topic, MqttMessage message) throws Exception {
							// Decoded as UTF-8, matching sendMsg's encoding; parsing and storing
							// wait for the main thread.
							final String text = new String(message.getPayload(), "UTF-8");
							main(new Runnable() {
								@Override
								public void run() {
									received(text);
								}
							});
						}

						@Override
						public void deliveryComplete(IMqttDeliveryToken token) {
						}
					});
					MqttConnectOptions options = new MqttConnectOptions();
					// With a clean session the broker keeps no subscription or queued messages
					// between connections, so the topic is subscribed anew on each connect.
					options.setCleanSession(true);
					client.connect(options);
					// QoS 1 delivers each message at least once, so the same message can arrive
					// twice; received drops repeats by msgid.
					client.subscribe("xn/visitor/" + uid, 1);
					visitorid = uid;
					light(0);
				} catch (Exception e) {
					XNLog.i("MQTTIM", e.toString());
					// A failure in creating, connecting or subscribing is logged and sets the
					// light to 100; this method does not retry.
					light(100);
				}
			}
		});
	}

	// 发出后把这条消息记为已发送
	public void sendMsg(final String msgid, final JSONObject msg) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Published with QoS 1 and not retained. If publish throws, including when no
					// client exists, the error is only logged and updateC is never called.
					client.publish("xn/agent/" + LoginT2D.userid, msg.toString().getBytes("UTF-8"), 1, false);
					// visitorid is copied on the worker, so the main-thread update uses the value
					// current at publish time.
					final String uid = visitorid;
					main(new Runnable() {
						@Override
						public void run() {
							Ntalker.ndb.updateC(msgid, "1", uid);
						}
					});
				} catch (Exception e) {
					XNLog.i("MQTTIM", "send " + e);
				}
			}
		});
	}

	public void disconnectIM() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	private void close() {
		if (client != null) {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
				client.close();
			} catch (MqttException e) {
				XNLog.i("MQTTIM", e.toString());
			}
			// client is set to null even when disconnect or close threw, so the next connect
			// starts from nothing.
			client = null;
		}
	}

	private void received(String text) {
		try {
			JSONObject msg = new JSONObject(text);
			RunXNInfoEntity data = Ntalker.getInstance().xnData;
			String msgid = msg.getString("msgid");
			// A message without settingid is counted under the visitor's current setting.
			String settingid = msg.optString("settingid", data.getSettingId());
			// When checkNewMsg rejects the msgid, the message is dropped before it is stored or
			// counted.
			if (!Ntalker.ndb.checkNewMsg(msgid)) {
				return;
			}
			Ntalker.ndb.addMsg(new ChatMsgEntity(System.currentTimeMillis(), msg.optString("text"), "1", data.getSiteid(),
					data.getSellerId(), visitorid, msg.optString("csid"), msg.optString("msgtype", "1"),
					LoginTChat.getInstance().sessionid, settingid, msg.optString("url"), "", "", "", msg.optString("length"), "",
					msgid, "1", msg.optString("csname"), "", "", msg.optString("extension")));
			if (Ntalker.getInstance().chatIsVisable) {
				// The list reloads at least 20 rows, or one more than it shows now: 5 rows shown
				// gives 20, 30 gives 31.
				ChatActivity.addChatInfo(Math.max(20, ChatActivity.mDataList.size() + 1));
				ChatActivity.setPosition();
			} else {
				// With the chat hidden, the total and the per-setting count both rise; a second
				// message for setting A makes unMsg[A] 2 and reports (A, 2) to the callback when
				// one is set.
				LoginTChat.unMsgNum++;
				Integer count = LoginTChat.unMsg.get(settingid);
				count = count == null ? 1 : count + 1;
				LoginTChat.unMsg.put(settingid, count);
				if (Ntalker.getInstance().cb != null) {
					Ntalker.getInstance().cb.onUnReadMsg(settingid, count);
				}
			}
		} catch (Exception e) {
			// Bad JSON or a missing msgid ends here and is only logged.
			XNLog.i("MQTTIM", "received " + e);
		}
	}

	private static void light(final int flag) {
		main(new Runnable() {
			@Override
			public void run() {
				ChatActivity.changeMqttlight(flag);
			}
		});
	}

	private static void main(Runnable runnable) {
		// A new Handler on the main looper per call; posting to it is allowed from any thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
