/*
 * Builds the registration request that gives the server a new session key. Each call to
 * getSignBody or getBody draws 16 random bytes from ApiSender.secureRandom and hex-encodes them
 * inside a JSON param array. It encrypts that text with ApiSender.publicKey using RSA with PKCS#1
 * padding, wraps the result under a decry field, and stores the same bytes as ApiSender.aesitem.
 * ApiSender.init must therefore have loaded the public key first.
 */
package com.android.shuashua.app.api;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.bean.MyMsg;
import com.android.shuashua.app.common.CallBack;
import com.android.shuashua.app.util.AESItem;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.util.Timer;

/**
 * @Description: 注册获取秘钥接口
 */
public class ApiRegin extends ApiSuper {
	private static final String TAG = "ApiRegin";

	public static Timer time1;

	@Override
	public String getPath() {
		Log.e(TAG, "getPath(). merchantControl/regin");
		return "merchantControl/regin";
	}

	@Override
	public String getSignPath() {
		return "merchantControl/regin";
	}

	/* 注册获取秘钥接口,请求签名前的包体数据 */
	@Override
	public JSONObject getSignBody() {
		Log.e(TAG, "getSignBody().");
		JSONObject arys = null;
		// Sixteen bytes make a 128-bit AES key, which is used both inside the encrypted payload
		// and for the local AESItem.
		byte[] aeskeybts = new byte[16];
		ApiSender.secureRandom.nextBytes(aeskeybts);
		try {
			String aesinfo = RSAUtil.encByPublic("{'param':['" + CodingUtil.bytesToHexString(aeskeybts) + "']}", ApiSender.publicKey, "RSA/ECB/PKCS1Padding");
			aesinfo = "{'decry':'" + aesinfo + "'}";
			// The key is stored globally only after encryption succeeds; if RSA throws, the
			// previous aesitem stays and the method returns null.
			ApiSender.aesitem = new AESItem(aeskeybts, "AES/ECB/PKCS5Padding");
			arys = JSON.parseObject(aesinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arys;
	}

	/**
	 * Repeats getSignBody's steps with a new key, so calling both replaces ApiSender.aesitem
	 * twice, and the key kept is the one sent by the later call.
	 */
	@Override
	public JSONObject getBody() {
		Log.e(TAG, "getBody().");
		JSONObject arys = null;
		byte[] aeskeybts = new byte[16];
		ApiSender.secureRandom.nextBytes(aeskeybts);
		try {
			String aesinfo = RSAUtil.encByPublic("{'param':['" + CodingUtil.bytesToHexString(aeskeybts) + "']}", ApiSender.publicKey, "RSA/ECB/PKCS1Padding");
			aesinfo = "{'decry':'" + aesinfo + "'}";
			ApiSender.aesitem = new AESItem(aeskeybts, "AES/ECB/PKCS5Padding");
			arys = JSON.parseObject(aesinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arys;
	}

	@Override
	protected Object getTransItem() {
		return null;
	}

	/**
	 * Uses none of its arguments and only registers an empty common callback with ApiSender.
	 */
	public static void login(String aid, String userName, String password, String sn, boolean isStartMainMenuActivity) throws Exception {
		Log.e(TAG, "login()...");
		Log.i(TAG, "login()... PosApplication.activity == "+PosApplication.activity);
		ApiSender.reginCommonCallBack(new CallBack(){
			@Override
			public void callBack(MyMsg myMessage) {
				
			}
		});
	}

	public static void main(String args[]) throws Exception {
		ApiSender.reginCommonCallBack(new CallBack(){
			@Override
			public void callBack(MyMsg myMessage) {
				
			}
		});
	}
}
