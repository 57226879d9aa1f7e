package com.android.shuashua.app.util;

/**
 * 编码工具：会话AES密钥及字节转十六进制
 */
public class CodingUtil {

	/** 会话AES密钥：8个随机字节的十六进制串（16个字符），登录时生成 **/
	public static String aesKey;

	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}
}
