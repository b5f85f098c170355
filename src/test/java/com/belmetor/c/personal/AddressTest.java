/*
 * Exercises the settings screen and the add and modify address screens for a user logged in by
 * phone. Each result is checked against the address list read straight from the server through
 * addresses. The cases are blank fields and hint text, a settings screen opened offline, a save
 * that fails on an invalid token and is then repeated, and a delete that needs a confirming
 * dialog.
 */
package com.belmetor.c.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.AddAddresActtivity;
import com.belmetor.c.activity.ModifyAddressActivity;
import com.belmetor.c.activity.SettingActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetAddress;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.utility.PreferenceUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, add an address, modify and delete one, with the address field checks.
 */
public class AddressTest extends PersonalTestBase {

	/**
	 * Reads the user's address list from the server, not from any screen.
	 */
	static ArrayList<GetAddress> addresses(GetUser user) {
		return AAPI.getAddressList(user.token, channel()).Data;
	}

	/** Nickname and phone from the login, the address list from the server; a row opens its editor. */
	@Test
	public void settingsShowProfileAndAddresses() {
		GetUser user = phoneUser("13600000007", "Sue");
		// One address is added on the server before the screen opens, so the list must show
		// exactly one row.
		AAPI.addAddress(user.token, "家", "幸福路1号", channel());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.more_address);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Sue", ((TextView) setting.findViewById(R.id.nickName)).getText().toString());
		assertEquals("13600000007", ((TextView) setting.findViewById(R.id.phoneNum)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		// getView builds row 0 from the adapter directly, so its text can be read without laying
		// out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("幸福路1号", ((TextView) row.findViewById(R.id.address_text)).getText().toString());

		// Clicking the row opens the editor with the whole address as a serializable extra.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals("家", ((GetAddress) next.getSerializableExtra("address")).remark);

		// Offline, a second settings screen toasts network_unavailable and never gets an adapter.
		offline();
		SettingActivity offline = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(setting.getString(R.string.network_unavailable), toast());
		assertNull(((ListView) offline.findViewById(R.id.more_address)).getAdapter());
	}

	/** An address needs both fields, neither blank nor the hint text; a failed save can be tried again. */
	@Test
	public void addAddress() {
		GetUser user = phoneUser("13600000008", "Tom");
		AddAddresActtivity add = Robolectric.buildActivity(AddAddresActtivity.class).setup().get();
		type(add, R.id.address_title, "公司");
		// Three spaces count as empty, so the add_address_tip toast appears.
		type(add, R.id.address, "   ");
		add.findViewById(R.id.save_btn).performClick();
		assertEquals(add.getString(R.string.add_address_tip), toast());

		type(add, R.id.address, "科技园2号");
		// A title equal to the hint text is refused like a blank one, and nothing reaches the
		// server.
		type(add, R.id.address_title, add.getString(R.string.add_address_detail_hint_txt));
		add.findViewById(R.id.save_btn).performClick();
		assertEquals(add.getString(R.string.add_address_title_tip), toast());
		assertTrue(addresses(user).isEmpty());

		type(add, R.id.address_title, "公司");
		// a save that fails, then the same save again: the loading dialog shows again
		PreferenceUtil.setPrefString(app(), "token", "expired");
		add.findViewById(R.id.save_btn).performClick();
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		PreferenceUtil.setPrefString(app(), "token", user.token);
		add.findViewById(R.id.save_btn).performClick();
		// The loading dialog shows again for the retry; this is checked right after the click,
		// before the save completes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(add::isFinishing);
		assertEquals("公司", addresses(user).get(0).remark);
		assertEquals("科技园2号", addresses(user).get(0).address);
	}

	/** A blank address is refused, a changed one saved; delete asks first. */
	@Test
	public void modifyThenDeleteAddress() {
		GetUser user = phoneUser("13600000009", "Ann");
		AAPI.addAddress(user.token, "家", "幸福路1号", channel());
		Intent intent = new Intent(app(), ModifyAddressActivity.class).putExtra("address", addresses(user).get(0));
		ModifyAddressActivity modify = Robolectric.buildActivity(ModifyAddressActivity.class, intent).setup().get();
		// The editor refuses a single space the same way the add screen does.
		type(modify, R.id.address, " ");
		modify.findViewById(R.id.save_btn).performClick();
		assertEquals(modify.getString(R.string.add_address_tip), toast());

		type(modify, R.id.address, "幸福路9号");
		modify.findViewById(R.id.save_btn).performClick();
		waitFor(modify::isFinishing);
		assertEquals(modify.getString(R.string.address_modify_succeed_tip), toast());
		assertEquals("幸福路9号", addresses(user).get(0).address);

		intent.putExtra("address", addresses(user).get(0));
		ModifyAddressActivity delete = Robolectric.buildActivity(ModifyAddressActivity.class, intent).setup().get();
		delete.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels the delete, and the server still has one address.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, addresses(user).size());
		delete.findViewById(R.id.delete).performClick();
		// Only the positive button deletes; the screen then closes with the success toast and the
		// list is empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(delete::isFinishing);
		assertEquals(delete.getString(R.string.address_delete_succeed_tip), toast());
		assertTrue(addresses(user).isEmpty());
	}
}
