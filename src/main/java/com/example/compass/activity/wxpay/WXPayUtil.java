/*
 * Singleton that starts a WeChat payment. getInstance replaces the stored activity on every call,
 * and startWXPay uses it for toasts and the request. The method checks that WeChat is installed,
 * then posts the order number, amount and description to the prepay endpoint with cookies. On a
 * true Result it copies the server's fields into a PayReq, registers the returned app id and sends
 * the request. A false Result shows the server's Msg, and a request error shows a generic toast.
 */
package com.example.compass.activity.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：向商城服务器下单取得预支付信息，再交给微信支付；结果由WXPayEntryActivity广播
 */
public class WXPayUtil {

	private static WXPayUtil instance;
	private Activity activity;

	public static WXPayUtil getInstance(Activity activity) {
		if (instance == null) {
			instance = new WXPayUtil();
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * @param orderNo 订单号
	 * @param limit 支付金额
	 * @param content 商品描述
	 */
	public void startWXPay(String orderNo, String limit, String content) {
		// Created with a null app id; the id from the server response is registered later, just
		// before sendReq.
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "亲，您的手机上还没有安装微信，无法使用微信支付。", Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderNo", orderNo);
		params.put("limit", limit);
		params.put("content", content);
		VolleyUtil.getIntance().httpPostCookie(activity, "http://app.shop.example/pay/WXPrepay", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				if (!response.getBooleanValue("Result")) {
					Toast.makeText(activity, response.getString("Msg"), Toast.LENGTH_LONG).show();
					return;
				}
				PayReq req = new PayReq();
				req.appId = response.getString("appid");
				req.partnerId = response.getString("partnerid");
				req.prepayId = response.getString("prepayid");
				req.nonceStr = response.getString("noncestr");
				req.timeStamp = response.getString("timestamp");
				// Each field is copied unchanged from the response, so the values still match the
				// server-computed sign.
				req.packageValue = response.getString("package");
				req.sign = response.getString("sign");
				api.registerApp(req.appId);
				api.sendReq(req);
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				Toast.makeText(activity, "支付异常", Toast.LENGTH_LONG).show();
			}
		}, false);
	}
}
