package com.example.compass.activity.discern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvilia.redwine.R;

import org.robolectric.shadows.ShadowDialog;


/** What the shop tests share: the shop password, the page a web view asked for, the shown dialog, WeChat. */
final class ShopKit {

	/**
	 * The password used for every shop test account, both when the server creates an account and
	 * when a test signs in.
	 */
	static final String PASSWORD = "secret1";

	static WebView webView(View root) {
		return (WebView) root.findViewById(R.id.webView);
	}

	static String loaded(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	static String loaded(View root) {
		return loaded(webView(root));
	}

	/** The link as the page's click hands it to the web view's client; true when the web view goes on loading it. */
	static boolean click(WebView webView, String url) {
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** The latest shown alert (view_alertdialog), or null. */
	static View alert() {
		View alert = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Each later dialog overwrites earlier ones, so the result is the last dialog that is
			// still showing and has a txt_msg view; dismissed dialogs and other dialogs leave it
			// as it was.
			alert = dialog.isShowing() && dialog.findViewById(R.id.txt_msg) != null ? dialog.findViewById(R.id.txt_msg).getRootView() : alert;
		}
		return alert;
	}

	/** The latest alert's message; its button with the given text is clicked when one is given. */
	static String dialog(String button) {
		View dialog = alert();
		if (button != null) {
			// Both buttons are compared, so a text matching neither clicks nothing; an alert must
			// be showing, or this throws.
			for (int id : new int[] { R.id.btn_pos, R.id.btn_neg }) {
				if (button.equals(((TextView) dialog.findViewById(id)).getText().toString())) {
					dialog.findViewById(id).performClick();
				}
			}
		}
		// The message is read from the same view after the click, so it is still returned once the
		// click has closed the dialog.
		return ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
	}

	static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Takes the next started activity and fails unless it targets the given screen; if nothing
		// was started, intent is null and this throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void installWeChat(Context context) {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Recording a bare package record in the shadow package manager is enough for lookups of
		// that package name to find it.
		shadowOf(context.getPackageManager()).installPackage(weChat);
	}
}
