package com.android.shuashua.app.util;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES密钥及加密方式
 */
public class AESItem {

	private final SecretKeySpec key;

	private final String transformation;

	public AESItem(byte[] key, String transformation) {
		this.key = new SecretKeySpec(key, "AES");
		this.transformation = transformation;
	}
}
