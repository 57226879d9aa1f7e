/*
 * Test request that posts the fixed array aaa, bbb as param to merchantControl/test and has no
 * sign body or sign path.
 */
package com.android.shuashua.app.api;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class TestApi extends ApiSuper {

	private static final String TAG = "TestApi";

	public TestApi() {

	}

	@Override
	public String getPath() {
		return "merchantControl/test";
	}

	@Override
	protected Object getTransItem() {
		Log.e(TAG, "getTransItem(), new Object[] {aaa, bbb}");
		Object[] object = new Object[] { "aaa", "bbb" };
		return object;
	}

	@Override
	public JSONObject getSignBody() {
		return null;
	}

	@Override
	public String getSignPath() {
		return null;
	}

}
