package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the shop's own servers and the chat SDK's servers, which can't be had: one small
 * program that does their work for real, with its state in memory. It listens on loopback and is
 * reached as an HTTP proxy (the app's JVM gets http(s).proxyHost/proxyPort); https arrives as
 * CONNECT and is answered with TLS by this server itself. Requests are routed by host and path;
 * routes under /__admin/ are for runs and tests to drive and read the server, the app never calls
 * them.
 *
 * Usage: java server.StubServer PORT [TLS_KEYSTORE.p12]
 */
public class StubServer {

	/** Answers one request. */
	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private SSLContext tls;
	final int port;

	public StubServer(int port) {
		this.port = port;
		// images a run puts in, served back by their path on any host
		on("*", "/__admin/image", new Handler() {
			public Response handle(Request r) {
				putImage(r.param("path"), r.body);
				return Response.text("ok");
			}
		});
		on("*", "/__admin/ping", new Handler() {
			public Response handle(Request r) {
				return Response.text("pong");
			}
		});
		ShopRoutes.register(this);
		ChatRoutes.register(this);
		LabelRoutes.register(this);
		StoreRoutes.register(this);
	}

	/** Adds a route; host "*" answers the path on every host. */
	public void on(String host, String path, Handler handler) {
		routes.put(host + path.toLowerCase(), handler);
	}

	/** Keeps an image so that GET on its path, on any host, serves it. */
	public void putImage(String path, byte[] data) {
		images.put(path, data);
	}

	/** The session of the request's "SessionId" cookie; a new one sets the cookie on the response. */
	public Map<String, Object> session(Request request, Response response) {
		String id = request.cookie("SessionId");
		Map<String, Object> session = id == null ? null : sessions.get(id);
		if (session == null) {
			id = Long.toHexString(Double.doubleToLongBits(Math.random())) + sessions.size();
			session = new ConcurrentHashMap<String, Object>();
			sessions.put(id, session);
			response.headers.put("Set-Cookie", "SessionId=" + id + "; Path=/");
		}
		return session;
	}

	Response dispatch(Request request) throws Exception {
		String path = request.path.toLowerCase();
		Handler handler = routes.get(request.host + path);
		if (handler == null) {
			handler = routes.get("*" + path);
		}
		if (handler != null) {
			return handler.handle(request);
		}
		byte[] image = images.get(request.path);
		if (image != null) {
			return new Response(200, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
		}
		return new Response(404, "text/plain; charset=utf-8", ("no route " + request.host + request.path).getBytes(StandardCharsets.UTF_8));
	}

	public void start(String keystore) throws Exception {
		if (keystore != null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] pass = "changeit".toCharArray();
			FileInputStream in = new FileInputStream(keystore);
			ks.load(in, pass);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("stub-accept") {
			public void run() {
				while (true) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread("stub-conn") {
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		acceptor.start();
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			Request request = Request.read(in, null);
			if (request == null) {
				return;
			}
			if ("CONNECT".equals(request.method)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				String host = request.target.split(":")[0];
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				socket = ssl;
				in = ssl.getInputStream();
				out = ssl.getOutputStream();
				request = Request.read(in, host);
				if (request == null) {
					return;
				}
			}
			Response response;
			try {
				response = dispatch(request);
			} catch (Exception e) {
				e.printStackTrace();
				response = new Response(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			response.write(out);
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(Integer.parseInt(args[0]));
		server.start(args.length > 1 ? args[1] : null);
		System.out.println("stub server listening on 127.0.0.1:" + server.port);
	}

	/** One HTTP request, in proxy (absolute URI) or origin form. */
	public static class Request {
		public String method;
		public String target;
		public String host;
		public String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public byte[] body = new byte[0];
		private Map<String, String> form;

		static Request read(InputStream in, String tlsHost) throws IOException {
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return null;
			}
			Request r = new Request();
			String[] parts = line.split(" ");
			r.method = parts[0];
			r.target = parts[1];
			for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
				int colon = header.indexOf(':');
				r.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
			}
			String uri = r.target;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				uri = uri.substring(uri.indexOf("//") + 2);
				int slash = uri.indexOf('/');
				r.host = slash < 0 ? uri : uri.substring(0, slash);
				uri = slash < 0 ? "/" : uri.substring(slash);
			} else {
				r.host = tlsHost != null ? tlsHost : r.headers.get("host");
			}
			if (r.host != null && r.host.endsWith(":80")) {
				r.host = r.host.substring(0, r.host.length() - 3);
			}
			int q = uri.indexOf('?');
			r.path = q < 0 ? uri : uri.substring(0, q);
			if (q >= 0) {
				decodeForm(uri.substring(q + 1), r.query);
			}
			String length = r.headers.get("content-length");
			if (length != null) {
				r.body = new byte[Integer.parseInt(length)];
				int read = 0;
				while (read < r.body.length) {
					int n = in.read(r.body, read, r.body.length - read);
					if (n < 0) {
						throw new IOException("short body");
					}
					read += n;
				}
			} else if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// In this stub each chunk-size line is parsed whole as hex, so a chunk extension
				// after a semicolon, which HTTP/1.1 allows, makes parseInt throw. After the last
				// chunk only one line is skipped, so trailer fields are not read as HTTP/1.1
				// describes.
				for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
					for (int i = 0; i < size; i++) {
						body.write(in.read());
					}
					readLine(in);
				}
				readLine(in);
				r.body = body.toByteArray();
			}
			return r;
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int c = in.read(); c != '\n'; c = in.read()) {
				if (c < 0) {
					return line.size() == 0 ? null : line.toString("ISO-8859-1");
				}
				if (c != '\r') {
					line.write(c);
				}
			}
			return line.toString("ISO-8859-1");
		}

		static void decodeForm(String text, Map<String, String> into) {
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				try {
					into.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		/** A query or form parameter. */
		public String param(String name) {
			if (form == null) {
				form = new HashMap<String, String>(query);
				String type = headers.get("content-type");
				if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					decodeForm(new String(body, StandardCharsets.UTF_8), form);
				}
			}
			return form.get(name);
		}

		public String cookie(String name) {
			String cookies = headers.get("cookie");
			if (cookies != null) {
				for (String c : cookies.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv[0].equals(name) && kv.length == 2) {
						return kv[1];
					}
				}
			}
			return null;
		}
	}

	/** One HTTP response; every answer closes its connection. */
	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new HashMap<String, String>();

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response text(String text) {
			return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		void write(OutputStream out) throws IOException {
			// Every status other than 200 is sent with the reason phrase "Error", so a 404 goes
			// out as "404 Error", whereas HTTP/1.1 defines a standard phrase for each code, such
			// as "Not Found".
			StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
			head.append("Content-Type: ").append(contentType).append("\r\n");
			head.append("Content-Length: ").append(body.length).append("\r\n");
			head.append("Connection: close\r\n");
			for (Map.Entry<String, String> h : headers.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			head.append("\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
		}
	}
}
