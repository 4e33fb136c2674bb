package com.mitenia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器列表中取得的地址和聊天窗口状态
 */
public class XNUtils {
	public static String mFileserver;
	public static String mManageserver;
	public static String mTrailserver;
	public static String mT2dstatus;
	public static String mTchatgourl;
	public static String mHistory;
	public static String mImmqttserver;
	// 聊天窗口已打开，连接需要保持
	public static boolean isKalive = false;

	// 当前时间（毫秒）
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	// 毫秒时间转为可读时间
	public static String getTimeFromStr(String time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(time)));
	}
}
