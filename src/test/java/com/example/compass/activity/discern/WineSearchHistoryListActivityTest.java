/*
 * Builds a photo-search history by writing a picture file and opening ResultListActivity with a
 * JSON result, then checks WineSearchHistoryListActivity against it. Rows must show newest first,
 * and clicking one reopens WebWineActivity with a Reco URL built from that row's wines. That page
 * shares to WeChat's timeline. In edit mode, ticked rows or all rows are deleted with their
 * picture files. Tests share the files under /sdcard/redwine/img and the stored history read back
 * by DiscernKit.history().
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.compass.utils.DeviceManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvilia.redwine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WineSearchHistoryListActivityTest {

	/** A photo search that found these wines ({id, title}) keeps its row; the row's picture file. */
	private static File search(long seed, String[]... wines) throws Exception {
		// The seed gives each search its own file, and DiscernKit.label(seed) gives it its own
		// image content.
		File picture = new File("/sdcard/redwine/img/history-" + seed + ".jpg");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(DiscernKit.jpeg(DiscernKit.label(seed)));
		out.close();
		StringBuilder res = new StringBuilder("[");
		for (String[] wine : wines) {
			// A comma goes before every element but the first, since the builder already holds
			// more than "[" after the first one. Ids ending in 2 get status "2" and the others
			// "1", so 9302 is "2" and 9313 is "1". The expected Types below follow that: status 2
			// gives b and status 1 gives a.
			res.append(res.length() > 1 ? "," : "").append("{\"id\":\"" + wine[0] + "\",\"imgid\":\"" + wine[0]
					+ "_1\",\"status\":\"" + (wine[0].endsWith("2") ? "2" : "1") + "\",\"title\":\"" + wine[1] + "\",\"msg\":\"搜索成功\"}");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultListActivity.class);
		// Opening the result list with this result and the picture path is what stores the history
		// row.
		DiscernKit.openResult(intent.putExtra("res", res.append("]").toString()).putExtra("localPictureFilePath", picture.getPath()));
		return picture;
	}

	private static WineSearchHistoryListActivity startList() {
		WineSearchHistoryListActivity list = Robolectric.buildActivity(WineSearchHistoryListActivity.class).setup().get();
		// Idles the main looper so list work posted during setup has run before rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static View row(WineSearchHistoryListActivity list, int position) {
		// getChildAt counts only visible children, so a position means the same list row only
		// while the list is scrolled to the top.
		return ((ListView) list.findViewById(R.id.wineSearchHistoryList)).getChildAt(position);
	}

	@Test
	public void rowsNewestFirstReopenTheirResultPage() throws Exception {
		search(301, new String[] { "9301", "Single Wine" });
		search(302, new String[] { "9302", "Twin One" }, new String[] { "9313", "Twin Two" });
		WineSearchHistoryListActivity list = startList();
		ListView view = (ListView) list.findViewById(R.id.wineSearchHistoryList);
		assertEquals(2, view.getCount());
		// Search 302 came last, so it is row 0, titled with its first wine, "Twin One".
		assertEquals("Twin One", ((TextView) row(list, 0).findViewById(R.id.tv_wineTitle)).getText().toString());
		assertEquals("Single Wine", ((TextView) row(list, 1).findViewById(R.id.tv_wineTitle)).getText().toString());
		assertNotNull(((ImageView) row(list, 1).findViewById(R.id.iv_localPicture)).getDrawable());

		String code = DeviceManager.getIMEI(list);
		shadowOf(view).performItemClick(1);
		Intent again = DiscernKit.awaitStarted(WebWineActivity.class);
		// A reopened result is flagged as not taken from the camera, which is why tvTakePicture is
		// hidden below.
		assertFalse(again.getBooleanExtra("isTakePicture", true));
		WebWineActivity page = Robolectric.buildActivity(WebWineActivity.class, again).setup().get();
		// Id is the first wine, and Ids, Types and ImgIds list every wine in result order. code is
		// the IMEI. Only a prefix is compared because aescode follows.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
				.startsWith("http://m.cellar-guide.example/wine/Reco?Id=9301&Ids=9301&Types=a&ImgIds=9301_1&code=" + code + "&aescode="));
		assertEquals(View.GONE, page.findViewById(R.id.tvTakePicture).getVisibility());
		// the result page shares its link without the aes code through WeChat
		WXAPIFactory.sentRequests.clear();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installs a package named com.tencent.mm so the share path finds WeChat installed.
		shadowOf(page.getPackageManager()).installPackage(weChat);
		page.findViewById(R.id.tvShare).performClick();
		// btn_neg in the share dialog must send to the timeline scene, with the shareUrl extra as
		// the link and the wine's title.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(again.getStringExtra("shareUrl"), req.message.mediaObject.webpageUrl);
		assertEquals("Single Wine", req.message.title);
		shadowOf(view).performItemClick(0);
		// The two-wine row gives Ids=9302,9313, Types=b,a and ImgIds=9302_1,9313_1.
		assertTrue(DiscernKit.awaitStarted(WebWineActivity.class).getStringExtra("url")
				.startsWith("http://m.cellar-guide.example/wine/Reco?Id=9302&Ids=9302,9313&Types=b,a&ImgIds=9302_1,9313_1&code="));
		// reopening keeps no new row
		assertEquals(2, DiscernKit.history().size());
	}

	@Test
	public void editTickedRowsOrAllAreDeletedWithTheirPicturesThenTheTipShows() throws Exception {
		File first = search(311, new String[] { "9311", "First" });
		File second = search(312, new String[] { "9321", "Second" });
		File third = search(313, new String[] { "9331", "Third" });
		WineSearchHistoryListActivity list = startList();
		list.findViewById(R.id.tvEditHistoryBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rows run 313, 312, 311, so row 1 is "Second".
		CheckBox tick = (CheckBox) row(list, 1).findViewById(R.id.rb_checkbox);
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.setChecked(true);
		// The delete button appears only once a row is ticked.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvDeleteHistoryBtn).getVisibility());
		list.findViewById(R.id.tvDeleteHistoryBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the ticked row's picture file is removed. "First" then moves up to row 1.
		assertFalse(second.exists());
		assertTrue(first.exists() && third.exists());
		assertEquals(2, DiscernKit.history().size());
		assertEquals("First", ((TextView) row(list, 1).findViewById(R.id.tv_wineTitle)).getText().toString());

		list.findViewById(R.id.tvEditHistoryBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// nothing is ticked yet, so nothing can be deleted
		assertEquals(View.GONE, list.findViewById(R.id.tvDeleteHistoryBtn).getVisibility());
		((CheckBox) list.findViewById(R.id.rb_CheckAll)).setChecked(true);
		// Ticking rb_CheckAll ticks every row's box.
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.rb_checkbox)).isChecked());
		list.findViewById(R.id.tvDeleteHistoryBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertFalse(first.exists() || third.exists());
		assertEquals(0, DiscernKit.history().size());
		// With no rows left, the tip shows while the list and the edit button are hidden.
		assertEquals(View.VISIBLE, list.findViewById(R.id.noHistoryTip).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.wineSearchHistoryList).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.tvEditHistoryBtn).getVisibility());
	}

	@Test
	public void aTickedRowScrolledOutOfViewStaysTheOnlyOneDeleted() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Ids run 9350 to 9361 and titles "Wine 0" to "Wine 11", so "Wine 11" is row 0 and is
			// the one ticked below.
			search(320 + i, new String[] { "93" + (50 + i), "Wine " + i });
		}
		WineSearchHistoryListActivity list = startList();
		list.findViewById(R.id.tvEditHistoryBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView view = (ListView) list.findViewById(R.id.wineSearchHistoryList);
		((CheckBox) row(list, 0).findViewById(R.id.rb_checkbox)).setChecked(true);
		// Scrolls in steps of 200 until the last row is visible, giving up after 12 steps.
		for (int i = 0; i < 12 && view.getLastVisiblePosition() < 11; i++) {
			view.scrollListBy(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(11, view.getLastVisiblePosition());
		// Row views recycled for other rows must not carry the tick, so the tick has to be kept
		// per row rather than per view.
		for (int i = 0; i < view.getChildCount(); i++) {
			assertFalse(((CheckBox) view.getChildAt(i).findViewById(R.id.rb_checkbox)).isChecked());
		}
		list.findViewById(R.id.tvDeleteHistoryBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(11, DiscernKit.history().size());
		// Only "Wine 11" is deleted, which leaves "Wine 10" as the first history entry.
		assertEquals("Wine 10", DiscernKit.history().get(0)[1]);
	}
}
