package server;

import java.util.Map;
import java.util.Random;

/**
 * Stand-in routes of the shop's account servers (see StubServer): the graphic captcha, kept in the
 * caller's session for the request that it guards.
 */
class ShopRoutes {

	private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random random = new Random();
	private static volatile String lastCaptcha;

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
		server.on("*", "/__admin/captcha", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return StubServer.Response.text(String.valueOf(lastCaptcha));
			}
		});
	}
}
