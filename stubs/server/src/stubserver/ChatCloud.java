/*
 * Stand-in for the chat cloud behind the Hyphenate chat SDK (the SDK stand-in in stubs/src/com/hyphenate talks to it):
 * chat users, one group per app user (with the assistant "kefu"), messages, sessions and uploaded files, in memory.
 * BackendServer mounts it with mount(server, "/chat/").
 *
 * HTTP (POST, JSON body, JSON answer {"code":0,...}; code != 0 is an EMError code with "message"):
 *   login   {user, password}        -> {session, seq, groups}   (202 wrong password, 204 no such user; ends the user's older sessions)
 *   poll    {session, after}        -> {messages (seq > after, in the user's groups), seq}   (201 unknown session, 206 logged in elsewhere)
 *   send    {session, message}      -> {msgId}                  (602 not a member of the group)
 *   history {session, groupId}      -> {messages}
 *   upload?session=..&name=..  (body: the file's bytes) -> {url}; GET files/ID serves the bytes back.
 * A message: {msgId, groupId, from, type ("txt","img","loc","cmd"), text (the text, picture URL, address or command),
 * lat, lng (places only), time, seq, attributes}.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat cloud: its Java side (createUser, createGroup, postMessage, messages, kickOtherDevice) is what the API
 * stand-in uses; its HTTP side is what the app's chat SDK stand-in uses.
 */
public class ChatCloud {
	/** The assistant, the other member of every group. */
	static final String ASSISTANT = "kefu";

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Set<String>> groupMembers = new LinkedHashMap<String, Set<String>>();
	private final List<Map<String, Object>> allMessages = new ArrayList<Map<String, Object>>();
	/** session -> user */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Set<String> kickedSessions = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long seq;
	private long ids;
	private String base;

	public synchronized void createUser(String userId, String password) {
		passwords.put(userId, password);
	}

	/**
	 * The group of one user, with the assistant as the other member.
	 */
	public synchronized void createGroup(String groupId, String ownerUserId) {
		Set<String> members = new HashSet<String>();
		members.add(ownerUserId);
		members.add(ASSISTANT);
		groupMembers.put(groupId, members);
	}

	/**
	 * Posts a message into the group (attributes may be null); answers its msgId.
	 */
	public synchronized String postMessage(String groupId, String fromUserId, String type, String text, Map<String, Object> attributes) {
		if (!groupMembers.containsKey(groupId)) {
			throw new IllegalArgumentException("no chat group " + groupId);
		}
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("msgId", Long.toString(System.currentTimeMillis() * 1000 + 500 + ids++ % 500));
		message.put("groupId", groupId);
		message.put("from", fromUserId);
		message.put("type", type);
		message.put("text", text);
		message.put("time", System.currentTimeMillis());
		message.put("attributes", attributes == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(attributes));
		store(message);
		return (String) message.get("msgId");
	}

	/**
	 * The group's messages, oldest first.
	 */
	public synchronized List<Map<String, Object>> messages(String groupId) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> message : allMessages) {
			if (groupId.equals(message.get("groupId"))) {
				result.add(message);
			}
		}
		return result;
	}

	/**
	 * Ends the user's present sessions: their next poll gets error 206.
	 */
	public synchronized void kickOtherDevice(String userId) {
		for (Map.Entry<String, String> session : sessions.entrySet()) {
			if (session.getValue().equals(userId)) {
				kickedSessions.add(session.getKey());
			}
		}
	}

	/**
	 * Serves the HTTP side under base (e.g. "/chat/").
	 */
	public void mount(HttpServer server, String base) {
		this.base = base;
		server.createContext(base, this::handle);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(base.length());
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("files/")) {
				byte[] data;
				synchronized (this) {
					data = files.get(path.substring(6));
				}
				send(exchange, data == null ? 404 : 200, contentType(path), data == null ? new byte[0] : data);
				return;
			}
			JSONObject reply;
			if (path.equals("upload")) {
				reply = upload(query.get("session"), query.get("name"), body, exchange.getRequestHeaders().getFirst("Host"));
			} else {
				reply = call(path, JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
			}
			send(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject call(String path, JSONObject request) {
		if (path.equals("login")) {
			return login(request.getString("user"), request.getString("password"));
		}
		String session = request.getString("session");
		String user = sessions.get(session);
		if (user == null) {
			return error(201, "not logged in");
		}
		if (kickedSessions.contains(session)) {
			sessions.remove(session);
			kickedSessions.remove(session);
			return error(206, "logged in on another device");
		}
		JSONObject reply = error(0, "ok");
		switch (path) {
			case "poll":
				long after = request.getLongValue("after");
				List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> message : allMessages) {
					if ((Long) message.get("seq") > after && groupMembers.get(message.get("groupId")).contains(user)) {
						news.add(message);
					}
				}
				reply.put("messages", news);
				reply.put("seq", seq);
				return reply;
			case "send":
				JSONObject message = request.getJSONObject("message");
				Set<String> members = groupMembers.get(message.getString("groupId"));
				if (members == null || !members.contains(user)) {
					return error(602, "not a member of group " + message.getString("groupId"));
				}
				Map<String, Object> stored = new LinkedHashMap<String, Object>(message);
				stored.put("from", user);
				stored.put("time", System.currentTimeMillis());
				store(stored);
				reply.put("msgId", stored.get("msgId"));
				return reply;
			case "history":
				String groupId = request.getString("groupId");
				if (!groupMembers.containsKey(groupId) || !groupMembers.get(groupId).contains(user)) {
					return error(602, "not a member of group " + groupId);
				}
				reply.put("messages", messages(groupId));
				return reply;
			default:
				return error(1, "unknown path " + path);
		}
	}

	private JSONObject login(String user, String password) {
		if (!passwords.containsKey(user)) {
			return error(204, "user not found");
		}
		if (!passwords.get(user).equals(password)) {
			return error(202, "wrong password");
		}
		kickOtherDevice(user);
		String session = "s" + System.nanoTime() + "_" + ids++;
		sessions.put(session, user);
		List<String> groups = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> group : groupMembers.entrySet()) {
			if (group.getValue().contains(user)) {
				groups.add(group.getKey());
			}
		}
		JSONObject reply = error(0, "ok");
		reply.put("session", session);
		reply.put("seq", seq);
		reply.put("groups", groups);
		return reply;
	}

	private synchronized JSONObject upload(String session, String name, byte[] data, String host) {
		if (session == null || !sessions.containsKey(session) || kickedSessions.contains(session)) {
			return error(201, "not logged in");
		}
		String id = "f" + (ids++) + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
		files.put(id, data);
		JSONObject reply = error(0, "ok");
		reply.put("url", "http://" + host + base + "files/" + id);
		return reply;
	}

	private void store(Map<String, Object> message) {
		message.put("seq", ++seq);
		allMessages.add(message);
	}

	private static JSONObject error(int code, String message) {
		JSONObject reply = new JSONObject();
		reply.put("code", code);
		reply.put("message", message);
		return reply;
	}

	private static String contentType(String path) {
		String name = path.toLowerCase();
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
