/*
 * Shows the merchant name and ID number held in PosApplication and offers two ways on, to
 * MainActivity or to UploadPictureActivity, each of which closes this screen. onCreate sets
 * PosApplication.isAuthentication and puts a Handler in the static UiHandler; on ToastShow it
 * shows ToastString and dismisses the loading dialog. onDestroy clears UiHandler only if it still
 * holds this instance's handler, so a handler installed by a newer instance survives. onResume
 * logs in again with the stored phone number and password each time the screen returns to the
 * foreground.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;

public class RealNameAuthenticatedActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "RealNameAuthenticatedActivity";

	private Context context;
	private RealNameAuthenticatedActivity activity;

	private TextView nameText;
	private TextView IdCardNoText;

	/**
	 * Shared by all instances; ownUiHandler records which handler this instance installed so
	 * onDestroy can tell whether it still owns the static one.
	 */
	private static Handler UiHandler;
	private Handler ownUiHandler;
	private static String ToastString = "";
	private static final int ToastShow = 1;
	private static boolean isShowLog = false;

	private ImageButton backBtn;
	private TextView Text1, Text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_authentication_layout_2);
		this.activity = this;
		this.context = this;
		Log.e(TAG, "onCreate().");
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.name_id);
		IdCardNoText = (TextView) findViewById(R.id.id_card_no_id);
		nameText.setText(PosApplication.merchantName);
		IdCardNoText.setText(PosApplication.IdCradNo);

		Text1 = (TextView) findViewById(R.id.ok_id);
		Text1.setOnClickListener(this);
		Text1.setOnTouchListener(this);
		Text2 = (TextView) findViewById(R.id.ok2_id);
		Text2.setOnClickListener(this);
		Text2.setOnTouchListener(this);

		PosApplication.isAuthentication = true;

		UiHandler = ownUiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					PosApplication.dialogToastDismiss(activity);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isShowLog)
			Log.e(TAG, "onResume(). PosApplication.phoneNumber == " + PosApplication.phoneNumber);
		if (isShowLog)
			Log.e(TAG, "onResume(). PosApplication.password == " + PosApplication.password);
		PosApplication.loginThread(PosApplication.phoneNumber, PosApplication.password, PosApplication.loginHandler, false, null,
				context);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (UiHandler == ownUiHandler) {
			UiHandler.removeCallbacksAndMessages(null);
			UiHandler = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the click listeners on Text1 and Text2
		// still fire.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;

		case R.id.ok_id:
			startActivity(new Intent(activity, MainActivity.class));
			finish();
			break;
		case R.id.ok2_id:
			startActivity(new Intent(activity, UploadPictureActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
}
