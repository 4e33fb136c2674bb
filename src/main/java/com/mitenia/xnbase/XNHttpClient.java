/*
 * Runs HTTP requests as XNRunnable tasks on a pool of three threads and builds URL-encoded query
 * and form strings. addTask only sets the URL on the task and queues it; the reply reaches the
 * Handler the XNRunnable was built with, and the handler argument here is not used. The POST
 * variants fill the task's body and content type before queueing, and a non-null body is what
 * makes XNRunnable send a POST.
 */
package com.mitenia.xnbase;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * SDK 的 HTTP 请求队列；handler 即请求（XNRunnable）应答的 handler
 */
public class XNHttpClient {
	private static XNHttpClient client;
	/**
	 * At most three requests run at once; others wait in the pool's queue and start in submission
	 * order.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static XNHttpClient getInstance() {
		if (client == null) {
			client = new XNHttpClient();
		}
		return client;
	}

	public void addTask(XNRunnable runnable, String url, Handler handler) {
		runnable.url = url;
		pool.execute(runnable);
	}

	// 表单 POST
	public void addTaskpost(XNRunnable runnable, String url, Handler handler, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		for (NameValuePair param : params) {
			// Each pair goes through query, so names stay as given and values are UTF-8
			// URL-encoded; pairs are joined by &.
			form.append(form.length() == 0 ? "" : "&").append(query(param.getName(), param.getValue()));
		}
		addTaskpost(runnable, url, handler, form.toString().getBytes(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	// 原样 POST 一段数据（上传文件）
	public void addTaskpost(XNRunnable runnable, String url, Handler handler, byte[] body, String contentType) {
		runnable.body = body;
		runnable.contentType = contentType;
		addTask(runnable, url, handler);
	}

	// "k1", v1, "k2", v2... 编为 k1=v1&k2=v2
	public static String query(String... pairs) {
		StringBuilder query = new StringBuilder();
		try {
			// Pairs are read two at a time; an odd last element has no value and is dropped: (a,
			// 1, b) gives a=1.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				query.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
