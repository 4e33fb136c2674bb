/*
 * Checks the index and activity-zone pages that HtmlIntentService writes to files, and the
 * JavaScript bridge the shop's web views offer to the chat screens. The first test runs the
 * service's handler directly and reads back the paths, flags and timestamp it saved through
 * DataManager. It then checks that ShopMainActivity loads those files, and restarts the service
 * once the kept index is more than five minutes old. The second test resets the chat singleton,
 * signs a user in, and calls the bridge object the pages see as AndroidNtalkerFunction. It also
 * checks that a cart sub-page's result code reloads the cart.
 */
package com.example.compass.activity.discern;

import static com.example.compass.activity.discern.ShopKit.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.example.compass.TestServer;
import com.example.compass.activity.discern.service.HtmlIntentService;
import com.example.compass.common.DataManager;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.NtalkerJavaScriptInterface;
import com.mitenia.ChatRun;
import com.mitenia.activity.ChatActivity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.SPHelper;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The index and activity-zone pages kept on the device, and the pages' bridge to the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatRun.RunningServices.class)
public class ShopPagesTest {

	/**
	 * The application under test. Its shadow records which services and activities were started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Clears any configured promotion, so no coupon dialog opens over the tabs.
		TestServer.start();
		TestServer.admin("store/coupon");
	}

	/**
	 * Same tab switch as in the main-activity tests: the looper must idle before the fragment's
	 * view exists.
	 */
	private static View tab(ShopMainActivity shop, int index) {
		shop.getFragmentTabHost().setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return shop.findViewById(R.id.realtabcontent);
	}

	/**
	 * The kept pages are read back as UTF-8, so Chinese text in them compares correctly.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	@Test
	public void keptIndexAndActivityZonePagesLoadFromTheirFiles() throws Exception {
		// The served product makes the generated index contain a product: link for it.
		TestServer.admin("store/product?name=%E5%A5%94%E5%AF%8C389&nameEn=Penfolds+Bin+389&url=http://app.storefront.example/product/41");
		// handleIntent runs the service's work synchronously on the test thread, so its files and
		// flags exist as soon as it returns.
		Robolectric.buildIntentService(HtmlIntentService.class).handleIntent();
		DataManager data = DataManager.getInstance(app);
		assertTrue(data.readBooleanTempData("Index_IS_HAVED") && data.readBooleanTempData("ActivityZone_IS_HAVED"));
		assertTrue(read(data.readTempData("Index_Path")).contains("<a href=\"product:http://app.storefront.example/product/41?name="));
		assertTrue(read(data.readTempData("ActivityZone_Path")).contains("活动专区"));

		ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
		assertEquals("file:///" + data.readTempData("Index_Path"), loaded(tab(shop, 0)));
		assertEquals("file:///" + data.readTempData("ActivityZone_Path"), loaded(tab(shop, 2)));
		// Fresh kept pages mean building the shop starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		// a kept index older than five minutes is fetched again
		data.saveTempData("Index_LastTime", String.valueOf(System.currentTimeMillis() - 6 * 60 * 1000));
		// Six minutes exceeds the five-minute limit. Just building another shop starts
		// HtmlIntentService again.
		Robolectric.buildActivity(ShopMainActivity.class).setup();
		assertEquals(HtmlIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void indexAndCartPagesReachTheChatThroughTheirBridge() throws Exception {
		// Clears the chat library's static instance and flag, so initSDK runs fresh instead of
		// reusing state from an earlier test.
		ReflectionHelpers.setStaticField(Ntalker.class, "ntalker", null);
		Ntalker.xnFlag = false;
		// The signed-in user name later appears in the erpparam JSON stored for the chat.
		LoginUtil.loginSuccess("13800000041", app);
		ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
		Ntalker.getInstance().initSDK(shop, ChatRun.SITE, "key1");
		WebView index = ShopKit.webView(tab(shop, 0));
		((NtalkerJavaScriptInterface) shadowOf(index).getJavascriptInterface("AndroidNtalkerFunction")).startAction("{\"url\":\"http://app.cellar-shop.example/\",\"title\":\"首页41\"}");
		// Trail reports reach the server asynchronously, so the test polls the server's record
		// until it contains the page title sent through startAction.
		assertTrue(TestServer.await(() -> TestServer.admin("chat/trails").contains("首页41")));

		WebView cart = ShopKit.webView(tab(shop, 3));
		((NtalkerJavaScriptInterface) shadowOf(cart).getJavascriptInterface("AndroidNtalkerFunction")).startChat(ChatRun.SETTING, "购物车客服", "");
		// startChat opens ChatActivity and keeps the given setting id. It also stores erpparam
		// with the current user's name.
		ShopKit.next(shop, ChatActivity.class);
		assertEquals(ChatRun.SETTING, Ntalker.getInstance().xnData.getSettingId());
		assertEquals("{\"FromType\":\"AndroidApp\",\"UserName\":\"13800000041\"}", new SPHelper(shop).getValue("erpparam"));
		// a page the cart opened that ends with 2 reloads the cart
		ShopKit.click(cart, "commonactivity:http://app.storefront.example/cart/coupon");
		// Result code 2 from the page the cart opened makes the cart web view reload exactly once.
		shadowOf(shop).receiveResult(ShopKit.next(shop, ShopCommonActivity.class), 2, null);
		assertEquals(1, shadowOf(cart).getReloadInvocations());
	}
}
