package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (the WeChat app is not rebuilt).
 */
public abstract class BaseReq {

	public String transaction;
}
