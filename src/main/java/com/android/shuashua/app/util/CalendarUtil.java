package com.android.shuashua.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，月份为1-12，偏移量以当前时间为准
 */
public class CalendarUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static String format(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}

	/** 当月第一天的1号，偏移monthOffset个月 **/
	private static Calendar monthStart(int monthOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, monthOffset);
		return calendar;
	}

	/** 当月第一天，yyyy-MM-dd **/
	public static String getFirstDayOfMonth() {
		return format(monthStart(0), DATE_PATTERN);
	}

	/** 当月最后一天，yyyy-MM-dd **/
	public static String getLastDayOfMonth() {
		Calendar calendar = monthStart(0);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(calendar, DATE_PATTERN);
	}

	public static String getNowTime(String pattern) {
		return format(Calendar.getInstance(), pattern);
	}

	/** 当月天数 **/
	public static int getLastDaysOfMonth() {
		return getPreviousMonthEndDay(0);
	}

	public static int getYear() {
		return getYear(0);
	}

	/** 当前年份加yearOffset年 **/
	public static int getYear(int yearOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, yearOffset);
		return calendar.get(Calendar.YEAR);
	}

	public static int getMonth() {
		return getMonth(0);
	}

	/** 当前月份加monthOffset个月后的月份（1-12） **/
	public static int getMonth(int monthOffset) {
		return monthStart(monthOffset).get(Calendar.MONTH) + 1;
	}

	/** 当前月份加monthOffset个月后那个月的最后一天 **/
	public static int getPreviousMonthEndDay(int monthOffset) {
		return monthStart(monthOffset).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** days天前的日期，yyyy-MM-dd **/
	public static String getPreviousWeekDay(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return format(calendar, DATE_PATTERN);
	}

	/** 时间（yyyy-MM-dd HH:mm:ss）距现在多久，如"5分钟前"；无法解析时原样返回 **/
	public static String betweenTime(String date) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			return date;
		}
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}
