package com.android.shuashua.app.api;

import com.alibaba.fastjson.JSONObject;

/**
 * @Description: 接口声明类
 */
public interface API {
	/**
	 * 报文流水值
	 * 
	 * @return
	 */
	public String getTokenId();

	/**
	 * 请求路径
	 * 
	 * @return
	 */
	public String getPath();
	
	/**
	 * 请求签名前的路径
	 * @return
	 */
	public String getSignPath();
	/**
	 * 请求包体
	 * 
	 * @return
	 */
	public JSONObject getBody();
	
	
	/**
	 *  请求加密签名前的包体
	 * @return
	 */
	public JSONObject getSignBody();
}
