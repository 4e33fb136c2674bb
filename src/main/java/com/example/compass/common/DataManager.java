/*
 * Process-wide singleton whose getInstance stores the latest caller's context, which every other
 * method then uses. Temp data lives in the Temp_Data shared preferences and is written with a
 * synchronous commit. Reads return an empty string or false for missing keys, which callers such
 * as ViewfinderView rely on. It also shows short toasts, starts activities, keeps a deduplicated
 * search history string and builds WeChat webpage share requests with an optional thumbnail.
 */
package com.example.compass.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.velvilia.redwine.R;

import java.io.ByteArrayOutputStream;

/**
 * 应用数据管理：临时数据、提示、页面跳转、搜索历史、微信分享
 */
public class DataManager {

	private static final String TEMP_DATA = "Temp_Data";
	// 应用下载页（推荐下载分享）
	private static final String APP_SHARE_URL = "http://app.shop.example/app";

	private static DataManager instance;
	private Context context;

	private DataManager() {
	}

	public static DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager();
		}
		// Overwritten on every call, so the stored context belongs to whoever called last.
		instance.context = context;
		return instance;
	}

	private SharedPreferences tempData() {
		return context.getSharedPreferences(TEMP_DATA, Context.MODE_PRIVATE);
	}

	public void saveTempData(String key, String value) {
		// commit writes synchronously on the calling thread, so a read right after sees the value.
		tempData().edit().putString(key, value).commit();
	}

	public String readTempData(String key) {
		return tempData().getString(key, "");
	}

	public void saveBooleanTempData(String key, boolean value) {
		tempData().edit().putBoolean(key, value).commit();
	}

	public boolean readBooleanTempData(String key) {
		return tempData().getBoolean(key, false);
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, or the
		// platform throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 记录搜索关键字：最新的在前，不重复，以"|"分隔
	 */
	public void recordSearchHistroy(String keyword) {
		SharedPreferences sp = context.getSharedPreferences("Search_Histroy", Context.MODE_PRIVATE);
		StringBuilder history = new StringBuilder(keyword);
		// Example: stored "b|a|c" with keyword "a" becomes "a|b|c". Empty segments, such as the
		// one from an empty store, are skipped, and the list has no length limit.
		for (String old : sp.getString("searchhistory", "").split("\\|")) {
			if (old.length() > 0 && !old.equals(keyword)) {
				history.append("|").append(old);
			}
		}
		sp.edit().putString("searchhistory", history.toString()).commit();
	}

	/**
	 * 推荐下载本应用，scene 0：微信好友，1：朋友圈
	 */
	public void wechatShareApp(int scene, IWXAPI api) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		wechatShare(scene, api, APP_SHARE_URL, context.getString(R.string.app_name),
				context.getString(R.string.share_app_content), icon);
	}

	public void wechatShare(int scene, IWXAPI api, String url, String title, String content) {
		wechatShare(scene, api, url, title, content, null);
	}

	public void wechatShare(int scene, IWXAPI api, String url, String title, String content, Bitmap thumb) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		if (thumb != null) {
			// The thumbnail is scaled to 120x120 and saved as JPEG at quality 85 to keep thumbData
			// small.
			Bitmap small = Bitmap.createScaledBitmap(thumb, 120, 120, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			small.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes the transaction string differ between calls.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only scene 1 goes to the timeline; any other value goes to a chat session.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
