/*
 * Holds process-wide state shared by the API classes: the random generator, the server public key
 * read as an X.509 certificate from the appkey raw resource, the current AES key and a common
 * callback. Callers must register a callback with reginCommonCallBack before getInstance.
 * getInstance then runs init and creates the singleton only on its first call, while init can be
 * called directly to reload the key.
 */
package com.android.shuashua.app.api;

import android.content.Context;
import android.util.Log;

import com.android.shuashua.app.R;
import com.android.shuashua.app.common.CallBack;
import com.android.shuashua.app.util.AESItem;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 调用ICH接口的发送类
 */
public final class ApiSender {

	private static final String TAG = "ApiSender";

	public static AESItem aesitem;

	private static final Map<String, CallBack> callBacksMap = Collections.synchronizedMap(new HashMap<String, CallBack>());

	private static ApiSender apiSender;

	/** 随机数生成对象 **/
	public static SecureRandom secureRandom = new SecureRandom();

	private static CallBack commonMessageCallBack;

	public static PublicKey publicKey;

	/**
	 * 注册公共回调函数
	 * 
	 * @param callBack
	 */
	public static void reginCommonCallBack(CallBack callBack) {
		commonMessageCallBack = callBack;
	}

	private ApiSender(Context ctx) {
	}

	/**
	 * 
	 * @param ctx
	 * @return
	 */
	public static ApiSender getInstance(Context ctx) {
		Log.i(TAG, "getInstance(Context ctx), ctx == " + ctx);
		// The generator is replaced on every call, even when the singleton already exists.
		secureRandom = new SecureRandom();
		if (commonMessageCallBack == null) {
			throw new RuntimeException("必须先初始化公共回调函数");
		}
		if (apiSender == null) {
			/** 初始化证书信息 **/
			init(ctx);
			apiSender = new ApiSender(ctx);
		}
		return apiSender;
	}

	/**
	 * 必须在使用此类之前，进行此类的初始化动作
	 * 
	 * @param ctx
	 */
	public static void init(Context ctx) {
		Log.i(TAG, "init(Context ctx)");
		secureRandom = new SecureRandom();
		initPublicKey(ctx);
	}

	/**
	 * 从证书资源中读取公钥
	 */
	private static void initPublicKey(Context ctx) {
		Log.e(TAG, "initPublicKey(Context ctx).");
		// The stream is closed in the finally block whether or not parsing succeeds.
		InputStream bais = ctx.getResources().openRawResource(R.raw.appkey);
		Log.e(TAG, "initPublicKey(), bais == " + bais);
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(bais);
			publicKey = cert.getPublicKey();
		} catch (CertificateException e) {
			// A malformed certificate is only logged, so publicKey keeps its previous value, or
			// null on the first load.
			e.printStackTrace();
		} finally {
			try {
				bais.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String args[]) {

	}
}
