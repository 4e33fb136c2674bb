/*
 * Downloads a bitmap from a URL and decodes it.
 */
package com.example.compass.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	/**
	 * 下载网络图片（在后台线程调用），失败返回null
	 */
	public static Bitmap returnBitMap(String url) {
		// Any exception, including a network call made on the main thread, is logged and gives
		// null; decodeStream also returns null for undecodable data.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				// Runs after decoding, so the stream and connection are released before the bitmap
				// is returned.
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtil.e("returnBitMap", String.valueOf(e));
			return null;
		}
	}
}
