package com.android.shuashua.app.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享工具
 */
public class WxUtils {

	/** 微信开放平台申请的appId **/
	public static final String APP_ID = "YOUR_WX_APP_ID";

	/** 创建IWXAPI并将应用注册到微信 **/
	public static IWXAPI registWxApi(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		return api;
	}
}
