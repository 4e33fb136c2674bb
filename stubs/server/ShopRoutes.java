package server;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in routes of the shop's account servers (see StubServer): accounts with passwords, signing
 * in and out (a signed-in session holds "UserName"), and the graphic captcha, kept in the caller's
 * session for the request that it guards.
 */
class ShopRoutes {

	private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random random = new Random();
	private static volatile String lastCaptcha;
	// user name (mobile or e-mail) -> password
	static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

	static StubServer.Response result(boolean ok, String key, String message) {
		JSONObject json = new JSONObject();
		json.put("Result", ok);
		if (key != null) {
			json.put(key, message);
		}
		return StubServer.Response.json(json.toJSONString());
	}

	static void register(final StubServer server) {
		server.on("*", "/account/GetValidatorGraphicsString", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				StringBuilder code = new StringBuilder();
				for (int i = 0; i < 4; i++) {
					code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
				}
				lastCaptcha = code.toString();
				StubServer.Response response = StubServer.Response.json("{\"Result\":true,\"Code\":\"" + code + "\"}");
				Map<String, Object> session = server.session(r, response);
				session.put("ValidatorCode", lastCaptcha);
				return response;
			}
		});
		server.on("*", "/account/AppLogin", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				String userName = r.param("userName");
				String password = accounts.get(userName == null ? "" : userName);
				if (password == null || !password.equals(r.param("password"))) {
					return result(false, "Msg", "用户名或密码错误");
				}
				StubServer.Response response = result(true, null, null);
				server.session(r, response).put("UserName", userName);
				return response;
			}
		});
		// the start-up sign-in: the kept cookie still holds the user's session
		server.on("*", "/account/AppAutoLogin", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				StubServer.Response response = result(false, null, null);
				Object userName = server.session(r, response).get("UserName");
				return userName != null && userName.equals(r.param("userName")) ? result(true, null, null) : response;
			}
		});
		server.on("*", "/account/Logout", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				StubServer.Response response = result(true, null, null);
				server.session(r, response).remove("UserName");
				return response;
			}
		});
		server.on("*", "/__admin/account", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				accounts.put(r.param("user"), r.param("password"));
				return StubServer.Response.text("ok");
			}
		});
		server.on("*", "/__admin/captcha", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return StubServer.Response.text(String.valueOf(lastCaptcha));
			}
		});
	}
}
