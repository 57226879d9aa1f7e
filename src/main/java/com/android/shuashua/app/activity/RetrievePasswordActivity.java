/*
 * Drives a password-reset screen: the user enters a phone number, asks for an SMS code, then
 * submits the code and a new password typed twice. Each server call is a form POST run off the
 * main thread, and its JSON reply carries respCode and respMsg. Results reach the UI by writing
 * the static ToastString and posting ToastShow to UiHandler, which re-enables the finish button,
 * stops the 30-second progress timer, closes the progress dialog and shows a toast. The first
 * finish tap runs the registration query with type 2, which validates and submits by itself;
 * isPhoneNoRegistered keeps that query's result so later taps validate and submit directly.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.util.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 用于找回密码
 * 
 */
public class RetrievePasswordActivity extends Activity implements OnClickListener, OnTouchListener {
	private static final String TAG = "RetrievePasswordActivity";
	/**
	 * Set to this in onCreate so TimeCount1 can reach runOnUiThread; while it is null, ticks do
	 * nothing.
	 */
	private RetrievePasswordActivity retrievePasswordActivity;
	private Context context;
	private ImageButton backBtn;//返回键
	private TextView finish;//完成
	private EditText phoneNumberEdit;//手机号
	private EditText verificationCodeEdit;//验证码
	private EditText pwEdit;//新密码
	private EditText confirmPwEdit;//确认新密码
	/**
	 * Shared message slot: a worker thread writes it and then posts ToastShow, and UiHandler reads
	 * whatever value is current when it handles the message.
	 */
	public static String ToastString;
	public static final int ToastShow = 1;
	/**
	 * Created in onCreate on the main thread, so every post from a worker thread is handled on the
	 * UI thread.
	 */
	public static Handler UiHandler;
	/**
	 * A single progress dialog built once in onCreate. TimeCount1 ticks open it, and it is closed
	 * by the timer's end, by ToastShow, by back, and by onDestroy.
	 */
	public AlertDialog dialog; // 加载框
	private TimeCount1 timeCount1;
	private TimeCount2 timeCount2;
	private TextView getVerificationcodeText;//获取验证码
	private String phoneNumber = "";
	/**
	 * Starts false and is written only by the worker thread in onClick's finish branch.
	 * phoneNumberQueryHandler2 returns true on respCode 0000 even when its local checks fail, so
	 * once true it stays true and that query is not run again.
	 */
	boolean isPhoneNoRegistered = false;
	
	/**
	 * 操作进行中的倒计时30秒
	 * 
	 */
	public class TimeCount1 extends CountDownTimer {

		/**
		 * Built in onCreate with 30000 ms total and 1000 ms steps; start() restarts the countdown
		 * from the full 30 s.
		 */
		public TimeCount1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕 
			// Runs when 30 s pass without a ToastShow: it closes the dialog and re-enables finish
			// so the user can try again.
			if (null != dialog) {
				dialog.dismiss();
			}
			finish.setEnabled(true);
		}

