/*
 * Lets a signed-in user change their password. When finish is tapped, three text fields are
 * checked on the UI thread. A background thread then posts the old and new password as
 * AES-encrypted JSON, with the AES key RSA-encrypted, together with session fields read from
 * PosApplication. A static Handler brings toast text, passed through the static ToastString, back
 * to the UI thread. A respCode of "0000" opens ModifySuccessActivity and closes this screen along
 * with any settings or main-menu activities held in their static fields; other outcomes show a
 * toast.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "ResetPasswordActivity" ;
	private static final int ToastShow = 1 ;
	/**
	 * Shared between the worker thread and the UI thread: it is written just before
	 * sendEmptyMessage and read only when the message is handled, so a later write before handling
	 * replaces the text that gets shown.
	 */
	private static String ToastString = "" ;
	/**
	 * Static, created in onCreate and set to null in onDestroy; the worker thread reaches the UI
	 * only through it.
	 */
	private static Handler UiHandler ;
	private ImageButton backBtn ;
	private EditText currentPasswordEdit ;
	private EditText newPasswordEdit ;
	private EditText confirmNewPasswordEdit ;
	private TextView finish ;
	private ResetPasswordActivity resetPasswordActivity ;
	private Context context ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate(),111111111111") ;
		setContentView(R.layout.reset_password_layout);
		context = this ;
		resetPasswordActivity = this ;
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		finish = (TextView) findViewById(R.id.finish_id);
		finish.setOnClickListener(this);
		finish.setOnTouchListener(this) ;
		
		currentPasswordEdit = (EditText) findViewById(R.id.current_password_id);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_edit_id);
		confirmNewPasswordEdit = (EditText) findViewById(R.id.confirm_new_password_id);
		currentPasswordEdit.setOnTouchListener(this);
		newPasswordEdit.setOnTouchListener(this);
		confirmNewPasswordEdit.setOnTouchListener(this);
		
		// The current-password field has no focus listener. These two clear the enter_your_pw
		// placeholder on focus, for example when reached with the keyboard, mirroring what onTouch
		// does on a tap.
		newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (newPasswordEdit.getText().toString().equals(getResources().getString(R.string.enter_your_pw))) {
						newPasswordEdit.setText("") ;
						newPasswordEdit.setTextColor(getResources().getColor(R.color.black));
					}
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD) ;
					}
			}
		});
		confirmNewPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (confirmNewPasswordEdit.getText().toString().equals(getResources().getString(R.string.enter_your_pw))) {
						confirmNewPasswordEdit.setText("") ;
						confirmNewPasswordEdit.setTextColor(getResources().getColor(R.color.black));
					}
					confirmNewPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD) ;
					}
			}
		});
		
		// A Handler built with no arguments binds to the looper of the creating thread, here the
		// main thread, so toasts requested from the worker thread are shown on the UI thread.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show() ;
					break;
				}
			}
			
		} ;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Runs on the worker thread started in onClick and blocks on network I/O; pw is the current
	 * password and newPw the new one.
	 */
	private void resetPassword(String pw, String newPw){
		try {
			String url = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
			HttpPost httpPost = PosApplication.getHttpPostInstance(url) ; 
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject data = new JSONObject() ;
				data.put("phoneNo", PosApplication.phoneNumber) ;
				data.put("oldPassword", pw) ;
				data.put("rpassword", newPw) ;
				
				try {
					// The JSON is encrypted with CodingUtil.aesKey, and that key is sent
					// RSA-encrypted with ApiSender.publicKey. If either step throws, the exception
					// is only printed and the request is still sent without the data and aesKey
					// fields.
					String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
					nvps.add(new BasicNameValuePair("data", encryptedDatas));
					nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey,"RSA/ECB/PKCS1Padding"))) ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// These fields go as plain form values beside the encrypted payload; tokenId and
				// driverId come from PosApplication's session state.
				nvps.add(new BasicNameValuePair("cmdcode", "resetPasswordHandler"));
				nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
				nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
				nvps.add(new BasicNameValuePair("version", "1.0"));
				nvps.add(new BasicNameValuePair("terType", "Android"));
				nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
				httpPost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8)); 
				HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// The progress dialog is dismissed here on HTTP 200. Any other status, or an
					// exception, dismisses it through showRequestFailed().
					PosApplication.dialogToastDismiss(resetPasswordActivity) ;
					String receivedData = EntityUtils.toString(httpResponse.getEntity());
					Log.e(TAG, "resetPassword(), receivedData == " + receivedData) ;
					
					JSONObject jsonObj = new JSONObject(receivedData);
					// getString throws if either key is missing or the body is not JSON; the
					// catch-all below then routes to showRequestFailed, so the user sees the
					// generic network-error toast even though the status was 200.
					String respCode = jsonObj.getString("respCode");
					String respMsg = jsonObj.getString("respMsg");
					Log.e(TAG, "resetPassword(), respCode == " + respCode) ;
					Log.e(TAG, "resetPassword(), respMsg == " + respMsg) ;
					// The server's message becomes the toast text for any respCode other than
					// "0000".
					ToastString = respMsg ;
					if ("0000".equals(respCode)) {
						ToastString = "密码修改成功" ;
						// The extra type=1 is passed to ModifySuccessActivity to identify the kind
						// of change.
						Intent intent = new Intent(this, ModifySuccessActivity.class) ;
						intent.putExtra("type", 1) ;
						startActivity(intent) ;
						finish() ;
						// These static references may be null when those screens were never
						// opened, hence the checks before finishing them.
						if (SettingsActivity.activity != null) {
							SettingsActivity.activity.finish() ;
						}
						if (SettingManagementActivity.activity != null) {
							SettingManagementActivity.activity.finish() ;
						}
						
						if (MainMenuActivity.mainMenuActivity != null) {
							MainMenuActivity.mainMenuActivity.finish() ;
							Log.e(TAG, "resetPassword():MainMenuActivity.mainMenuActivity.finish();") ;
						}
					}else {
						UiHandler.sendEmptyMessage(ToastShow) ;
					}
				}else {
					showRequestFailed() ;
				}
			} catch (ClientProtocolException e) {
				Log.e(TAG, "resetPassword(),ClientProtocolException e == " + e) ;
				showRequestFailed() ;
			}catch (IOException e) {
				Log.e(TAG, "resetPassword(),IOException e == " + e) ;
				showRequestFailed() ;
			}catch (Exception e) {
				Log.e(TAG, "resetPassword(),Exception e == " + e) ;
				showRequestFailed() ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Called from the worker thread; it closes the progress dialog, sets the generic network-error
	 * text and posts it to UiHandler for display.
	 */
	private void showRequestFailed() {
		PosApplication.dialogToastDismiss(resetPasswordActivity) ;
		ToastString = "网络异常，请稍后重试！" ;
		UiHandler.sendEmptyMessage(ToastShow) ;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages stops a pending toast from being handled after destruction;
		// clearing the static field releases the Handler and, through it, this activity.
		if (UiHandler != null) {
			UiHandler.removeCallbacksAndMessages(null) ;
			UiHandler = null ;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates explicitly to SettingsActivity instead of popping the stack, and returns
		// true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "KeyEvent.KEYCODE_BACK") ;
			startActivity(new Intent(this, SettingsActivity.class)) ;
			finish() ;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		case R.id.back_btn_id:
			Log.e(TAG, "case R.id.back_btn_id:");
			startActivity(new Intent(this, SettingsActivity.class)) ;
			finish() ;
			break;
		case R.id.finish_id:
			Log.e(TAG, "case R.id.finish_id: ") ;
			// The dialog opens before validation, so each failed check below must dismiss it
			// itself before break leaves the switch.
			PosApplication.dialogToast(resetPasswordActivity, "", "正在操作...") ;
			final String currentPassword = currentPasswordEdit.getText().toString() ;
			final String newPassword = newPasswordEdit.getText().toString() ;
			String confirmNewPassword = confirmNewPasswordEdit.getText().toString() ;
			
			// Checks run in order (current, new, confirm, then match), and only the first failure
			// is shown. Text equal to the enter_your_pw placeholder counts as empty. For example,
			// a current password of "12345" has length 5 < 6, so the length toast is shown and no
			// request is sent.
			if ("".equals(currentPassword) || currentPassword.equals(getResources().getString(R.string.enter_your_pw)) ){
				ToastString = "当前密码不能为空，请先输入！" ;
				UiHandler.sendEmptyMessage(ToastShow) ;
				PosApplication.dialogToastDismiss(resetPasswordActivity) ;
				break ;
			}else if (currentPassword.length() < 6) {
				ToastString = "密码长度必须不少于6个，请重新输入！" ;
				UiHandler.sendEmptyMessage(ToastShow) ;
				PosApplication.dialogToastDismiss(resetPasswordActivity) ;
				break ;
			}
			
			if ("".equals(newPassword) || newPassword.equals(getResources().getString(R.string.enter_your_pw))) {
				ToastString = "新密码不能为空，请先输入" ;
				UiHandler.sendEmptyMessage(ToastShow) ;
				PosApplication.dialogToastDismiss(resetPasswordActivity) ;
				break ;
			}else if (newPassword.length() < 6) {
				ToastString = "新密码长度必须不少于6个，请重新输入！" ;
				UiHandler.sendEmptyMessage(ToastShow) ;
				PosApplication.dialogToastDismiss(resetPasswordActivity) ;
				break ;
			}
			
			if ("".equals(confirmNewPassword) || confirmNewPassword.equals(getResources().getString(R.string.enter_your_pw))) {
				ToastString = "确认新密码不能为空，请先输入" ;
				UiHandler.sendEmptyMessage(ToastShow) ;
				PosApplication.dialogToastDismiss(resetPasswordActivity) ;
				break ;
			}else if (newPassword.length() < 6) {
				ToastString = "密码长度必须大于6个，请重新输入！" ;
				UiHandler.sendEmptyMessage(ToastShow) ;
				PosApplication.dialogToastDismiss(resetPasswordActivity) ;
				break ;
			} else if (!newPassword.equals(confirmNewPassword)) {
				ToastString = "新密码与确认新密码不一致，请重新输入！" ;
				UiHandler.sendEmptyMessage(ToastShow) ;
				PosApplication.dialogToastDismiss(resetPasswordActivity) ;
				break ;
			}
			
			// The request runs off the main thread because Android throws
			// NetworkOnMainThreadException for network calls on it; the final locals carry the
			// entered passwords into the Runnable.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.e(TAG, "Thread run()...........") ;
					resetPassword(currentPassword, newPassword) ;
				}}).start() ;
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// The finish button's touch cases do nothing; its action comes from onClick.
		case R.id.finish_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
			
		case R.id.current_password_id: //当前登录密码EditText的触摸事件
			// On a tap, each password field enlarges its text, clears the placeholder if it is
			// still shown and switches to masked password input.
			currentPasswordEdit.setTextSize(19.0f) ;
			if (currentPasswordEdit.getText().toString().equals(getResources().getString(R.string.enter_your_pw))) {
				currentPasswordEdit.setText("") ;
				currentPasswordEdit.setTextColor(getResources().getColor(R.color.black));
			}
			currentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD) ;
			break;
		case R.id.new_password_edit_id: //新密码EditText的触摸事件
			newPasswordEdit.setTextSize(19.0f) ;
			if (newPasswordEdit.getText().toString().equals(getResources().getString(R.string.enter_your_pw))) {
				newPasswordEdit.setText("") ;
				newPasswordEdit.setTextColor(getResources().getColor(R.color.black));
			}
			newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD) ;
			break;
		case R.id.confirm_new_password_id: //确认新密码EditText的触摸事件
			confirmNewPasswordEdit.setTextSize(19.0f) ;
			if (confirmNewPasswordEdit.getText().toString().equals(getResources().getString(R.string.enter_your_pw))) {
				confirmNewPasswordEdit.setText("") ;
				confirmNewPasswordEdit.setTextColor(getResources().getColor(R.color.black));
			}
			confirmNewPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD) ;
			break;
		default:
			break;
		}
		// Returning false lets the EditText handle the touch too, so it still takes focus and
		// opens the keyboard.
		return false;
	}

}
