/*
 * Tests the main menu screen's buttons under Robolectric. Each click's started intent is read from
 * the activity's shadow and dialogs from the latest one shown, while the sharing and analytics
 * stubs record what was sent. Offline clicks, sharing with and without the messaging app, and
 * quitting by the back key are covered.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.compass.utils.DeviceManager;
import com.example.compass.utils.WineAesUtil;
import com.mitenia.ChatRun;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.velvilia.redwine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatRun.RunningServices.class)
public class HomeActivityTest {

	/**
	 * Built fresh for each test, since JUnit makes a new instance per test method.
	 */
	private final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

	private Intent click(int id) {
		home.findViewById(id).performClick();
		// Null when the click started nothing, which the offline and first share checks rely on.
		return shadowOf(home).getNextStartedActivity();
	}

	private static void press(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
	}

	@Test
	public void buyLearnAndSearchOpenTheirScreens() {
		assertEquals(ShopMainActivity.class.getName(), click(R.id.tvBuy).getComponent().getClassName());
		Intent learn = click(R.id.tvWine);
		assertEquals(WebSearchActivity.class.getName(), learn.getComponent().getClassName());
		String imei = DeviceManager.getIMEI(home);
		// The learn page address carries the IMEI and its encrypted form.
		assertEquals("http://appweb.shop.example?isNewApp=1&code=" + imei + "&aescode=" + WineAesUtil.encrypt(imei)
				+ "&requestFrom=android&isNewApp=1", learn.getStringExtra("url"));
		assertEquals(DiscernHomeActivity.class.getName(), click(R.id.tvSearch).getComponent().getClassName());
	}

	@Test
	public void withoutNetworkBuyAndLearnOnlyToast() {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the buy and learn buttons start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(click(R.id.tvBuy));
		assertNull(click(R.id.tvWine));
		assertEquals("亲，没有网络，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareNeedsWeChatThenOffersFriendsOrTimeline() {
		assertNull(click(R.id.tvShare));
		assertEquals("亲，您的手机上还没有安装微信，无法使用此功能，请先下载微信客户端。", ShadowToast.getTextOfLatestToast());

		ShopKit.installWeChat(home);
		// The sent list is static, so it is emptied before counting this test's requests.
		WXAPIFactory.sentRequests.clear();
		click(R.id.tvShare);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("推荐下载—微信分享", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		// The negative button sends to the timeline and the positive one to a friend's session, so
		// they land in the list in that order.
		press(dialog, R.id.btn_neg);
		click(R.id.tvShare);
		press(ShadowDialog.getLatestDialog(), R.id.btn_pos);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).scene);
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1)).scene);
		// The session message is titled with the app's name.
		assertEquals(home.getString(R.string.app_name), ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1)).message.title);
	}

	@Test
	public void backAsksToQuitAndQuittingLeavesForTheHomeScreen() {
		// Analytics calls are kept in a static list, cleared so only this test's calls are seen.
		MobclickAgent.calls.clear();
		// Back is sent as a key-down event to onKeyDown.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认退出示例应用？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		press(dialog, R.id.btn_pos);
		// Quitting starts the launcher's home intent and reports the process kill to the analytics
		// agent.
		assertEquals(Intent.CATEGORY_HOME, shadowOf(home).getNextStartedActivity().getCategories().iterator().next());
		assertTrue(MobclickAgent.calls.contains("onKillProcess"));
	}
}
