package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer to a request (the WeChat app is not rebuilt).
 */
public class BaseResp {

	public static final int COMMAND_PAY_BY_WX = 5;

	/** 0 paid, -1 failed, -2 cancelled by the user */
	public int errCode;
	/**
	 * A field in this stub; the SDK gives the type by getType().
	 */
	public int type;
}
