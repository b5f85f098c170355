/*
 * Shows a DatePicker, inflated from a layout, inside an alert dialog; only the positive button
 * reports, passing the picker's current year, month and day to the callback, while cancel just
 * closes.
 */
package com.belmetor.c.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import com.belmetor.c.R;

/**
 * 日期选择对话框；showDay 为 false 时只选年月（如信用卡有效期）
 */
public class NewDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	public NewDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean showDay) {
		super(context, theme);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
		View view = View.inflate(context, R.layout.new_date_picker_dialog, null);
		setView(view);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		// With no change listener, nothing is reported while the user scrolls the columns; the
		// date is read only on the positive button.
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		if (!showDay) {
			// 隐藏系统日期控件中的"日"一列
			View day = mDatePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			// If the platform picker has no view with that id, the day column simply stays
			// visible.
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mCallBack != null) {
			// Clearing focus first takes in a value still being typed into a picker field before
			// the fields are read.
			mDatePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}
	}

	/**
	 * 选定日期的回调；monthOfYear 从 0 开始
	 */
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
