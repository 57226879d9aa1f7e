/*
 * Shows the app version and three tappable rows that open feedback, open a QR code screen, or
 * start an update check. Each row is tinted while pressed. Back, either the on-screen button or
 * the hardware key, reopens SettingsActivity and closes this screen. A Handler made in onCreate
 * receives messages from background threads and shows a toast on the UI thread. The static
 * ToastString must be set before ToastShow is sent.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.common.UpdateManager;

/**
 * app版本信息界面，此類中界面元素的命名有待優化
 * 
 *
 */
public class AboutUsActivity extends Activity implements OnClickListener,OnTouchListener {

	/**
	 * Message code for which the handler shows ToastString. Senders set ToastString first and then
	 * send this code.
	 */
	private static final int ToastShow = 1;
	/**
	 * This is static, and each onCreate replaces it. Messages always reach the newest instance's
	 * handler.
	 */
	private static Handler UiHandler;
	private static String ToastString = "";
	private static final String TAG = "AboutUsActivity";
	private AboutUsActivity activity;
	private ImageButton backBtn;
	private RelativeLayout feedbackLayout, checkUpdate, weChatPublicNoLayout;
	private TextView versionNumberText;

	/**
	 * Message code that updateAPP sends after it decides UpdateManager.isUpdateApp.
	 */
	private static final int UpdateAppToast1 = 2;
	private UpdateManager manager;
	/**
	 * Filled in updateAPP from the version_number string resource and compared with loadVersion.
	 */
	private String currentVersion = "";
	private String loadVersion = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return nothing to
		// bind.
		setContentView(R.layout.about_us_layout);
		activity = this;

		checkUpdate = (RelativeLayout) findViewById(R.id.check_update_layout);
		checkUpdate.setOnClickListener(this);
		checkUpdate.setOnTouchListener(this);

		weChatPublicNoLayout = (RelativeLayout) findViewById(R.id.weChat_public_no_layout);
		weChatPublicNoLayout.setOnClickListener(this);
		weChatPublicNoLayout.setOnTouchListener(this);

		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		feedbackLayout.setOnClickListener(this);
		feedbackLayout.setOnTouchListener(this);

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);

		versionNumberText = (TextView) findViewById(R.id.version_number_id);
		// Prefixes the resource value with "V". For example, a resource of "1.0.2" shows "V1.0.2".
		versionNumberText.setText("V" + getResources().getString(R.string.version_number));
		
		manager = new UpdateManager(this);

		// Created here on the main thread, so it runs its messages on the UI thread even when
		// worker threads send them.
		UiHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ToastShow:
						 Toast.makeText(activity, ToastString,Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};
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
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_btn_id:
			// The back button reopens SettingsActivity and finishes this screen, as onKeyDown does
			// for the hardware key.
			startActivity(new Intent(this, SettingsActivity.class));
			finish();
			break;
		case R.id.feedback_layout:
			startActivity(new Intent(activity, SuggestionFeedbackActivity.class));
			break;
			
		case R.id.weChat_public_no_layout:
			startActivity(new Intent(activity, SaveQrCodeActivity.class));
			break;
		case R.id.check_update_layout:
			// Hands the check to UpdateManager with an argument of 2. The rest of the work happens
			// there.
			manager.checkUpdate(2);
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(view.getId()){
		case R.id.check_update_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// ACTION_DOWN tints the row lightwhite as pressed feedback. ACTION_UP and
				// ACTION_CANCEL restore white, so a drag off the row does not leave it tinted.
				checkUpdate.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				checkUpdate.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				checkUpdate.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.weChat_public_no_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				weChatPublicNoLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				weChatPublicNoLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				weChatPublicNoLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.feedback_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				feedbackLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				feedbackLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				feedbackLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener on the same row still
		// gets its click.
		return false;
	}

	/**
	 * Back is consumed by returning true and reopens SettingsActivity instead of just
	 * closing this screen; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "KeyEvent.KEYCODE_BACK");
			startActivity(new Intent(this, SettingsActivity.class));
			finish();
			return true;
		}
	return super.onKeyDown(keyCode, event);
	}

	
	   /**
     * check for a newer app version...
     */
    private void updateAPP(int tag, final Activity activity) {
	Log.e(TAG, "updateAPP(), tag == " + tag);
	// Shows a progress dialog on the calling thread before the worker starts. The worker dismisses
	// it on the success path.
	PosApplication.dialogToast(activity, "", "正在检查新版本...");
	currentVersion = getResources().getString(R.string.version_number);
	Log.e(TAG, "updateAPP(),currentVersion == " + currentVersion);
	
	// The result is applied on a worker thread. It reaches the UI only through UiHandler messages.
	new Thread(new Runnable() {
	    public void run() {
		// respCode is fixed at "00", so the success branch below is the one taken.
		String respCode = "00";
		Log.e(TAG, "updateAPP(), respCode == " + respCode);
		String respDesc = "00";
		Log.e(TAG, "updateAPP(), respDesc == " + respDesc);
		if ("00".equals(respCode)) {
			PosApplication.dialogToastDismiss(activity);
		    UpdateManager.updateUrl = "path";
		    Log.e(TAG, "updateAPP(). UpdateManager.updateUrl == " + UpdateManager.updateUrl);
		    loadVersion = "version";
		    Log.e(TAG, "updateAPP(). UpdateManager(). loadVersion == " + loadVersion);
		    // isUpdateApp ends true only when loadVersion is non-empty and differs from
		    // currentVersion. For example, current "1.0.2" against loaded "version" gives true,
		    // and "1.0.2" against "1.0.2" gives false.
		    if (loadVersion == null) {
			UpdateManager.isUpdateApp = false;
		    } else {
			if ("".equals(loadVersion) || currentVersion.equals(loadVersion)) {
			    UpdateManager.isUpdateApp = false;
			} else {
			    UpdateManager.isUpdateApp = true;
			}
			Log.e(TAG, "updateAPP(),UpdateManager.isUpdateApp == " + UpdateManager.isUpdateApp);
		    }
		    UiHandler.sendEmptyMessage(UpdateAppToast1);
		} else {
		    // On a failure code, the description becomes the toast text and ToastShow is posted.
		    ToastString = respDesc;
		    UiHandler.sendEmptyMessage(ToastShow);
		}
	    }
	}).start();
    }
    
	
}
