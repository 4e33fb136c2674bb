package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the wine-label search servers (label.*.example:18085, /Common_Api/search, see
 * StubServer). The catalogue of label images starts empty; a run fills it through POST
 * /__admin/label?id=&imgid=&status=&title= with the image as body. A search takes the image of the
 * multipart upload and compares it with each label by a perceptual hash of the grey image (8 x 8
 * average hash); the labels within MAX_DISTANCE bits answer as the JSON array that the app parses,
 * nearest first, each with "搜索成功"; none answers "无匹配结果". GET /__admin/label/searches counts
 * the searches made.
 */
class LabelRoutes {

	private static final int MAX_DISTANCE = 10;
	private static final List<Label> catalogue = new CopyOnWriteArrayList<Label>();
	private static final AtomicInteger searches = new AtomicInteger();

	private static class Label {
		String id, imgid, status, title;
		long hash;
	}

	static void register(StubServer server) {
		StubServer.Handler search = new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				searches.incrementAndGet();
				final long hash = hash(uploadedFile(r));
				List<Label> found = new ArrayList<Label>();
				for (Label l : catalogue) {
					if (distance(hash, l.hash) <= MAX_DISTANCE) {
						found.add(l);
					}
				}
				if (found.isEmpty()) {
					return StubServer.Response.text("无匹配结果");
				}
				found.sort(Comparator.comparingInt(l -> distance(hash, l.hash)));
				StringBuilder json = new StringBuilder("[");
				for (Label l : found) {
					json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(l.id).append("\",\"imgid\":\"")
							.append(l.imgid).append("\",\"status\":\"").append(l.status).append("\",\"title\":\"")
							.append(l.title.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",\"msg\":\"搜索成功\"}");
				}
				return StubServer.Response.json(json.append("]").toString());
			}
		};
		server.on("label.cellar-app.example:18085", "/Common_Api/search", search);
		server.on("label.vintage-search.example:18085", "/Common_Api/search", search);
		server.on("*", "/__admin/label", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				Label l = new Label();
				l.id = r.query.get("id");
				l.imgid = r.query.get("imgid");
				l.status = r.query.get("status");
				l.title = r.query.get("title");
				l.hash = hash(r.body);
				catalogue.add(l);
				return StubServer.Response.text("ok");
			}
		});
		server.on("*", "/__admin/label/searches", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return StubServer.Response.text(String.valueOf(searches.get()));
			}
		});
	}

	/** The file part of a multipart/form-data body. */
	static byte[] uploadedFile(StubServer.Request r) throws IOException {
		String type = r.headers.get("content-type");
		if (type == null || !type.contains("boundary=")) {
			throw new IOException("not multipart");
		}
		byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int name = indexOf(r.body, "filename=".getBytes(StandardCharsets.ISO_8859_1), 0);
		int start = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), name) + 4;
		int end = indexOf(r.body, boundary, start);
		if (name < 0 || start < 4 || end < 0) {
			throw new IOException("no file part");
		}
		return java.util.Arrays.copyOfRange(r.body, start, end);
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	/** 64-bit average hash: the grey image in 8 x 8 cells, a bit set where a cell is at least the mean. */
	static long hash(byte[] image) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
		if (img == null) {
			throw new IOException("not an image");
		}
		double[] cells = new double[64];
		int[] count = new int[64];
		int w = img.getWidth(), h = img.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = img.getRGB(x, y);
				int cell = y * 8 / h * 8 + x * 8 / w;
				count[cell]++;
				cells[cell] += 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
			}
		}
		double mean = 0;
		for (int i = 0; i < 64; i++) {
			cells[i] /= count[i];
			mean += cells[i] / 64;
		}
		long hash = 0;
		for (int i = 0; i < 64; i++) {
			if (cells[i] >= mean) {
				hash |= 1L << i;
			}
		}
		return hash;
	}

	private static int distance(long a, long b) {
		return Long.bitCount(a ^ b);
	}
}
