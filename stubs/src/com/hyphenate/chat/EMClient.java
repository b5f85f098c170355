// Stand-in for the Hyphenate chat SDK's EMClient: login, connection state and the managers, over HTTP to the chat cloud
// (stubserver.ChatCloud) at the "chat_host" setting of the default SharedPreferences (default http://127.0.0.1:8080/chat/).
package com.hyphenate.chat;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.util.PathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天客户端（单例）。登录后由后台线程每 400 ms 向聊天服务器拉一次新消息，交给 EMChatManager；
 * 服务器答 206（帐号在其他设备登录）时结束会话并通知各连接监听的 onDisconnected。
 * 可以在 init 之前使用（此时未登录、未连接）。
 */
public class EMClient {

	private static final String TAG = "EMClient";
	private static final String DEFAULT_CHAT_HOST = "http://127.0.0.1:8080/chat/";
	private static final long POLL_INTERVAL_MS = 400;
	private static final EMClient instance = new EMClient();

	private Context appContext;
	private boolean debugMode;
	private final EMChatManager chatManager = new EMChatManager(this);
	private final EMGroupManager groupManager = new EMGroupManager();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Object loginLock = new Object();
	private volatile String session;
	private volatile String currentUser;
	private volatile boolean connected;
	private volatile long seq;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return instance;
	}

	/**
	 * 保存应用的 context（聊天服务器地址从它的默认 SharedPreferences 读取）。
	 * 用另一个应用再次 init（如 Robolectric 的下一个测试）时先结束旧的会话；监听保留。
	 */
	public void init(Context context, EMOptions options) {
		Context newContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (appContext != null && appContext != newContext) {
			logout(false);
		}
		// options is ignored, so settings such as automatic login have no effect; the Hyphenate
		// SDK applies them and can log the last user back in on init.
		appContext = newContext;
	}

	public Context getContext() {
		return appContext;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/**
	 * 已登录且最近一次拉取成功时为 true。
	 */
	public boolean isConnected() {
		return session != null && connected;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * 在后台线程登录，结果回调 onSuccess 或 onError（错误码见 EMError）。已用同一帐号登录时直接成功。
	 */
	public void login(final String userName, final String password, final EMCallBack callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				doLogin(userName, password, callback);
			}
		}, "EMClient-login");
		thread.setDaemon(true);
		thread.start();
	}

	private void doLogin(String userName, String password, EMCallBack callback) {
		String newSession;
		synchronized (loginLock) {
			if (session != null) {
				if (userName.equals(currentUser)) {
					callback.onSuccess();
				} else {
					callback.onError(EMError.USER_ALREADY_LOGIN, "already logged in as " + currentUser);
				}
				return;
			}
			JSONObject reply;
			try {
				JSONObject body = new JSONObject();
				body.put("user", userName);
				body.put("password", password);
				reply = post("login", body);
			} catch (IOException e) {
				callback.onError(EMError.SERVER_NOT_REACHABLE, e.toString());
				return;
			}
			if (reply.getIntValue("code") != 0) {
				callback.onError(reply.getIntValue("code"), reply.getString("message"));
				return;
			}
			synchronized (this) {
				currentUser = userName;
				seq = reply.getLongValue("seq");
				groupManager.setGroupIds(reply.getJSONArray("groups").toJavaList(String.class));
				newSession = reply.getString("session");
				session = newSession;
				connected = true;
			}
		}
		debug("login " + userName);
		callback.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		final String pollSession = newSession;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				poll(pollSession);
			}
		}, "EMClient-poll");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 退出登录：停止拉取，清空内存中的会话。
	 */
	public synchronized int logout(boolean unbindToken) {
		session = null;
		currentUser = null;
		connected = false;
		chatManager.clear();
		groupManager.setGroupIds(null);
		// Always 0, and unbindToken is ignored because nothing is sent to the server; the
		// Hyphenate SDK returns an error code when its logout fails.
		return 0;
	}

	private void poll(String pollSession) {
		while (pollSession.equals(session)) {
			try {
				JSONObject body = new JSONObject();
				body.put("session", pollSession);
				body.put("after", seq);
				JSONObject reply = post("poll", body);
				int code = reply.getIntValue("code");
				if (code != 0) {
					// 206：帐号在其他设备登录；其他码（如服务器已不认识这个会话）同样结束会话
					if (endSession(pollSession)) {
						debug("disconnected " + code);
						for (EMConnectionListener listener : connectionListeners) {
							listener.onDisconnected(code);
						}
					}
					return;
				}
				if (!pollSession.equals(session)) {
					return;
				}
				seq = reply.getLongValue("seq");
				if (!connected) {
					connected = true;
					for (EMConnectionListener listener : connectionListeners) {
						listener.onConnected();
					}
				}
				chatManager.onMessages(reply.getJSONArray("messages"));
			} catch (IOException e) {
				if (connected) {
					connected = false;
					for (EMConnectionListener listener : connectionListeners) {
						listener.onDisconnected(EMError.SERVER_NOT_REACHABLE);
					}
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "poll", e);
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private synchronized boolean endSession(String oldSession) {
		if (!oldSession.equals(session)) {
			return false;
		}
		logout(false);
		return true;
	}

	String session() {
		return session;
	}

	File imageDir() {
		return PathUtil.getInstance().getImagePath();
	}

	void debug(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}

	private String baseUrl() {
		if (appContext == null) {
			return DEFAULT_CHAT_HOST;
		}
		return PreferenceManager.getDefaultSharedPreferences(appContext).getString("chat_host", DEFAULT_CHAT_HOST);
	}

	/**
	 * 向聊天服务器 POST 一个 JSON 请求，返回 JSON 回答（含 code，0 为成功）。
	 */
	JSONObject post(String path, JSONObject body) throws IOException {
		byte[] reply = request(baseUrl() + path, "application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(new String(reply, StandardCharsets.UTF_8));
	}

	/**
	 * 上传文件，返回服务器给出的下载地址。
	 */
	String upload(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		String url = baseUrl() + "upload?session=" + URLEncoder.encode(session(), "UTF-8")
				+ "&name=" + URLEncoder.encode(file.getName(), "UTF-8");
		JSONObject reply = JSON.parseObject(new String(request(url, "application/octet-stream", bytes.toByteArray()), StandardCharsets.UTF_8));
		if (reply.getIntValue("code") != 0) {
			throw new IOException(reply.getString("message"));
		}
		return reply.getString("url");
	}

	private static byte[] request(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, reply);
			in.close();
			return reply.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载一个地址到本地文件。
	 */
	static void download(String url, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new java.io.FileOutputStream(target);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
