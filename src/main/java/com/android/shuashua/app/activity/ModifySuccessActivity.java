/*
 * Shows a confirmation screen after a change succeeds, with wording chosen by the intent's "type"
 * extra. Type 2 swaps in reset-password title and prompt text and hides the back button, while any
 * other value keeps the layout's own text. The back button only closes the screen. The
 * back-to-login view opens LoginActivity and then closes this screen.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class ModifySuccessActivity extends Activity implements View.OnClickListener {
	private final String TAG = "";

	private ImageButton backBtn;
	private TextView backLogin;
	private TextView titleText;
	private TextView promptText;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_success_layout);

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		backLogin = (TextView) findViewById(R.id.back_login_id);
		backLogin.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text_id);
		promptText = (TextView) findViewById(R.id.prompt_text_id);
		intent = getIntent();
		// A missing extra yields 1, which leaves the layout's default title and prompt in place.
		int type = intent.getIntExtra("type", 1);
		Log.e(TAG, "onCreate(). type == " + type);
		// type 2: shown after a password reset
		if (2 == type) {
			titleText.setText("\u91cd\u7f6e\u5bc6\u7801");
			promptText.setText("\u91cd\u7f6e\u6210\u529f");
			backBtn.setVisibility(View.GONE);
		}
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
		case R.id.back_btn_id:
			this.finish();
			break;
		case R.id.back_login_id:
			// finish runs after starting LoginActivity so this confirmation screen is removed
			// instead of staying beneath it.
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			break;
		default:
			break;
		}
	}
}
