package com.android.shuashua.app.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 网关响应：data为AES密文
 */
public class ResponseBean {

	private String respCode;

	@JSONField(alternateNames = {"respMsg"})
	private String respDesc;

	private String data;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
