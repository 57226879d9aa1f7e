/*
 * Shows one of two confirmation screens, chosen by the integer "tag" extra of the launching
 * intent. A tag of 1 gives a registration-success layout with ok and cancel text buttons, and a
 * tag of 2 gives a submit-success layout with only a back button. The ok and cancel views change
 * colour through onTouch and act through their own anonymous click listeners, while the back
 * button is routed through the activity's onClick. Each new instance is stored in a static field
 * when it is created.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class RegistrationSuccessfulActivity extends Activity implements
        View.OnClickListener, View.OnTouchListener {
	private TextView ok ;
	private TextView cancel ;
	private ImageButton backBtn ;
	private Intent intent ;
	private static final String TAG = "RegistrationSuccessfulActivity" ;
	/**
	 * Holds the most recently created instance, assigned in onCreate; nothing in this class resets
	 * it.
	 */
	public static RegistrationSuccessfulActivity devicesListBackgroundActivity ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "DevicesListBackgroundActivity onCreate()") ;
		devicesListBackgroundActivity = this ;
		
		intent = getIntent() ;
		// getExtras() is dereferenced directly, so the launching intent must carry extras. The tag
		// defaults to 1 only when extras exist but lack the key. A tag other than 1 or 2 leaves no
		// layout set and no views bound.
		int tag = intent.getExtras().getInt("tag", 1) ;
		if (1 == tag) {
			setContentView(R.layout.registration_successfully_layout);
			ok = (TextView) findViewById(R.id.ok_id);
			ok.setOnTouchListener(this) ;
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// finish() only schedules this screen to close, so the following startActivity
					// still opens LoginActivity.
					finish() ;
					startActivity(new Intent(RegistrationSuccessfulActivity.this,LoginActivity.class)) ;
				}
			});
			
			cancel = (TextView) findViewById(R.id.cancel_id);
			cancel.setOnTouchListener(this) ;
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish() ;
				}
			});
		}else if (2 == tag) {
			setContentView(R.layout.submit_success);
			backBtn = (ImageButton) findViewById(R.id.back_btn_id) ;
			backBtn.setOnClickListener(this);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult(), requestCode is " + requestCode+"; resultCode is " + resultCode) ;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ok_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Blue on press and black on release or cancel, so the text only stays highlighted
				// while a finger is down.
				ok.setTextColor(getResources().getColor(R.color.blue)) ;
				break;
			case MotionEvent.ACTION_UP:
				ok.setTextColor(getResources().getColor(R.color.black)) ;
				break;
			case MotionEvent.ACTION_CANCEL:
				ok.setTextColor(getResources().getColor(R.color.black)) ;
				break;
			}
			break;
		case R.id.cancel_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancel.setTextColor(getResources().getColor(R.color.blue)) ;
				break;
			case MotionEvent.ACTION_UP:
				cancel.setTextColor(getResources().getColor(R.color.black)) ;
				break;
			case MotionEvent.ACTION_CANCEL:
				cancel.setTextColor(getResources().getColor(R.color.black)) ;
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the click listeners set in onCreate
		// still fire after the colour change.
		return false ;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the tag-2 layout registers this activity as a click listener, so this case serves
		// the submit-success screen.
		case R.id.back_btn_id:
			finish() ;
			break;

		default:
			break;
		}
	}

}
