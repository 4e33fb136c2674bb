/*
 * Tests rating the agent: plus-panel item 2 opens ValuationActivity, and choosing re_good and
 * confirming sends a score of "4" to the server and adds a local message. A second rating try in
 * the same chat opens nothing and shows the already-rated toast.
 */
package com.mitenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.example.compass.TestServer;
import com.mitenia.ChatRun;
import com.mitenia.xnlibrary.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ValuationActivityTest extends ChatRun {

	@Test
	public void theChosenScoreIsSentToTheAgentOncePerChat() throws Exception {
		ChatActivity chat = open(host(), null).get();
		chat.findViewById(R.id.btn_plus).performClick();
		GridView plus = (GridView) chat.findViewById(R.id.gv_plus);
		plus.performItemClick(null, 2, 2);
		ValuationActivity rating = Robolectric.buildActivity(ValuationActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		rating.findViewById(R.id.re_good).performClick();
		rating.findViewById(R.id.sdk_define).performClick();
		assertTrue(rating.isFinishing());
		assertEquals("评价已提交：4 分", last().getText());
		assertTrue(TestServer.await(() -> inbox("5").toString().contains("\"score\":\"4\"")));

		// This is the same item as before; the refusal depends on the rating already made in this
		// chat.
		plus.performItemClick(null, 2, 2);
		assertEquals(null, shadowOf(chat).getNextStartedActivity());
		assertEquals(chat.getString(R.string.xn_toast_valuated), ShadowToast.getTextOfLatestToast());
	}
}
