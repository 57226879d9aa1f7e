package com.android.shuashua.app.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES解密结算卡号（cardNoCipher）
 */
public class DESUtil {

	private static final String KEY = "SsPayDes";

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String decryptC(String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(cipherText));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("卡号无法解密", e);
		}
	}
}
