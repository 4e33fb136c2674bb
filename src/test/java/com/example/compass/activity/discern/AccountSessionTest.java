/*
 * Robolectric tests for leaving the account and for the start-up sign-in, run against the stub
 * server that TestServer starts. The logout test signs in, opens the account page and hands the
 * logout: link to the WebView's client, cancelling once and confirming once, then checks the
 * page's result, the app's login flag and the server session. The start-up test runs LogoActivity
 * and the LoginIntentService it starts, waiting for a log line beginning with response: , once
 * with a live session and once after the server has logged the session out.
 */
package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.example.compass.TestServer;
import com.example.compass.activity.discern.service.LoginIntentService;
import com.example.compass.common.LoginUtil;
import com.example.compass.http.VolleyUtil;
import com.velvilia.redwine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** Leaving the account (the "logout:" link) and the start-up sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

	@Before
	public void startServer() throws Exception {
		// start returns at once when the server already answers ping, so every test can call it.
		TestServer.start();
	}

	@Test
	public void theLogoutLinkAsksThenSignsOutOnTheServerAndInTheApp() throws Exception {
		AccountKit.signIn("13400000601", "secret601");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopCommonActivity.class);
		intent.putExtra("url", "http://app.shop.example/account/zone");
		intent.putExtra("activityTitle", "我的账户");
		final ShopCommonActivity page = Robolectric.buildActivity(ShopCommonActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The link goes straight to the WebView's client, the same path a link in the page would
		// take.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "logout:");
		assertEquals("确认退出该账户？", AccountKit.awaitDialog());
		AccountKit.clickDialog(R.id.btn_neg);
		// Cancelling leaves the app signed in.
		assertTrue(LoginUtil.isLogined(page));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "logout:");
		assertEquals("确认退出该账户？", AccountKit.awaitDialog());
		AccountKit.clickDialog(R.id.btn_pos);
		// Confirming signs out asynchronously; the looper is idled until the page finishes.
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return page.isFinishing();
			}
		}));
		// The page finishes with result code 5.
		assertEquals(5, shadowOf(page).getResultCode());
		assertFalse(LoginUtil.isLogined(page));
		// The server no longer accepts the kept cookie as this user's session.
		assertFalse(AccountKit.serverSignedIn("13400000601"));
	}

	/** Runs the start-up sign-in as the OS does for the service LogoActivity starts first, until the server answered. */
	private static void startUpSignIn() throws Exception {
		// Logs and started services are cleared, so the wait and the next-service check see only
		// this run.
		ShadowLog.clear();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LoginIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work on this thread; the server's answer is awaited
		// through the log afterwards.
		Robolectric.buildIntentService(LoginIntentService.class, service).create().handleIntent();
		// The wait is asserted, so no answer within ten seconds fails the test.
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
					if (item.msg.startsWith("response: ")) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void theStartUpSignInKeepsALiveSessionAndLogsOutOfADeadOne() throws Exception {
		AccountKit.signIn("13400000602", "secret602");
		startUpSignIn();
		assertTrue(LoginUtil.isLogined(RuntimeEnvironment.getApplication()));

		// the server ends the session meanwhile
		AccountKit.call("http://app.shop.example/account/Logout", "", VolleyUtil.getLoginCookie(RuntimeEnvironment.getApplication()));
		// After the server ended the session through its Logout route with the kept cookie, the
		// same start-up sign-in signs the app out.
		startUpSignIn();
		assertFalse(LoginUtil.isLogined(RuntimeEnvironment.getApplication()));
	}
}
