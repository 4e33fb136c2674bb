package server;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in routes of the shop's store servers (see StubServer): the coupon promotion, each signed-in
 * user's cart and unpaid-order counts, the product catalogue with its search tips, the hot words and
 * the search-box tip, the index and activity-zone pages made from them, and the WeChat prepay
 * orders. A run sets them through /__admin/store/coupon, counts, product and words.
 */
class StoreRoutes {

	static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	// the promotion, with the answer keys of APPCouponPromotionsActivity; null when there is none
	private static volatile JSONObject coupon;
	// user name -> {cart count, unpaid order count}
	private static final Map<String, int[]> counts = new ConcurrentHashMap<String, int[]>();
	// Name, NameEn, ProductUrl; one product a URL
	private static final List<JSONObject> products = new CopyOnWriteArrayList<JSONObject>();
	private static volatile String hotWords = "";
	private static volatile String indexTip = "";
	private static final AtomicInteger ids = new AtomicInteger();

	private static StubServer.Response html(String body) {
		return new StubServer.Response(200, "text/html; charset=utf-8",
				("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String user(StubServer server, StubServer.Request r) {
		return (String) server.session(r, new StubServer.Response(200, "", new byte[0])).get("UserName");
	}

	private static StubServer.Response count(StubServer server, StubServer.Request r, String key, int which) {
		String user = user(server, r);
		int[] userCounts = user == null ? null : counts.get(user);
		JSONObject json = new JSONObject();
		json.put("Result", user != null);
		json.put(key, userCounts == null ? 0 : userCounts[which]);
		return StubServer.Response.json(json.toJSONString());
	}

	/** The name with each case-insensitive occurrence of the keyword marked red, or null when it has none. */
	static String highlight(String name, String keyword) {
		if (name == null || !name.toLowerCase().contains(keyword.toLowerCase())) {
			return null;
		}
		StringBuilder marked = new StringBuilder();
		int from = 0;
		for (int at = name.toLowerCase().indexOf(keyword.toLowerCase()); at >= 0; at = name.toLowerCase().indexOf(keyword.toLowerCase(), from)) {
			marked.append(name, from, at).append("<font color=\"red\">").append(name, at, at + keyword.length()).append("</font>");
			from = at + keyword.length();
		}
		return marked.append(name.substring(from)).toString();
	}

	static void register(final StubServer server) {
		server.on("*", "/account/APPCouponPromotionsActivity", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				JSONObject answer = coupon == null ? new JSONObject() : coupon.clone();
				answer.put("Result", coupon != null);
				return StubServer.Response.json(answer.toJSONString());
			}
		});
		server.on("*", "/Common/GetShoppingCartSum", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return count(server, r, "Count", 0);
			}
		});
		server.on("*", "/account/GetUserOrderCountByNoPayState", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return count(server, r, "NotPay_Num", 1);
			}
		});
		server.on("*", "/common/GetAppSearchListTip", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return ShopRoutes.result(true, "Data", hotWords);
			}
		});
		server.on("*", "/common/GetAppIndexSearchTip", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return ShopRoutes.result(!indexTip.isEmpty(), "Data", indexTip);
			}
		});
		// the products whose Chinese or English name holds the keyword, at most ten
		server.on("*", "/product/GetTopProductInfoListByKeyWord", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				String keyword = r.param("keyword");
				if (keyword == null || keyword.trim().isEmpty()) {
					return ShopRoutes.result(false, "Msg", "keyword is required");
				}
				JSONArray data = new JSONArray();
				for (JSONObject product : products) {
					String name = highlight(product.getString("Name"), keyword.trim());
					String nameEn = highlight(product.getString("NameEn"), keyword.trim());
					if ((name != null || nameEn != null) && data.size() < 10) {
						JSONObject tip = product.clone();
						tip.put("HighlighterName", name != null ? name : product.getString("Name"));
						tip.put("HighlighterNameEn", nameEn != null ? nameEn : product.getString("NameEn"));
						data.add(tip);
					}
				}
				JSONObject answer = new JSONObject();
				answer.put("Result", true);
				answer.put("Data", data);
				return StubServer.Response.json(answer.toJSONString());
			}
		});
		// the pages that HtmlIntentService keeps: the catalogue, and the promotion
		server.on("app.cellar-shop.example", "/", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) throws Exception {
				StringBuilder list = new StringBuilder("<h1>首页</h1>");
				for (JSONObject product : products) {
					list.append("<p><a href=\"product:").append(product.getString("ProductUrl")).append("?name=")
							.append(java.net.URLEncoder.encode(product.getString("Name"), "UTF-8")).append("\">")
							.append(product.getString("Name")).append("</a></p>");
				}
				return html(list.toString());
			}
		});
		server.on("app.cellar-shop.example", "/activityzone", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				JSONObject promotion = coupon;
				return html("<h1>活动专区</h1>" + (promotion == null ? "<p>暂无活动</p>"
						: "<h2>" + promotion.getString("Title") + "</h2><p>" + promotion.getString("Content") + "</p>"));
			}
		});
		// a WeChat prepay order for a signed-in user's order
		server.on("*", "/pay/WXPrepay", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				if (user(server, r) == null) {
					return ShopRoutes.result(false, "Msg", "请先登录");
				}
				JSONObject answer = new JSONObject();
				answer.put("Result", true);
				answer.put("appid", WX_APP_ID);
				answer.put("prepayid", "wx" + r.param("orderNo") + "_" + ids.incrementAndGet());
				answer.put("package", "Sign=WXPay");
				return StubServer.Response.json(answer.toJSONString());
			}
		});
		server.on("*", "/__admin/store/coupon", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				JSONObject promotion = new JSONObject();
				promotion.putAll(r.query);
				promotion.put("IsNeedLogin", "true".equals(r.query.get("IsNeedLogin")));
				coupon = r.query.isEmpty() ? null : promotion;
				return StubServer.Response.text("ok");
			}
		});
		server.on("*", "/__admin/store/counts", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				counts.put(r.param("user"), new int[] { Integer.parseInt(r.param("cart")), Integer.parseInt(r.param("unpaid")) });
				return StubServer.Response.text("ok");
			}
		});
		server.on("*", "/__admin/store/product", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				JSONObject product = new JSONObject();
				product.put("Name", r.param("name"));
				product.put("NameEn", r.param("nameEn"));
				product.put("ProductUrl", r.param("url"));
				for (JSONObject old : products) {
					if (old.getString("ProductUrl").equals(r.param("url"))) {
						products.remove(old);
					}
				}
				products.add(product);
				return StubServer.Response.text("ok");
			}
		});
		server.on("*", "/__admin/store/words", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				hotWords = r.param("hot") == null ? "" : r.param("hot");
				indexTip = r.param("tip") == null ? "" : r.param("tip");
				return StubServer.Response.text("ok");
			}
		});
	}
}
