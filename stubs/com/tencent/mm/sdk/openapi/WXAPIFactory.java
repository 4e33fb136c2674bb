package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK (the WeChat app is not rebuilt). WeChat counts as installed only when
 * the package com.tencent.mm is; registerApp keeps the app id and sendReq keeps the request, for a
 * run to read. A payment request is answered as WeChat would, by starting the app's
 * .wxapi.WXPayEntryActivity with the result: unpaid (-2), unless a test sets payResult.
 */
public class WXAPIFactory {

	public static String registeredAppId;
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
	public static int payResult = -2;

	/**
	 * appId is ignored here, unlike the SDK, which keeps it; only registerApp sets
	 * registeredAppId.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				sentRequests.add(req);
				if (req instanceof PayReq) {
					Intent result = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
					result.putExtra("errCode", payResult).putExtra("type", BaseResp.COMMAND_PAY_BY_WX);
					context.startActivity(result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", -1);
				resp.type = intent.getIntExtra("type", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
