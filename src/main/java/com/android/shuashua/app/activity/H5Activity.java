/*
 * Opens the page named by the url extra in the layout's X5WebView, with the title extra shown in
 * the header, and the back button closes the screen.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.webview.utils.X5WebView;

/**
 * 网页界面：标题取extra "title"，页面取extra "url"
 */
public class H5Activity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private TextView titleText;
	private X5WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_web_view);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text_id);
		titleText.setText(getIntent().getStringExtra("title"));
		// X5WebView turns JavaScript on and keeps the page's links in the view.
		webView = (X5WebView) findViewById(R.id.full_web_webview);
		// The view comes from the fullscreen_web_view layout, so it exists once setContentView
		// returns. The url extra is passed to loadUrl as it is, with no emptiness check like the
		// one in BrowserActivity.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		}
	}

	// 返回键先在网页内后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_BACK is consumed by returning true only when the page has history to go back to.
		// Otherwise the key goes to the Activity's default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
