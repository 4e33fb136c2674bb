/*
 * Exercises ShopSearchActivity and the search entry point on ShopMainActivity's index tab. Search
 * history lives in SharedPreferences as one "|"-joined string with the newest keyword first, and
 * hot words and product tips come from the TestServer. Each search shows its results in a web view
 * under fl_main_container, and helpers idle the main looper before reading it. Tests cover history
 * and hot-word chips, clearing the history, typed tips, the search button's fallback to the hint,
 * the index box's kept hint, and the wine-choice menu of a result page.
 */
package com.example.compass.activity.discern;

import static com.example.compass.activity.discern.ShopKit.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest {

	@Before
	public void startServer() throws Exception {
		// The hot words, product tips and the index hint all come from this server.
		TestServer.start();
	}

	/**
	 * The preferences file and key names are used exactly as the activity stores them. The value
	 * is a "|"-joined list, newest first.
	 */
	private static SharedPreferences history() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Search_Histroy", Context.MODE_PRIVATE);
	}

	private static ShopSearchActivity search(Intent intent) {
		return Robolectric.buildActivity(ShopSearchActivity.class, intent).setup().get();
	}

	/**
	 * Idling runs any posted search or view work before the results container is read.
	 */
	private static View page(ShopSearchActivity search) {
		shadowOf(Looper.getMainLooper()).idle();
		return search.findViewById(R.id.fl_main_container);
	}

	/**
	 * Texts of a flow layout's child chips. A hidden layout gives an empty list, because the loop
	 * condition checks visibility before reading any child.
	 */
	private static List<String> chips(ShopSearchActivity search, int flow) {
		ViewGroup chips = (ViewGroup) search.findViewById(flow);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; chips.getVisibility() == View.VISIBLE && i < chips.getChildCount(); i++) {
			texts.add(((TextView) chips.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/**
	 * Setting the text triggers the box's change handling. The idle lets its posted work, such as
	 * showing tips or the history, run.
	 */
	private static void type(ShopSearchActivity search, String text) {
		((EditText) search.findViewById(R.id.search_edit)).setText(text);
		page(search);
	}

	@Test
	public void historyAndHotWordsShowAsChipsAndAChipSearchesAndJoinsTheHistory() throws Exception {
		history().edit().putString("searchhistory", "长城|Lafite").commit();
		// The server returns the hot words as one comma-separated value.
		TestServer.admin("store/words?hot=%E6%8B%89%E8%8F%B2,%E5%A5%94%E5%AF%8C");
		ShopSearchActivity search = search(null);
		page(search);
		assertEquals(List.of("长城", "Lafite"), chips(search, R.id.winehistoryList_flowlayout));
		// Hot words load asynchronously, so the test waits for two chips. Once they are in, the
		// progress view is hidden.
		assertTrue(TestServer.await(() -> chips(search, R.id.hotList_flowlayout).size() == 2));
		assertEquals(List.of("拉菲", "奔富"), chips(search, R.id.hotList_flowlayout));
		assertEquals(View.GONE, search.findViewById(R.id.winehostProgress).getVisibility());

		((ViewGroup) search.findViewById(R.id.hotList_flowlayout)).getChildAt(1).performClick();
		// A chip click loads index?q= with the keyword Uri-encoded and puts the keyword in the
		// box. It also prepends the keyword to the history, giving "奔富|长城|Lafite".
		assertEquals("http://app.shop.example/index?q=" + Uri.encode("奔富"), loaded(page(search)));
		assertEquals("奔富", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
		assertEquals("奔富|长城|Lafite", history().getString("searchhistory", null));
	}

	@Test
	public void clearingTheHistoryShowsItsTipAndNoHotWordsShowTheirs() throws Exception {
		history().edit().putString("searchhistory", "长城").commit();
		// With no hot words configured, the hot list stays empty and its tip is shown instead.
		TestServer.admin("store/words");
		ShopSearchActivity search = search(null);
		page(search);
		// The delete button asks for confirmation first. Confirming leaves the history as an empty
		// string rather than removing the key.
		search.findViewById(R.id.wineHistoryDelete).performClick();
		assertEquals("是否清空搜索记录？", ShopKit.dialog("确定"));
		assertEquals("", history().getString("searchhistory", null));
		assertEquals(List.of(), chips(search, R.id.winehistoryList_flowlayout));
		// With the history empty, its tip shows and the delete button hides.
		assertEquals(View.VISIBLE, search.findViewById(R.id.wineHistoryTip).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.wineHistoryDelete).getVisibility());
		assertTrue(TestServer.await(() -> search.findViewById(R.id.wineHotTip).getVisibility() == View.VISIBLE));
		assertEquals(List.of(), chips(search, R.id.hotList_flowlayout));
	}

	@Test
	public void typingShowsTheMatchingProductsAndATipSearchesItsName() throws Exception {
		// The product has a Chinese and an English name. The tip shows the name that matches the
		// typed keyword's script, but selecting it always searches the Chinese name.
		TestServer.admin("store/product?name=%E6%8B%89%E8%8F%B2%E4%BC%A0%E5%A5%87&nameEn=Lafite+Legende&url=http://app.storefront.example/product/31");
		ShopSearchActivity search = search(null);
		type(search, "legende");
		ListView tips = (ListView) page(search).findViewById(R.id.searchTipList);
		// Tips come from the server asynchronously, so the test waits for an adapter with exactly
		// one row.
		assertTrue(TestServer.await(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1));
		TextView tip = (TextView) tips.getAdapter().getView(0, null, tips).findViewById(R.id.tv_wineName);
		assertEquals("Lafite Legende", tip.getText().toString());
		// Selecting the first tip runs the search and makes the Chinese name the only history
		// entry, since each test starts with empty preferences.
		tips.performItemClick(tip, 0, 0);
		assertEquals("http://app.shop.example/index?q=" + Uri.encode("拉菲传奇"), loaded(page(search)));
		assertEquals("拉菲传奇", history().getString("searchhistory", null));

		// a Chinese keyword shows the Chinese name
		type(search, "传奇");
		ListView chinese = (ListView) page(search).findViewById(R.id.searchTipList);
		assertTrue(TestServer.await(() -> chinese.getAdapter() != null && chinese.getAdapter().getCount() == 1));
		assertEquals("拉菲传奇", ((TextView) chinese.getAdapter().getView(0, null, chinese).findViewById(R.id.tv_wineName)).getText().toString());
		// an emptied box shows the history again
		type(search, "");
		// Emptying the box hides the tips and shows the history chips, which now include the
		// search just made.
		assertEquals(List.of("拉菲传奇"), chips(search, R.id.winehistoryList_flowlayout));
	}

	@Test
	public void searchButtonSearchesTheTextOrElseTheHint() throws Exception {
		// With text typed, the search button searches that text unchanged.
		ShopSearchActivity typed = search(null);
		type(typed, "Shiraz");
		typed.findViewById(R.id.searchBtn).performClick();
		assertEquals("http://app.shop.example/index?q=Shiraz", loaded(page(typed)));

		// With an empty box the button falls back to the tipText hint, trimmed of its trailing
		// space. The trimmed hint is also written into the box. The history keeps both searches of
		// this test, newest first.
		ShopSearchActivity hinted = search(new Intent().putExtra("tipText", "奔富407 "));
		hinted.findViewById(R.id.searchBtn).performClick();
		assertEquals("http://app.shop.example/index?q=" + Uri.encode("奔富407"), loaded(page(hinted)));
		assertEquals("奔富407", ((EditText) hinted.findViewById(R.id.search_edit)).getText().toString());
		assertEquals("奔富407|Shiraz", history().getString("searchhistory", null));
	}

	@Test
	public void indexSearchBoxShowsTheServersTipAndOpensTheSearchWithIt() throws Exception {
		// The server supplies the hint for the index search box.
		TestServer.admin("store/words?tip=%E6%8B%89%E8%8F%B2%E4%BC%A0%E5%A5%87");
		ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
		TextView box = (TextView) shop.findViewById(R.id.index_search_edit);
		// The hint arrives asynchronously. Clicking the box passes it on as tipText.
		assertTrue(TestServer.await(() -> "拉菲传奇".equals(String.valueOf(box.getHint()))));
		box.performClick();
		assertEquals("拉菲传奇", ShopKit.next(shop, ShopSearchActivity.class).getStringExtra("tipText"));
		// kept for a day: the next shop shows it without asking
		TestServer.admin("store/words");
		// The server no longer has a tip, yet a new shop shows the kept hint right after setup,
		// without waiting on the server.
		ShopMainActivity again = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
		assertEquals("拉菲传奇", ((TextView) again.findViewById(R.id.index_search_edit)).getHint().toString());
	}

	@Test
	public void wineChoiceMenuOfTheResultPageOpensItsChoiceAndBackClosesItFirst() throws Exception {
		// A xuanjiuq extra opens the result page index/c7 directly, and the search button turns
		// into the wine-choice toggle.
		ShopSearchActivity search = search(new Intent().putExtra("xuanjiuq", "c7"));
		assertEquals("http://app.shop.example/index/c7", loaded(page(search)));
		// a restored screen keeps its one result page
		ShopSearchActivity restored = Robolectric.buildActivity(ShopSearchActivity.class, new Intent().putExtra("xuanjiuq", "c7")).setup().recreate().get();
		assertEquals(1, ((ViewGroup) page(restored)).getChildCount());
		TextView button = (TextView) search.findViewById(R.id.searchBtn);
		assertEquals("选酒", button.getText().toString());
		// Each click toggles the wine-choice menu. The third click leaves it open for the link
		// below.
		button.performClick();
		assertTrue(search.getXuanJiuSlidingMenu().isMenuShowing());
		button.performClick();
		assertFalse(search.getXuanJiuSlidingMenu().isMenuShowing());
		button.performClick();

		((EditText) search.findViewById(R.id.search_edit)).setText("x");
		WebView choice = (WebView) search.findViewById(R.id.xuanjiu_webView);
		// The choosewine: link loads its URL in this screen's result page, closes the menu and
		// clears the editor text.
		assertFalse(ShopKit.click(choice, "choosewine:http://app.shop.example/index/c12"));
		assertEquals("http://app.shop.example/index/c12", loaded(page(search)));
		assertFalse(search.getXuanJiuSlidingMenu().isMenuShowing());
		assertEquals("", search.getEditorText());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		search.getXuanJiuSlidingMenu().showMenu();
		// The first back closes the open menu without leaving. The next back finishes the screen.
		search.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(search.getXuanJiuSlidingMenu().isMenuShowing());
		assertFalse(search.isFinishing());
		search.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(search.isFinishing());
	}
}
