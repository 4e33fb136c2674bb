/*
 * Uploads form fields plus one file as a multipart/form-data POST over HttpURLConnection and
 * returns the reply body as a Response. Parts are written in order: one per PostParameter, then
 * the file part, then the closing boundary. Any status other than 200, or any I/O failure, ends in
 * SystemException.
 */
package com.example.compass.http.internet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP客户端：multipart/form-data 上传文件
 */
public class HttpClient {

	private static final String BOUNDARY = "----RedWineBoundary7MA4YWxk";

	/**
	 * 以multipart POST上传参数和文件，返回应答正文
	 * 
	 * @param fileParamName 文件字段名
	 */
	public Response multPartURL(String fileParamName, String url,
			PostParameter[] params, File file) throws SystemException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// For the field ("id","7") this writes the boundary line, a Content-Disposition header
			// with name "id", a blank line, then 7 followed by CRLF.
			for (PostParameter p : params) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.name
						+ "\"\r\n\r\n" + p.value + "\r\n").getBytes("UTF-8"));
			}
			// The file part always declares image/jpeg, whatever the file holds.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileParamName
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			// The leading CRLF ends the file bytes, and the trailing "--" marks the last boundary.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// This is thrown inside try but is not an IOException, so it passes the catch
				// unchanged, with a null cause.
				throw new SystemException("HTTP " + code + " " + url, null);
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			InputStream body = conn.getInputStream();
			copy(body, text);
			body.close();
			return new Response(text.toString("UTF-8"));
		} catch (IOException e) {
			throw new SystemException(url, e);
		} finally {
			// Runs on success and on both failure paths.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Stops when read returns -1 at the end of the stream.
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
	}
}
