/*
 * A Robolectric test of leaving a message when no agent is available: the server is told that the
 * OFFLINE setting is off, the chat shows a tip, and the tip opens LeaveMsgActivity. The submit
 * helper fills all four fields, presses the bar button and returns the latest toast text, so each
 * check of a field reads as one call. The test goes on to check the fields the server kept, then
 * sends the form again with no manage server and with no seller id.
 */
package com.mitenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.example.compass.TestServer;
import com.mitenia.ChatRun;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnlibrary.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LeaveMsgActivityTest extends ChatRun {

	/**
	 * A setting id separate from SETTING; it is the one the server is told to mark offline.
	 */
	private static final String OFFLINE = SETTING + "_night";

	private static String submit(Activity form, String content, String name, String phone, String email) {
		((EditText) form.findViewById(R.id.tv_leavemsg)).setText(content);
		((EditText) form.findViewById(R.id.tv_name)).setText(name);
		((EditText) form.findViewById(R.id.tv_phone)).setText(phone);
		((EditText) form.findViewById(R.id.tv_email)).setText(email);
		// The bar button also sends the form, and every call sets all four fields, so no value
		// carries over from one case to the next.
		form.findViewById(R.id.sdk_chat_finsh).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void withNoAgentTheTipLeadsToAFormThatChecksEachFieldAndTheServerKeepsTheMessage() throws Exception {
		TestServer.admin("chat/offline?off=1&settingid=" + OFFLINE);
		Activity host = host();
		startChat(host, null, OFFLINE);
		ChatActivity chat = chat(host).get();
		service(host);
		assertTrue(TestServer.await(() -> ChatActivity.nt_tip.getVisibility() == View.VISIBLE));
		assertEquals(chat.getString(R.string.xn_chatactivity_showtip3), ChatActivity.fk_s.getText().toString());
		ChatActivity.fk_s.performClick();
		Activity form = Robolectric.buildActivity(LeaveMsgActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();

		// The checks come in this order: content (a single space counts as empty), then name, then
		// a phone or an email, then the phone format (12812345678 is refused, 13812345678 is
		// accepted), then the email format (zhang@shop is refused). The form stays open after each
		// failure.
		assertEquals(form.getString(R.string.xn_tt_leavemsgtip_content), submit(form, " ", "张三", "13812345678", ""));
		assertEquals(form.getString(R.string.xn_tt_leavemsgtip_nikname), submit(form, "想订两箱干红", "", "13812345678", ""));
		assertEquals(form.getString(R.string.xn_tt_leavemsgtip_phoneormail), submit(form, "想订两箱干红", "张三", "", ""));
		assertEquals(form.getString(R.string.xn_tt_leavemsgtip_truephone), submit(form, "想订两箱干红", "张三", "12812345678", ""));
		assertEquals(form.getString(R.string.xn_tt_leavemsgtip_trueemail), submit(form, "想订两箱干红", "张三", "", "zhang@shop"));
		assertFalse(form.isFinishing());

		// The posting toast shows at once; the success toast comes after the request ends and the
		// form finishes.
		assertEquals(form.getString(R.string.xn_tt_leavemsgtip_post), submit(form, "想订两箱干红", "张三", "13812345678", "zhang@shop.cn"));
		assertTrue(TestServer.await(() -> form.isFinishing()));
		assertEquals(form.getString(R.string.xn_tt_leavemsgtip_success), ShadowToast.getTextOfLatestToast());
		JSONArray kept = new JSONArray(TestServer.admin("chat/leavemsgs"));
		JSONObject msg = kept.getJSONObject(kept.length() - 1);
		assertEquals("想订两箱干红", msg.getString("msg_content"));
		assertEquals("张三", msg.getString("msg_name"));
		assertEquals("13812345678", msg.getString("msg_tel"));
		assertEquals(VISITOR, msg.getString("myuid"));
		// The message goes to the setting id with "kf_" in front of it.
		assertEquals("kf_" + OFFLINE, msg.getString("destuid"));

		// the email field types text; a form sent before the server's address is known says it failed and
		// can be sent again, also with no seller id
		Activity again = Robolectric.buildActivity(LeaveMsgActivity.class).setup().get();
		// Masking with TYPE_MASK_CLASS keeps only the input class, so variation flags do not
		// affect the comparison.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) again.findViewById(R.id.tv_email)).getInputType() & InputType.TYPE_MASK_CLASS);
		String manage = XNUtils.mManageserver;
		// With the static manage server cleared, sending fails and the form can be sent again; the
		// value is put back at once, since other code reads the same static.
		XNUtils.mManageserver = null;
		assertEquals(again.getString(R.string.xn_tt_leavemsgtip_failed), submit(again, "再订一箱", "张三", "13812345678", ""));
		XNUtils.mManageserver = manage;
		Ntalker.getInstance().xnData.setSellerId(null);
		assertEquals(again.getString(R.string.xn_tt_leavemsgtip_post), submit(again, "再订一箱", "张三", "13812345678", ""));
		assertTrue(TestServer.await(() -> again.isFinishing()));
	}
}
