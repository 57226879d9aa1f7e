/*
 * Shows a finished withdrawal: the bank name with the card's last four digits, and the order id
 * and amount from intent extras. The card number comes from deciphering the shared
 * PosApplication.cardNoCipher. Both the back button and the hidden confirm text start a new
 * WithdrawalActivity and close this screen.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class WithdrawalSuccessActivity extends Activity implements
		OnClickListener {

	private static final String TAG = "";

	private TextView bankNameText;

	private TextView orderIdText;

	private TextView titleText;

	private TextView backLogin;

	private Intent intent;

	private TextView tradeAmountText;

	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_success_layout);

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		backLogin = (TextView) findViewById(R.id.back_login_id);
		backLogin.setOnClickListener(this);
		// The confirm text is hidden, so in practice the back button is the way out.
		backLogin.setVisibility(View.GONE);
		backLogin.setText("确定");
		bankNameText = (TextView) findViewById(R.id.bank_name_id);
		// Only the last 4 digits of the deciphered card number are shown; the shared
		// PosApplication.cardNoCipher stays whole for the screens opened later.
		String cardNoTail = PosApplication.decryptCardNo(PosApplication.cardNoCipher);
		// A number of 4 digits or fewer is shown whole. A 16-digit number becomes substring(12,
		// 16), which is its last four digits.
		if (4 < cardNoTail.length()) {
			cardNoTail = cardNoTail.substring(
					cardNoTail.length() - 4,
					cardNoTail.length());
		}
		Log.e(TAG,
				"onCreate(). PosApplication.cardNoCipher == "
						+ PosApplication.cardNoCipher);
		bankNameText.setText(PosApplication.bankName + "尾号"
				+ cardNoTail);

		orderIdText = (TextView) findViewById(R.id.orderId_id);
		tradeAmountText = (TextView) findViewById(R.id.trade_amount_id);

		intent = getIntent();
		String orderId = intent.getStringExtra("orderId");
		String amount = intent.getStringExtra("amount");
		orderIdText.setText(orderId);
		// Unlike the trade success screen, the amount is shown exactly as received, with no
		// formatting.
		tradeAmountText.setText("￥" + amount);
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
		case R.id.back_login_id :
			// Both branches start a fresh WithdrawalActivity before finishing, instead of only
			// popping this screen.
			intent = new Intent(WithdrawalSuccessActivity.this,
					WithdrawalActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.back_btn_id :
			intent = new Intent(WithdrawalSuccessActivity.this,
					WithdrawalActivity.class);
			startActivity(intent);
			finish();
			break;
		default :
			break;
		}
	}
}
