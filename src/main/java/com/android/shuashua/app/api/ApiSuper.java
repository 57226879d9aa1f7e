/*
 * Base for request classes. It gives each instance a lazily created random token and a default
 * body that puts the subclass's getTransItem result under the param key.
 */
package com.android.shuashua.app.api;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.util.CodingUtil;

/**
 * @Description: 超类
 */
public abstract class ApiSuper implements API {

	private static final String TAG = "ApiSuper";

	private String tokeId;

	public ApiSuper() {

	}

	/**
	 * 首次调用时生成随机的tokenId，之后返回同一个值
	 * 
	 * @return
	 */
	@Override
	public String getTokenId() {
		// Built once per instance from 16 random bytes, so repeated calls on one request return
		// the same token.
		if (tokeId == null) {
			byte[] tokeIdB = new byte[16];
			ApiSender.secureRandom.nextBytes(tokeIdB);
			tokeId = CodingUtil.bytesToHexString(tokeIdB);
			Log.i(TAG, "getTokenId(), tokeId == " + tokeId);
		}
		return tokeId;
	}

	@Override
	public JSONObject getBody() {
		Log.e(TAG, "getBody(), 获取报文体数据");// 组装json数据
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("param", this.getTransItem());// 把这个组装的报文体放到里面
		return jsonObject;// 返回组装好的json数据
	}

	/**
	 * 报文体参数
	 * 
	 * @return
	 */
	protected abstract Object getTransItem();

}
