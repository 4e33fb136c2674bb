/*
 * Holds the reply text; asJSONObject returns the raw string, not a parsed object.
 */
package com.example.compass.http.internet;

/**
 * 服务器的应答正文
 */
public class Response {

	private final String text;

	Response(String text) {
		this.text = text;
	}

	/**
	 * 应答正文（识别接口答的是JSON文本）
	 */
	public String asJSONObject() {
		return text;
	}
}
