/*
 * Drives the login screen under Robolectric against the local test server, which is started before
 * each test. Each test opens LoginActivity with an intent that names the page to go to afterwards.
 * It types into the account and password fields and clicks login. It then waits for the next
 * activity and checks the sign-in as both the app and the server record it.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.compass.TestServer;
import com.example.compass.common.LoginUtil;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	/** The login page as a page that needs the user opens it: the page to open after, with its extras. */
	private static LoginActivity open(String directTo, Bundle directBundle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("DirectToClassName", directTo);
		intent.putExtra("DirectBundle", directBundle);
		// setup() takes the activity through create, start and resume, so its views are ready when
		// the test looks them up.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Fills both fields and then clicks; each call is a fresh attempt with new values, checked and
	 * sent from that click.
	 */
	private static void login(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.loginaccount)).setText(account);
		((EditText) login.findViewById(R.id.loginpassword)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void rightPasswordSignsInAndOpensThePageThatSentTheUser() throws Exception {
		AccountKit.account("13800000101", "secret101");
		AccountKit.imei("860000000000101");
		Bundle product = new Bundle();
		product.putString("url", "http://app.shop.example/product/101");
		LoginActivity login = open(ProductActivity.class.getName(), product);
		final TextView userCode = (TextView) login.findViewById(R.id.userCode);
		// The user code shows only after an asynchronous load, so the test waits for the view to
		// become visible instead of checking at once.
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return userCode.getVisibility() == View.VISIBLE;
			}
		}));
		// The code is an 8 followed by five digits, for instance 812345, six digits in all.
		assertTrue(userCode.getText().toString().matches("您的用户代码：8\\d{5}"));

		login(login, "13800000101", "secret101");
		Intent next = DiscernKit.awaitStarted(ProductActivity.class);
		assertEquals("http://app.shop.example/product/101", next.getStringExtra("url"));
		// Sign-in is checked three ways: the app's stored state, its stored user name and the
		// server's own session.
		assertTrue(LoginUtil.isLogined(login));
		assertEquals("13800000101", LoginUtil.getCurrentUserName(login));
		assertTrue(AccountKit.serverSignedIn("13800000101"));
	}

	@Test
	public void fieldsAreCheckedAWrongPasswordShowsTheServersMessageAndWithoutAPageThePersonalCenterOpens() throws Exception {
		AccountKit.account("wine102@cellar.example", "secret102");
		LoginActivity login = open(null, null);
		// A lone space is refused as empty, so the account is judged after trimming.
		login(login, " ", "");
		assertTrue(AccountKit.awaitToast("手机号/邮箱 不能为空!"));
		// Ten digits, one short of a mobile number's eleven, and not an e-mail address either, so
		// the format check refuses it.
		login(login, "1380000010", "secret102");
		assertTrue(AccountKit.awaitToast("手机号/邮箱 格式不正确!"));
		login(login, "wine102@cellar.example", "");
		assertTrue(AccountKit.awaitToast("密码不能为空!"));

		login(login, "wine102@cellar.example", "secret");
		assertEquals("用户名或密码错误", AccountKit.awaitDialog());
		assertFalse(LoginUtil.isLogined(login));
		AccountKit.clickDialog(R.id.btn_pos);

		login(login, "wine102@cellar.example", "secret102");
		Intent next = DiscernKit.awaitStarted(ShopMainActivity.class);
		// A default of -1 makes a missing extra fail; with no page to return to, the screen opens
		// tab 4.
		assertEquals(4, next.getIntExtra("CurrentTabIndex", -1));
		assertEquals("wine102@cellar.example", LoginUtil.getCurrentUserName(login));
	}

	@Test
	public void findPasswordOpensTheHttpsPage() throws Exception {
		open(null, null).findViewById(R.id.find_password).performClick();
		Intent next = DiscernKit.awaitStarted(ShopCommonActivity.class);
		assertEquals("找回密码", next.getStringExtra("activityTitle"));
		// The started intent is built into a real ShopCommonActivity so the URL its WebView loads
		// can be read from the shadow.
		ShopCommonActivity page = Robolectric.buildActivity(ShopCommonActivity.class, next).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("https://app.cellar.example/account/mobilefindpassword", url);
	}
}
