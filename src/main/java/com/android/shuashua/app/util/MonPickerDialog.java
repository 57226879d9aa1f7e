package com.android.shuashua.app.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 只显示年和月的日期选择框
 */
public class MonPickerDialog extends DatePickerDialog {

	public MonPickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		DatePicker datePicker = getDatePicker();
		datePicker.setCalendarViewShown(false);
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View dayView = datePicker.findViewById(dayId);
			if (dayView != null) {
				dayView.setVisibility(View.GONE);
			}
		}
	}
}
