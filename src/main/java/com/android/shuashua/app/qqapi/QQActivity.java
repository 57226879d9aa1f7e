/*
 * Shares a title, description and link to QQ or QZone through the Tencent SDK, and closes itself
 * when the share ends. The calling intent's shareFlag picks the target: 0 means QQ, 1 means QZone,
 * and any other value shares nothing. If no title is given, a fixed promotional title and summary
 * are sent with PosApplication.shareUrl. Results reach a ShareListener, either directly from
 * shareToQQ or later through onActivityResult. That listener writes the static ToastString and
 * posts a message, and UiHandler shows the toast on the main thread.
 */
package com.android.shuashua.app.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.shuashua.app.activity.PosApplication;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * The activity is itself an IUiListener, but only onClickShare passes it as the listener; the
 * share methods use ShareListener.
 */
public class QQActivity extends Activity implements IUiListener {

	private static final String     TAG  = "QQActivity";
	
	/**
	 * Holds the toast text between the posting of a ToastShow message and its handling. It is
	 * static, so the last value written before the handler runs is the one shown.
	 */
	private static String ToastString = "";
	
    /**
     * The only message code UiHandler handles; any other code is ignored.
     */
    private static final int ToastShow = 1;
    private Handler UiHandler;
	private Tencent mTencent;
	private Intent intent;
	/**
	 * Lets the anonymous handler use this activity as the toast context.
	 */
	private QQActivity activity;
	
	/***************************************
	 * 第三方平台申请的appId
	 ****************************************/
	private String APP_ID = "YOUR_QQ_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // If the superclass setup throws, finish() is requested and the error is logged.
	    try {
	        super.onCreate(savedInstanceState);
	    } catch (Exception e) {
	        Log.e(TAG, "catch exception !");
	        finish();
	    }
		activity = this;
		// Creates the SDK entry point with the app id and the application context; every share
		// call below goes through it.
		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		intent = getIntent();
		// With no shareFlag extra the default 0 applies, so a plain launch shares to QQ.
		int flag = intent.getIntExtra("shareFlag", 0);
		Log.e(TAG, "onCreate(). flag == " + flag);
        // UiHandler must exist before either share method runs, because both may post ToastShow to
        // it. It is created in onCreate, so it handles messages on the main thread.
        UiHandler = new Handler() {
	        
	        @Override
	        public void handleMessage(Message msg) {

	            switch (msg.what) {
	            case ToastShow:
	                Toast.makeText(activity, ToastString, Toast.LENGTH_SHORT).show();
	                break;
	            }
	        }
	    };
		if(0 == flag){
			shareToQQ(intent.getStringExtra("title"), intent.getStringExtra("description"), intent.getStringExtra("url"));
		}else if(1 == flag){
			shareToQZone(intent.getStringExtra("title"), intent.getStringExtra("description"), intent.getStringExtra("url"));
		}
	}

	public void shareToQQ(String title, String description, String url){
		Log.e(TAG, "shareToQQ(). PosApplication.shareUrl == " + PosApplication.shareUrl);
		
	    // A valid session with no open id is taken to mean QQ is missing: a toast is queued and
	    // finish() is requested.
	    if (mTencent.isSessionValid()
	            && mTencent.getOpenId() == null) {
			    ToastString = "您还未安装QQ";
		        UiHandler.sendEmptyMessage(ToastShow);
				finish();
	    }
				
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		// A null title switches to the built-in title, summary and PosApplication.shareUrl.
		// Otherwise description and url are passed through exactly as given.
		if(null == title){
			params.putString(QQShare.SHARE_TO_QQ_TITLE, "e啰购");
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  "e啰购，收款赚钱神器，用最轻松的方式赚到最多的钱，快来加入吧！");
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  PosApplication.shareUrl);
		}else{
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  description);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  url);
		}
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://www.app.example/download/logo_icon.png");
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "e啰购");
		// Sends the share to QQ, and its callbacks go to a new ShareListener, which finishes the
		// activity on every outcome.
		mTencent.shareToQQ(this, params, new ShareListener());
	}
	
	public void shareToQZone(String title, String description, String url){
		Log.e(TAG, "shareToQZone(). PosApplication.shareUrl == " + PosApplication.shareUrl);
		
	    if (mTencent.isSessionValid()
	            && mTencent.getOpenId() == null) {
			    ToastString = "您还未安装QQ";
		        UiHandler.sendEmptyMessage(ToastShow);
				finish();
	    }
		
		final Bundle params = new Bundle();
		// For QZone, the auto-open flag makes QQ open the QZone share path; no share type key is
		// set.
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		if(null == title){
			params.putString(QQShare.SHARE_TO_QQ_TITLE, "e啰购");
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  "e啰购，收款赚钱神器，用最轻松的方式赚到最多的钱，快来加入吧！");
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  PosApplication.shareUrl);
		}else{
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  description);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  url);
		}
		
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://www.app.example/download/logo_icon.png");
		
		
		
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "e啰购");
		
		
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		mTencent.shareToQQ(this, params, new ShareListener());

	}
	
	/**
	 * Builds the default share without an image URL and passes this activity as the listener, so
	 * the outcome reaches the onComplete, onError and onCancel methods below.
	 */
	private void onClickShare() {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, "e啰购");
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  "e啰购，收款赚钱神器，用最轻松的方式赚到最多的钱，快来加入吧！");
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  PosApplication.shareUrl);
		
		
		
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "e啰购");
		mTencent.shareToQQ(this, params, this);
	}
	
	@Override
	public void onComplete(Object o) {
		Log.e(TAG, "onComplete(Object o)");
		// Shows the SDK's raw result object as a long toast and keeps the activity open.
		Toast.makeText(this, o.toString(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(UiError uiError) {
		// Errors here are only logged, and the activity stays open.
		Log.e(TAG, "onError(). uiError.errorMessage == " + uiError.errorMessage);
		Log.e(TAG, "onError(). uiError.errorCode == " + uiError.errorCode);
		Log.e(TAG, "onError(). uiError.errorDetail == " + uiError.errorDetail);
	}

	@Override
	public void onCancel() {
		Log.e(TAG, "onCancel()");
		// A cancel shows a short toast and closes the activity.
		Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK returns share results through this callback; the result is forwarded only once
		// mTencent exists.
		Log.e(TAG, "onActivityResult(). mTencent == " + mTencent);
		
		// Result data is sent to a new ShareListener, which receives the callback.
		if(mTencent != null){
			ShareListener myListener = new ShareListener();
			Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Finishes the activity on every outcome and toasts it.
	 */
	private class ShareListener implements IUiListener {


		@Override
		public void onCancel() {                            
			// Each callback sets ToastString before posting, so the handler reads the matching
			// text when it runs.
			ToastString = "qq分享取消";
			UiHandler.sendEmptyMessage(ToastShow);
			Log.e(TAG, "onCancel(). ToastString == " + ToastString);
			finish();
		}
		@Override
		public void onComplete(Object result) {      

			ToastString = "分享成功";
			UiHandler.sendEmptyMessage(ToastShow);

				Log.e(TAG, "onComplete(). ToastString == " + ToastString);
		
				finish();   
		}

		@Override                                                      
		public void onError(UiError uiError) {

			ToastString = "分享出错";
			UiHandler.sendEmptyMessage(ToastShow);

			Log.e(TAG, "onError(). ToastString == " + ToastString);
			finish();
		}
	}

}
