package com.android.shuashua.app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.webview.utils.X5WebView;

/**
 * 常见问题网页，页面底部可拨打客服电话
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	// The FAQ page is an H5 page of the gateway, next to the service pages under js/.
	private static final String FAQ_URL = PosApplication.URI + "js/faq";

	private ImageButton backBtn;
	private X5WebView webView;
	private RelativeLayout telephoneLayout;
	private TextView telephoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		telephoneLayout = (RelativeLayout) findViewById(R.id.customer_service_telephone_layout_id);
		telephoneLayout.setOnClickListener(this);
		telephoneText = (TextView) findViewById(R.id.customer_service_telephone_text_id);
		webView = (X5WebView) findViewById(R.id.webview_id);
		webView.loadUrl(FAQ_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.customer_service_telephone_layout_id://客服电话
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephoneText.getText().toString())));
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
