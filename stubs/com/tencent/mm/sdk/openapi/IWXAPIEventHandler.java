package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's callback of the app's WeChat result activity.
 */
public interface IWXAPIEventHandler {

	/**
	 * The SDK's handler also has onReq; this stub has only onResp.
	 */
	void onResp(BaseResp resp);
}
