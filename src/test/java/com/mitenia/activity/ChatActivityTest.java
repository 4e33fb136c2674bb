/*
 * Robolectric tests that drive ChatActivity against the local TestServer: each test starts a chat
 * through Ntalker or the inherited ChatRun helpers, acts on the screen as a user would, and then
 * checks both the views and what the server recorded. The helper say makes the server post agent
 * text to VISITOR, while touch and pull feed synthetic touch events to views. Many checks read
 * ChatActivity's static fields such as mDataList, mAdapter and fl_Showgoods directly, so each
 * check must follow the step that fills them. Server replies and image loads arrive
 * asynchronously, which is why most checks go through TestServer.await.
 */
package com.mitenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.mitenia.ChatRun;
import com.mitenia.adapter.ChatMsgAdapter;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.FaceConversionUtil;
import com.mitenia.xnbase.GetFlashServers;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnlibrary.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ChatActivityTest extends ChatRun {

	/**
	 * Posts text to VISITOR through the test server's admin endpoint, as if an agent had sent it;
	 * the text is URL-encoded as UTF-8 so Chinese characters and punctuation keep their form in
	 * the query string.
	 */
	static void say(String text) throws Exception {
		TestServer.admin("chat/say?uid=" + VISITOR + "&text=" + URLEncoder.encode(text, "UTF-8"));
	}

	/**
	 * Builds a single-pointer event whose down time and event time are both the current uptime, at
	 * a fixed x of 20 with meta state 0, and dispatches it straight to the view rather than
	 * through the window.
	 */
	static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, y, 0));
	}

	/**
	 * Drags down from y=10 to y=300 and releases; idling the main looper afterwards runs whatever
	 * the list posted in response, so the caller can assert right away.
	 */
	static void pull(View list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startChatOpensTheChatWhoseServiceReachesTheServersAndShowsTheGoods() throws Exception {
		Activity host = host();
		Ntalker ntalker = Ntalker.getInstance();
		ntalker.initSDK(host, SITE, "key1");
		ntalker.login(host, "u1", "访客", "1");
		// The 601 and 602 cases differ only in the second and third arguments, null versus blank,
		// and the next assertion checks that neither one started an activity.
		assertEquals(601, ntalker.startChat(host, null, SETTING, "", null, null));
		assertEquals(602, ntalker.startChat(host, "", " ", "", null, null));
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(603, ntalker.startChat(host, "", SETTING, "", null, null));
		chat(host);

		Ntalker.goodsSkip = true;
		ChatActivity.itemUrl = "shop.example/item/g1";
		// A successful start returns 0, uses the fourth argument as the header title, and passes
		// an item param that carries the goods id g1.
		assertEquals(0, ntalker.startChat(host, "", SETTING, "红酒客服",
				ntalker.getItemParam("1", "1", "g1", null, null, null, null, null), null));
		ChatActivity chat = chat(host).get();
		connect(host);
		assertEquals("红酒客服", ((TextView) chat.findViewById(R.id.tv_chat_username)).getText().toString());
		assertEquals(View.VISIBLE, ChatActivity.fl_Showgoods.getVisibility());
		// The expected URL is assembled from the site, the item id g1 and the visitor, with
		// itemparam=null and an empty sellerid, because the item param here gives no show URL.
		assertEquals("http://manage.flashsvc.example//goodsinfo/api.php?siteid=kf_9751&itemid=g1&itemparam=null&sellerid=&user_id="
				+ VISITOR + "&type=4", shadowOf(ChatActivity.wv_Goods).getLastLoadedUrl());
		ChatActivity.fl_Showgoods.performClick();
		// The intent that the panel click started is built into a real GoodsWeb so that its
		// WebView, the first child of the content view, can be checked.
		Activity goods = Robolectric.buildActivity(GoodsWeb.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		WebView page = (WebView) ((ViewGroup) goods.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://shop.example/item/g1", shadowOf(page).getLastLoadedUrl());

		// This item param gives only a show URL as its last argument, and showGoods loads that URL
		// itself instead of the server's goods API URL.
		ntalker.xnData.setItemParam(ntalker.getItemParam("2", "2", null, null, null, null, null, "http://shop.example/show/g2").toString());
		GetFlashServers.getInstance().showGoods(chat);
		assertEquals("http://shop.example/show/g2", shadowOf(ChatActivity.wv_Goods).getLastLoadedUrl());

		// An 8x8 solid red PNG is stored on the test server under the same path as the picture URL
		// below, so that one red pixel at (4,4) proves the picture was downloaded and drawn.
		Bitmap label = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		label.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		label.compress(Bitmap.CompressFormat.PNG, 100, png);
		TestServer.admin("image?path=/goods/g3.png", png.toByteArray());
		// With a name, a price and a picture all given, showGoods hides the WebView and fills the
		// native name, price and image views instead.
		ntalker.xnData.setItemParam(ntalker.getItemParam("3", "1", "g3", "干红", "¥199", "http://app.shop.example/goods/g3.png", null, null)
				.toString());
		GetFlashServers.getInstance().showGoods(chat);
		assertEquals(View.GONE, ChatActivity.wv_Goods.getVisibility());
		assertEquals("干红", ChatActivity.tv_Goodsname.getText().toString());
		assertEquals("¥199", ChatActivity.tv_Goodsprice.getText().toString());
		// The picture loads off the main thread, so the check polls until the drawable holds the
		// red bitmap.
		assertTrue(TestServer.await(() -> ((BitmapDrawable) ChatActivity.iv_Goods.getDrawable()).getBitmap().getPixel(4, 4) == Color.RED));
	}

	@Test
	public void aSentMessageReachesTheAgentAndTheReplyIsStoredAndShown() throws Exception {
		ChatActivity chat = open(host(), null).get();
		// The face table loads asynchronously; the test waits for four faces, and the first one
		// (position 0) is inserted as the code [微笑], as the check on the sent text shows.
		assertTrue(TestServer.await(() -> FaceConversionUtil.getInstance().getFaces().size() == 4));
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("你好");
		// The cursor goes after both characters of "你好", so the face code is inserted at the end
		// rather than the start.
		input.setSelection(2);
		chat.findViewById(R.id.btn_face).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.gv_face);
		assertEquals(View.VISIBLE, faces.getVisibility());
		faces.performItemClick(null, 0, 0);
		// Sending clears the input and adds a message whose text keeps the face code, while the
		// adapter renders that code as exactly one ImageSpan in the row.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("", input.getText().toString());
		assertEquals("你好[微笑]", last().getText());
		View row = ChatActivity.mAdapter.getView(ChatActivity.mDataList.size() - 1, null, ChatActivity.mListView);
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.tv_chatcontent)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		// The test waits until the server's inbox for "1" holds the sent text, which proves the
		// message left the device and was not only shown.
		assertTrue(TestServer.await(() -> inbox("1").toString().contains("你好[微笑]")));

		say("您好，想买哪款酒？");
		assertTrue(TestServer.await(() -> "您好，想买哪款酒？".equals(last().getText())));
		// The reply's IsComMeg is "1", and the first row that ndb.selectMsg returns for this
		// setting and visitor is that same reply, so it was stored as well as shown.
		assertEquals("1", last().getIsComMeg());
		assertEquals("您好，想买哪款酒？", Ntalker.ndb.selectMsg(SETTING, VISITOR, 0, 1).get(0).getText());
	}

	@Test
	public void pullingTheListDownLoadsOlderMessages() throws Exception {
		Activity host = host();
		startChat(host, null, SETTING);
		// Thirty messages, m0 to m29, with timestamps 1000 to 1029 and ids id0 to id29, are
		// written to the local database before the chat opens.
		for (int i = 0; i < 30; i++) {
			Ntalker.ndb.addMsg(new ChatMsgEntity(1000L + i, "m" + i, "1", SITE, "", VISITOR, "", "1", "",
					SETTING, "", "", "", "", "", "", "id" + i, "1", "", "", "", ""));
		}
		chat(host);
		// Opening loads only the newest 20, so the list runs from m10 to m29.
		assertEquals(20, ChatActivity.mDataList.size());
		assertEquals("m10", ChatActivity.mDataList.get(0).getText());
		// the first drag scrolls the list to its top, the second pulls it down
		pull(ChatActivity.mListView);
		assertEquals(20, ChatActivity.mDataList.size());
		pull(ChatActivity.mListView);
		// The second pull adds the 10 older messages at the top: 20 + 10 = 30, with m0 first and
		// m29 still last.
		assertEquals(30, ChatActivity.mDataList.size());
		assertEquals("m0", ChatActivity.mDataList.get(0).getText());
		assertEquals("m29", last().getText());
	}

	@Test
	public void withTheChatClosedArrivingMessagesReachTheUnreadCallback() throws Exception {
		Activity host = host();
		ActivityController<ChatActivity> chat = open(host, null);
		final List<String> unread = new ArrayList<String>();
		// Each callback is recorded as "settingid=count", so both the order and the values of the
		// calls can be compared.
		Ntalker.getInstance().regCBNtalker((settingid, count) -> unread.add(settingid + "=" + count));
		// The bar's finish button finishes the activity, and the controller then takes it all the
		// way through destroy, so the chat is fully closed before any message arrives.
		chat.get().findViewById(R.id.sdk_chat_finsh).performClick();
		assertTrue(chat.get().isFinishing());
		chat.pause().stop().destroy();
		say("还在吗？");
		say("新到的干红");
		// The count grows with each message that arrives while the chat is closed, 1 then 2, and
		// LoginTChat.unMsgNum ends at the same 2.
		assertTrue(TestServer.await(() -> unread.size() == 2));
		assertEquals(Arrays.asList(SETTING + "=1", SETTING + "=2"), unread);
		assertEquals(2, LoginTChat.unMsgNum);

		// Opening the chat again brings a third callback with a count of 0, and the list shows the
		// last message that arrived while the chat was closed.
		Ntalker.getInstance().startChat(host, "", SETTING, "红酒客服", null, null);
		chat(host);
		assertEquals(SETTING + "=0", unread.get(2));
		assertEquals("新到的干红", last().getText());
	}

	@Test
	public void theNoNetworkTipShowsWhileTheConnectionIsDown() {
		Activity host = host();
		startChat(host, null, SETTING);
		ChatActivity chat = chat(host).get();
		ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// A null active network makes the connection look down; the broadcast reaches the
		// activity's receiver, and idling the looper runs it.
		shadowOf(cm).setActiveNetworkInfo(null);
		chat.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ChatActivity.nt_tip.getVisibility());
		assertEquals(chat.getString(R.string.xn_toast_nointernet), ChatActivity.fk_s.getText().toString());
		// A connected Wi-Fi network sent through the same broadcast hides the tip again.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		chat.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ChatActivity.nt_tip.getVisibility());
	}

	@Test
	public void aHeldRecordingOfASecondOrMoreIsSentAsVoiceThatPlaysAndAShorterOneIsNot() throws Exception {
		ChatActivity chat = open(host(), null).get();
		// The voice button swaps the text input for the record button.
		chat.findViewById(R.id.btn_voice).performClick();
		View record = chat.findViewById(R.id.btn_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		// The bytes begin with the AMR file header, and the same array is compared byte for byte
		// with what the server later serves.
		byte[] amr = "#!AMR\n0123456789".getBytes("UTF-8");
		// The existing count of voice messages is taken first, so the check after sending looks
		// for exactly one more.
		int voices = inbox("3").size();

		// a press whose recorder can't start (no storage for its file) is refused and leaves the button free
		File storage = Environment.getExternalStorageDirectory();
		// External storage is pointed at a path beneath an ordinary file, where no folder can be
		// made, so the recorder cannot create its file.
		ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("card", null), "sd").toPath());
		touch(record, MotionEvent.ACTION_DOWN, 10);
		touch(record, MotionEvent.ACTION_UP, 10);
		assertEquals(chat.getString(R.string.xn_toast_authority), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		touch(record, MotionEvent.ACTION_DOWN, 10);
		// The activity sets voicePath when the press starts; the test writes the AMR bytes there
		// itself so the file has content.
		String shortPath = ReflectionHelpers.getField(chat, "voicePath");
		new FileOutputStream(shortPath).write(amr);
		// recodeTime rises while the button is held; 0.6 is under one second, so the release
		// brings the too-short warning, whose text is the second child of the toast's custom view.
		assertTrue(TestServer.await(() -> ChatActivity.recodeTime >= 0.6f));
		touch(record, MotionEvent.ACTION_UP, 10);
		TextView warning = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals(chat.getString(R.string.xn_tt_voicetip_tooshort), warning.getText().toString());

		touch(record, MotionEvent.ACTION_DOWN, 10);
		String path = ReflectionHelpers.getField(chat, "voicePath");
		new FileOutputStream(path).write(amr);
		// 1.2 is past one second, so this recording is sent; the list holding exactly one message
		// of type "3" also shows that the short recording added nothing.
		assertTrue(TestServer.await(() -> ChatActivity.recodeTime >= 1.2f));
		touch(record, MotionEvent.ACTION_UP, 10);
		assertTrue(TestServer.await(() -> ChatActivity.mDataList.size() == 1 && "3".equals(last().getMsgtype())));
		assertEquals(path, last().getLocalfile());
		assertTrue(TestServer.await(() -> inbox("3").size() == voices + 1));
		// The URL that the server recorded for the new voice message is read to its end, one byte
		// at a time.
		InputStream stored = new URL(inbox("3").get(voices).getString("url")).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b = stored.read(); b >= 0; b = stored.read()) {
			served.write(b);
		}
		assertTrue(Arrays.equals(amr, served.toByteArray()));

		// A 2000 ms media entry with no preparation delay is registered for the file, so that the
		// adapter's static player can start playing when the row content is clicked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		View row = ChatActivity.mAdapter.getView(ChatActivity.mDataList.size() - 1, null, ChatActivity.mListView);
		row.findViewById(R.id.tv_chatcontent).performClick();
		MediaPlayer player = ReflectionHelpers.getStaticField(ChatMsgAdapter.class, "player");
		assertTrue(player.isPlaying());
	}
}
