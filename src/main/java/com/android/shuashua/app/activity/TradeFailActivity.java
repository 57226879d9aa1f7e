/*
 * Shows the result screen for a POS card payment, choosing success or failure from the integer
 * "flag" extra and showing the "amount" extra. The tip and reason texts come from shared
 * PosApplication fields. When neither the amount nor the static tradeTime is the literal string
 * "null", it also records the outcome in the app. It builds a PosApplication.PosMessage, saves its
 * text as PosApplication.notificationMessage, appends it to messageList, broadcasts messageIntent
 * and writes a Record through PosApplication.dbh. Confirm opens EnterAmountActivity and closes
 * this screen, and back only closes it.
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
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.db.Record;

public class TradeFailActivity extends Activity implements OnClickListener, OnTouchListener {

	private final static String TAG = "TradeFailActivity";

	private TextView confirmText;

	private TextView tradeStatusTipText;

	private TextView tradeTimeText1;

	private TextView tradeTimeText2;

	private TextView tradeAmountText;

	private static String tradeNumber = "";

	private Intent intent;

	public static String tradeStatus = "";

	public static String merName = "";

	public static String bankMerchantNo = "";

	public static String bankTerNo = "";

	public static String bankRefNo = "";

	public static String bankPosNo = "";

	public static String bankBatchNo = "";

	public static String tradeTime = "";

	public static String batchNo = "";

	public static String tradeAmount = "";

	public static String tradeTypeName = "";

	public static String cardType = "";

	public static String cardNo = "";

	public static String cardName = "";

	public static String bankName = "";

	public static String authNo = "";

	private ImageButton backBtn;

	private TextView reasonMessageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_fail_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		confirmText = (TextView) findViewById(R.id.confirm_btn_id);
		tradeStatusTipText = (TextView) findViewById(R.id.trade_status_tip);
		tradeTimeText2 = (TextView) findViewById(R.id.trade_time_text);
		tradeTimeText1 = (TextView) findViewById(R.id.trade_time_id);
		tradeAmountText = (TextView) findViewById(R.id.trade_amount_id);
		// This text is always replaced a few lines below by the flag branch.
		tradeStatusTipText.setText(PosApplication.ToastString);
		confirmText.setOnClickListener(this);
		confirmText.setOnTouchListener(this);
		reasonMessageText = (TextView) findViewById(R.id.reason_message_text);
		reasonMessageText.setText(PosApplication.reasonMessage);

		intent = getIntent();
		PosApplication.PosMessage massege = new PosApplication.PosMessage();
		// 获得传来的flag，flag = 0表示交易成功，其他值表示交易失败
		int flag = intent.getIntExtra("flag", 0);
		if (flag == 0) {
			tradeStatusTipText.setText("交易成功");
			massege.title = "交易成功";
		} else {
			tradeStatusTipText.setText("交易失败");
			massege.title = "交易失败";
			// On failure both time rows are removed from the layout with GONE, so they take no
			// space.
			tradeTimeText1.setVisibility(View.GONE);
			tradeTimeText2.setVisibility(View.GONE);
		}
		Log.e(TAG, "onCreate(). flag == " + flag);

		// If the extra is absent this is Java null, and the amount text reads "￥null".
		tradeAmount = intent.getStringExtra("amount");
		Log.e(TAG, "onCreate(). tradeAmount == " + tradeAmount);

		tradeAmountText.setText("￥" + tradeAmount);

		Log.e(TAG, "ApiSender.reginCommonCallBack. massege.title == "
				+ massege.title);
		String price = "￥" + tradeAmount;

		// The comparison is with the four-character string "null", not a Java null. tradeTime is a
		// public static field that this class never assigns, so its current value decides the
		// check. A Java null amount passes this test.
		if (!"null".equals(tradeAmount) && !"null".equals(tradeTime)) {
			// The content says payment succeeded when flag is 0, and failed otherwise, matching
			// the title.
			massege.content = "￥" + tradeAmount + "  POS支付  " + (flag == 0 ? "支付成功" : "支付失败");

			Log.e(TAG, "ApiSender.reginCommonCallBack. price == " + price);
			Log.e(TAG, "ApiSender.reginCommonCallBack. massege.content == "
					+ massege.content);
			// Title and content are joined with two spaces, for example "交易失败  ￥10.00  POS支付
			// 支付失败".
			PosApplication.notificationMessage = massege.title + "  "
					+ massege.content;
			Log.e(TAG,
					"ApiSender.reginCommonCallBack. PosApplication.notificationMessage == "
							+ PosApplication.notificationMessage);
			PosApplication.isNewMessage = true;
			// The extra must be set before the broadcast below so that receivers get the new text.
			PosApplication.messageIntent.putExtra("newMessage",
					PosApplication.notificationMessage);
			PosApplication.messageList.add(massege);
			sendBroadcast(PosApplication.messageIntent);

			Record record = new Record();
			// The user tag is the merchant number followed directly by the user name, with no
			// separator.
			record.setUserTag(PosApplication.merNo + PosApplication.userName);
			record.setTradeTitle(massege.title);
			record.setTradeTag("POS支付");
			record.setTradeAmount("￥" + tradeAmount);
			record.setTradeStatus(flag == 0 ? "支付成功" : "支付失败");
			record.setTradeType("POS支付");
			record.setUpdateDataCount(1);
			PosApplication.dbh.addDataToTheDatabase(record);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A new EnterAmountActivity is started before this one finishes, so the user returns to
		// amount entry.
		case R.id.confirm_btn_id :
			Intent intent = new Intent(TradeFailActivity.this,
					EnterAmountActivity.class);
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
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			// Gray shows while pressed, and white comes back on release or cancel.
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
		// Returning false leaves the event unconsumed, so onClick still fires for the confirm
		// text.
		return false;
	}
}
