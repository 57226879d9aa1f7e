/*
 * Ends the user's session when shown: it destroys the notification client and opens a dialog that
 * asks the user to log in again. Its OK action fires a push-logout request on a background thread
 * without waiting, opens LoginActivity, stores false under the saved login flag, and finishes
 * every other open screen it holds a static reference to, then itself. The static activity field
 * holds the running instance for other code.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.message.notification.NotificationService;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 注销弹框  请重新登录
 */
public class LogoutTipActivity extends Activity implements View.OnClickListener,View.OnTouchListener {
	
	private Intent intent;
	private static final String TAG = "LogoutTipActivity";
	private TextView confirmText;
	/**
	 * Set in onCreate. onDestroy clears it only if it still points to this instance, so a newer
	 * instance's reference survives an older one's destruction.
	 */
	private static LogoutTipActivity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		activity = this;
		// The notification client is destroyed as soon as the screen is created, before the user
		// presses anything.
		if(NotificationService.client != null)
			NotificationService.client.destroy();
		showLogoutTipDialog();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(activity == this){
			activity = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back only closes this screen; confirm opens LoginActivity and also finishes the main
		// menu if it is open.
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.confirm_btn_id:
			intent = new Intent(LogoutTipActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			if(MainMenuActivity.mainMenuActivity != null){
				MainMenuActivity.mainMenuActivity.finish();
			}
			finish();
			
			break;
		default:
			break;
		}
	}
	
	private void showLogoutTipDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.logout_tip_dialog_layout, null);
		TextView alterbackText = (TextView) view.findViewById(R.id.ok_id);
		
		final AlertDialog mDialog = new AlertDialog.Builder(this).setView(view).create();
		// A touch outside the dialog does not dismiss it, leaving the OK text as the way forward.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		
		alterbackText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDialog.cancel();
				// The logout request runs on its own thread; navigation below starts at once
				// without its result.
				mpushLogoutHandler();
				
				intent = new Intent(LogoutTipActivity.this,LoginActivity.class);
				startActivity(intent);
				// Stores false under LaunchActivity.LoginKey and commits it, only when the editor
				// exists.
				if(LaunchActivity.firstEditor != null){
					LaunchActivity.firstEditor.putBoolean(LaunchActivity.LoginKey, false);
					LaunchActivity.firstEditor.commit();
            	}
				// Each screen is finished only when its static reference is set, that is, when it
				// is open.
				if(MessageDetailsActivity.messageDetailsActivity != null){
					MessageDetailsActivity.messageDetailsActivity.finish();
				}
				if(MessageQueryActivity.activity != null){
					MessageQueryActivity.activity.finish();
				}
				
				if(MainMenuActivity.mainMenuActivity != null){
					MainMenuActivity.mainMenuActivity.finish();
				}
				if(AccountInformationActivity.tradeQueryActivity != null){
					AccountInformationActivity.tradeQueryActivity.finish();
				}
				if(SettingManagementActivity.activity != null){
					SettingManagementActivity.activity.finish();
				}
				
				finish();
				
			}
			
		});
		
		alterbackText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.cancel_text_id:
					switch (event.getAction()) {
					
					}
					break;
					
				}
				return false;
			}
			
		});
	
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Greys confirmText on press and makes it white again on release or cancel. Returning
		// false lets the touch continue to click handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			confirmText.setTextColor(getResources().getColor(R.color.gray));
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			confirmText.setTextColor(getResources().getColor(R.color.white));
			break;
		case MotionEvent.ACTION_CANCEL:
			confirmText.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		return false;
	}
	
	/** mpush 注销请求（后台线程）
	 * */
	private void mpushLogoutHandler(){
		// Posts a form-encoded logout command with the session token and device id. Any failure is
		// only logged, because the UI has already moved to the login screen.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String uri="https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = new HttpPost(uri);
		            try {
		            	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		    			// The payload is an empty JSON object encrypted with the shared AES key.
		    			// The key itself is RSA-encrypted with the public key and sent as
		    			// "aesKey". If either step throws, both fields are left out and the rest
		    			// of the form is still sent.
		    			JSONObject data = new JSONObject();
						try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(),CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey,"RSA/ECB/PKCS1Padding")));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
		    			nvps.add(new BasicNameValuePair("cmdcode","mpushLogoutHandler"));
		            	nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
		            	nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
		            	nvps.add(new BasicNameValuePair("version","1.0"));
		    			nvps.add(new BasicNameValuePair("terType","Android"));
		    			nvps.add(new BasicNameValuePair("packageName","com.android.shuashua.app"));  
		    			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));  
		    			// 发送HTTP POST请求
		    			HttpClient nqHttpClient = PosApplication.getNewHttpClient();  
		    			HttpResponse httpResponse = nqHttpClient.execute(httpPost);
		    			int code = httpResponse.getStatusLine().getStatusCode();
		    			Log.e(TAG, "mpushLogoutHandler(), code == "+code);
		    			// Only a 200 response is parsed. respCode and respMsg are only logged, so
		    			// neither result changes anything.
		    			if(code == 200)
		    			{
		    				String receivedData = EntityUtils.toString(httpResponse.getEntity());
							Log.e(TAG, "mpushLogoutHandler(), receivedData == "+receivedData);
		    				JSONObject jsonObj = new JSONObject(receivedData);
		    				
		    				String respCode = jsonObj.getString("respCode");
		    				String respMsg = jsonObj.getString("respMsg");
		    				Log.e(TAG, "mpushLogoutHandler(), respCode == "+respCode);
		    				Log.e(TAG, "mpushLogoutHandler(), respMsg == "+respMsg);
		    				if("0001".equals(respCode)){
								Log.e(TAG, "mpushLogoutHandler(), respCode is 0001");
							}
		    			} 
		    		} catch (ClientProtocolException e) {
						Log.e(TAG, "mpushLogoutHandler(),ClientProtocolException e == "+e);
					}catch (IOException e) {
						Log.e(TAG, "mpushLogoutHandler(),IOException e == "+e);
					}catch (Exception e) {
						Log.e(TAG, "mpushLogoutHandler(),Exception e == "+e);
					}
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
		
	}
	
	
	
}
