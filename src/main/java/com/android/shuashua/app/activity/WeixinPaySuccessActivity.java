/*
 * Reuses the modify-success layout as a WeChat payment confirmation by replacing its title, button
 * label and prompt in onCreate. The button only closes the screen.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class WeixinPaySuccessActivity extends Activity implements
		OnClickListener {

	private TextView titleText;

	private TextView backLogin;

	private TextView promptText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout belongs to another screen, so every visible text here is set in code.
		setContentView(R.layout.modify_success_layout);
	
		titleText = (TextView) findViewById(R.id.title_text_id);
		titleText.setText("微信付款");
		backLogin = (TextView) findViewById(R.id.back_login_id);
		backLogin.setOnClickListener(this);
		backLogin.setText("确定");
		promptText = (TextView) findViewById(R.id.prompt_text_id);
		promptText.setText("付款成功");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the relabeled button is registered, so this is the single handled case.
		case R.id.back_login_id:
			this.finish();
			break;
		default:
			break;
		}
	}
}
