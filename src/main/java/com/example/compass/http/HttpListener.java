/*
 * Default VolleyUtil callbacks that only log; callers override the ones they need.
 */
package com.example.compass.http;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.utils.LogUtil;

/**
 * 网络请求回调：子类按需覆盖
 */
public class HttpListener {

	public void onResponseJson(JSONObject response) {
		LogUtil.d("response: " + response);
	}

	public void onError(String error) {
		LogUtil.e("http error: " + error);
	}
}
