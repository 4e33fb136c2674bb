/*
 * Posts a user name and password to a local TestServer, either through httpPost or through
 * httpPostCookie with or without isSaveCookie. It then checks which calls store the login cookie
 * and which calls send it. The account is registered on the server before each test.
 */
package com.example.compass.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilTest {

	private static final String LOGIN = "https://app.cellar.example/account/AppLogin";
	private static final String SIGNED_IN = "http://app.shop.example/account/AppAutoLogin";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		TestServer.start();
		// Registers the account whose name and password call posts, so the login URL answers
		// Result true.
		TestServer.admin("account?user=13300000701&password=secret701");
	}

	/** Calls httpPost (cookie null) or httpPostCookie with the user's name and password; the answer. */
	private JSONObject call(Boolean cookie, String url, boolean isSaveCookie) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", "13300000701");
		params.put("password", "secret701");
		// A one-element array lets the anonymous listener hand its answer out. TestServer.await
		// polls until that answer is set.
		final JSONObject[] answer = new JSONObject[1];
		HttpListener listener = new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				answer[0] = response;
			}
		};
		if (cookie) {
			VolleyUtil.getIntance().httpPostCookie(app, url, params, listener, isSaveCookie);
		} else {
			VolleyUtil.getIntance().httpPost(app, url, params, listener, isSaveCookie);
		}
		assertTrue(TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		}));
		return answer[0];
	}

	@Test
	public void theLoginCookieIsKeptByFlaggedCookieCallsOnlyAndSentByHttpPostCookie() throws Exception {
		assertTrue(call(false, LOGIN, false).getBooleanValue("Result"));
		assertTrue(call(true, LOGIN, false).getBooleanValue("Result"));
		// Both methods log in, but neither one stores a cookie without isSaveCookie.
		assertNull(VolleyUtil.getLoginCookie(app));
		assertTrue(call(true, LOGIN, true).getBooleanValue("Result"));
		String cookie = VolleyUtil.getLoginCookie(app);
		assertNotNull(cookie);

		assertTrue(call(true, SIGNED_IN, false).getBooleanValue("Result"));
		// The signed-in URL succeeds only through httpPostCookie, which sends the stored cookie.
		// Calls made without isSaveCookie leave that cookie unchanged.
		assertFalse(call(false, SIGNED_IN, false).getBooleanValue("Result"));
		assertTrue(cookie.equals(VolleyUtil.getLoginCookie(app)));
	}
}
