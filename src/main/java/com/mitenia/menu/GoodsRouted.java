package com.mitenia.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.GetFlashServers;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 商品轨迹：把应用的一次商品动作发给轨迹服务器；地址未知时先取服务器列表
 */
public class GoodsRouted {
	private static GoodsRouted goodsRouted;

	public static GoodsRouted getInstance() {
		if (goodsRouted == null) {
			goodsRouted = new GoodsRouted();
		}
		return goodsRouted;
	}

	public void sendRoute(final Context context, final JSONObject actioninfo) {
		String url = XNUtils.mTrailserver;
		if (url == null || url.length() == 0) {
			url = new SPHelper(context).getValue("trailserver");
		}
		if (url == null || url.length() == 0) {
			GetFlashServers.getInstance().getRouteServer(context, new GetFlashServers.GoodsCallBack() {
				@Override
				public void setRouteUrl(String url) {
					post(url, actioninfo);
				}
			});
		} else {
			post(url, actioninfo);
		}
	}

	private void post(String url, JSONObject actioninfo) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10) {
					YDIntent.getInstance().succeed(msg.obj);
				}
			}
		};
		RunXNInfoEntity data = Ntalker.getInstance().xnData;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("siteid", data.getSiteid()));
		params.add(new BasicNameValuePair("uid", data.getVisitorid()));
		params.add(new BasicNameValuePair("sid", Ntalker.getInstance().sid));
		params.add(new BasicNameValuePair("action", actioninfo.toString()));
		XNHttpClient.getInstance().addTaskpost(new XNRunnable(handler), url, handler, params);
	}
}
