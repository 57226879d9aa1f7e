/*
 * Handles WeChat webpage sharing and the results WeChat sends back for it. In onCreate the
 * activity registers the WeChat API, passes the launching intent to handleIntent so that onReq or
 * onResp can run, and then reads the share extras. When isShare is set, wechatShare builds and
 * sends the request, using built-in defaults if no title was given. A static handler, rearmed in
 * every onResume, finishes the activity two seconds after each resume. The static activity field
 * exposes the live instance and is cleared only by that same instance.
 */
package com.android.shuashua.app.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.ShareGeneralizeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Implements the WeChat event callbacks and the click handler for the cancel button.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler,View.OnClickListener {

	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";
	/**
	 * Static handle to the current instance, set in onCreate and cleared in onDestroy.
	 */
	public static WXEntryActivity activity;
	
	/**
	 * Static and replaced on every onCreate, so the newest instance's handler is the one that
	 * runs.
	 */
	private static Handler UiHandler;
	private static final int ToastShow = 1;
	
	private Intent intent;
	private boolean isShare = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			// If super.onCreate throws, finish() is called but the rest of onCreate still runs.
			super.onCreate(savedInstanceState);
		}catch(Exception e){
			Log.e(TAG,"catch exception !");
			finish();
		}
		setContentView(R.layout.weixin_layout);
		Log.e(TAG, "onCreate()");
		activity = this;
		
		// 获取IWXAPI的实例
		api = WxUtils.registWxApi(this);
		
		// Done before the share extras are read; a WeChat callback intent is routed here to onReq
		// or onResp.
		api.handleIntent(getIntent(), this);
		
		// The only message it handles is ToastShow, which closes the activity.
		UiHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case ToastShow:
					finish();
					break;
				default:
					break;
				}
			}
		};
		intent = getIntent();
		// 0 and 1 are used as the WeChat scene in wechatShare; any other value sends nothing and
		// leaves the activity open until the delayed close.
		int flag = intent.getIntExtra("shareFlag", 0);
		Log.e(TAG, "onCreate(). flag == " + flag);
		isShare = intent.getBooleanExtra("isShare", false);
		Log.e(TAG, "onCreate(). isShare == " + isShare);
		if (true == isShare) {
			if (flag == 0) {
				wechatShare(0, intent.getStringExtra("title"), 
						intent.getStringExtra("description"), intent.getStringExtra("url"));
			} else if (1 == flag) {
				wechatShare(1, intent.getStringExtra("title"), 
						intent.getStringExtra("description"), intent.getStringExtra("url"));
			}
		} else {
			// A launch without isShare, such as a callback from WeChat, closes straight away after
			// handleIntent.
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume(). isShare == " + isShare);
		if (UiHandler != null) {
			// Runs on every resume, including the return from WeChat, so the activity closes two
			// seconds later and the result toast stays visible for that time.
			UiHandler.sendEmptyMessageDelayed(ToastShow,2000);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause(). isShare == " + isShare);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "onReq(BaseReq req)");
		Log.e(TAG, "onReq(). isShare == " + isShare);
		// 微信发送请求到第三方应用时，会回调到该方法
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onResp(BaseResp resp)");
		Log.e(TAG, "onResp(). resp == " + resp);
		Log.e(TAG, "onResp(). resp.errCode == " + resp.errCode);
		// ERR_AUTH_DENIED and every unlisted code show the same failure toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			Log.e(TAG, "case BaseResp.ErrCode.ERR_OK: 分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享被取消", Toast.LENGTH_LONG).show();
			Log.e(TAG, "case BaseResp.ErrCode.ERR_USER_CANCEL :分享被取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			Log.e(TAG, "case BaseResp.ErrCode.ERR_AUTH_DENIED: :分享失败");
			break;
		default:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			Log.e(TAG, "default: :分享失败");
			break;
		}
	}
	
	private void wechatShare(int flag, String title, String description, String url) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			//分享网页
			WXWebpageObject webpage = new WXWebpageObject();
			Log.e(TAG, "PosApplication.shareUrl == " + PosApplication.shareUrl);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// A null title selects the app's default title, description and
			// PosApplication.shareUrl; otherwise the url and description extras are used as given,
			// even when null.
			if(title == null){
				webpage.webpageUrl = PosApplication.shareUrl;
				msg.title = "e唰购";
				msg.description = "e唰购，收款赚钱神器，用最轻松的方式赚到最多的钱，快来加入吧！";
			}else{
				webpage.webpageUrl = url;
				msg.title = title;
				msg.description = description;
			}
			
			//设置微信缩略图
			Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.mpos_icon);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The timestamp serves as the request's transaction id, so each send gets its own id.
			req.transaction = String.valueOf(System.currentTimeMillis());  
			
			req.message = msg;
			// 0 分享到微信好友，1 分享到朋友圈
			req.scene = flag;
			api.sendReq(req);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
		// A newer instance may already have replaced the static field; clearing it only when it
		// still points here keeps that reference.
		if (activity == this) {
			activity = null;
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_share_id://取消
			// Cancel also closes ShareGeneralizeActivity if it is open.
			if (null != ShareGeneralizeActivity.activity) {
				ShareGeneralizeActivity.activity.finish();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	private void weixinShareAlertDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.weixin_share_dialog_layout, null);
		Dialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
		alertDialog.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Log.e(TAG, "onKeyDown()");
			// Finishes on Back and returns false without passing the key to the superclass.
			retValue = false;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
}
