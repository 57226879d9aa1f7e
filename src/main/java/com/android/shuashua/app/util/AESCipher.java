package com.android.shuashua.app.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网关报文data字段的AES加解密：AES/ECB/PKCS5Padding，密钥为密钥串的UTF-8字节，密文Base64
 */
public class AESCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String aesEncryptString(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public static String aesDecryptString(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(content));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
