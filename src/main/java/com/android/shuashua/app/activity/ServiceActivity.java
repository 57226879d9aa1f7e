/*
 * A service menu with three tappable rows that open MainMenuActivity, AccountInformationActivity
 * or SettingManagementActivity and then finish this screen, plus an on-screen back button that
 * just finishes. The hardware back key instead launches the home screen and leaves this activity
 * alive. A static toast Handler, with its text in a static field, is created in onCreate and set
 * to null in onDestroy.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.shuashua.app.R;

public class ServiceActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "ServiceActivity" ;
	private ImageButton backBtn ;
	private RelativeLayout gatheringLayout ; //收款主界面
	private RelativeLayout accountOrderLayout ;
	private RelativeLayout settingManagementLayout ;
	
	private static final int ToastShow = 1 ;
	private static String ToastString = "" ;
	private static Handler UiHandler ;
	private ServiceActivity activity ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate()") ;
		setContentView(R.layout.service_fragment);
		activity = this ;
		// The back button's clicks go to the back_btn_id case in onClick.
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		// Each row's id matches a case in onClick; the same views are also given to onTouch.
		gatheringLayout = (RelativeLayout) findViewById(R.id.gathering_layout_id);
		gatheringLayout.setOnClickListener(this);
		gatheringLayout.setOnTouchListener(this) ;
		
		accountOrderLayout = (RelativeLayout) findViewById(R.id.account_order_layout_id);
		accountOrderLayout.setOnClickListener(this);
		accountOrderLayout.setOnTouchListener(this) ;
		
		settingManagementLayout = (RelativeLayout) findViewById(R.id.setting_management_layout);
		settingManagementLayout.setOnClickListener(this);
		settingManagementLayout.setOnTouchListener(this) ;
		
		// Bound to the main thread's looper because it is created in onCreate, and it uses the
		// activity field as the toast context.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(activity, ToastString, Toast.LENGTH_SHORT).show() ;
					break;
				}
			}
		} ;
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}


	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Cleared because the field is static and would otherwise keep this destroyed activity
		// reachable through the Handler.
		UiHandler = null ;
		Log.e(TAG, "onDestroy()") ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		// Each row starts its target and then finishes this screen, so going back from the target
		// does not return here.
		case R.id.account_order_layout_id:
			startActivity(new Intent(this, AccountInformationActivity.class)) ;
			finish() ;
			break;
		case R.id.setting_management_layout:
			startActivity(new Intent(this, SettingManagementActivity.class)) ;
			finish() ;
			break;
		case R.id.gathering_layout_id:
			Log.e(TAG, "case R.id.gathering_layout_id:");
			startActivity(new Intent(activity, MainMenuActivity.class)) ;
			finish() ;
			break;
		}
	}
	
	/**
	 * Every case here is empty. Returning false leaves each touch unconsumed, so the rows' click
	 * handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.gathering_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
		case R.id.account_order_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
			
		case R.id.setting_management_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown()") ;
		boolean isBackDown = false ;
		// Back sends the user to the home screen through an ACTION_MAIN/CATEGORY_HOME intent
		// started as a new task. super.onKeyDown is not called for this key, and false is
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			 Intent i= new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			 isBackDown = false ;
		}else {
			isBackDown = super.onKeyDown(keyCode, event) ;
		}
		return isBackDown ;
	}

}
