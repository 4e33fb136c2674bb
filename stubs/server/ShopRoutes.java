package server;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in routes of the shop's account servers (see StubServer): accounts with passwords, signing
 * in and out (a signed-in session holds "UserName"), and the graphic captcha, kept in the caller's
 * session for the request that it guards; SMS codes (the SMS gateway is a device: each text it
 * "sends" goes to an outbox that runs read through /__admin/sms), registering and signing in by
 * SMS code, password reset, avatar upload (stored and served back), user codes.
 */
class ShopRoutes {

	private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random random = new Random();
	private static volatile String lastCaptcha;
	// user name (mobile or e-mail) -> password
	static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	// mobile -> the SMS code last sent to it
	static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	// the SMS gateway's outbox: {mobile, text}, oldest first
	static final List<String[]> outbox = new CopyOnWriteArrayList<String[]>();
	// device code (IMEI) -> user code
	static final Map<String, String> userCodes = new ConcurrentHashMap<String, String>();

	static StubServer.Response result(boolean ok, String key, String message) {
		JSONObject json = new JSONObject();
		json.put("Result", ok);
		if (key != null) {
			json.put(key, message);
		}
		return StubServer.Response.json(json.toJSONString());
	}

	static void sms(String mobile, String text) {
		outbox.add(new String[] { mobile, text });
	}

	static String digits(int n) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < n; i++) {
			code.append(random.nextInt(10));
		}
		return code.toString();
	}

	// register (or sign in) by the SMS code last sent to the mobile; the session is signed in
	static StubServer.Response codeSignIn(StubServer server, StubServer.Request r, boolean register) {
		String mobile = r.param("mobilePhone");
		String code = mobile == null ? null : smsCodes.get(mobile);
		if (code == null || !code.equals(r.param("validCode"))) {
			return result(false, "Message", "短信验证码错误");
		}
		if (register == accounts.containsKey(mobile)) {
			return result(false, "Message", register ? "该手机号已注册" : "该手机号尚未注册");
		}
		smsCodes.remove(mobile);
		if (register) {
			accounts.put(mobile, "");
		}
		StubServer.Response response = result(true, "UserName", mobile);
		server.session(r, response).put("UserName", mobile);
		return response;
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
				if (password == null || password.isEmpty() || !password.equals(r.param("password"))) {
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
		// sends an SMS code when the captcha of the caller's session is right; type register or login
		server.on("*", "/account/AppSendMobileCodeValidator", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				StubServer.Response response = result(false, "Message", "图形验证码错误");
				Map<String, Object> session = server.session(r, response);
				Object captcha = session.get("ValidatorCode");
				if (captcha == null || !captcha.toString().equalsIgnoreCase(r.param("validatorCode"))) {
					return response;
				}
				String mobile = r.param("newMobile");
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return result(false, "Message", "手机号格式不正确");
				}
				boolean registered = accounts.containsKey(mobile);
				if ("register".equals(r.param("type")) && registered) {
					return StubServer.Response.json("{\"Result\":false,\"Code\":1,\"Message\":\"该手机号已注册，可用短信验证码登录\"}");
				}
				if ("login".equals(r.param("type")) && !registered) {
					return result(false, "Message", "该手机号尚未注册");
				}
				session.remove("ValidatorCode");
				String code = digits(6);
				smsCodes.put(mobile, code);
				sms(mobile, "验证码" + code + "，十分钟内有效。【红酒商城】");
				return result(true, null, null);
			}
		});
		server.on("*", "/account/AppCodeRegister", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return codeSignIn(server, r, true);
			}
		});
		server.on("*", "/account/AppCodeLogin", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return codeSignIn(server, r, false);
			}
		});
		// the signed-in user sets the password of his own account
		server.on("*", "/account/AppResetPassword", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				String userName = r.param("userName");
				String password = r.param("password");
				StubServer.Response refused = result(false, null, null);
				if (userName == null || !userName.equals(server.session(r, refused).get("UserName")) || !accounts.containsKey(userName)
						|| password == null || password.length() < 6) {
					return refused;
				}
				accounts.put(userName, password);
				return result(true, null, null);
			}
		});
		// the signed-in user's new avatar: stored and served back on its URL
		server.on("*", "/account/AsyncUpload", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				StubServer.Response refused = StubServer.Response.json("{\"success\":false}");
				String image = r.param("imageBase64");
				String fileName = r.param("fileName");
				if (server.session(r, refused).get("UserName") == null || image == null || fileName == null) {
					return refused;
				}
				String path = "/upload/avatar/" + fileName;
				server.putImage(path, Base64.getMimeDecoder().decode(image));
				JSONObject json = new JSONObject();
				json.put("success", true);
				json.put("imageUrl", "http://app.shop.example" + path);
				return StubServer.Response.json(json.toJSONString());
			}
		});
		// the user code of a device, shown on the login page
		server.on("*", "/account/GetUserCodeSite", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				String device = r.param("code");
				if (device == null || device.isEmpty()) {
					return result(false, null, null);
				}
				String code;
				synchronized (userCodes) {
					code = userCodes.get(device);
					if (code == null) {
						code = String.valueOf(800001 + userCodes.size());
						userCodes.put(device, code);
					}
				}
				return result(true, "UserCode", "您的用户代码：<font color=\"#8b1a1a\">" + code + "</font>");
			}
		});
		// the last text the SMS gateway sent to a mobile
		server.on("*", "/__admin/sms", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				String text = "";
				for (String[] sent : outbox) {
					if (sent[0].equals(r.param("mobile"))) {
						text = sent[1];
					}
				}
				return StubServer.Response.text(text);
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
