package com.example.compass.activity.discern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.compass.TestServer;
import com.example.compass.common.LoginUtil;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.velvilia.redwine.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the account tests share: accounts and the SMS outbox of the server, the phone's SMS store, dialogs and toasts, plain calls to the server. */
final class AccountKit {

	/** The phone's SMS store (authority "sms"): texts that arrive, newest first; an arrival notifies content://sms/ as the OS does. */
	public static class SmsProvider extends MediaStoreProvider {
		/**
		 * The store is kept newest first, since insert adds at index 0.
		 */
		private final List<String> bodies = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Every query returns all texts in one "body" column, ignoring selection, arguments
			// and sort order.
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			for (String body : bodies) {
				cursor.addRow(new Object[] { body });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			bodies.add(0, values.getAsString("body"));
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
			// The returned URI ends with the current count: the third text gives .../inbox/3.
			return Uri.withAppendedPath(uri, String.valueOf(bodies.size()));
		}
	}

	/** The OS's media store, which also scans a file given to the camera: its content URI, whose DATA is the file's path. */
	public static class MediaScanProvider extends MediaStoreProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// URIs are numbered from 1000 by the count of paths already kept, so the first scan
			// gives .../media/1000.
			Uri uri = Uri.parse("content://media/external/images/media/" + (1000 + paths.size()));
			paths.put(uri, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}
	}

	static void account(String user, String password) throws Exception {
		TestServer.admin("account?user=" + user + "&password=" + password);
	}

	/** The text the server's SMS gateway last sent to the mobile ("" if none). */
	static String outbox(String mobile) throws Exception {
		return TestServer.admin("sms?mobile=" + mobile);
	}

	/** The SMS code last sent to the mobile. */
	static String smsCode(String mobile) throws Exception {
		// This takes the first run of six digits in the outbox text. It gives null when there is
		// none, including for an empty outbox.
		Matcher code = Pattern.compile("\\d{6}").matcher(outbox(mobile));
		return code.find() ? code.group() : null;
	}

	/** The OS's part: the text sent to the phone arrives in its SMS store. */
	static void deliverSms(String text) {
		// Each call registers a fresh SmsProvider, so the store then holds only this text.
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		ContentValues values = new ContentValues();
		values.put("body", text);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/** The device's IMEI. */
	static void imei(String imei) {
		Context app = RuntimeEnvironment.getApplication();
		// The phone's TelephonyManager then reports this device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** Signs the user in as the password login does: the server session through the kept login cookie, and LoginUtil. */
	static void signIn(String user, String password) throws Exception {
		account(user, password);
		final Context app = RuntimeEnvironment.getApplication();
		// This is a one-slot array so the listener can hand the answer back to this thread.
		final JSONObject[] answer = new JSONObject[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", user);
		params.put("password", password);
		VolleyUtil.getIntance().httpPostCookie(app, "https://app.cellar.example/account/AppLogin", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				answer[0] = response;
			}
		}, true);
		// The result of await is ignored; the app is marked signed in even after a timeout.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		// The app is marked signed in whatever the server answered.
		LoginUtil.loginSuccess(user, app);
	}

	/** Whether the server takes the kept login cookie for the user's signed-in session. */
	static boolean serverSignedIn(String user) throws Exception {
		// This posts the kept login cookie. fastjson's getBooleanValue gives false when "Result"
		// is absent.
		return JSON.parseObject(call("http://app.shop.example/account/AppAutoLogin", "userName=" + user,
				VolleyUtil.getLoginCookie(RuntimeEnvironment.getApplication()))).getBooleanValue("Result");
	}

	/** A plain call through the proxy: GET, or POST of a form; the answer as text. */
	static String call(String url, String form, String cookie) throws Exception {
		// A null form means GET. Otherwise the form is sent as UTF-8 bytes.
		return TestServer.call(url, form == null ? null : form.getBytes(StandardCharsets.UTF_8), cookie);
	}

	/** Idles the main looper until the latest toast says the text. */
	static boolean awaitToast(final String text) throws Exception {
		return TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is checked; an earlier toast with this text does not
				// count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Idles the main looper until an AlertDialog shows; its message. */
	static String awaitDialog() throws Exception {
		// The await result is ignored, so on timeout the lookup below fails instead of returning.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Requiring txt_msg tells the app's AlertDialog apart from other dialogs.
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txt_msg) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	/** Clicks a button (R.id.btn_pos, R.id.btn_neg) of the AlertDialog shown. */
	static void clickDialog(int button) {
		// The button id must exist in the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}
}
