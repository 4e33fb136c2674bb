/*
 * Drives ShopMainActivity under Robolectric against the local TestServer. Each test builds the
 * activity, optionally from an intent, and switches tabs through its FragmentTabHost. It idles the
 * main looper after each switch, so the tab's fragment is attached before its web view, badges or
 * dialogs are read. Tests cover which page each tab loads, the sign-in detour of tabs 3 and 4, the
 * count badges, where the promotion dialog leads, and the side menus together with the back key.
 */
package com.example.compass.activity.discern;

import static com.example.compass.activity.discern.ShopKit.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.example.compass.utils.StringUtil;
import com.velvilia.redwine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopMainActivityTest {

	/**
	 * Runs both before and after every test, so a promotion configured through store/coupon in one
	 * test is emptied again and cannot pop its dialog in the next.
	 */
	@Before
	@After
	public void noPromotion() throws Exception {
		TestServer.start();
		TestServer.admin("store/coupon");
	}

	/**
	 * setup() moves the activity through create, start, resume and visible. A null intent gives
	 * Robolectric's default launch intent, which carries no CurrentTabIndex.
	 */
	private static ShopMainActivity shop(Intent intent) {
		return Robolectric.buildActivity(ShopMainActivity.class, intent).setup().get();
	}

	/**
	 * The tab switch only queues the fragment change. Idling the main looper runs it, so
	 * realtabcontent holds the chosen tab's view when it is returned.
	 */
	private static View tab(ShopMainActivity shop, int index) {
		shop.getFragmentTabHost().setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return shop.findViewById(R.id.realtabcontent);
	}

	/**
	 * The indicator is a private field of the activity read by name through reflection. Its
	 * tv_message_icon holds the count, and the tests judge visibility on that text view's parent.
	 */
	private static TextView badge(ShopMainActivity shop, String indicator) {
		View view = ReflectionHelpers.getField(shop, indicator);
		return (TextView) view.findViewById(R.id.tv_message_icon);
	}

	@Test
	public void tabsLoadTheirPagesAndCartAndPersonalCenterAskToSignInFirst() throws Exception {
		// With no intent the shop opens on tab 0, which is why tab 0 is the state to return to
		// after the sign-in detour below.
		ShopMainActivity shop = shop(null);
		assertEquals("https://app.cellar-shop.example/", loaded(tab(shop, 0)));
		assertEquals("http://app.storefront.example/topic/List", loaded(tab(shop, 1)));
		assertEquals("http://app.cellar-shop.example/activityzone", loaded(tab(shop, 2)));
		// While no one is signed in, tabs 3 and 4 start LoginActivity for a result instead of
		// loading a page. The intent names ShopMainActivity and packs the asked-for tab index into
		// DirectBundle, so a sign-in can come back to that tab.
		for (int index : new int[] { 3, 4 }) {
			tab(shop, index);
			Intent login = shadowOf(shop).getNextStartedActivityForResult().intent;
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(ShopMainActivity.class.getName(), login.getStringExtra("DirectToClassName"));
			assertEquals(index, login.getBundleExtra("DirectBundle").getInt("CurrentTabIndex"));
			// back from the sign-in page: the index tab again
			shadowOf(shop).receiveResult(login, 1, null);
			assertEquals(0, shop.getFragmentTabHost().getCurrentTab());
		}
		// With no user signed in the cart badge's container stays hidden.
		assertEquals(View.GONE, ((View) badge(shop, "shoppingCartIndicatorView").getParent()).getVisibility());

		// signing in on the page the cart tab opened leads back to the cart, with the session's cookie
		TestServer.admin("account?user=13800000001&password=" + ShopKit.PASSWORD);
		// The account was registered on the server just before, so the sign-in started from the
		// cart tab can succeed against it.
		tab(shop, 3);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(shop).getNextStartedActivityForResult().intent).setup().get();
		((EditText) login.findViewById(R.id.loginaccount)).setText("13800000001");
		((EditText) login.findViewById(R.id.loginpassword)).setText(ShopKit.PASSWORD);
		// Started activities are queued on the application, and the activity shadows read from
		// that queue. Clearing it drops the earlier LoginActivity intents, so the peek below sees
		// only what the login click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		login.findViewById(R.id.login).performClick();
		// The sign-in request runs off the main thread, so the test polls until the login screen
		// has started its next activity.
		assertTrue(TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent direct = ShopKit.next(login, ShopMainActivity.class);
		// After sign-in the redirect carries the tab index as an int extra, here 3 for the cart.
		assertEquals(3, direct.getIntExtra("CurrentTabIndex", -1));
		ShopMainActivity signedIn = shop(direct);
		WebView cart = ShopKit.webView(signedIn.findViewById(R.id.realtabcontent));
		assertEquals("https://app.storefront.example/cart", loaded(cart));
		// The client's onPageStarted is called by hand, because Robolectric loads nothing. The
		// check then expects a cookie beginning "SessionId=" for the cart URL.
		shadowOf(cart).getWebViewClient().onPageStarted(cart, loaded(cart), null);
		assertTrue(CookieManager.getInstance().getCookie(loaded(cart)).startsWith("SessionId="));
		// the tab index may also come as text
		assertEquals("http://app.shop.example/account/zone", loaded(tab(shop(new Intent().putExtra("CurrentTabIndex", "4")), 4)));
	}

	@Test
	public void badgesShowTheSignedInUsersCartAndUnpaidOrdersUntilTheirTabOpens() throws Exception {
		// The user signs in before the shop is built, so the shop's start asks the server for this
		// user's counts: 2 in the cart and 1 unpaid.
		AccountKit.signIn("13800000002", ShopKit.PASSWORD);
		TestServer.admin("store/counts?user=13800000002&cart=2&unpaid=1");
		ShopMainActivity shop = shop(null);
		TextView cart = badge(shop, "shoppingCartIndicatorView");
		TextView unpaid = badge(shop, "personalCenterIndicatorView");
		// The counts arrive asynchronously. The test waits until both badge texts match rather
		// than reading them at once.
		assertTrue(TestServer.await(() -> "2".equals(cart.getText().toString()) && "1".equals(unpaid.getText().toString())));
		assertEquals(View.VISIBLE, ((View) cart.getParent()).getVisibility());
		assertEquals(View.VISIBLE, ((View) unpaid.getParent()).getVisibility());
		// Opening the cart tab hides the cart badge, and opening the personal center hides the
		// unpaid badge. Each tab clears only its own badge.
		tab(shop, 3);
		assertEquals(View.GONE, ((View) cart.getParent()).getVisibility());
		tab(shop, 4);
		assertEquals(View.GONE, ((View) unpaid.getParent()).getVisibility());
	}

	@Test
	public void couponDialogOpensThePromotionsPageOrFirstTheSignIn() throws Exception {
		TestServer.admin("store/coupon?Title=%E9%A2%86%E5%88%B8&Content=%E6%BB%A1300%E5%87%8F50&CancelText=%E4%B8%8D%E4%BA%86&GoText=%E5%8E%BB%E7%9C%8B%E7%9C%8B"
				+ "&DirectToClassName=com.example.compass.activity.discern.ShopCommonActivity"
				+ "&DirectParams=url%3Dhttp%3A%2F%2Fapp.shop.example%2Fcoupon%3BactivityTitle%3DCoupon");
		ShopMainActivity shop = shop(null);
		// The promotion is fetched from the server when the shop starts, so the test waits until
		// its alert is showing.
		assertTrue(TestServer.await(() -> ShopKit.alert() != null));
		assertEquals("领券", ((TextView) ShopKit.alert().findViewById(R.id.txt_title)).getText().toString());
		assertEquals("不了", ((TextView) ShopKit.alert().findViewById(R.id.btn_neg)).getText().toString());
		// Clicking the go button starts the named class. Each DirectParams pair becomes a string
		// extra of that intent.
		assertEquals("满300减50", ShopKit.dialog("去看看"));
		Intent page = ShopKit.next(shop, ShopCommonActivity.class);
		assertEquals("http://app.shop.example/coupon", page.getStringExtra("url"));
		assertEquals("Coupon", page.getStringExtra("activityTitle"));

		// IsNeedLogin=true sends the go button to LoginActivity first. The intended class is
		// passed as DirectToClassName and its params as DirectBundle.
		TestServer.admin("store/coupon?Title=t&Content=c&CancelText=n&GoText=go&IsNeedLogin=true"
				+ "&DirectToClassName=com.example.compass.activity.discern.ShopCommonActivity&DirectParams=url%3Dhttp%3A%2F%2Fapp.shop.example%2Fnew");
		// Forgets earlier dialogs, so alert() cannot return the previous shop's promotion.
		ShadowDialog.reset();
		ShopMainActivity again = shop(null);
		assertTrue(TestServer.await(() -> ShopKit.alert() != null));
		ShopKit.dialog("go");
		Intent login = ShopKit.next(again, LoginActivity.class);
		assertEquals(ShopCommonActivity.class.getName(), login.getStringExtra("DirectToClassName"));
		Bundle direct = login.getBundleExtra("DirectBundle");
		assertEquals("http://app.shop.example/new", direct.getString("url"));
		// The bundle holds exactly the one url pair, because this promotion gives no
		// activityTitle.
		assertEquals(1, direct.size());

		// a promotion that only asks the user to sign in names no page and opens the sign-in
		TestServer.admin("store/coupon?Title=t&Content=c&CancelText=n&GoText=go&IsNeedLogin=true&DirectToClassName=");
		ShadowDialog.reset();
		ShopMainActivity signIn = shop(null);
		assertTrue(TestServer.await(() -> ShopKit.alert() != null));
		ShopKit.dialog("go");
		// An empty DirectToClassName still opens the sign-in, now with no page to go to
		// afterwards.
		assertTrue(StringUtil.isBlank(ShopKit.next(signIn, LoginActivity.class).getStringExtra("DirectToClassName")));

		// a promotion that names no screen of the app opens nothing
		TestServer.admin("store/coupon?Title=t&Content=c&CancelText=n&GoText=go&DirectToClassName=android.app.Activity");
		ShadowDialog.reset();
		ShopMainActivity foreign = shop(null);
		assertTrue(TestServer.await(() -> ShopKit.alert() != null));
		ShopKit.dialog("go");
		// android.app.Activity exists but is not one of the shop's screens, so go starts nothing.
		assertNull(shadowOf(foreign).getNextStartedActivity());
	}

	@Test
	public void menusSwitchTabsAndOpenTheWineChoiceAndBackClosesThemBeforeLeaving() throws Exception {
		ShopMainActivity shop = shop(null);
		View index = tab(shop, 0);
		// The index page's nav_back button opens the main sliding menu. The menu's items switch
		// tabs and close it again, and idling applies each switch.
		index.findViewById(R.id.nav_back).performClick();
		assertTrue(shop.getSlidingMenu().isMenuShowing());
		shop.findViewById(R.id.menu_activityzone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shop.getFragmentTabHost().getCurrentTab());
		assertFalse(shop.getSlidingMenu().isMenuShowing());
		shop.findViewById(R.id.menu_index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shop.getFragmentTabHost().getCurrentTab());

		// the wine choice: a page whose choosewine: links open the search results
		shop.findViewById(R.id.realtabcontent).findViewById(R.id.xuanjiu_relativeLayout).performClick();
		// The wine-choice layout on the index page opens a second sliding menu that hosts its own
		// web view.
		assertTrue(shop.getXuanJiuSlidingMenu().isMenuShowing());
		WebView choice = (WebView) shop.findViewById(R.id.xuanjiu_webView);
		assertEquals("http://app.shop.example/xuanjiu", loaded(choice));
		// The client handles the choosewine: link itself and returns false. The last path segment
		// of the link, c12, becomes the search screen's xuanjiuq extra.
		assertFalse(ShopKit.click(choice, "choosewine:http://app.shop.example/index/c12"));
		assertEquals("c12", ShopKit.next(shop, ShopSearchActivity.class).getStringExtra("xuanjiuq"));

		// The back key closes things in order. The first press closes the open menus, the second
		// opens the main menu, the third only shows a toast, and the fourth finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shop.getSlidingMenu().showMenu();
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(shop.getXuanJiuSlidingMenu().isMenuShowing());
		assertFalse(shop.getSlidingMenu().isMenuShowing());
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shop.getSlidingMenu().isMenuShowing());
		// No toast yet: a press that opened the menu does not count toward leaving.
		assertNull(ShadowToast.getTextOfLatestToast());
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次回到主页面", ShadowToast.getTextOfLatestToast());
		assertFalse(shop.isFinishing());
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shop.isFinishing());

		ShopMainActivity other = shop(null);
		// The menu's home item finishes the shop outright.
		other.findViewById(R.id.menu_home).performClick();
		assertTrue(other.isFinishing());
	}
}
