package com.android.shuashua.app.util;

/**
 * Base64解码（允许换行）
 */
public class Base64 {

	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
