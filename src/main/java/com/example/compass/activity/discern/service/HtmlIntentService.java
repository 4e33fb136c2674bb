/*
 * On its worker thread, downloads two shop pages into the app's private html directory. It records
 * each saved path in DataManager temp data along with a flag that the copy exists, and the index
 * page also gets a save time in milliseconds. Each page is fetched on its own, so a failure on one
 * leaves the other's record untouched and keeps the record of any earlier copy.
 */
package com.example.compass.activity.discern.service;

import android.app.IntentService;
import android.content.Intent;

import com.example.compass.common.DataManager;
import com.example.compass.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 下载商城首页和活动专区页面到本地，供IndexFragment和ActivityZoneFragment先显示本地页面
 */
public class HtmlIntentService extends IntentService {

	public HtmlIntentService() {
		super("HtmlIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DataManager dataManager = DataManager.getInstance(getApplicationContext());
		File index = download("https://app.cellar-shop.example/", "index.html");
		if (index != null) {
			dataManager.saveTempData("Index_Path", index.getAbsolutePath());
			dataManager.saveTempData("Index_LastTime", String.valueOf(new Date().getTime()));
			dataManager.saveBooleanTempData("Index_IS_HAVED", true);
		}
		File activityZone = download("http://app.cellar-shop.example/activityzone", "activityzone.html");
		if (activityZone != null) {
			dataManager.saveTempData("ActivityZone_Path", activityZone.getAbsolutePath());
			dataManager.saveBooleanTempData("ActivityZone_IS_HAVED", true);
		}
	}

	private File download(String url, String fileName) {
		// getDir creates the private directory if it is missing; writing to the .tmp file first
		// keeps a half-finished download from replacing a good copy.
		File file = new File(getDir("html", MODE_PRIVATE), fileName);
		File temp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 counts as failure and leaves the existing file and its
			// record in place.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// The rename puts the complete download under the final name; if it fails, null is
			// returned and the previous record stays.
			return temp.renameTo(file) ? file : null;
		} catch (Exception e) {
			// Network and file errors are logged with the url and reported as null.
			LogUtil.e("HtmlIntentService", url + " " + e);
			return null;
		}
	}
}
