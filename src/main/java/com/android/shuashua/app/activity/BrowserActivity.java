/*
 * Shows a web page in an X5WebView that is built in code and placed in the layout's container. The
 * intent's codeUrl is loaded as a URL; when StringUtil.isEmpty reports it empty, the description
 * extra is rendered as HTML instead. A progress bar follows page loading, and the back key steps
 * through the page history before it leaves the screen. The web view is destroyed together with
 * the activity.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.util.StringUtil;
import com.android.shuashua.app.webview.utils.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 浏览器界面：打开extra "codeUrl"（银行支付页、文件等）；没有codeUrl时以HTML显示"description"
 */
public class BrowserActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private TextView titleText;
	private ProgressBar progressBar;
	private X5WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_web_view_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text_id);
		String title = getIntent().getStringExtra("title");
		// Only the file list sends a title; the pay pages keep the layout's own title.
		if (title != null) {
			titleText.setText(title);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(100);

		// The view is not declared in the layout, so it is added to the web_view_id group here and
		// sized to match its parent. webView must be set before onKeyDown or onDestroy can run,
		// because both of them use it.
		webView = new X5WebView(this, null);
		((ViewGroup) findViewById(R.id.web_view_id)).addView(webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// The bar stays visible for any value below 100 and is hidden at 100. For example,
				// a progress of 40 shows a bar at 40 of the maximum of 100 set above.
				progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
				progressBar.setProgress(progress);
			}
		});

		String codeUrl = getIntent().getStringExtra("codeUrl");
		if (!StringUtil.isEmpty(codeUrl)) {
			webView.loadUrl(codeUrl);
		} else {
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("description"), "text/html", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
