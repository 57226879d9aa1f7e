/*
 * Serializable container for a list of bank cards and a list of bill amounts; the setters keep the
 * given list references without copying them.
 */
package com.android.shuashua.app.bean;

import java.io.Serializable;
import java.util.List;

public class PayInfo implements Serializable {

	/**
	 * 默认导卡及缴费信息
	 */
	private List<BankCard> cardInfoList;
	private List<PayAmount> billList;

	public List<BankCard> getCardInfoList() {
		return cardInfoList;
	}

	public void setCardInfoList(List<BankCard> cardInfoList) {
		this.cardInfoList = cardInfoList;
	}

	public List<PayAmount> getBillList() {
		return billList;
	}

	public void setBillList(List<PayAmount> billList) {
		this.billList = billList;
	}
}
