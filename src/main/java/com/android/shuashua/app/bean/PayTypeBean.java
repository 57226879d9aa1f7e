/*
 * Serializable description of a payment type for an area and city. It holds the bill and service
 * type, charge unit, fee rule and description, an integer id, and two integer flags for whether a
 * date and a fee are needed. It carries no logic: each field has a plain getter and setter, and
 * the int fields stay 0 until set.
 */
package com.android.shuashua.app.bean;

import java.io.Serializable;

public class PayTypeBean implements Serializable {
	private String areaCode;
	private String billArea;
	private String billType;
	private String chargeUnit;
	private String cityCode;
	private String feeRule;
	private String feeTypeDes;
	private int id;
	/**
	 * Kept as an int rather than a boolean, so any number passes through unchanged and callers
	 * decide which values mean yes.
	 */
	private int isNeedDate;
	private int isNeedFee;
	private String serviceType;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getBillArea() {
		return billArea;
	}

	public void setBillArea(String billArea) {
		this.billArea = billArea;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getChargeUnit() {
		return chargeUnit;
	}

	public void setChargeUnit(String chargeUnit) {
		this.chargeUnit = chargeUnit;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getFeeRule() {
		return feeRule;
	}

	public void setFeeRule(String feeRule) {
		this.feeRule = feeRule;
	}

	public String getFeeTypeDes() {
		return feeTypeDes;
	}

	public void setFeeTypeDes(String feeTypeDes) {
		this.feeTypeDes = feeTypeDes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsNeedDate() {
		return isNeedDate;
	}

	public void setIsNeedDate(int isNeedDate) {
		this.isNeedDate = isNeedDate;
	}

	public int getIsNeedFee() {
		return isNeedFee;
	}

	public void setIsNeedFee(int isNeedFee) {
		this.isNeedFee = isNeedFee;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

}
