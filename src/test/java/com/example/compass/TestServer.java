package com.example.compass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the stub server (stubs/server) once per test JVM, in its own JVM, on the port that the
 * proxy settings name; reads and drives it through its admin routes; idles the main looper until a
 * condition holds.
 */
public final class TestServer {

	/**
	 * http.proxyPort must be set, because unboxing null fails class initialisation.
	 */
	public static final int PORT = Integer.getInteger("http.proxyPort");
	private static Process process;

	public static synchronized void start() throws Exception {
		// This returns early when the server was already started by this JVM, or when a server
		// already answers ping on the port.
		if (process != null || ping()) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		// The child JVM uses the test classpath and is given the port and the stub.keystore path.
		process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "server.StubServer",
				String.valueOf(PORT), System.getProperty("stub.keystore")).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// The child process is stopped when the test JVM exits.
				process.destroy();
			}
		});
		// This waits up to 200 × 50 ms, or 10 seconds, for a ping. It does not fail if the server
		// never answers; later calls fail instead.
		for (int i = 0; i < 200 && !ping(); i++) {
			Thread.sleep(50);
		}
	}

	private static boolean ping() {
		try {
			// Only the exact answer "pong" counts. An unreachable port gives false.
			return "pong".equals(admin("ping"));
		} catch (IOException e) {
			return false;
		}
	}

	/** GET /__admin/{pathAndQuery}, the answer as text. */
	public static String admin(String pathAndQuery) throws IOException {
		return call("http://127.0.0.1:" + PORT + "/__admin/" + pathAndQuery, null, null);
	}

	/** POST /__admin/{pathAndQuery} with a body, the answer as text. */
	public static String admin(String pathAndQuery, byte[] body) throws IOException {
		return call("http://127.0.0.1:" + PORT + "/__admin/" + pathAndQuery, body, null);
	}

	/** A plain call (through the proxy for the app's hosts): GET, or POST of the body; the answer as text. */
	public static String call(String url, byte[] body, String cookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		// Bodies of 4xx and 5xx answers are returned as text instead of thrown.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			text.write(buf, 0, n);
		}
		in.close();
		return text.toString(StandardCharsets.UTF_8.name());
	}

	/** Runs the main looper, its clock going on with real time, until the condition holds, for at most ten seconds. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		// The limit is ten seconds of wall time. The method returns false on timeout rather than
		// throwing.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The main looper's clock moves forward 20 ms. The real sleep below then lets
			// background threads deliver their answers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
