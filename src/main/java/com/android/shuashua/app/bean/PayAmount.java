package com.android.shuashua.app.bean;

import java.io.Serializable;

/**
 * 缴费账单
 */
public class PayAmount implements Serializable {

	private String id;
	private String fee;
	private String feeType;
	private String centerSerialNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getCenterSerialNo() {
		return centerSerialNo;
	}

	public void setCenterSerialNo(String centerSerialNo) {
		this.centerSerialNo = centerSerialNo;
	}
}
