package com.android.shuashua.app.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.api.ApiSender;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 网关请求（loopj）：参数JSON经AES加密放入data，AES密钥经RSA加密放入aesKey；响应data由调用方解密
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	private static final String URI = "https://gateway.example/payment-gate-app-web/appgateway/appReq";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String cmdcode, HashMap<String, String> params, JsonHttpResponseHandler handler) {
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.put("data", AESCipher.aesEncryptString(JSON.toJSONString(params), CodingUtil.aesKey));
			requestParams.put("aesKey", RSAUtil.encByPrivate(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("cmdcode", cmdcode);
		requestParams.put("tokenId", PosApplication.tokenId);
		requestParams.put("driverId", PosApplication.szImei);
		requestParams.put("version", "1.0");
		requestParams.put("terType", "Android");
		requestParams.put("packageName", "com.android.shuashua.app");
		Log.e(TAG, "get(), cmdcode == " + cmdcode);
		client.post(URI, requestParams, handler);
	}
}
