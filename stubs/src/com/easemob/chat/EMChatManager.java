// Stand-in for the Easemob 2.x chat SDK's EMChatManager, over the same chat cloud as the Hyphenate stand-in: new
// messages that com.hyphenate.chat.EMClient receives become EventNewMessage events (on the main thread), and
// downloadFile really downloads from the chat cloud.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天管理（旧版接口）。
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	/** 把 com.hyphenate 的新消息转成 EventNewMessage 事件。 */
	private final EMMessageListener bridge = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			for (EMMessage message : messages) {
				// One event per message, but the event carries no message, unlike the Easemob 2.x
				// event, whose getData gives it; EventOfflineMessage is never dispatched here,
				// though the SDK sends it for messages that arrived while offline.
				dispatch(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage));
			}
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * 注册监听，只收 events 里的事件。
	 */
	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, Arrays.asList(events));
		EMClient.getInstance().chatManager().addMessageListener(bridge);
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	private void dispatch(final EMNotifierEvent event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Map<EMEventListener, List<EMNotifierEvent.Event>> targets;
				synchronized (EMChatManager.this) {
					targets = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>(listeners);
				}
				for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : targets.entrySet()) {
					if (entry.getValue().contains(event.getEvent())) {
						entry.getKey().onEvent(event);
					}
				}
			}
		});
	}

	/**
	 * 在后台线程把 remoteUrl（带上 headers）下载到 localPath，回调也在该线程上；失败时删除不完整的文件。
	 */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File target = new File(localPath);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode() + " from " + remoteUrl);
					}
					long total = conn.getContentLength();
					target.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						done += n;
						if (total > 0) {
							callback.onProgress((int) (done * 100 / total), null);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
				} catch (IOException e) {
					target.delete();
					callback.onError(com.hyphenate.EMError.NETWORK_ERROR, e.toString());
					return;
				}
				callback.onSuccess();
			}
		}, "EMChatManager-download").start();
	}
}
