/*
 * A name–value pair whose package-private fields HttpClient reads when writing parts.
 */
package com.example.compass.http.internet;

/**
 * 表单参数：名和值
 */
public class PostParameter {

	final String name;
	final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
