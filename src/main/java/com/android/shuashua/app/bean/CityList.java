/*
 * Plain holder that pairs a billing area with a city code, both strings with getters and setters.
 */
package com.android.shuashua.app.bean;

public class CityList {
	private String billArea;
	private String cityCode;

	public String getBillArea() {
		return billArea;
	}

	public void setBillArea(String billArea) {
		this.billArea = billArea;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}
