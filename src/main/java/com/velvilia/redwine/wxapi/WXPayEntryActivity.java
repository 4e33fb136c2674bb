/*
 * Receives the WeChat pay callback intent, passes it to the WeChat API and closes itself; onResp
 * rebroadcasts a pay result inside the app as action wx_pay_message, with errCode as a string
 * extra named state.
 */
package com.velvilia.redwine.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：把支付结果在应用内广播给支付页面（"wx_pay_message"，state：0成功，-1失败，-2取消）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		// finish follows handleIntent straight away, so this page never stays on screen.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types are ignored.
		if (resp.type == BaseResp.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent("wx_pay_message");
			// errCode is sent as text: 0 becomes "0".
			intent.putExtra("state", String.valueOf(resp.errCode));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
}
