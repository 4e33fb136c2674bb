/*
 * Bridge object exposed to page JavaScript. Its two annotated methods parse JSON strings from the
 * page and forward them, with the stored activity, to the chat SDK singleton.
 */
package com.example.compass.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.example.compass.utils.StringUtil;
import com.mitenia.menu.Ntalker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页调用客服聊天SDK的接口（网页中的AndroidNtalkerFunction）
 */
public class NtalkerJavaScriptInterface {

	private Activity activity;

	public NtalkerJavaScriptInterface(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 网页轨迹（setNtalkerTrack调用）
	 */
	@JavascriptInterface
	public void startAction(String actionInfo) throws JSONException {
		// Malformed actionInfo throws JSONException out of the bridge call.
		Ntalker.getInstance().startAction(activity, new JSONObject(actionInfo));
	}

	/**
	 * 打开客服聊天，itemParam为商品信息JSON，可为空
	 */
	@JavascriptInterface
	public void startChat(String settingId, String groupName, String itemParam) throws JSONException {
		// A blank itemParam passes a null item, so the chat starts without product information.
		JSONObject item = StringUtil.isBlank(itemParam) ? null : new JSONObject(itemParam);
		// Builds the extra parameter as a JSON string naming the app type and the current user
		// name; the name is empty when no one is logged in.
		String erpparam = "{\"FromType\":\"AndroidApp\",\"UserName\":\"" + LoginUtil.getCurrentUserName(activity) + "\"}";
		Ntalker.getInstance().startChat(activity, "", settingId, groupName, item, erpparam);
	}
}
