package com.mitenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import com.example.compass.TestServer;
import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.Ntalker;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnbase.MQTTIM;
import com.mitenia.xnlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the chat SDK's tests: runs the SDK as a host app does, against the stub server, and does
 * the OS's part: opens the activities it starts and creates the service it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ChatRun.RunningServices.class, ChatRun.ServiceStarts.class })
public abstract class ChatRun {

	public static final String SITE = "kf_9751";
	public static final String SETTING = "kf_9751_1454";
	// The visitor id under which the test server's inbox records u1, built from SITE.
	public static final String VISITOR = SITE + "_ISME9754_u1";

	/** A fresh SDK: the singletons and server addresses of an earlier test are dropped. */
	@Before
	public void reset() throws Exception {
		TestServer.start();
		// Disconnects before the instance is cleared so that no connection of an earlier test
		// stays open.
		MQTTIM.getInstance().disconnectIM();
		ReflectionHelpers.setStaticField(Ntalker.class, "ntalker", null);
		Ntalker.xnFlag = false;
		Ntalker.goodsSkip = false;
		ChatActivity.itemUrl = null;
		LoginTChat.unMsg.clear();
		// Cleared server addresses make the next test fetch them again from the test server.
		XNUtils.mT2dstatus = XNUtils.mTchatgourl = XNUtils.mManageserver = XNUtils.mFileserver = XNUtils.mTrailserver = XNUtils.mImmqttserver = null;
	}

	@After
	public void disconnect() {
		MQTTIM.getInstance().disconnectIM();
	}

	/** The host app's screen that opens the chat. */
	public static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** initSDK, login as u1 and startChat with the given goods and setting id. */
	public static void startChat(Activity host, JSONObject item, String settingid) {
		Ntalker ntalker = Ntalker.getInstance();
		ntalker.initSDK(host, SITE, "key1");
		ntalker.login(host, "u1", "访客", "1");
		ntalker.startChat(host, "", settingid, "红酒客服", item, null);
	}

	/** {@link #startChat} for SETTING, {@link #chat}, then {@link #connect}. */
	public static ActivityController<ChatActivity> open(Activity host, JSONObject item) throws Exception {
		startChat(host, item, SETTING);
		ActivityController<ChatActivity> chat = chat(host);
		// The chat screen is built before connecting, so its lights exist when connect checks
		// them.
		connect(host);
		return chat;
	}

	/** Opens the ChatActivity that the SDK started. */
	public static ActivityController<ChatActivity> chat(Activity host) {
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActivity.class, chat).setup();
	}

	/** Creates the XNSDKService that the SDK started (once, however often it was started). */
	public static void service(Activity host) {
		Intent service = shadowOf(host).getNextStartedService();
		assertEquals(XNSDKService.class.getName(), service.getComponent().getClassName());
		// Drains any further starts, so the service is created once and later checks see only new
		// starts.
		while (shadowOf(host).getNextStartedService() != null) {
		}
		// Only onCreate runs; no start command is delivered.
		Robolectric.buildService(XNSDKService.class, service).create();
	}

	/** {@link #service}, then waits until the chat's two lights are green. */
	public static void connect(Activity host) throws Exception {
		service(host);
		assertTrue(TestServer.await(() -> green(ChatActivity.cometlight) && green(ChatActivity.mqttlight)));
	}

	public static ChatMsgEntity last() {
		// Throws when the chat has no messages yet.
		return ChatActivity.mDataList.get(ChatActivity.mDataList.size() - 1);
	}

	/** What the stub agent received from the visitor u1 with the given type. */
	public static List<JSONObject> inbox(String msgtype) throws Exception {
		JSONArray inbox = new JSONArray(TestServer.admin("chat/inbox"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < inbox.length(); i++) {
			JSONObject msg = inbox.getJSONObject(i);
			if (VISITOR.equals(msg.getString("uid")) && msgtype.equals(msg.getString("msgtype"))) {
				found.add(msg);
			}
		}
		return found;
	}

	public static boolean green(ImageView light) {
		// Compares the resource the light's drawable was made from, not its pixels.
		return shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.green;
	}

	/** Like the OS, answers getRunningServices with an ArrayList (Ntalker.isWorked casts it to one). */
	@Implements(ActivityManager.class)
	public static class RunningServices extends ShadowActivityManager {
		@Implementation
		protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
			// Copies the list into a new ArrayList on every call.
			return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(maxNum));
		}
	}

	/** Like the OS, lists a started service among the running services until it is stopped. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ServiceStarts extends ShadowContextImpl {
		@Implementation
		protected ComponentName startService(Intent service) {
			// Lists the service as running before the start is passed on.
			running(service.getComponent(), true);
			return super.startService(service);
		}

		@Implementation
		protected boolean stopService(Intent service) {
			running(service.getComponent(), false);
			return super.stopService(service);
		}

		private static void running(ComponentName name, boolean started) {
			// Removes any earlier entry for the component first, so repeated starts keep a single
			// entry and a stop removes it.
			List<ActivityManager.RunningServiceInfo> services = ReflectionHelpers.getStaticField(ShadowActivityManager.class, "services");
			services.removeIf(info -> name.equals(info.service));
			if (started) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = name;
				services.add(info);
			}
		}
	}
}
