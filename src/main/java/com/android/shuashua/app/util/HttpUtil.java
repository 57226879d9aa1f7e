package com.android.shuashua.app.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.api.ApiSender;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网关请求（loopj）：参数JSON经AES加密放入data，AES密钥经RSA加密放入aesKey；响应data由调用方解密
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	static final String URI = "https://gateway.example/payment-gate-app-web/appgateway/appReq";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String cmdcode, HashMap<String, String> params, JsonHttpResponseHandler handler) {
		Log.e(TAG, "get(), cmdcode == " + cmdcode);
		client.post(URI, new RequestParams(envelope(cmdcode, params)), handler);
	}

	/** 网关报文的表单字段：加密的data与aesKey、cmdcode及会话字段 */
	static Map<String, String> envelope(String cmdcode, Map<String, String> params) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		try {
			String json = JSON.toJSONString(params != null ? params : new HashMap<String, String>());
			form.put("data", AESCipher.aesEncryptString(json, CodingUtil.aesKey));
			form.put("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		form.put("cmdcode", cmdcode);
		form.put("tokenId", PosApplication.tokenId);
		form.put("driverId", PosApplication.szImei);
		form.put("version", "1.0");
		form.put("terType", "Android");
		form.put("packageName", "com.android.shuashua.app");
		return form;
	}
}
