/*
 * Fills a verification code into an EditText from the newest inbox SMS each time the observed SMS
 * content changes. onChange reads the inbox newest-first, takes the first row, and copies the
 * first stand-alone run of 4 to 6 digits.
 */
package com.example.compass.common;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信，把其中的验证码填入输入框
 */
public class SmsContent extends ContentObserver {

	/**
	 * The lookarounds reject digits that touch other digits: "code 4821, valid" yields 4821, while
	 * a 7-digit run yields no match at all.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity activity;
	private EditText codeEditText;

	/**
	 * The handler decides which thread onChange runs on.
	 */
	public SmsContent(Activity activity, Handler handler, EditText codeEditText) {
		super(handler);
		this.activity = activity;
		this.codeEditText = codeEditText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Only the body column is requested, sorted by date descending, so moveToFirst lands on
		// the latest message.
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher matcher = CODE.matcher(cursor.getString(cursor.getColumnIndex("body")));
				if (matcher.find()) {
					codeEditText.setText(matcher.group());
					// Puts the caret after the filled code.
					codeEditText.setSelection(codeEditText.getText().length());
				}
			}
		} finally {
			cursor.close();
		}
	}
}
