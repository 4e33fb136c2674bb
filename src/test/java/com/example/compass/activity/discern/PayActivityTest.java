/*
 * Exercises the payment screen's JavaScript bridge under Robolectric. Each test opens PayActivity
 * on an order URL and takes the bridge that the WebView registered as AndroidFunction. It then
 * calls WXPay directly, as page script would. Requests given to the WeChat SDK are read back from
 * WXAPIFactory's static list, and the payment answer reaches the page as a javascript: URL that
 * the WebView loads.
 */
package com.example.compass.activity.discern;

import static com.example.compass.activity.discern.ShopKit.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.example.compass.TestServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvilia.redwine.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	private PayActivity pay;
	private WebView page;
	private PayActivity.WineJavaScriptInterface bridge;

	@Before
	public void openPayPage() throws Exception {
		TestServer.start();
		// These statics outlive a test, so they are reset before each one to keep earlier requests
		// and app ids out of the checks.
		WXAPIFactory.sentRequests.clear();
		WXAPIFactory.registeredAppId = null;
		pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("url", "http://app.shop.example/pay/9001")).setup().get();
		page = ShopKit.webView(pay.getWindow().getDecorView());
		bridge = (PayActivity.WineJavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction");
	}

	@Test
	public void weChatPaymentReachesWeChatWhichAnswersUnpaidAndThePageHearsIt() throws Exception {
		AccountKit.signIn("13800000021", ShopKit.PASSWORD);
		ShopKit.installWeChat(pay);
		bridge.WXPay("9001", "0.01", "拉菲传奇");
		// The prepay order comes from the server asynchronously, so the test waits until a request
		// has been sent.
		assertTrue(TestServer.await(() -> !WXAPIFactory.sentRequests.isEmpty()));
		PayReq req = (PayReq) WXAPIFactory.sentRequests.get(0);
		assertTrue(req.prepayId.startsWith("wx9001_"));
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);

		// another app's broadcast of a result doesn't reach the page
		pay.sendBroadcast(new Intent("wx_pay_message").putExtra("state", "0"));
		// Runs queued main-thread work so any receiver has handled the broadcast before the URL is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://app.shop.example/pay/9001", loaded(page));
		Intent answer = ShopKit.next(pay, WXPayEntryActivity.class);
		// Building the entry activity from the intent the screen started carries the SDK's answer
		// back; the page then gets the order id and the result code.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:WXPayFeedBack('9001','-2')", loaded(page));
	}

	@Test
	public void paymentsThatCannotStartSayWhy() throws Exception {
		bridge.WXPay("9001", "", "拉菲传奇");
		assertEquals("支付异常", ShadowToast.getTextOfLatestToast());
		bridge.WXPay("9001", "0.01", "拉菲传奇");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("亲，您的手机上还没有安装微信，无法使用微信支付。", ShadowToast.getTextOfLatestToast());
		// the shop's server makes prepay orders only for a signed-in user's order
		ShopKit.installWeChat(pay);
		bridge.WXPay("9001", "0.01", "拉菲传奇");
		assertTrue(TestServer.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, WXAPIFactory.sentRequests.size());

		// the pay server's payresult: link opens the result screen
		assertTrue(ShopKit.click(page, "payresult:http://app.shop.example/pay/result?o=9001"));
		// The shadow WebView does not call its client by itself, so the test feeds the clicked URL
		// to onPageStarted to trigger the navigation.
		shadowOf(page).getWebViewClient().onPageStarted(page, loaded(page), null);
		assertEquals("http://app.shop.example/pay/result?o=9001", ShopKit.next(pay, PayResultActivity.class).getStringExtra("url"));
		assertTrue(pay.isFinishing());
		// The screen finishes with result code 4 for whoever opened it.
		assertEquals(4, shadowOf(pay).getResultCode());
	}
}
