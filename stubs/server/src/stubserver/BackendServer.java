/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * answering the API paths of api/AAPI.java with the ResponseMessage envelope
 * {"Code":..,"Message":..,"Data":..}, the H5 pages the app opens, sample shop pages for the link
 * preview (as an HTTP proxy) and the chat cloud (ChatCloud, under "/chat/").
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * The backend stand-in. Besides the app's paths it offers, for runs and tests:
 * POST /operator/post {groupId, text, template | card} (a message from the assistant; template is
 * the card JSON, card names one of the seed's "cards"), POST /operator/pay {orderId | chargeId,
 * operateType (30 paid, the default; 100 cancelled)}, and {@link #lastCode(String)}.
 */
public class BackendServer {
	private final HttpServer server;
	private final ExecutorService executor;
	private final ChatCloud chat;
	private final State state;

	private BackendServer(int port, String seedJson) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		chat = new ChatCloud();
		String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		state = new State(JSON.parseObject(seedJson.replace("{host}", baseUrl)), chat, baseUrl);
		server.createContext("/", this::handle);
		chat.mount(server, "/chat/");
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * Starts a server on the port (0: a free one) with the seed data.
	 */
	public static BackendServer start(int port, InputStream seedJson) {
		try {
			return new BackendServer(port, new String(seedJson.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Starts a server on a free port with the seed data of the class path's "/seed.json".
	 */
	public static BackendServer startDefault() {
		return start(0, BackendServer.class.getResourceAsStream("/seed.json"));
	}

	public String baseUrl() {
		return state.baseUrl;
	}

	public ChatCloud chat() {
		return chat;
	}

	/**
	 * The verify code last sent to the phone (user/v2/verifyCodeSend), or null.
	 */
	public String lastCode(String phone) {
		return state.lastCode(phone);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, BackendServer.class.getResourceAsStream("/seed.json"));
		System.out.println(server.baseUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath().substring(1);
		Map<String, String> query = query(uri.getRawQuery());
		try {
			if (uri.getHost() != null) {
				proxyPage(exchange, uri.getHost() + uri.getPath());
			} else if (path.startsWith("h5/")) {
				send(exchange, 200, "text/html; charset=utf-8", h5(path.substring(3), query).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("img/")) {
				sendImage(exchange, path);
			} else if (path.startsWith("files/")) {
				byte[] data;
				synchronized (state) {
					data = state.files.get(path.substring(6));
				}
				send(exchange, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
			} else if (path.equals("user/v2/userIconSet")) {
				reply(exchange, uploadIcon(exchange, query));
			} else if (path.startsWith("operator/")) {
				reply(exchange, operator(path, body(exchange)));
			} else {
				reply(exchange, envelope(200, state.message(path), state.call(path, body(exchange))));
			}
		} catch (State.ApiException e) {
			reply(exchange, envelope(e.code, e.getMessage(), null));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, envelope(500, "服务器错误: " + e, null));
		}
	}

	private JSONObject operator(String path, JSONObject body) throws State.ApiException {
		if (path.equals("operator/post")) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			Object template = body.containsKey("card") ? state.seed.getJSONObject("cards").get(body.getString("card")) : body.get("template");
			if (template != null) {
				attributes.put("template", template instanceof String ? template : JSON.toJSONString(template));
			}
			return envelope(200, "成功", chat.postMessage(body.getString("groupId"), ChatCloud.ASSISTANT, "txt", body.getString("text"), attributes));
		}
		if (path.equals("operator/pay")) {
			String id = body.containsKey("chargeId") ? body.getString("chargeId") : body.getString("orderId");
			state.pay(id, body.containsKey("operateType") ? body.getIntValue("operateType") : State.PAID);
			return envelope(200, "成功", id);
		}
		throw new State.ApiException(404, "未知接口 " + path);
	}

	/**
	 * userIconSet: a multipart form whose file part is the picture; the token comes as the
	 * form field, header or query parameter "userToken".
	 */
	private JSONObject uploadIcon(HttpExchange exchange, Map<String, String> query) throws IOException, State.ApiException {
		byte[] body = bytes(exchange);
		String token = exchange.getRequestHeaders().getFirst("userToken");
		token = token != null ? token : query.get("userToken");
		byte[] picture = body;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("boundary=")) {
			picture = null;
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
			for (int start = indexOf(body, boundary, 0); start >= 0; ) {
				int next = indexOf(body, boundary, start + boundary.length);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				if (head.contains("filename=")) {
					picture = data;
				} else if (head.contains("name=\"userToken\"") || head.contains("name=\"token\"")) {
					token = new String(data, StandardCharsets.UTF_8);
				}
				start = next;
			}
		}
		return envelope(200, "成功", state.setIcon(token, picture));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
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

	/**
	 * The H5 pages: a favourite (Collection/Detail?id=..&usertoken=..), forwarded messages
	 * (Share?id=..), an order to pay (Order/Pay?id=..) and the seed's event and article pages.
	 */
	private String h5(String page, Map<String, String> query) {
		synchronized (state) {
			String id = query.get("id");
			if (page.equals("Collection/Detail")) {
				State.User user = state.tokens.get(query.get("usertoken"));
				if (user != null) {
					for (JSONObject collection : user.collections) {
						if (collection.getString("id").equals(id)) {
							return messagesPage(collection);
						}
					}
				}
			} else if (page.equals("Share") && state.shares.containsKey(id)) {
				return messagesPage(state.shares.get(id));
			} else if (page.equals("Order/Pay")) {
				for (State.User user : state.users.values()) {
					for (JSONObject order : user.orders) {
						if (order.getString("orderId").equals(id)) {
							return html(order.getString("title"), "<p>" + State.money(order.getIntValue("amount")) + "</p>");
						}
					}
				}
			} else if (state.seed.getJSONObject("h5Pages").containsKey(page)) {
				JSONObject seedPage = state.seed.getJSONObject("h5Pages").getJSONObject(page);
				return html(seedPage.getString("title"), seedPage.getString("body"));
			}
		}
		return html("404", "<p>页面不存在</p>");
	}

	private static String messagesPage(JSONObject collection) {
		StringBuilder body = new StringBuilder();
		for (Object o : collection.getJSONArray("mergeMsg")) {
			JSONObject message = (JSONObject) o;
			String content = escape(message.getString("msgContent"));
			body.append("<p><b>").append(escape(message.getString("fromNickName"))).append("</b><br/>");
			body.append(message.getIntValue("msgType") == 3 ? "<img src=\"" + content + "\"/>" : content).append("</p>");
		}
		return html(collection.getString("shareTitle"), body.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A request through this server as an HTTP proxy: the seed's "proxyPages" pick the sample
	 * page (stubs/server/data/pages/) by a fragment of host and path.
	 */
	private void proxyPage(HttpExchange exchange, String hostAndPath) throws IOException {
		for (Object o : state.seed.getJSONArray("proxyPages")) {
			JSONObject entry = (JSONObject) o;
			if (hostAndPath.contains(entry.getString("match"))) {
				try (InputStream in = BackendServer.class.getResourceAsStream("/pages/" + entry.getString("page"))) {
					String page = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", state.baseUrl);
					send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		}
		send(exchange, 404, "text/html; charset=utf-8", html("404", "").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * img/NAME.png: a plain placeholder picture in a colour taken from its name.
	 */
	private void sendImage(HttpExchange exchange, String path) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int color = (path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				image.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(exchange, 200, "image/png", out.toByteArray());
	}

	private static JSONObject envelope(int code, String message, Object data) {
		JSONObject envelope = new JSONObject(true);
		envelope.put("Code", code);
		envelope.put("Message", message);
		envelope.put("Data", data);
		return envelope;
	}

	/**
	 * The request body as JSON, gzip-compressed or not; an empty body is an empty object.
	 */
	private static JSONObject body(HttpExchange exchange) throws IOException {
		String text = new String(bytes(exchange), StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
	}

	private static byte[] bytes(HttpExchange exchange) throws IOException {
		byte[] data = exchange.getRequestBody().readAllBytes();
		if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			data = new GZIPInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes();
		}
		return data;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	/**
	 * Sends the envelope, gzip-compressed when the request accepts gzip.
	 */
	private static void reply(HttpExchange exchange, JSONObject envelope) throws IOException {
		byte[] data = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
				gzip.write(data);
			}
			data = out.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(exchange, 200, "application/json; charset=utf-8", data);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
