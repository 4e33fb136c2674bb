/*
 * Performs one HTTP request on a pool thread and reports it to a Handler: what 10 with the body
 * text on success, what 20 with the error text on failure. url must be set, and body and
 * contentType for a POST, before run.
 */
package com.mitenia.xnbase;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次 HTTP 请求：成功时 handler 收到 what 10、obj 为应答文本，失败时 what 20
 */
public class XNRunnable implements Runnable {
	private final Handler handler;
	String url;
	// 为 null 时 GET，否则 POST 这些字节
	byte[] body;
	String contentType;

	public XNRunnable(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg;
		try {
			// Message.obtain accepts a null handler, so the message is built either way and sent
			// only when a handler exists.
			msg = Message.obtain(handler, 10, request());
		} catch (Exception e) {
			msg = Message.obtain(handler, 20, e.toString());
		}
		if (handler != null) {
			msg.sendToTarget();
		}
	}

	private String request() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each give up after 15 seconds; the resulting IOException becomes a
		// what-20 message.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		// Any status other than 200, including another 2xx, is a failure.
		if (conn.getResponseCode() != 200) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads to end of stream and decodes the whole body as UTF-8 once at the end, so
		// characters split across buffers stay intact.
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			text.write(buf, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}
}