		@Override
		public void onTick(final long millisUntilFinished) {// 计时过程
			if (null != retrievePasswordActivity) {
				// Dialog changes go through runOnUiThread. A BadTokenException, which is thrown
				// when the window can no longer be attached, is only printed, so a closing screen
				// does not crash here.
				retrievePasswordActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							dialog.setTitle(R.string.prompt);
							// Whole seconds are left by integer division, e.g. 29400 ms left shows
							// "29s，操作进行中...".
							dialog.setMessage((millisUntilFinished / 1000) + "s，操作进行中...");
							if (!dialog.isShowing()) {
								dialog.show();
							}
						} catch (WindowManager.BadTokenException e) {
							System.out.println(e.getMessage());
						}
					}
				});
			}
		}
	}
	
	/**
	 * 从服务器得到短信验证码后的倒计时60秒
	 * 
	 */
	private class TimeCount2 extends CountDownTimer {
		/**
		 * Built in onCreate with 60000 ms total and 1000 ms steps; it is started only after the
		 * server accepts a code request.
		 */
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕 
			// Puts back the normal label and makes the button tappable again.
			getVerificationcodeText.setText(getResources().getString(R.string.get_verification_code));
			getVerificationcodeText.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程 
			// For example, 45000 ms left shows "45s". The button is disabled on every tick, so it
			// cannot be tapped during the countdown.
			getVerificationcodeText.setText((millisUntilFinished / 1000) + "s");
			getVerificationcodeText.setEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.retrieve_password_layout);
		retrievePasswordActivity = this;
		context = this;

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		finish = (TextView) findViewById(R.id.finish_id);
		finish.setOnClickListener(this);
		finish.setOnTouchListener(this);
		
		getVerificationcodeText = (TextView) findViewById(R.id.get_verification_code_id);
		getVerificationcodeText.setOnTouchListener(this);
		getVerificationcodeText.setOnClickListener(this);
		
		phoneNumberEdit = (EditText) findViewById(R.id.phone_no_edit_id);
		phoneNumberEdit.setOnTouchListener(this);
		verificationCodeEdit = (EditText)findViewById(R.id.verification_code_id);
		pwEdit = (EditText)findViewById(R.id.password_edit_id);
		// The password variation makes the field mask what is typed; confirmPwEdit below is set
		// the same way.
		pwEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		confirmPwEdit = (EditText)findViewById(R.id.confirm_password_edit_id);
		confirmPwEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		dialog = new AlertDialog.Builder(retrievePasswordActivity).create();
		// Each timer is made once and reused; cancel() and start() act on these same instances.
		timeCount1 = new TimeCount1(30000, 1000);
		timeCount2 = new TimeCount2(60000, 1000);
		// Only ToastShow is handled. Besides the toast, it also serves as the common "operation
		// ended" signal that releases the finish button and the progress UI.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Log.e(TAG, "case ToastShow:");
					// 设置按钮可点击
					finish.setEnabled(true);
					// Cancelling stops TimeCount1 so its onFinish and further ticks do not reopen
					// or touch the dialog later.
					if (null != timeCount1) {
						timeCount1.cancel();
					}
					if (null != dialog) {
						dialog.dismiss();
					}
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables finish each time the screen comes back to the front, in case it was left
		// disabled by a submission.
		finish.setEnabled(true);
	}
	
	/**
	 * 获取验证码
	 * @param phoneNo 手机号码
	 */
	private void getVerificationCode(String phoneNo){
		// Blocks on the network on the caller's thread. It is called only from the worker threads
		// of the two registration queries. The phone number is sent as "mobile".
		String uri = "https://api.example/payment-gate-app-web/public/getVerificationCode?appOemId=YOUR_APP_OEM_ID";
		HttpPost httpPost = new HttpPost(uri);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("mobile", phoneNo));// 手机号
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = PosApplication.getNewHttpClient()
					.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "getVerificationCode(), code == " + code);
			// Only status 200 is read; any other status posts nothing, so the user sees no
			// message.
			if (code == 200) {
				String receivedData = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode = jsonObj.getString("respCode");
				Log.e(TAG, "getVerificationCode(), respCode == " + respCode);
				// "0000" starts the 60 s lock on the get-code button; any other code posts a
				// failure toast.
				if (respCode.equals("0000")) {
					timeCount2.start();
				} else {
					ToastString = "获取验证码失败！";
					UiHandler.sendEmptyMessage(ToastShow);// 获取验证码失败
				}
			}
		} catch (IOException ioe) {
			Log.e(TAG, "getVerificationCode(),IOException e == " + ioe);
			// I/O failures, protocol errors among them, tell the user about the network.
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);// 网络连接不可用
		} catch (Exception e) {
			Log.e(TAG, "getVerificationCode(),Exception e == " + e);
		}
	}
	
	/**
	 * 判断手机号是否注册，已注册则获取验证码
	 * @param phoneNo 手机号
	 * @return 始终返回false，查询在后台线程中进行
	 */
	private boolean phoneNumberQueryHandler(final String phoneNo){
		// Starts a worker thread and returns at once. The registration check and the code request
		// then run in sequence on that thread.
		Log.e(TAG, "phoneNumberQueryHandler(), phoneNo == " + phoneNo);
		
		new Thread(new Runnable() {
	        @Override
	        public void run() {//手机号是否注册
	        	String uri = "https://api.example/payment-gate-app-web/user/phoneNumberQueryHandler?appOemId=YOUR_APP_OEM_ID";
	    		HttpPost httpPost = new HttpPost(uri);
	    		try {
	    			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	    			JSONObject jsonObject = new JSONObject();
	    			nvps.add(new BasicNameValuePair("phoneNo", phoneNo));//手机号
	    			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	    			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
	    			int code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e(TAG, "phoneNumberQueryHandler(), code == " + code);
	    			if (code == 200) {
	    				String receivedData = EntityUtils.toString(httpResponse.getEntity());
	    				Log.e(TAG, "phoneNumberQueryHandler(), receivedData == " + receivedData);
	    				JSONObject jsonObj = new JSONObject(receivedData);
	    				String respCode = jsonObj.getString("respCode");
	    				String respMsg = jsonObj.getString("respMsg");
	    				Log.e(TAG, "phoneNumberQueryHandler(), respCode == " + respCode);
	    				// respMsg is kept only as a default; codes other than 0000 and 0017 post
	    				// nothing, so it is not shown.
	    				ToastString = respMsg;
	    				if ("0000".equals(respCode)) {
	    					// The "sent" toast is posted before getVerificationCode runs. If that
	    					// request then fails, a second, failure toast follows.
	    					ToastString = "验证码已发送";
							UiHandler.sendEmptyMessage(ToastShow);
							getVerificationCode(phoneNo);
	    				} else if ("0017".equals(respCode)) {//0017，手机号不存在，请注册
	    					ToastString = "手机号不存在，请注册";
	    					UiHandler.sendEmptyMessage(ToastShow);
	    				}
	    			}
	    		} catch (IOException ioe) {
	    			Log.e(TAG, "phoneNumberQueryHandler(),IOException e == " + ioe);
	    			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
	    			UiHandler.sendEmptyMessage(ToastShow);// 网络连接不可用
	    		} catch (Exception e) {
	    			Log.e(TAG, "phoneNumberQueryHandler(),Exception e == " + e);
	    		}
	        }
		}).start();
		
		return false;
	}
	
	/**
	 * 判断手机号是否注册
	 * @param phoneNo 手机号
	 * @param type 1.type == 1 从服务器获取验证码；2.type == 2 校验输入后找回密码
	 * @return true 已注册该手机号码，false 手机号码未注册
	 */
	private boolean phoneNumberQueryHandler2(final String phoneNo, int type){
		// Blocks on the network and reads the input fields, and is called from onClick's worker
		// thread. With type 2 it repeats onClick's local checks and then submits the reset itself,
		// so one first tap both checks registration and submits.
		Log.e(TAG, "phoneNumberQueryHandler(), phoneNo == " + phoneNo);
		String uri = "https://api.example/payment-gate-app-web/user/phoneNumberQueryHandler?appOemId=YOUR_APP_OEM_ID";
		HttpPost httpPost = new HttpPost(uri);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject jsonObject = new JSONObject();
			nvps.add(new BasicNameValuePair("phoneNo", phoneNo));//手机号
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "phoneNumberQueryHandler(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "phoneNumberQueryHandler(), receivedData == " + receivedData);
				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				Log.e(TAG, "phoneNumberQueryHandler(), respCode == " + respCode);
				ToastString = respMsg;
				if ("0000".equals(respCode)) {
					// Type 1 behaves like the SMS path in phoneNumberQueryHandler, running
					// getVerificationCode on this same thread.
					if (1 == type) {//从服务器获取验证码
						ToastString = "验证码已发送";
						UiHandler.sendEmptyMessage(ToastShow);// 获取验证码成功
						getVerificationCode(phoneNo);
					} else if (2 == type) {//校验输入后找回密码
						String verificationCode = verificationCodeEdit.getText().toString();
						if ("".equals(verificationCode)) {//验证码为空
							ToastString = "验证码不能为空，请先输入";
							UiHandler.sendEmptyMessage(ToastShow);
							// Returns true although nothing is submitted, because the number is
							// registered. The next tap then skips this query and goes to onClick's
							// own checks.
							return true;
						} else if (4 > verificationCode.length()
								|| 6 < verificationCode.length()) {//验证码格式不正确
							ToastString = "请输入4-6位验证码！";
							UiHandler.sendEmptyMessage(ToastShow);
							return true;
						}
						String password = pwEdit.getText().toString();
						if ("".equals(password)) {//密码不能为空
							ToastString = "密码不能为空，请先输入！";
							UiHandler.sendEmptyMessage(ToastShow);
							return true;
						}
						String confirmPassword = confirmPwEdit.getText().toString();
						if ("".equals(confirmPassword)) {//确认密码不能为空
							ToastString = "确认密码不能为空，请先输入！";
							UiHandler.sendEmptyMessage(ToastShow);
							return true;
						} else if (!password.equals(confirmPassword)) {//新密码和确认密码不一致
							ToastString = "新密码与确认新密码不一致，请重新输入！";
							UiHandler.sendEmptyMessage(ToastShow);
							return true;
						}
						// The progress timer starts before submission. retrievePassword starts its
						// own thread, so this method returns true without waiting for the reset
						// result.
						timeCount1.start();
						// Uses the phoneNumber field, not the phoneNo parameter; onClick passes
						// that same field, so both hold the same text.
						retrievePassword(phoneNumber, verificationCode, password, confirmPassword, "");
					}
					return true;
				} else if ("0017".equals(respCode)) {//0017，手机号不存在，请注册
					ToastString = "手机号不存在，请注册";
					UiHandler.sendEmptyMessage(ToastShow);
					return false;
				}
			}
		} catch (IOException ioe) {
			Log.e(TAG, "phoneNumberQueryHandler(),IOException e == " + ioe);
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);// 网络连接不可用
		} catch (Exception e) {
			Log.e(TAG, "phoneNumberQueryHandler(),Exception e == " + e);
		}
		// Reached on a status other than 200, on a respCode other than 0000 or 0017, or after an
		// exception, so isPhoneNoRegistered stays false and the next tap queries again.
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != dialog) {
			dialog.dismiss();
		}
		// Stops the get-code countdown so its callbacks no longer update this screen's button.
		if (null != timeCount2) {
            timeCount2.cancel();
        }
		// Clears every input field as the screen is destroyed.
		phoneNumberEdit.setText("");
		verificationCodeEdit.setText("");
		pwEdit.setText("");
		confirmPwEdit.setText("");
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		// Back closes the progress dialog and stops its timer before finishing, so no tick tries
		// to show the dialog on a closed screen.
		case R.id.back_btn_id:
			if (null != dialog) {
				dialog.dismiss();
			}
			if (null != timeCount1) {
				timeCount1.cancel();
			}
			finish.setEnabled(true);
			finish();
			break;
		case R.id.finish_id:
			Log.e(TAG, "case R.id.finish_id:");
			// The field is refreshed on every tap, and worker threads started below read it.
			phoneNumber = phoneNumberEdit.getText().toString();
			if ("".equals(phoneNumber)) {//手机号码不能为空
				ToastString = "手机号码不能为空，请先输入";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			} else if (!Validator.isMobilePhoneNo(phoneNumber)) {//手机号码格式不正确
				ToastString = "您输入的手机号码不正确，请重新先输入";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			// The first tap, or any tap after a failed query, only runs the query; the query's
			// type 2 branch does the rest.
			if (!isPhoneNoRegistered) {//手机号码未注册
				new Thread(new Runnable() {
					@Override
					public void run() {
						isPhoneNoRegistered = phoneNumberQueryHandler2(phoneNumber, 2);//判断用户是否已注册
					}
				}).start();
				break;
			}
			Log.e(TAG, "case R.id.finish_id: isPhoneNoRegistered == " + isPhoneNoRegistered);
			if (true == isPhoneNoRegistered) {//手机号码已注册
				final String verificationCode = verificationCodeEdit.getText().toString();
				if ("".equals(verificationCode)) {//验证码为空
					ToastString = "验证码不能为空，请先输入";
					UiHandler.sendEmptyMessage(ToastShow);
					break;
				} else if (4 > verificationCode.length()
						|| 6 < verificationCode.length()) {//验证码格式不正确
					ToastString = "请输入4-6位验证码！";
					UiHandler.sendEmptyMessage(ToastShow);
					break;
				}
				final String password = pwEdit.getText().toString();
				if ("".equals(password)) {//密码不能为空
					ToastString = "密码不能为空，请先输入！";
					UiHandler.sendEmptyMessage(ToastShow);
					break;
				}
				final String confirmPassword = confirmPwEdit.getText().toString();
				if ("".equals(confirmPassword)) {//确认密码不能为空
					ToastString = "确认密码不能为空，请先输入！";
					UiHandler.sendEmptyMessage(ToastShow);
					break;
				} else if (!password.equals(confirmPassword)) {//新密码和确认密码不一致
					ToastString = "新密码与确认新密码不一致，请重新输入！";
					UiHandler.sendEmptyMessage(ToastShow);
					break;
				}
				// Disabled until ToastShow, TimeCount1.onFinish, onResume or back re-enables it,
				// so repeated taps cannot start parallel submissions.
				finish.setEnabled(false);
				timeCount1.start();
				// retrievePassword spawns its own thread, so this outer thread only launches it
				// and ends.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "Thread run()");
						retrievePassword(phoneNumber, verificationCode, password, confirmPassword, "");//忘记密码
					}
				}).start();
			}
			break;
		case R.id.get_verification_code_id:
			Log.e(TAG, "case R.id.get_verification_code_id:");
			phoneNumber = phoneNumberEdit.getText().toString();
			if ("".equals(phoneNumber)) {//手机号码不能为空
				ToastString = "手机号码不能为空，请先输入";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			Log.e(TAG, "case R.id.get_verification_code_id: phoneNumber == " + phoneNumber);
			if (!Validator.isMobilePhoneNo(phoneNumber)) {//手机号码格式不正确
				ToastString = "您输入的手机号码不正确，请重新先输入";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			// The return value is not used; the result arrives later through toasts and
			// timeCount2.
			phoneNumberQueryHandler(phoneNumber);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 忘记密码
	 * @param phoneNo 手机号
	 * @param verificationCode 验证码
	 * @param pw 新密码
	 * @param confirmPassword 确认新密码
	 * @param accountId 账户ID，未使用
	 */
	private void retrievePassword(final String phoneNo, final String verificationCode,
			final String pw, final String confirmPassword, final String accountId) {
		// The request runs on a new thread, so this method returns at once and reports only
		// through UiHandler or the success dialog.
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	// 忘记密码uri
	    		String uri = "https://api.example/payment-gate-app-web/user/forgetPassWord?appOemId=YOUR_APP_OEM_ID";
	    		HttpPost httpPost = new HttpPost(uri);
	    		try {
	    			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	    			// Four form fields are sent: phone number, code, new password and
	    			// confirmation. accountId is not included.
	    			nvps.add(new BasicNameValuePair("phoneNo", phoneNo));// 手机号
	    			nvps.add(new BasicNameValuePair("verification", verificationCode));// 验证码
	    			nvps.add(new BasicNameValuePair("password", pw));// 新密码
	    			nvps.add(new BasicNameValuePair("passwordTwo", confirmPassword));// 确认新密码
	    			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	    			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
	    			int code = httpResponse.getStatusLine().getStatusCode();
	    			Log.e(TAG, "retrievePassword(), code == " + code);
	    			// A status other than 200 posts nothing, so the progress dialog stays until
	    			// TimeCount1 ends after 30 s.
	    			if (code == 200) {
	    				String receivedData = EntityUtils.toString(httpResponse.getEntity());
	    				Log.e(TAG, "retrievePassword(), receivedData == " + receivedData);
	    				JSONObject jsonObj = new JSONObject(receivedData);
	    				String respCode = jsonObj.getString("respCode");
	    				Log.e(TAG, "retrievePassword(), respCode == " + respCode);
	    				String respMsg = jsonObj.getString("respMsg");
	    				Log.e(TAG, "retrievePassword(), respMsg == " + respMsg);
	    				ToastString = respMsg;
	    				if ("0000".equals(respCode)) {
	    					ToastString = "密码找回成功";
	    					// On success the dialog is shown, and the post below still runs, so a
	    					// "密码找回成功" toast also appears and finish is re-enabled.
	    					showAlertDialog("", ToastString, "");
	    				} else {
	    					// On failure this post and the next one both run, so UiHandler handles
	    					// ToastShow twice with respMsg as the text.
	    					UiHandler.sendEmptyMessage(ToastShow);// 找回密码失败
	    				}
	    				UiHandler.sendEmptyMessage(ToastShow);
	    			}
	    		} catch (IOException ioe) {
	    			Log.e(TAG, "retrievePassword(),IOException e == " + ioe);
	    			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
	    			UiHandler.sendEmptyMessage(ToastShow);// 网络连接不可用
	    		} catch (Exception e) {
	    			Log.e(TAG, "retrievePassword(),Exception e == " + e);
	    		}
	        }
		}).start();
	}
	
	/**
	 * 显示AlertDialog
	 * @param title 标题
	 * @param content 内容
	 * @param phone 客服电话
	 */
	private void showAlertDialog(String title, final String content, String phone) {
		// May be called from a worker thread, so all view work is moved onto the UI thread. Only
		// content is shown, and the title row is hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View dialogView = LayoutInflater.from(context).inflate(R.layout.phone_alertdialog, null);
				
				TextView titleText = (TextView) dialogView.findViewById(R.id.tip_text_id);
				TextView contentText = (TextView) dialogView.findViewById(R.id.content_text_id);
				final TextView okText = (TextView) dialogView.findViewById(R.id.ok_id);
				titleText.setVisibility(View.GONE);
				contentText.setText(content);
				contentText.setTextSize(20);
				okText.setText("确定");
				okText.setTextColor(getResources().getColor(R.color.blue));
				final Dialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
				// Touches outside the dialog do not close it; its visible button is OK, since the
				// cancel button is hidden below.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				// 确定
				okText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e(TAG, "okText, onClick");
						alertDialog.cancel();
						// OK closes the dialog, opens LoginActivity and finishes this screen, so
						// back from login does not return here.
						Intent intent = new Intent(RetrievePasswordActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
				
				// Gives press feedback: lightwhite on down, white on up or cancel. Returning false
				// leaves the event unconsumed, so the click listener still fires.
				okText.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (v.getId()) {
						case R.id.ok_id:// 确定
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								okText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
								break;
							case MotionEvent.ACTION_UP:
								okText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							case MotionEvent.ACTION_CANCEL:
								okText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
						return false;
					}
				});
				
				// 取消
				final TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel_text_id);
				cancelText.setText("取消");
				cancelText.setTextColor(getResources().getColor(R.color.blue));
				// Cancel is wired but hidden, so the dialog shows a single OK button.
				cancelText.setVisibility(View.GONE);
				cancelText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						Log.e(TAG, "cancelText, onClick");
					}
				});
				
				// Same press feedback as OK, for the hidden cancel button.
				cancelText.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (v.getId()) {
						case R.id.cancel_text_id:// 取消
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								cancelText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
								break;
							case MotionEvent.ACTION_UP:
								cancelText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							case MotionEvent.ACTION_CANCEL:
								cancelText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							default:
								break;
							}
							break;

						default:
							break;
						}
						return false;
					}
				});
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch handler for the phone field and the finish button. It always returns false so
		// focus, typing and clicks proceed normally.
		switch (v.getId()) {
		case R.id.phone_no_edit_id:
			String str = phoneNumberEdit.getText().toString();
			// If the field still holds one of the two hint strings as text, that text is cleared
			// and the colour is set for real input.
			if (str.equals(getResources().getString(R.string.enter_your_account))
					|| str.equals(getResources().getString(R.string.enter_your_phone_number))) {
				phoneNumberEdit.setText("");
				phoneNumberEdit.setTextColor(getResources().getColor(R.color.ivory_black));
			}
			break;
		case R.id.finish_id:
			// ACTION_DOWN on finish has no effect here; the click itself is handled in onClick.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}

	// 返回键关闭当前页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown()");
		// Back key does the same cleanup as the back button: it closes the dialog, stops
		// TimeCount1 and finishes. Every key returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (null != dialog) {
				dialog.dismiss();
			}
			if (null != timeCount1) {
				timeCount1.cancel();
			}
			finish.setEnabled(true);
			finish();
		}
		return false;
	}

}
