package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * Stand-in for the chat SDK's servers (see StubServer), which can't be had: the flash server that
 * lists the others, T2D (which agent serves a setting id), TChat (chat sessions), the MQTT broker
 * (Moquette, on loopback port+1) with an agent that records what visitors send it and says only
 * what a run tells it to, the file server, leave-message storage, the goods-info page and the
 * trail server. Visitors publish to xn/agent/{agent id} and are answered on xn/visitor/{visitor id}.
 */
class ChatRoutes {

	private static final List<String> inbox = new CopyOnWriteArrayList<String>();
	private static final List<Map<String, String>> leaveMsgs = new CopyOnWriteArrayList<Map<String, String>>();
	private static final List<Map<String, String>> trails = new CopyOnWriteArrayList<Map<String, String>>();
	// clientid -> the session's uid, settingid, sessionid and the shop's erpparam
	private static final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<String, Map<String, String>>();
	private static final Set<String> offline = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger ids = new AtomicInteger();
	private static Server broker;

	static void register(final StubServer server) {
		final int mqttPort = server.port + 1;
		startBroker(mqttPort);
		server.on("*", "/t2d/func/getflashserver.php", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				if (isEmpty(r.param("siteid")) || isEmpty(r.param("appkey"))) {
					return error("siteid and appkey are required");
				}
				return new StubServer.Response(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<flashserver>\n"
						+ "<history><![CDATA[http://history.flashsvc.example/history/]]></history>\n"
						+ "<t2dstatus>http://t2d.flashsvc.example/t2d/t2dstatus.php</t2dstatus>\n"
						+ "<tchatgourl>http://tchat.flashsvc.example/tchat/tchat.php</tchatgourl>\n"
						+ "<fileserver>http://file.flashsvc.example/upload/upload.php</fileserver>\n"
						+ "<manageserver><![CDATA[http://manage.flashsvc.example/]]></manageserver>\n"
						+ "<trailserver><![CDATA[http://trail.flashsvc.example/trail/trail.php]]></trailserver>\n"
						+ "<immqttserver><![CDATA[tcp://127.0.0.1:" + mqttPort + "]]></immqttserver>\n</flashserver>\n")
						.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.on("*", "/t2d/t2dstatus.php", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				String settingid = r.param("settingid");
				if (isEmpty(settingid) || isEmpty(r.param("uid"))) {
					return error("settingid and uid are required");
				}
				JSONObject t2d = new JSONObject();
				t2d.put("status", offline.contains(settingid) ? 0 : 1);
				t2d.put("userid", agent(settingid));
				return StubServer.Response.json(t2d.toJSONString());
			}
		});
		server.on("*", "/tchat/tchat.php", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				if ("login".equals(r.param("action")) && !isEmpty(r.param("uid")) && !isEmpty(r.param("settingid"))) {
					Map<String, String> session = new HashMap<String, String>();
					session.put("uid", r.param("uid"));
					session.put("settingid", r.param("settingid"));
					session.put("erpparam", r.param("erpparam"));
					session.put("sessionid", "s" + ids.incrementAndGet());
					String clientid = "c" + ids.incrementAndGet();
					sessions.put(clientid, session);
					JSONObject chat = new JSONObject();
					chat.put("clientid", clientid);
					chat.put("sessionid", session.get("sessionid"));
					return StubServer.Response.json(chat.toJSONString());
				}
				if ("close".equals(r.param("action"))) {
					Map<String, String> session = sessions.get(String.valueOf(r.param("clientid")));
					if (session != null && session.get("uid").equals(r.param("uid"))) {
						sessions.remove(r.param("clientid"));
					}
					return StubServer.Response.text("ok");
				}
				return error("unknown action");
			}
		});
		server.on("*", "/upload/upload.php", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				if (r.body.length == 0 || isEmpty(r.param("ext"))) {
					return error("empty upload");
				}
				// served back on GET of its path
				String path = "/xnfiles/" + ids.incrementAndGet() + "." + r.param("ext");
				server.putImage(path, r.body);
				return StubServer.Response.json("{\"url\":\"http://file.flashsvc.example" + path + "\"}");
			}
		});
		server.on("*", "/queryservice.php", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				if (!"leaveMsg".equals(r.param("t")) || isEmpty(r.param("siteid")) || isEmpty(r.param("msg_content"))
						|| isEmpty(r.param("msg_name")) || isEmpty(r.param("msg_tel")) && isEmpty(r.param("msg_email"))) {
					return error("incomplete message");
				}
				leaveMsgs.add(params(r, "siteid", "sellerid", "msg_name", "msg_tel", "msg_email", "msg_content", "myuid", "destuid"));
				return StubServer.Response.text("1");
			}
		});
		// the SDK joins manageserver, which ends in "/", with "/goodsinfo/..."
		server.on("*", "//goodsinfo/api.php", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return new StubServer.Response(200, "text/html; charset=utf-8", ("<html><body><p>商品 " + r.param("itemid")
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
		});
		server.on("*", "/trail/trail.php", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				if (isEmpty(r.param("siteid")) || isEmpty(r.param("action"))) {
					return error("siteid and action are required");
				}
				trails.add(params(r, "siteid", "uid", "sid", "action"));
				return StubServer.Response.json("{\"result\":1}");
			}
		});
		server.on("*", "/__admin/chat/say", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				String uid = r.param("uid");
				JSONObject msg = new JSONObject();
				msg.put("msgid", "a" + ids.incrementAndGet());
				msg.put("msgtype", "1");
				msg.put("text", r.param("text"));
				for (Map<String, String> session : sessions.values()) {
					if (session.get("uid").equals(uid)) {
						msg.put("settingid", session.get("settingid"));
						msg.put("csid", agent(session.get("settingid")));
					}
				}
				broker.internalPublish(MqttMessageBuilders.publish().topicName("xn/visitor/" + uid).retained(false)
						.qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(msg.toJSONString().getBytes(StandardCharsets.UTF_8)))
						.build(), "agent");
				return StubServer.Response.text("ok");
			}
		});
		server.on("*", "/__admin/chat/inbox", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return StubServer.Response.json("[" + String.join(",", inbox) + "]");
			}
		});
		server.on("*", "/__admin/chat/offline", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				if ("1".equals(r.param("off"))) {
					offline.add(r.param("settingid"));
				} else {
					offline.remove(r.param("settingid"));
				}
				return StubServer.Response.text("ok");
			}
		});
		server.on("*", "/__admin/chat/leavemsgs", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return StubServer.Response.json(JSON.toJSONString(leaveMsgs));
			}
		});
		server.on("*", "/__admin/chat/trails", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return StubServer.Response.json(JSON.toJSONString(trails));
			}
		});
		server.on("*", "/__admin/chat/sessions", new StubServer.Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				return StubServer.Response.json(JSON.toJSONString(sessions));
			}
		});
	}

	private static void startBroker(int port) {
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(port));
		config.setProperty("websocket_port", "disabled");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("netty.epoll", "false");
		broker = new Server();
		try {
			broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
				public String getID() {
					return "agent";
				}

				public void onSessionLoopError(Throwable error) {
					error.printStackTrace();
				}

				public void onPublish(InterceptPublishMessage msg) {
					if (msg.getTopicName().startsWith("xn/agent/")) {
						JSONObject sent = JSON.parseObject(msg.getPayload().toString(StandardCharsets.UTF_8));
						sent.put("agent", msg.getTopicName().substring("xn/agent/".length()));
						inbox.add(sent.toJSONString());
					}
					super.onPublish(msg);
				}
			}));
		} catch (IOException e) {
			throw new IllegalStateException("MQTT broker on port " + port, e);
		}
	}

	private static String agent(String settingid) {
		return "kf_" + settingid;
	}

	private static Map<String, String> params(StubServer.Request r, String... names) {
		Map<String, String> values = new HashMap<String, String>();
		for (String name : names) {
			values.put(name, r.param(name));
		}
		return values;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static StubServer.Response error(String text) {
		return new StubServer.Response(400, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
