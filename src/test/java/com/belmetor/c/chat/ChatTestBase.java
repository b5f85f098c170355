package com.belmetor.c.chat;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmetor.c.AppTestBase;
import com.belmetor.c.R;
import com.belmetor.c.activity.ChatActivity;
import com.belmetor.c.adapter.MessageAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.utility.EmoticonsUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the chat screen for a fresh device-login user whose chat session is up.
 */
public abstract class ChatTestBase extends AppTestBase {
	protected Context app;
	protected GetUser user;
	protected ActivityController<ChatActivity> controller;
	protected ChatActivity chat;

	@Before
	public void openChat() {
		app = RuntimeEnvironment.getApplication();
		user = AAPI.userDeviceLogin("device-" + System.nanoTime(), "test").Data;
		PreferenceUtil.setPrefString(app, "token", user.token);
		PreferenceUtil.setPrefString(app, "groupId", user.groupId);
		EmoticonsUtils.initEmoticonsDB(app);
		HX_Helper.HXLogin(user.userId, user.userRefId);
		waitFor(() -> EMClient.getInstance().isConnected());
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		chat = controller.get();
	}

	protected ListView list() {
		return (ListView) chat.findViewById(R.id.chat_list);
	}

	protected MessageAdapter adapter() {
		return (MessageAdapter) list().getAdapter();
	}

	protected EMMessage last() {
		return adapter().getItem(adapter().getCount() - 1);
	}

	/** A fresh row view of the message at the position. */
	protected View row(int position) {
		return adapter().getView(position, null, list());
	}

	protected void type(String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** Waits until the last message has gone out. */
	protected EMMessage sendLast() {
		EMMessage message = last();
		waitFor(() -> message.status() == EMMessage.Status.SUCCESS);
		return message;
	}

	/** Posts a message as the assistant (a card when template is given) and waits until it shows. */
	protected EMMessage post(String type, String text, String template) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		if (template != null) {
			attributes.put("template", template);
		}
		String msgId = server.chat().postMessage(user.groupId, "kefu", type, text, attributes);
		waitFor(() -> msgId.equals(last().getMsgId()));
		return last();
	}

	/** Whether a message of the user's group in the chat cloud has the text. */
	protected boolean cloudHas(String text) {
		for (Map<String, Object> message : server.chat().messages(user.groupId)) {
			if (text.equals(message.get("text"))) {
				return true;
			}
		}
		return false;
	}
}
