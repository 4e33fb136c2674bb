/*
 * Tests of the Ntalker entry points: the return codes of initSDK, login, initNtalker, logout,
 * startAction and destroyInstance, and the visitor data each call leaves in xnData. They also
 * check that a login stops a running XNSDKService, that ydIntent and selectClass choose the class
 * startAction opens, and that quitting the host app removes its session from the server. The
 * remaining tests cover emptying the cache folders and openChat, which takes every parameter from
 * a single JSON text.
 */
package com.mitenia.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.compass.TestServer;
import com.example.compass.activity.discern.HomeActivity;
import com.mitenia.ChatRun;
import com.mitenia.activity.ChatActivity;
import com.mitenia.activity.GoodsWeb;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.SPHelper;
import com.mitenia.xnbase.LoginT2D;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NtalkerTest extends ChatRun {

	@Test
	public void initLoginAndLogoutReturnTheirCodesAndKeepTheVisitorsData() {
		Activity host = host();
		Ntalker ntalker = Ntalker.getInstance();
		// A login before initSDK returns 404.
		assertEquals(404, ntalker.login(host, "u1", "", ""));
		// A malformed site id gives 201 and a null key gives 202; only a valid pair returns 0.
		assertEquals(201, ntalker.initSDK(host, "kf9751", "key1"));
		assertEquals(202, ntalker.initSDK(host, SITE, null));
		assertEquals(0, ntalker.initSDK(host, SITE, "key1"));
		String deviceId = new SPHelper(host).getValue("deviceId");
		// The guest visitor id is the site, then "_ISME9754_guest", then the device id kept in
		// SPHelper.
		assertEquals(SITE + "_ISME9754_guest" + deviceId, ntalker.xnData.getVisitorid());

		// User ids that are refused with 401 include one with a space and one of 50 characters;
		// names refused with 402 include one with "!" and an overlong one; the level "6" gives
		// 403.
		assertEquals(401, ntalker.initNtalker(host, "u 1", "", ""));
		assertEquals(401, ntalker.initNtalker(host, "u1234567890123456789012345678901234567890123456789", "", ""));
		assertEquals(402, ntalker.initNtalker(host, "u1", "访客!", ""));
		assertEquals(402, ntalker.initNtalker(host, "u1", "访客访客访客访客访客访客访客访客访客访客访客访客访客访客访客访客访", ""));
		assertEquals(403, ntalker.initNtalker(host, "u1", "访客", "6"));
		assertEquals(0, ntalker.login(host, "u1", "张三", "2"));
		assertEquals(VISITOR, ntalker.xnData.getVisitorid());
		assertEquals("张三", ntalker.xnData.getVisitorName());
		assertEquals("2", ntalker.xnData.getUserlevel());
		// Logout brings back the guest id and sets the level to "0".
		assertEquals(0, ntalker.logout(host));
		assertEquals(SITE + "_ISME9754_guest" + deviceId, ntalker.xnData.getVisitorid());
		assertEquals("0", ntalker.xnData.getUserlevel());
	}

	@Test
	public void loginRestartsARunningServiceForTheNewVisitor() {
		Activity host = host();
		Ntalker.getInstance().initSDK(host, SITE, "key1");
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(host, XNSDKService.class);
		// The shadowed ActivityManager reports XNSDKService as running, so the login stops it, and
		// the stopped-service intent names that class.
		shadowOf((ActivityManager) host.getSystemService(Activity.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		Ntalker.getInstance().login(host, "u2", "", "");
		Intent stopped = shadowOf(host).getNextStoppedService();
		assertEquals(XNSDKService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void startActionSendsTheRouteAndYdIntentOpensTheChosenClass() throws Exception {
		Activity host = host();
		Ntalker ntalker = Ntalker.getInstance();
		// startAction before init returns 702; after init it returns 701 for null JSON.
		assertEquals(702, ntalker.startAction(host, new JSONObject()));
		ntalker.initSDK(host, SITE, "key1");
		ntalker.login(host, "u1", "", "");
		// ydIntent registers the candidate classes, and selectClass 1 chooses GoodsWeb from that
		// list.
		ntalker.ydIntent(host, Arrays.<Class<?>>asList(ChatActivity.class, GoodsWeb.class), "u1");
		ntalker.selectClass = 1;
		assertEquals(701, ntalker.startAction(host, null));
		assertEquals(0, ntalker.startAction(host, new JSONObject("{\"action\":\"view\",\"goods_id\":\"g7\"}")));
		Intent[] opened = new Intent[1];
		// The activity starts asynchronously; the one-element array lets the lambda keep the
		// intent it finds.
		assertTrue(TestServer.await(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null));
		String trails = TestServer.admin("chat/trails");
		assertTrue(trails.contains("g7") && trails.contains(VISITOR));
		assertEquals(GoodsWeb.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("u1", opened[0].getStringExtra("userid"));
	}

	@Test
	public void quittingTheShopClosesTheSessionAndLeavesNothingConnected() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		open(home, null);
		SPHelper sp = new SPHelper(home);
		String clientid = sp.getValue("clientid");
		assertTrue(TestServer.admin("chat/sessions").contains(clientid));
		// LoginT2D.userid is cleared so the later await can tell when the guest login has set it
		// again.
		LoginT2D.userid = null;
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button of the quit dialog confirms the quit, and XNSDKService is stopped.
		ShadowDialog.getLatestDialog().findViewById(com.velvilia.redwine.R.id.btn_pos).performClick();
		assertEquals(XNSDKService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		// the OS's part: the service that the quit's guest login started is created, then stopped
		Robolectric.buildService(XNSDKService.class).create().destroy();
		assertTrue(TestServer.await(() -> !TestServer.admin("chat/sessions").contains(clientid)));
		// the guest's round goes on to T2D, but opens no session once the service is stopped
		assertTrue(TestServer.await(() -> LoginT2D.userid != null));
		// The sleep gives the guest login time to try to open a session before the test checks
		// that none appeared.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TestServer.admin("chat/sessions").contains("_guest" + sp.getValue("deviceId")));
		// The clientid is left as an empty string and the connection light is not green.
		assertEquals("", sp.getValue("clientid"));
		assertFalse(green(ChatActivity.mqttlight));
		// xnFlag is cleared first, and destroyInstance then returns 801.
		Ntalker.xnFlag = false;
		assertEquals(801, Ntalker.getInstance().destroyInstance(home));
	}

	@Test
	public void cleanXNCacheEmptiesTheCacheFoldersThatExist() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "Ntalker");
		// Each of the four folders gets one file; after cleanXNCache each folder still exists but
		// is empty.
		for (String folder : new String[] { "locationpicture", "recordaudio", "compressedpic", "csheadicons" }) {
			new File(root, folder).mkdirs();
			assertTrue(new File(root, folder + "/a.jpg").createNewFile());
		}
		Ntalker.getInstance().cleanXNCache(host());
		for (String folder : new String[] { "locationpicture", "recordaudio", "compressedpic", "csheadicons" }) {
			assertEquals(0, new File(root, folder).list().length);
		}
	}

	@Test
	public void openChatStartsTheChatFromOneJsonText() throws Exception {
		Activity host = host();
		// The itemparam value is itself JSON, nested as a string.
		JSONObject open = new JSONObject().put("siteid", SITE).put("sellerid", "").put("settingid", SETTING)
				.put("uid", "u2").put("uname", "李四").put("ulevel", "1")
				.put("itemparam", "{\"appgoodsinfo_type\":\"3\",\"clientgoodsinfo_type\":\"1\",\"goods_id\":\"g2\"}");
		assertEquals(0, Ntalker.getInstance().openChat(host, open.toString(), "红酒客服", "key1"));
		// The visitor id is built from the site, "_ISME9754_" and the uid u2, as the earlier test
		// builds it from the device id for a guest.
		assertEquals(SITE + "_ISME9754_u2", Ntalker.getInstance().xnData.getVisitorid());
		assertEquals("李四", Ntalker.getInstance().xnData.getVisitorName());
		assertEquals(SETTING, Ntalker.getInstance().xnData.getSettingId());
		chat(host);
		connect(host);
	}
}
