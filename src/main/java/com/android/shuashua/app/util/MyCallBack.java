package com.android.shuashua.app.util;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * xUtils请求回调，调用方按需覆盖onSuccess/onError
 */
public class MyCallBack<T> implements Callback.CommonCallback<T> {

	private static final String TAG = "MyCallBack";

	@Override
	public void onSuccess(T result) {
		Log.i(TAG, "onSuccess(), result == " + result);
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		Log.e(TAG, "onError(), isOnCallback == " + isOnCallback, ex);
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		Log.i(TAG, "onCancelled(), cex == " + cex);
	}

	@Override
	public void onFinished() {
		Log.i(TAG, "onFinished()");
	}
}
