/*
 * Callback that receives a tag string when a JavaScript function is called.
 */
package com.android.shuashua.app.webview.utils;

public interface WebViewJavaScriptFunction {
	void onJsFunctionCalled(String tag);
}
