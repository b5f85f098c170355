/*
 * Builds and posts a system notification for an incoming chat message. init must run first,
 * because it stores the context and notification manager that onNewMsg uses. An optional provider
 * supplies the text and the tap intent, and each falls back to a default. The sound and vibration
 * flags are read when the notification is posted, so a settings change affects the next one.
 */
package com.belmetor.c.hx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belmetor.c.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 新消息通知: raises one system notification (replaced by the next) for a message that arrives
 * while no activity is alive. Sound and vibration follow HX_Setting.
 */
public class HX_Notifier {
	/**
	 * Used both as the notification id and as the PendingIntent request code, so each new message
	 * replaces the last notification and its tap intent.
	 */
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_message";
	protected Context appContext;
	protected NotificationManager notificationManager;
	protected HXNotificationInfoProvider notificationInfoProvider;

	/**
	 * 通知内容; a null provider, or a null answer, keeps the default.
	 */
	public interface HXNotificationInfoProvider {
		/**
		 * 通知栏显示的文字
		 */
		String getDisplayedText(EMMessage message);

		/**
		 * 点击通知打开的Intent
		 */
		Intent getLaunchIntent(EMMessage message);
	}

	public void init(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
		notificationInfoProvider = provider;
	}

	public synchronized void onNewMsg(EMMessage message) {
		String text = null;
		Intent intent = null;
		// The provider is asked for both values, and either one may come back null.
		if (notificationInfoProvider != null) {
			text = notificationInfoProvider.getDisplayedText(message);
			intent = notificationInfoProvider.getLaunchIntent(message);
		}
		if (text == null) {
			// A text message shows its body; any other type shows a generic tip.
			text = message.getType() == EMMessage.Type.TXT ? ((EMTextMessageBody) message.getBody()).getMessage()
					: appContext.getString(R.string.new_message_tip);
		}
		if (intent == null) {
			// Opens the app's launch activity; this is null when the package has no launcher
			// entry, hence the check below.
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel is required on Android 8 and later; creating the same channel id again
			// does not add a second channel.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		// Bit flags: with both settings on this is DEFAULT_SOUND | DEFAULT_VIBRATE; with both off
		// it is 0, which gives a silent notification without vibration.
		int defaults = 0;
		if (HX_Setting.isSettingMsgSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (HX_Setting.isSettingMsgVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(appContext.getString(R.string.app_name)).setContentText(text).setTicker(text)
				.setAutoCancel(true).setDefaults(defaults).setWhen(System.currentTimeMillis());
		if (intent != null) {
			// FLAG_UPDATE_CURRENT puts the newest intent's extras into the shared PendingIntent;
			// Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
