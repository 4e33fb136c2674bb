/*
 * Sends form-encoded POSTs through a Volley queue and hands each reply to an HttpListener, either
 * as a parsed JSON object or as an error string. Three cookie modes share one path through post:
 * no cookie, a login cookie kept in SharedPreferences, and a shared session cookie held in memory
 * on the singleton. A Set-Cookie header in the reply is stored under whichever mode the request
 * named, so a later request in that mode sends it back. The queues are static and are rebuilt only
 * when the application context changes.
 */
package com.example.compass.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley网络请求封装：表单POST，返回JSON。
 * 登录Cookie由*Cookie请求保存和发送；图形验证码与短信验证码共用一个会话Cookie。
 */
public class VolleyUtil {

	private static final String COOKIE_DATA = "Cookie_Data";
	private static final String LOGIN_COOKIE = "LoginCookie";
	private static final String SHARED_COOKIE = "SharedCookie";

	/**
	 * Created lazily by getIntance; sharedCookie lives on this instance and is never persisted.
	 */
	private static VolleyUtil instance;
	private static Context appContext;
	private static RequestQueue requestQueue;
	private static RequestQueue imageQueue;
	// 图形验证码和短信验证码共用的会话Cookie
	private String sharedCookie;

	public static VolleyUtil getIntance() {
		if (instance == null) {
			instance = new VolleyUtil();
		}
		return instance;
	}

	// 每个应用一组请求队列
	private static synchronized void initQueues(Context context) {
		Context app = context.getApplicationContext();
		if (app != appContext) {
			if (requestQueue != null) {
				requestQueue.stop();
				imageQueue.stop();
			}
			appContext = app;
			requestQueue = Volley.newRequestQueue(app);
			imageQueue = Volley.newRequestQueue(app);
		}
	}

	/**
	 * This queue is separate from the one post uses, so image loads never pass through the cookie
	 * handling there.
	 */
	public static RequestQueue getHttpImageViewQueue(Context context) {
		initQueues(context);
		return imageQueue;
	}

	public void httpPost(Context context, String url, Map<String, String> params, HttpListener listener,
			boolean isSaveCookie) {
		// Sends no cookie; with isSaveCookie true, the reply's cookie becomes the stored login
		// cookie.
		post(context, url, params, listener, null, isSaveCookie ? LOGIN_COOKIE : null);
	}

	/**
	 * 带登录Cookie请求，isSaveCookie为true时保存返回的Cookie为登录Cookie
	 */
	public void httpPostCookie(Context context, String url, Map<String, String> params, HttpListener listener,
			boolean isSaveCookie) {
		post(context, url, params, listener, getLoginCookie(context), isSaveCookie ? LOGIN_COOKIE : null);
	}

	public void httpPostSharedCookie(Context context, String url, Map<String, String> params,
			HttpListener listener) {
		// The cookie is read when this call is made, so a request started before the previous
		// shared-cookie reply arrives still sends the older value.
		post(context, url, params, listener, sharedCookie, SHARED_COOKIE);
	}

	public static String getLoginCookie(Context context) {
		return cookies(context).getString(LOGIN_COOKIE, null);
	}

	private static SharedPreferences cookies(Context context) {
		return context.getSharedPreferences(COOKIE_DATA, Context.MODE_PRIVATE);
	}

	private void post(final Context context, String url, final Map<String, String> params,
			final HttpListener listener, final String cookie, final String saveCookieAs) {
		initQueues(context);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json;
				try {
					// A parse exception and a null result are both reported through onError, with
					// the raw text after "not json: ".
					json = JSON.parseObject(response);
				} catch (RuntimeException e) {
					json = null;
				}
				if (json == null) {
					listener.onError("not json: " + response);
				} else {
					listener.onResponseJson(json);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(String.valueOf(error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				if (cookie != null) {
					headers.put("Cookie", cookie);
				}
				return headers;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Volley's header map holds one value per name, and only the part before the first
				// ';' is kept; for example, "sid=ab12; Path=/" stores "sid=ab12".
				String setCookie = response.headers.get("Set-Cookie");
				if (setCookie != null && saveCookieAs != null) {
					String value = setCookie.split(";")[0];
					if (saveCookieAs.equals(SHARED_COOKIE)) {
						sharedCookie = value;
					} else {
						// commit writes synchronously; this runs on Volley's network thread, not
						// the main thread.
						cookies(context).edit().putString(LOGIN_COOKIE, value).commit();
					}
				}
				// Saving happens before normal parsing, so the cookie is stored even when the body
				// later fails the JSON check.
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(request);
	}
}
