/*
 * Serializable message with a header, a fastjson body and a user id; CallBack implementations
 * receive it.
 */
package com.android.shuashua.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MyMsg implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 头域 */
	private MsgHeader head;
	/** 报文体 */
	private JSONObject body;
	/**
	 * No getter or setter is declared for this field.
	 */
	private org.json.JSONObject dataBody;
	/** 当前登录用户ID */
	@JSONField(serialize = false)
	private Long userId;
	
	public Long getUserId() {
		return userId;
	}

	/**
	 * Package-private, so only classes in the bean package can set it, and JSONField keeps it out
	 * of JSON output.
	 */
	void setUserId(Long userId) {
		this.userId = userId;
	}

	public MsgHeader getHead() {
		return head;
	}

	public void setHead(MsgHeader head) {
		this.head = head;
	}

	public JSONObject getBody() {
		return body;
	}

	public void setBody(JSONObject body) {
		this.body = body;
	}
}
