/*
 * Tests the product screen: its WebView page, the share dialog behind the right navigation button
 * and the online-chat entry points built on the Ntalker SDK. Each test opens ProductActivity on a
 * product URL and calls the page's JavaScript bridges directly. It then checks the requests in
 * WXAPIFactory's static list, the URLs the WebView loads, and the chat state held by the SDK,
 * SPHelper and the test server.
 */
package com.example.compass.activity.discern;

import static com.example.compass.activity.discern.ShopKit.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.example.compass.common.LoginUtil;
import com.example.compass.common.NtalkerJavaScriptInterface;
import com.mitenia.ChatRun;
import com.mitenia.activity.ChatActivity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.SPHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvilia.redwine.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ChatRun.RunningServices.class, ChatRun.ServiceStarts.class })
public class ProductActivityTest {

	private ProductActivity product;
	private WebView page;
	private ProductActivity.WineJavaScriptInterface bridge;

	@Before
	public void openProduct() throws Exception {
		TestServer.start();
		// Clears the SDK's static singleton and flag, since both would otherwise carry one test's
		// chat state into the next.
		ReflectionHelpers.setStaticField(Ntalker.class, "ntalker", null);
		Ntalker.xnFlag = false;
		WXAPIFactory.sentRequests.clear();
		product = Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("url", "http://app.storefront.example/product/31")
				.putExtra("productName", "拉菲&amp;传奇")).setup().get();
		page = ShopKit.webView(product.getWindow().getDecorView());
		bridge = (ProductActivity.WineJavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction");
	}

	// Opens the share dialog, checks the title that ShopKit.dialog returns for the pressed button,
	// and takes the newest request in the static list as the one this share sent.
	private SendMessageToWX.Req share(String button) {
		product.findViewById(R.id.nav_right).performClick();
		assertEquals("酒款内容—微信分享", ShopKit.dialog(button));
		return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
	}

	@Test
	public void productPageSharesItsProductWithItsPicture() throws Exception {
		assertEquals("http://app.storefront.example/product/31", loaded(page));
		assertEquals("拉菲&传奇", ((TextView) product.findViewById(R.id.nav_title)).getText().toString());
		// The shadow WebView does not fire its client's callbacks, so finishing the load is
		// simulated to make the screen run its tracking script.
		shadowOf(page).getWebViewClient().onPageFinished(page, loaded(page));
		assertEquals("javascript:setNtalkerTrack()", loaded(page));

		product.findViewById(R.id.nav_right).performClick();
		// Without WeChat installed, the share button gives this toast.
		assertEquals("亲,您的手机上还没有安装微信，无法使用此功能，请先下载微信客户端。", ShadowToast.getTextOfLatestToast());
		ShopKit.installWeChat(product);
		bridge.jsInfo("http://app.storefront.example/share/31", "拉菲传奇", "波尔多经典");
		SendMessageToWX.Req friends = share("推荐给好友");
		assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
		assertEquals("http://app.storefront.example/share/31", friends.message.mediaObject.webpageUrl);
		assertEquals("拉菲传奇", friends.message.title);
		assertEquals("波尔多经典", friends.message.description);
		// No product image has been fetched yet, so the share carries no thumbnail.
		assertNull(friends.message.thumbData);

		Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff8b1a1a);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The test server will serve this 60 x 80 PNG at the image path the bridge is given next.
		TestServer.admin("image?path=/img/31.png", png.toByteArray());
		bridge.setProductImage("http://app.storefront.example/img/31.png");
		// The screen fetches the image asynchronously into a private field, read here by
		// reflection, so the test waits until it is set.
		assertTrue(TestServer.await(() -> ReflectionHelpers.getField(product, "product_Image_Bitmap") != null));
		SendMessageToWX.Req moments = share("推荐到朋友圈");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertNotNull(moments.message.thumbData);

		// back from a screen that the page opened, the page counts its cart again
		ShopKit.click(page, "orderconfirm:http://app.shop.example/order/31");
		// Result code 2 from the order-confirm screen makes the page recount its cart.
		shadowOf(product).receiveResult(ShopKit.next(product, OrderConfirmActivity.class), 2, null);
		assertEquals("javascript:GetShoppingCartSum()", loaded(page));
	}

	@Test
	public void onlineServiceOpensTheChatWithTheProductAndALaterChatItsOwnSession() throws Exception {
		LoginUtil.loginSuccess("13800000031", product);
		// as HomeActivity does when the app starts
		Ntalker.getInstance().initSDK(product, ChatRun.SITE, "key1");
		bridge.setProductInfo("{\"appgoodsinfo_type\":\"1\",\"clientgoodsinfo_type\":\"1\",\"goods_id\":\"31\",\"goods_name\":\"拉菲传奇\","
				+ "\"goods_price\":\"298\",\"goods_image\":\"http://app.storefront.example/img/31.png\",\"goods_url\":\"http://app.storefront.example/product/31\","
				+ "\"goods_showurl\":\"http://app.storefront.example/product/31\"}");
		// The onlinekefu: scheme opens the chat with the goods given to setProductInfo, whose id
		// 31 shows up in the SDK's item parameters.
		bridge.directTo("onlinekefu:");
		ChatRun.chat(product);
		ChatRun.connect(product);
		assertTrue(Ntalker.getInstance().xnData.getItemParam().contains("\"goods_id\":\"31\""));
		assertEquals("{\"FromType\":\"AndroidApp\",\"UserName\":\"13800000031\"}", new SPHelper(product).getValue("erpparam"));

		// the page's chat bridge, while the SDK's service runs: another setting id, other goods
		String setting = ChatRun.SITE + "_31";
		((NtalkerJavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidNtalkerFunction")).startChat(setting, "酒款客服",
				"{\"appgoodsinfo_type\":\"1\",\"clientgoodsinfo_type\":\"1\",\"goods_id\":\"32\"}");
		ChatActivity chat = ChatRun.chat(product).get();
		ChatRun.connect(product);
		// The goods view loads goods 32 from this call, not 31 from the earlier one.
		assertTrue(shadowOf(ChatActivity.wv_Goods).getLastLoadedUrl().contains("itemid=32"));
		String visitor = Ntalker.getInstance().xnData.getVisitorid();
		JSONObject sessions = new JSONObject(TestServer.admin("chat/sessions"));
		// Sessions on the test server are keyed by the client id that SPHelper stored.
		JSONObject session = sessions.getJSONObject(new SPHelper(product).getValue("clientid"));
		assertEquals(visitor + " " + setting, session.getString("uid") + " " + session.getString("settingid"));
		assertEquals("{\"FromType\":\"AndroidApp\",\"UserName\":\"13800000031\"}", session.getString("erpparam"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("有32年份的吗");
		chat.findViewById(R.id.btn_send).performClick();
		// The message reaches the server addressed to the agent named kf_ plus the setting id.
		assertTrue(TestServer.await(() -> TestServer.admin("chat/inbox").contains("\"agent\":\"kf_" + setting + "\"")));

		// tel: offers the same chat
		ShopKit.click(page, "tel:4000000000");
		ShopKit.dialog("在线客服交流");
		ShopKit.next(product, ChatActivity.class);
	}
}
