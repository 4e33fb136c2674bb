package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's shared web page (the WeChat app is not rebuilt).
 */
public class WXWebpageObject {

	public String webpageUrl;
}
