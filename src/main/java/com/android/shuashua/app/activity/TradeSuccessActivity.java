/*
 * Shows the details of a completed trade: order id, time, type and amount, all read from intent
 * extras in onCreate. The amount passes through PosApplication.format and is shown with a "￥"
 * prefix. The transaction id row appears only when that extra is present and non-empty. The values
 * sit in static fields, so each new instance overwrites them. Confirm starts MainActivity and
 * closes this screen, and back only closes it.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class TradeSuccessActivity extends Activity implements OnClickListener,
		OnTouchListener {

	private static final String TAG = "TradeSuccessActivity";

	private TextView confirmText;

	private TextView orderIdText;

	// 订单类型
	private TextView typeNameText;

	// 交易时间
	private TextView tradeTimeText;

	// 交易金额
	private TextView tradeAmountText;

	// 交易流水号
	private TextView transactionIdText;

	// 展示交易流水号的布局
	private RelativeLayout transactionId_layout;

	/**
	 * These static fields are shared by all instances, and each onCreate overwrites them from its
	 * own intent.
	 */
	private static String tradeNumber = "";

	private Intent intent;

	private static String tradeTime = "";

	private static String tradeAmount = "";

	private static String typeName = "";

	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_success_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		confirmText = (TextView) findViewById(R.id.confirm_btn_id);
		orderIdText = (TextView) findViewById(R.id.orderId_id);
		typeNameText = (TextView) findViewById(R.id.type_name_id);
		tradeTimeText = (TextView) findViewById(R.id.trade_time_id);
		tradeAmountText = (TextView) findViewById(R.id.trade_amount_id);
		transactionId_layout = (RelativeLayout) findViewById(R.id.transactionId_layout);
		transactionIdText = (TextView) findViewById(R.id.transactionId_id);

		intent = getIntent();

		tradeNumber = intent.getStringExtra("orderId");
		Log.e(TAG, "onCreate(). tradeNumber == " + tradeNumber);
		tradeTime = intent.getStringExtra("date");
		Log.e(TAG, "onCreate(). tradeTime == " + tradeTime);
		typeName = intent.getStringExtra("transType");
		Log.e(TAG, "onCreate(). typeName == " + typeName);
		tradeAmount = intent.getStringExtra("amount");
		Log.e(TAG, "onCreate(). tradeAmount == " + tradeAmount);

		// The displayed amount is the result of PosApplication.format, not the raw extra.
		tradeAmount = PosApplication.format(tradeAmount);

		// 如果交易流水号不为空，则展示交易流水号
		if (null != intent.getStringExtra("transactionId")
				&& !"".equals(intent.getStringExtra("transactionId"))) {
			transactionIdText.setText(intent.getStringExtra("transactionId"));
			transactionId_layout.setVisibility(View.VISIBLE);
		} else {
			transactionId_layout.setVisibility(View.GONE);
		}

		orderIdText.setText(tradeNumber);
		tradeTimeText.setText(tradeTime);
		tradeAmountText.setText("￥" + tradeAmount);
		typeNameText.setText(typeName);
		confirmText.setOnClickListener(this);
		confirmText.setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn_id :
			// The shared intent field is reused for the navigation intent.
			intent = new Intent(TradeSuccessActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.back_btn_id :
			this.finish();
			break;
		default :
			break;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Gives press feedback by turning the text gray while held and back to white on release or
		// cancel.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			confirmText.setTextColor(getResources().getColor(R.color.gray));
			break;
		case MotionEvent.ACTION_UP :
			confirmText.setTextColor(getResources().getColor(R.color.white));
			break;
		case MotionEvent.ACTION_CANCEL :
			confirmText.setTextColor(getResources().getColor(R.color.white));
			break;
		default :
			break;
		}
		// Returning false lets the click listener still receive the tap.
		return false;
	}
}
