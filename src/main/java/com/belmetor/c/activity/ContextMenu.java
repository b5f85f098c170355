/*
 * Long-press menu screen: it hides the options that do not apply, then returns the choice as the
 * result code with the message position echoed back unchanged. Template cards lose collect and
 * share, and non-image messages lose save. Pressing Back sets no result and returns no data, and
 * ChatActivity ignores a result without data.
 */
package com.belmetor.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmetor.c.R;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天消息长按菜单：收藏、分享、删除，图片消息可保存；
 * 以所选项作为 resultCode 返回，并带回 "position"
 */
public class ContextMenu extends Activity implements View.OnClickListener {

	public static final int RESULT_CODE_COLLECT = 1;
	public static final int RESULT_CODE_SHARE = 2;
	public static final int RESULT_CODE_DELETE = 3;
	public static final int RESULT_CODE_SAVE = 4;

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu);
		Intent intent = getIntent();
		// -1 when the extra is absent; ChatActivity rejects negative positions.
		position = intent.getIntExtra("position", -1);
		int type = intent.getIntExtra("type", -1);
		// 订单、优惠券等个人卡片只能删除
		boolean isTemplate = intent.getBooleanExtra("isTemplate", false);
		if (isTemplate) {
			findViewById(R.id.menu_collect).setVisibility(View.GONE);
			findViewById(R.id.menu_share).setVisibility(View.GONE);
		}
		// type is compared with the EMMessage.Type ordinal, so callers must pass ordinal(); a
		// missing type (-1) hides save.
		if (type != EMMessage.Type.IMAGE.ordinal()) {
			findViewById(R.id.menu_save).setVisibility(View.GONE);
		}
		findViewById(R.id.menu_collect).setOnClickListener(this);
		findViewById(R.id.menu_share).setOnClickListener(this);
		findViewById(R.id.menu_delete).setOnClickListener(this);
		findViewById(R.id.menu_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Delete is the default, so the delete button and any other clicked view both return
		// RESULT_CODE_DELETE.
		int resultCode = RESULT_CODE_DELETE;
		if (id == R.id.menu_collect) {
			resultCode = RESULT_CODE_COLLECT;
		} else if (id == R.id.menu_share) {
			resultCode = RESULT_CODE_SHARE;
		} else if (id == R.id.menu_save) {
			resultCode = RESULT_CODE_SAVE;
		}
		setResult(resultCode, new Intent().putExtra("position", position));
		finish();
	}
}
