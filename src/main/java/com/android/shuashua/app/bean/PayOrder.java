package com.android.shuashua.app.bean;

import java.io.Serializable;

/**
 * 缴费订单
 */
public class PayOrder implements Serializable {

	private String name;
	private String chargeUnit;
	private String feeTypeDes;
	private String payNo;
	private long amount;
	private String orderId;
	private String payTime;
	private String statusNote;
	private BankCard cardInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChargeUnit() {
		return chargeUnit;
	}

	public void setChargeUnit(String chargeUnit) {
		this.chargeUnit = chargeUnit;
	}

	public String getFeeTypeDes() {
		return feeTypeDes;
	}

	public void setFeeTypeDes(String feeTypeDes) {
		this.feeTypeDes = feeTypeDes;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getStatusNote() {
		return statusNote;
	}

	public void setStatusNote(String statusNote) {
		this.statusNote = statusNote;
	}

	public BankCard getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(BankCard cardInfo) {
		this.cardInfo = cardInfo;
	}
}
