/*
 * Checked failure from HttpClient; the cause is null for non-200 replies.
 */
package com.example.compass.http.internet;

/**
 * 请求失败（连不上、读写出错或服务器答错误码）
 */
public class SystemException extends Exception {

	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
