package com.velvilia.util;

/**
 * 系统常量配置
 *
 */
public class Config {

	// 域名
	public static final String REDWINE_SERVICE_URL = "http://webservice.example:30005/OpenWebService.asmx";

	// 命名空间
	public static final String REDWINE_SERVICE_NAMESPACE = "http://tempuri.org/";
}
