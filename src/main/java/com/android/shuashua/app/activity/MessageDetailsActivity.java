/*
 * Shows one message's title, date and content on a detail screen. onCreate takes the text from the
 * static messageList, using the "item" extra as a row index into the list that
 * MessageQueryActivity.getDate fills. When that extra is -1 or absent, it takes the text from the
 * "title", "content" and "date" string extras instead. The activity publishes itself and a Handler
 * through static fields so other code can post toasts to it, and onDestroy clears both only if
 * they still point at this instance.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;

import java.util.ArrayList;

public class MessageDetailsActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	private static final String TAG = "MessageDetailsActivity";
	
	private Context context;
	
	public SharedPreferences connectedModeConfig = null;
	
	
	private Intent intent;
	
	/**
	 * Static handle to the live instance. onCreate sets it, onDestroy clears it, and the ToastShow
	 * case passes it to PosApplication.dialogToastDismiss.
	 */
	public static MessageDetailsActivity messageDetailsActivity;
	
	/**
	 * Replaced in every onCreate and set to null once the owning instance is destroyed, so anyone
	 * posting to it must check for null first.
	 */
	public static Handler UiHandler;
	
	/**
	 * The what codes understood by UiHandler. updateView has no case of its own and falls through
	 * to default.
	 */
	public static final int SignatureToast = 0x01;
	public static final int updateView = 0x02;
	public static final int ToastShow = 0x03;
	
	private static String messageTitle = "";
	private static String messageContent = "";
	private static String messageCreateDate = "";
	
	protected static String merchantName = "";
	protected static String tradeTime = "";
	protected static String tradeTypeName = "";
	protected static String productName = "";
	protected static String fee = "";
	protected static String spOrderNo = "";
	protected static String storesNo = "";	
	protected static String storesName = "";
	protected static String orderState = "";
	protected static String tradeAmount = "";
	
	public static Bitmap signatureBitmap = null;
	
	private ImageButton backBtn;
	
	private TextView messageTitleText;
	private TextView messageTimeText;
	private TextView messageContentText;
	
	private String ToastString = "";
	
	/**
	 * After MessageQueryActivity.getDate runs, this field and PosApplication.messageList refer to
	 * the same list object.
	 */
	protected static ArrayList<PosApplication.PosMessage> messageList = new ArrayList<PosApplication.PosMessage>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.message_details_layout);
		
		context = this;
		
		messageDetailsActivity = this;
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		messageTitleText = (TextView) findViewById(R.id.title_text_id);
		messageTimeText = (TextView) findViewById(R.id.date_text_id);
		messageContentText = (TextView) findViewById(R.id.content_text_id);
		
		intent = getIntent();
		// The -1 default marks a launch with no row index, which selects the extras branch below.
		int position = intent.getIntExtra("item", -1);
		Log.e(TAG, "onCreate(). position == " + position);
		// The list is shown newest first, so the position is counted from the end
		if ((-1 != position) && (messageList.size() > 0)) {
			// For example, with 5 messages and position 0 the index is 5-1-0=4, so row 0 shows the
			// last entry in the list.
			messageTitle = messageList.get((messageList.size()-1-position)).title;
			messageContent = messageList.get((messageList.size()-1-position)).content;
			messageCreateDate = messageList.get((messageList.size()-1-position)).date;
		} else if (-1 == position){
			// getStringExtra yields null for a missing key, so a launch without these extras sets
			// the fields to null.
			messageTitle = intent.getStringExtra("title");
			messageContent = intent.getStringExtra("content");
			messageCreateDate = intent.getStringExtra("date");
			
			Log.e(TAG, "get messageTitle == " + messageTitle);
			Log.e(TAG, "get messageContent == " + messageContent);
			Log.e(TAG, "get messageCreateDate == " + messageCreateDate);
		} else {
			// Reached when a row index was given but the list is empty, so the screen shows blank
			// text.
			messageTitle = "";
			messageContent = "";
			messageCreateDate = "";
		}
		messageTitleText.setText(messageTitle);
		messageTimeText.setText(messageCreateDate);
		messageContentText.setText(messageContent);
		
		Log.e(TAG, "onCreate(), messageTitle == " + messageTitle);
		Log.e(TAG, "onCreate(), messageContent == " + messageContent);
		Log.e(TAG, "onCreate(), messageCreateDate == " + messageCreateDate);
		
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread here. This makes the Toast in the ToastShow case run on the UI thread.
		UiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SignatureToast: 
					Log.e(TAG, "UiHandler,case SignatureToast:");
					
					break;
				case ToastShow:
					PosApplication.dialogToastDismiss(messageDetailsActivity);
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					
					break;
				default:
					break;
				}
			}
			
		};
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Log.e(TAG, "onStart()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e(TAG, "onResume()");
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	   
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.e(TAG, "onDestroy()");
		
		// The identity check stops an older instance that is destroyed late from wiping the static
		// references a newer instance has just set. Removing the pending messages means none are
		// delivered to a finished screen.
		if (messageDetailsActivity == this) {
			messageDetailsActivity = null;
			if (UiHandler != null) {
				UiHandler.removeCallbacksAndMessages(null);
				UiHandler = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		
		case R.id.back_btn_id:
			finish();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View V, MotionEvent event) {
		V.getId();
		// Returning false leaves the touch event unconsumed, so normal click handling still runs.
		return false;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e(TAG, "onActivityResult(), requestCode is " + requestCode + "; resultCode is " + resultCode);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes the screen. Returning false reports the key as unhandled.
		finish();
		return false;
	}
	
}
