/*
 * Opens each shop web screen from an Intent under Robolectric and checks the URL its WebView
 * loaded and the title in nav_title. It then plays the page's side: it clicks links, calls each
 * screen's "AndroidFunction" bridge object, and fires onPageFinished. It checks the screens and
 * dialogs that follow, and the javascript: calls or reloads a screen makes once a started screen's
 * result is handed back with receiveResult. Every check of a loaded URL goes through
 * ShopKit.loaded on the same WebView, so each assertion sees only the latest load.
 */
package com.example.compass.activity.discern;

import static com.example.compass.activity.discern.ShopKit.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.compass.utils.DeviceManager;
import com.umeng.analytics.MobclickAgent;
import com.velvilia.redwine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The shop's web screens: the page each loads, its title, and what its page's bridge and results do. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * setup() takes the activity through create, start and resume, so its page has already been
	 * loaded when this returns. The intent may be null, as in the AddressManageActivity row.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static WebView page(Activity screen) {
		return ShopKit.webView(screen.getWindow().getDecorView());
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.nav_title)).getText().toString();
	}

	/**
	 * Uses the URL last loaded as the finished page, which is what makes a screen inject its
	 * script call, such as initAddressId or setMacheCodeData.
	 */
	static void finished(WebView page) {
		shadowOf(page).getWebViewClient().onPageFinished(page, loaded(page));
	}

	/**
	 * Sends the back key straight to onKeyDown, where these screens decide whether to finish with
	 * a result or to ask first in a dialog.
	 */
	private static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void screensLoadTheirPagesUnderTheirTitles() {
		// The title extra is HTML-escaped. The first three rows expect it shown decoded as "<活动>",
		// while PayActivity and PayResultActivity keep their own fixed titles whatever the extra
		// says.
		Intent page = new Intent().putExtra("url", "http://app.shop.example/p?x=1").putExtra("activityTitle", "&lt;活动&gt;");
		// Each row holds the screen class, its intent, the expected loaded URL and the expected
		// title. The chooser builds its URL from addressId, so "15" gives
		// ...ChooseOrderAddress?addressId=15. With no intent at all, the address manager loads a
		// fixed page on another host.
		Object[][] table = {
				{ ShopCommonActivity.class, page, "http://app.shop.example/p?x=1", "<活动>" },
				{ OrderConfirmActivity.class, page, "http://app.shop.example/p?x=1", "<活动>" },
				{ OrderCashierActivity.class, page, "http://app.shop.example/p?x=1", "<活动>" },
				{ PayActivity.class, page, "http://app.shop.example/p?x=1", "支付" },
				{ PayResultActivity.class, page, "http://app.shop.example/p?x=1", "支付结果" },
				{ ChooseOrderAddressActivity.class, new Intent().putExtra("addressId", "15"),
						"http://app.shop.example/account/ChooseOrderAddress?addressId=15", "选择收货地址" },
				{ AddressManageActivity.class, null, "http://app.cellar-app.example/account/MyAddress", "管理收货地址" },
		};
		for (Object[] row : table) {
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<Activity>) row[0], (Intent) row[1]);
			assertEquals(row[2], loaded(page(screen)));
			assertEquals(row[3], title(screen));
		}
		// a payment page given as HTML
		PayActivity html = open(PayActivity.class, new Intent().putExtra("url", "<form></form>").putExtra("isLoadHtmlText", true));
		assertEquals("<form></form>", shadowOf(page(html)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void orderConfirmationTakesTheAddressChosenOnItsAddressPage() {
		OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent().putExtra("url", "http://app.shop.example/order/confirm").putExtra("activityTitle", "确认订单"));
		// A "chooseorderaddress:15" link makes the confirmation start the chooser for a result.
		// The chooser is then opened from exactly that intent.
		ShopKit.click(page(confirm), "chooseorderaddress:15");
		ShadowActivity.IntentForResult choose = shadowOf(confirm).getNextStartedActivityForResult();
		ChooseOrderAddressActivity chooser = open(ChooseOrderAddressActivity.class, choose.intent);
		WebView addresses = page(chooser);
		finished(addresses);
		assertEquals("javascript:initAddressId()", loaded(addresses));
		((ChooseOrderAddressActivity.WineJavaScriptInterface) shadowOf(addresses).getJavascriptInterface("AndroidFunction")).jsAddressId("27");
		// Going back is what ends the chooser with result code 1 and the chosen id.
		back(chooser);
		assertEquals(1, shadowOf(chooser).getResultCode());
		shadowOf(confirm).receiveResult(choose.intent, 1, shadowOf(chooser).getResultIntent());
		// A returned id is passed unquoted, as updateCurrentAddress(27). A result with no data
		// falls back to the quoted string '0'.
		assertEquals("javascript:updateCurrentAddress(27)", loaded(page(confirm)));
		shadowOf(confirm).receiveResult(choose.intent, 1, null);
		assertEquals("javascript:updateCurrentAddress('0')", loaded(page(confirm)));

		// the chooser's address management, whose new address ends both with the new list
		chooser.findViewById(R.id.tvMyAdressBtn).performClick();
		ShadowActivity.IntentForResult manage = shadowOf(chooser).getNextStartedActivityForResult();
		// The chooser's manage button uses request code 1. That is the code handed back to it at
		// the end of this test.
		assertEquals(1, manage.requestCode);
		AddressManageActivity manager = open(AddressManageActivity.class, manage.intent);
		manager.findViewById(R.id.tvMyAdressBtn).performClick();
		Intent add = ShopKit.next(manager, ShopCommonActivity.class);
		assertEquals("http://app.cellar-app.example/account/AddressInfo", add.getStringExtra("url"));
		assertTrue(add.getBooleanExtra("isChooseAddress", false));
		// Result code 9 from the add-address page, even with no data, makes the manager finish
		// with result 1.
		shadowOf(manager).receiveResult(add, 9, null);
		assertTrue(manager.isFinishing());
		assertEquals(1, shadowOf(manager).getResultCode());
		shadowOf(chooser).receiveResult(manage.intent, 1, null);
		// The chooser answers that result by reloading its page exactly once.
		assertEquals(1, shadowOf(page(chooser)).getReloadInvocations());
	}

	@Test
	public void pageBridgesAndResultsOfTheCommonCashierAndResultScreens() {
		ShopCommonActivity common = open(ShopCommonActivity.class, new Intent().putExtra("url", "http://app.shop.example/about").putExtra("activityTitle", "关于"));
		WebView page = page(common);
		finished(page);
		// The machine code injected after load is the device IMEI from DeviceManager.
		assertEquals("javascript:setMacheCodeData('" + DeviceManager.getIMEI(common) + "')", loaded(page));
		ShopCommonActivity.WineJavaScriptInterface bridge = (ShopCommonActivity.WineJavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction");
		bridge.checkUpdate();
		assertEquals("forceUpdate", MobclickAgent.calls.get(MobclickAgent.calls.size() - 1));
		bridge.directTo("addressmanage:");
		// directTo with an "addressmanage:" target must start AddressManageActivity.
		ShopKit.next(common, AddressManageActivity.class);
		// http links stay in the page; a page that ends with 2 is reloaded
		assertTrue(ShopKit.click(page, "http://app.shop.example/about/more"));
		assertEquals("http://app.shop.example/about/more", loaded(page));
		// a page of another site opens in the browser, and no page of it gets the machine code
		assertTrue(ShopKit.click(page, "http://other.example/ad"));
		// Links to another host return true as handled, but open as ACTION_VIEW instead of inside
		// the page.
		assertEquals(Intent.ACTION_VIEW, shadowOf(common).getNextStartedActivity().getAction());
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://other.example/ad");
		// Finishing that foreign page injects nothing, so the last load is still the page that was
		// already shown.
		assertEquals("http://app.shop.example/about/more", loaded(page));
		ShopKit.click(page, "orderconfirm:http://app.shop.example/order/2");
		// The "orderconfirm:" prefix opens the confirmation with the rest of the link. Result code
		// 2 back from it reloads the common page once.
		shadowOf(common).receiveResult(ShopKit.next(common, OrderConfirmActivity.class), 2, null);
		assertEquals(1, shadowOf(page).getReloadInvocations());

		// isClose is "1" here. The back check below opens a second cashier with this same intent.
		Intent cashierIntent = new Intent().putExtra("url", "http://app.shop.example/cashier").putExtra("activityTitle", "收银台").putExtra("isClose", "1");
		OrderCashierActivity cashier = open(OrderCashierActivity.class, cashierIntent);
		((OrderCashierActivity.WineJavaScriptInterface) shadowOf(page(cashier)).getJavascriptInterface("AndroidFunction")).directTo("startpaytype_directurl:http://app.shop.example/pay/1");
		// The text after "startpaytype_directurl:" becomes PayActivity's url extra.
		assertEquals("http://app.shop.example/pay/1", ShopKit.next(cashier, PayActivity.class).getStringExtra("url"));
		back(open(OrderCashierActivity.class, cashierIntent));
		assertEquals("确认退出该订单支付流程？", ShopKit.dialog("退出"));
		// Confirming the exit dialog with 退出 opens ShopMainActivity at tab index 4.
		assertEquals(4, ShopKit.next(cashier, ShopMainActivity.class).getIntExtra("CurrentTabIndex", -1));

		PayResultActivity result = open(PayResultActivity.class, new Intent().putExtra("url", "http://app.shop.example/payresult/1"));
		assertTrue(ShopKit.click(page(result), "http://app.shop.example/order/1"));
		// "personalcenter:" opens the main screen at tab 4.
		ShopKit.click(page(result), "personalcenter:");
		assertEquals(4, ShopKit.next(result, ShopMainActivity.class).getIntExtra("CurrentTabIndex", -1));
		back(result);
		assertEquals("是进入个人中心还是首页？", ShopKit.dialog("回首页"));
		// Going back from the result page asks where to go. 回首页 opens tab 0, and the result page
		// ends with result code 4.
		assertEquals(0, ShopKit.next(result, ShopMainActivity.class).getIntExtra("CurrentTabIndex", -1));
		assertEquals(4, shadowOf(result).getResultCode());
	}
}
