package com.android.shuashua.app.util;

public class StringUtil {

	/** null或空串 **/
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
