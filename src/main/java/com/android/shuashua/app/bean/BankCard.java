/*
 * Serializable bean holding a default card's bankName, bankCode, cardNoTail and cardIndex as
 * strings, each with a plain getter and setter. Being Serializable, it can be stored in an Intent
 * or Bundle.
 */
package com.android.shuashua.app.bean;

import java.io.Serializable;

/**
 * 默认卡信息
 */
public class BankCard implements Serializable {

	private String bankName;
	private String cardNoTail;
	private String cardIndex;
	private String bankCode;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNoTail() {
		return cardNoTail;
	}

	public void setCardNoTail(String cardNoTail) {
		this.cardNoTail = cardNoTail;
	}

	public String getCardIndex() {
		return cardIndex;
	}

	public void setCardIndex(String cardIndex) {
		this.cardIndex = cardIndex;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
}
