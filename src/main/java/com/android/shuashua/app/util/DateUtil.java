package com.android.shuashua.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

	/** 按pattern格式化日历时间，如"yyMM" **/
	public static String clanderTodatetime(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}
}
