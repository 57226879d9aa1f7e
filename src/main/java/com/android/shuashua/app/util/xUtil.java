package com.android.shuashua.app.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.shuashua.app.bean.ResponseBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 网关请求（xUtils）：报文同HttpUtil，响应解析为ResponseBean，data仍为密文由调用方解密
 */
public class xUtil {

	private static final String TAG = "xUtil";

	public static void getMap(String cmdcode, Map<String, String> params, final MyCallBack<ResponseBean> callBack) {
		RequestParams requestParams = new RequestParams(HttpUtil.URI);
		for (Map.Entry<String, String> field : HttpUtil.envelope(cmdcode, params).entrySet()) {
			requestParams.addBodyParameter(field.getKey(), field.getValue());
		}
		Log.e(TAG, "getMap(), cmdcode == " + cmdcode);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(JSON.parseObject(result, ResponseBean.class));
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				callBack.onError(ex, isOnCallback);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				callBack.onCancelled(cex);
			}

			@Override
			public void onFinished() {
				callBack.onFinished();
			}
		});
	}
}
