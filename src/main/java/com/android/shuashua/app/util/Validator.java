package com.android.shuashua.app.util;

/**
 * 表单校验
 */
public class Validator {

	private static final String ID_18 = "\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]";

	private static final String ID_15 = "\\d{8}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}";

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

	private static final String CHECK_CODES = "10X98765432";

	/** 身份证号：18位（含校验码）或15位旧号 **/
	public static boolean isIDCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		if (idCard.matches(ID_15)) {
			return true;
		}
		if (!idCard.matches(ID_18)) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}

	/** 手机号：1开头的11位数字 **/
	public static boolean isMobilePhoneNo(String phoneNo) {
		return phoneNo != null && phoneNo.matches("1\\d{10}");
	}
}
