/*
 * Tests WebViewOverrideUrl.direct, which turns the app's link schemes inside shop pages into
 * screens to start, results to finish with, or loads in the same page. Each table row runs against
 * a fresh plain Activity, so only direct itself acts on the host. The check helper compares the
 * started screen, its request code, whether the host finished and with which result code, and
 * extras read from either the started intent or the result intent. Separate tests cover the
 * signed-in cases, the intent flags of the index links, links that load within the page, and the
 * tel: dialog.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.example.compass.TestServer;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.WebViewOverrideUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's link schemes in the shop's pages (WebViewOverrideUrl.direct), each from a page of a plain screen. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkSchemesTest {

	/**
	 * The class name that sign-in detours send the user back to.
	 */
	private static final String MAIN = ShopMainActivity.class.getName();
	/**
	 * Sentinel used in table rows for no request code and for a host that does not finish.
	 */
	private static final int NONE = -1;

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * A bare Activity host, so nothing but direct starts or finishes anything.
	 */
	private static Activity host(Intent intent) {
		return Robolectric.buildActivity(Activity.class, intent).setup().get();
	}

	/**
	 * Each row: the link, the screen it opens (null: none), its request code (NONE: started without),
	 * the result the page's screen then ends with (NONE: it stays), and extras "key=value" (a "Bundle.key"
	 * key reads a bundle extra) of the opened screen, or of the ending screen's result.
	 */
	private static void check(Object[][] table, Intent hostIntent) {
		for (Object[] row : table) {
			String link = (String) row[0];
			// A fresh host per row, built from a copy of the given intent, so one row's finishing
			// or result cannot carry into the next.
			Activity host = host(new Intent(hostIntent));
			WebView page = new WebView(host);
			// Every link in these tables is taken over by direct, which returns false.
			assertFalse(link, WebViewOverrideUrl.direct(link, page, host));
			Intent opened = shadowOf(host).getNextStartedActivity();
			Class<?> screen = (Class<?>) row[1];
			// Class names are compared, with null on both sides meaning nothing was started.
			assertEquals(link, screen == null ? null : screen.getName(), opened == null ? null : opened.getComponent().getClassName());
			if ((Integer) row[2] != NONE) {
				// Only rows with a request code check it, through the for-result record.
				assertEquals(link, row[2], shadowOf(host).getNextStartedActivityForResult().requestCode);
			}
			// The host must finish exactly when the row gives a result code.
			assertEquals(link, (Integer) row[3] != NONE, host.isFinishing());
			if ((Integer) row[3] != NONE) {
				assertEquals(link, row[3], shadowOf(host).getResultCode());
			}
			// When nothing opens, the row's extras are read from the result the host set before
			// finishing.
			Intent extras = screen == null ? shadowOf(host).getResultIntent() : opened;
			for (int i = 4; i < row.length; i++) {
				// The split on the first "=" keeps values whole even when they hold "=", such as
				// URLs with queries.
				String[] keyValue = ((String) row[i]).split("=", 2);
				String[] key = keyValue[0].split("\\.");
				// A key with a dot reads a bundle extra first. For example
				// "DirectBundle.CurrentTabIndex=3" reads DirectBundle and then CurrentTabIndex
				// inside it.
				Bundle bundle = key.length == 2 ? extras.getBundleExtra(key[0]) : extras.getExtras();
				// String.valueOf turns a missing extra into "null", so a row such as
				// "isOpenRefresh=null" asserts that the extra is absent.
				assertEquals(link, keyValue[1], String.valueOf(bundle.get(key[key.length - 1])));
			}
		}
	}

	@Test
	public void screenLinksOpenTheirScreensWithTheirExtras() {
		// A product without a name gets a default title. isOpenRefresh=0 becomes boolean false.
		// While signed out, cart:, login: and product_nodirect: detour through LoginActivity with
		// the tab or page to return to. cashier: with isClose=1 in the link finishes the host with
		// 1, and both payment schemes finish it with 0. An advert without a name opens nothing.
		Object[][] table = {
				{ "product:http://app.storefront.example/product/31?name=%E6%8B%89%E8%8F%B2", ProductActivity.class, NONE, NONE,
						"url=http://app.storefront.example/product/31?name=%E6%8B%89%E8%8F%B2", "productName=拉菲" },
				{ "product:http://app.storefront.example/product/32", ProductActivity.class, NONE, NONE, "productName=商品详情" },
				{ "commonactivity:http://app.shop.example/a?name=%E6%B4%BB%E5%8A%A8&isOpenRefresh=0", ShopCommonActivity.class, 0, NONE,
						"url=http://app.shop.example/a?name=%E6%B4%BB%E5%8A%A8&isOpenRefresh=0", "activityTitle=活动", "isOpenRefresh=false" },
				{ "commonactivity:http://app.shop.example/b", ShopCommonActivity.class, 0, NONE, "activityTitle=详情", "isOpenRefresh=null" },
				{ "cart:http://app.storefront.example/cart", LoginActivity.class, 1, NONE, "DirectToClassName=" + MAIN, "DirectBundle.CurrentTabIndex=3" },
				{ "cashier:http://app.shop.example/c?name=%E4%BB%98%E6%AC%BE&isClose=1", OrderCashierActivity.class, 4, 1,
						"url=http://app.shop.example/c?name=%E4%BB%98%E6%AC%BE&isClose=1", "activityTitle=付款", "isClose=1" },
				{ "cashier:http://app.shop.example/d", OrderCashierActivity.class, 4, NONE, "activityTitle=收银台", "isClose=null" },
				{ "startpaytype_directurl:https://wappaygw.alipay.com/pay?o=1", PayActivity.class, 4, 0,
						"url=https://wappaygw.alipay.com/pay?o=1", "isClose=1", "isLoadHtmlText=null" },
				{ "startpaytype_loadhtml:<form action=\"x\"></form>", PayActivity.class, 4, 0, "url=<form action=\"x\"></form>", "isClose=1",
						"isLoadHtmlText=true" },
				{ "login:", LoginActivity.class, 1, NONE, "DirectToClassName=" + MAIN, "DirectBundle.CurrentTabIndex=4" },
				{ "product_nodirect:http://app.storefront.example/product/33?name=%E5%A5%94%E5%AF%8C", LoginActivity.class, 1, NONE,
						"DirectToClassName=" + ProductActivity.class.getName(), "DirectBundle.productName=奔富",
						"DirectBundle.url=http://app.storefront.example/product/33?name=%E5%A5%94%E5%AF%8C" },
				{ "chooseorderaddress:15", ChooseOrderAddressActivity.class, 0, NONE, "addressId=15" },
				{ "addressmanage:", AddressManageActivity.class, NONE, NONE },
				{ "setavatar:http://app.shop.example/a.png", SetAvatarActivity.class, 0, NONE, "avatarUrl=http://app.shop.example/a.png" },
				{ "advert:http://app.shop.example/ad?name=%E5%B9%BF%E5%91%8A", ShopCommonActivity.class, NONE, NONE,
						"url=http://app.shop.example/ad?name=%E5%B9%BF%E5%91%8A", "activityTitle=广告" },
				{ "advert:http://app.shop.example/ad", null, NONE, NONE },
				{ "orderconfirm:http://app.shop.example/o", OrderConfirmActivity.class, 0, NONE, "url=http://app.shop.example/o", "activityTitle=确认订单" },
				{ "choosewine:http://app.shop.example/index/c3", ShopSearchActivity.class, NONE, NONE, "xuanjiuq=c3" },
				{ "index:", ShopMainActivity.class, NONE, 0, "CurrentTabIndex=0" },
				{ "indexnoclear:", ShopMainActivity.class, NONE, 0, "CurrentTabIndex=0" },
				{ "personalcenter:", ShopMainActivity.class, NONE, 0, "CurrentTabIndex=4" },
				{ "updatepassword:13800000001", SetPasswordActivity.class, NONE, NONE, "UserName=13800000001" },
				// links that end the page's screen with a result
				{ "orderconfirmendtocart:", null, NONE, 1 },
				{ "endbefore_commonactivity:", null, NONE, 2 },
				{ "returnorderconfirm:27", null, NONE, 1, "addressId=27" },
				{ "returnorderconfirm:", null, NONE, 1, "addressId=0" },
		};
		// Every row of the main table runs in a host started with an isClose extra of "1".
		check(table, new Intent().putExtra("isClose", "1"));
		// an address page opened to choose the address ends with 9
		check(new Object[][] { { "returnorderconfirm:5", null, NONE, 9 } }, new Intent().putExtra("isChooseAddress", true));

		Activity host = host(null);
		WebViewOverrideUrl.direct("index:", new WebView(host), host);
		// index: starts the shop with FLAG_ACTIVITY_CLEAR_TOP, while indexnoclear: starts it
		// without that flag.
		assertTrue((shadowOf(host).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		WebViewOverrideUrl.direct("indexnoclear:", new WebView(host), host);
		assertEquals(0, shadowOf(host).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		WebViewOverrideUrl.direct("downloadapp:http://app.shop.example/app.apk", new WebView(host), host);
		Intent download = shadowOf(host).getNextStartedActivity();
		// downloadapp: hands its URL to an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.shop.example/app.apk", download.getDataString());
	}

	@Test
	public void signedInTheCartOpensItsPageAndLoginSignsOutFirst() throws Exception {
		// Signed in, cart: opens its page in ShopCommonActivity with request code 0, and the title
		// defaults when the link gives no name. product_nodirect: then opens nothing.
		AccountKit.signIn("13800000011", ShopKit.PASSWORD);
		check(new Object[][] {
				{ "cart:http://app.storefront.example/cart?name=%E8%B4%AD%E7%89%A9%E8%BD%A6", ShopCommonActivity.class, 0, NONE,
						"url=http://app.storefront.example/cart?name=%E8%B4%AD%E7%89%A9%E8%BD%A6", "activityTitle=购物车" },
				{ "cart:http://app.storefront.example/cart", ShopCommonActivity.class, 0, NONE, "activityTitle=我的购物车" },
				{ "product_nodirect:http://app.storefront.example/product/33", null, NONE, NONE } }, new Intent());
		assertTrue(LoginUtil.isLogined(RuntimeEnvironment.getApplication()));
		// login: signs the current user out before opening the sign-in.
		check(new Object[][] { { "login:", LoginActivity.class, 1, NONE } }, new Intent());
		assertFalse(LoginUtil.isLogined(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void pageLinksLoadInTheSamePage() {
		Activity host = host(null);
		WebView page = new WebView(host);
		// Each page scheme strips its prefix, loads the rest into the same web view and returns
		// true.
		for (String scheme : new String[] { "sort:", "load:", "image:", "refresh:" }) {
			assertTrue(WebViewOverrideUrl.direct(scheme + "http://app.shop.example/list?" + scheme, page, host));
			assertEquals("http://app.shop.example/list?" + scheme, shadowOf(page).getLastLoadedUrl());
		}
		// A bare refresh: reloads the page instead of loading a URL.
		assertTrue(WebViewOverrideUrl.direct("refresh:", page, host));
		assertEquals(1, shadowOf(page).getReloadInvocations());
		// A plain http link also returns true, while an unknown scheme returns false. Neither ends
		// the screen.
		assertTrue(WebViewOverrideUrl.direct("http://app.shop.example/other", page, host));
		assertFalse(WebViewOverrideUrl.direct("cmbmobilebank://pay", page, host));
		assertFalse(host.isFinishing());
		// the big picture's back, and finish:, end the screen when the page has no history
		WebViewOverrideUrl.direct("imageend:", page, host);
		assertTrue(host.isFinishing());
		Activity other = host(null);
		WebViewOverrideUrl.direct("finish:", new WebView(other), other);
		assertTrue(other.isFinishing());
		assertNull(shadowOf(host).getNextStartedActivity());

		// tel: asks how to reach the shop's service
		assertFalse(WebViewOverrideUrl.direct("tel:4000000000", page, host));
		assertEquals("请选择与示例商城客服的交谈方式？", ShopKit.dialog("拨打客服电话"));
		Intent dial = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
