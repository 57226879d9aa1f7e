/*
 * Login request that sends merchant number, user name, password, device SN and clearing party, in
 * that order, as the param array of ApiSuper's body to merchantControl/login.
 */
package com.android.shuashua.app.api;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

/**
 * @Description: 登录接口
 */
public class LoginApi extends ApiSuper {
	private static final String TAG = "LoginApi";
	private String accountId;// 商户编号
	private String userName;// 商户登录用户名
	private String sn;// SN码（商户机具编号）
	private String password;// 密码
	private String clearingParty;// 商户类型

	/**
	 * Values are stored as given; a null argument is placed into the body array unchanged.
	 */
	public LoginApi(String aid, String userName, String password, String sn,String clearingParty) {
		this.accountId = aid;// 商户编号
		this.userName = userName;// 商户登录用户名
		this.password = password;// 密码
		this.sn = sn;// SN码（商户机具编号）
		this.clearingParty = clearingParty;

	}

	@Override
	public String getPath() {
		Log.e(TAG, "getPath(). merchantControl/login");
		return "merchantControl/login";
	}

	@Override
	protected Object getTransItem() {
		// 商户编号，用户名，密码，sn码，商户类型
		return new Object[] { this.accountId, this.userName, this.password, this.sn, this.clearingParty, };
	}

	/**
	 * Returns null, unlike ApiRegin, because login has no separate pre-signing body or path.
	 */
	@Override
	public JSONObject getSignBody() {
		return null;
	}

	@Override
	public String getSignPath() {
		return null;
	}

}
