package com.android.shuashua.app.util;

/**
 * 银行卡号Luhn校验
 */
public class CheckBankCardNo {

	/** 卡号通过校验返回"true"，否则返回提示语 **/
	public static String luhmCheck(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d+")) {
			return "银行卡号只能是数字！";
		}
		int sum = 0;
		boolean twice = false;
		for (int i = cardNo.length() - 1; i >= 0; i--) {
			int digit = cardNo.charAt(i) - '0';
			if (twice) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			twice = !twice;
		}
		if (sum % 10 != 0) {
			return "银行卡号有误，请检查！";
		}
		return "true";
	}
}
