/*
 * Registers a new user by phone number. Asking for a code first checks the number with the server,
 * and only when the number is not yet registered does it request an SMS code and lock the request
 * button for 60 seconds. Submitting validates the form on the UI thread, disables the register
 * button, starts a 30-second progress dialog and posts the form from a background thread.
 * Background threads report problems by setting the static ToastString and sending ToastShow to
 * UiHandler. On success, RegistrationSuccessfulActivity opens and this screen closes.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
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
 * 用户注册：手机号、短信验证码、密码两次、同意协议，成功后进入注册成功界面
 */
public class RegisterActivity extends Activity implements OnClickListener, OnTouchListener {
	private static final String TAG = "RegisterActivity";
	private static final String URI = "https://api.example/payment-gate-app-web/";
	private static final String APP_OEM_ID = "?appOemId=YOUR_APP_OEM_ID";
	private Context context;
	private ImageButton backBtn;
	private EditText phoneNumberEdit, verificationCodeEdit, pwEdit, confirmPwEdit;
	private TextView getVerificationcodeText, registerText;
	private CheckBox agreementBox;
	/**
	 * Text for the next ToastShow. Whichever thread posts the message writes it, and the UI thread
	 * reads it later, so a second write made before handling replaces the first.
	 */
	public static String ToastString;
	public static final int ToastShow = 1;
	/**
	 * Created in onCreate. post() and the worker threads use it to get their messages onto the UI
	 * thread, so it must exist before any request starts.
	 */
	public static Handler UiHandler;
	/**
	 * A single dialog reused for the progress countdown. The first tick shows it, and it is hidden
	 * on finish, on ToastShow, on success or in onDestroy.
	 */
	public AlertDialog dialog; // 加载框
	private TimeCount1 timeCount1;
	private TimeCount2 timeCount2;

	/**
	 * 注册进行中的倒计时30秒
	 */
	private class TimeCount1 extends CountDownTimer {
		public TimeCount1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// If 30 seconds pass with no reply, the dialog closes and the register button is
			// enabled again, even though the request thread may still be running.
			dialog.dismiss();
			registerText.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			dialog.setTitle(R.string.prompt);
			// Integer division of the remaining time gives whole seconds; for example, 29987 ms
			// left shows as 29s.
			dialog.setMessage((millisUntilFinished / 1000) + "s，操作进行中...");
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 从服务器得到短信验证码后的倒计时60秒
	 */
	private class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button's label and lets the user request another code once the 60
			// seconds are over.
			getVerificationcodeText.setText(getResources().getString(R.string.get_verification_code));
			getVerificationcodeText.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getVerificationcodeText.setText((millisUntilFinished / 1000) + "s");
			// Disabling the button on every tick keeps it locked for the full 60 seconds.
			getVerificationcodeText.setEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_registration_layout);
		context = this;
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		phoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit);
		verificationCodeEdit = (EditText) findViewById(R.id.verification_phone_number_edit);
		getVerificationcodeText = (TextView) findViewById(R.id.get_verification_code_id);
		getVerificationcodeText.setOnClickListener(this);
		pwEdit = (EditText) findViewById(R.id.user_pw);
		pwEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		confirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
		confirmPwEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		findViewById(R.id.visible_pw).setOnTouchListener(this);
		findViewById(R.id.visible_pw2).setOnTouchListener(this);
		agreementBox = (CheckBox) findViewById(R.id.agreement_btn);
		registerText = (TextView) findViewById(R.id.register_id);
		registerText.setOnClickListener(this);
		dialog = new AlertDialog.Builder(this).create();
		// The two timers run for 30 s and 60 s with 1 s ticks. Each is created once and restarted
		// with start(), which is why onDestroy cancels both.
		timeCount1 = new TimeCount1(30000, 1000);
		timeCount2 = new TimeCount2(60000, 1000);
		// This handler is built on the UI thread, so ToastShow is handled there. It also undoes
		// the register state (button, countdown and dialog), even for messages that come from the
		// verification code path.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					registerText.setEnabled(true);
					timeCount1.cancel();
					dialog.dismiss();
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * 表单提交，返回服务器应答；网络不可用时提示并返回null
	 */
	private JSONObject post(String path, List<NameValuePair> nvps) throws Exception {
		// The path and the appOemId query string are appended to the fixed base address, and the
		// form is sent UTF-8 encoded.
		HttpPost httpPost = new HttpPost(URI + path + APP_OEM_ID);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "post(), " + path + " code == " + code);
			// Any status other than 200 queues a server-busy toast and returns null. Callers treat
			// null as a problem already reported and simply return.
			if (code != 200) {
				ToastString = "服务器繁忙，请稍后再试";
				UiHandler.sendEmptyMessage(ToastShow);
				return null;
			}
			String receivedData = EntityUtils.toString(httpResponse.getEntity());
			Log.e(TAG, "post(), receivedData == " + receivedData);
			// A body that is not JSON throws JSONException. That exception is not caught here and
			// reaches the caller's catch block.
			return new JSONObject(receivedData);
		} catch (IOException ioe) {
			Log.e(TAG, "post(),IOException e == " + ioe);
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);// 网络连接不可用
			return null;
		}
	}

	/**
	 * 手机号未注册（0017）时获取验证码
	 */
	private void phoneNumberQueryHandler(final String phoneNo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("phoneNo", phoneNo));//手机号
					JSONObject jsonObj = post("user/phoneNumberQueryHandler", nvps);
					if (jsonObj == null) {
						return;
					}
					// A respCode other than 0017 or 0000 ends the thread with no toast.
					String respCode = jsonObj.getString("respCode");
					if ("0017".equals(respCode)) {//手机号不存在，可以注册
						ToastString = "验证码已发送";
						UiHandler.sendEmptyMessage(ToastShow);
						// The code is requested on the same background thread right after the sent
						// toast is queued, so that toast appears before the server has confirmed
						// the SMS.
						getVerificationCode(phoneNo);
					} else if ("0000".equals(respCode)) {//手机号已注册
						ToastString = "该手机号已注册，请直接登录";
						UiHandler.sendEmptyMessage(ToastShow);
					}
				} catch (Exception e) {
					Log.e(TAG, "phoneNumberQueryHandler(),Exception e == " + e);
					ToastString = "获取验证码失败！";
					UiHandler.sendEmptyMessage(ToastShow);
				}
			}
		}).start();
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode(String phoneNo) throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", phoneNo));// 手机号
		JSONObject jsonObj = post("public/getVerificationCode", nvps);
		if (jsonObj == null) {
			return;
		}
		if ("0000".equals(jsonObj.getString("respCode"))) {
			// The CountDownTimer is started on the UI thread, because this method runs on the
			// query thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timeCount2.start();
				}
			});
		} else {
			ToastString = "获取验证码失败！";
			UiHandler.sendEmptyMessage(ToastShow);
		}
	}

	/**
	 * 注册
	 */
	private void register(final String phoneNo, final String verificationCode, final String pw, final String confirmPassword) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("phoneNo", phoneNo));// 手机号
					nvps.add(new BasicNameValuePair("verification", verificationCode));// 验证码
					nvps.add(new BasicNameValuePair("password", pw));// 密码
					nvps.add(new BasicNameValuePair("passwordTwo", confirmPassword));// 确认密码
					JSONObject jsonObj = post("user/register", nvps);
					if (jsonObj == null) {
						return;
					}
					String respCode = jsonObj.getString("respCode");
					Log.e(TAG, "register(), respCode == " + respCode);
					if ("0000".equals(respCode)) {
						// On success, the dialog countdown is stopped and the success screen is
						// started with extra tag 1 before this activity finishes.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								timeCount1.cancel();
								dialog.dismiss();
								Intent intent = new Intent(RegisterActivity.this, RegistrationSuccessfulActivity.class);
								intent.putExtra("tag", 1);
								startActivity(intent);
								finish();
							}
						});
					} else {
						ToastString = jsonObj.getString("respMsg");
						UiHandler.sendEmptyMessage(ToastShow);// 注册失败
					}
				} catch (Exception e) {
					Log.e(TAG, "register(),Exception e == " + e);
					ToastString = "注册失败，请稍后再试";
					UiHandler.sendEmptyMessage(ToastShow);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		String phoneNumber = phoneNumberEdit.getText().toString();
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.get_verification_code_id:
			// Each failing check sets ToastString and falls through to the shared send below it.
			// The valid branch breaks early, so it sends no toast.
			if ("".equals(phoneNumber)) {
				ToastString = "手机号码不能为空，请先输入";
			} else if (!Validator.isMobilePhoneNo(phoneNumber)) {
				ToastString = "您输入的手机号码不正确，请重新先输入";
			} else {
				phoneNumberQueryHandler(phoneNumber);
				break;
			}
			UiHandler.sendEmptyMessage(ToastShow);
			break;
		case R.id.register_id:
			String verificationCode = verificationCodeEdit.getText().toString();
			String password = pwEdit.getText().toString();
			String confirmPassword = confirmPwEdit.getText().toString();
			if ("".equals(phoneNumber)) {
				ToastString = "手机号码不能为空，请先输入";
			} else if (!Validator.isMobilePhoneNo(phoneNumber)) {
				ToastString = "您输入的手机号码不正确，请重新先输入";
			} else if ("".equals(verificationCode)) {
				ToastString = "验证码不能为空，请先输入";
			} else if (4 > verificationCode.length() || 6 < verificationCode.length()) {
				ToastString = "请输入4-6位验证码！";
			} else if ("".equals(password)) {
				ToastString = "密码不能为空，请先输入！";
			} else if ("".equals(confirmPassword)) {
				ToastString = "确认密码不能为空，请先输入！";
			} else if (!password.equals(confirmPassword)) {
				ToastString = "密码与确认密码不一致，请重新输入！";
			} else if (!agreementBox.isChecked()) {
				ToastString = "请先阅读并同意用户协议";
			} else {
				// The button is disabled and the 30-second dialog is started before the thread. A
				// second tap cannot resend the form until ToastShow, the timeout or success
				// re-enables the button.
				registerText.setEnabled(false);
				timeCount1.start();
				register(phoneNumber, verificationCode, password, confirmPassword);
				break;
			}
			UiHandler.sendEmptyMessage(ToastShow);
			break;
		default:
			break;
		}
	}

	/**
	 * 按住眼睛图标时显示密码
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any view other than visible_pw is taken to be the confirm field's eye icon.
		EditText edit = v.getId() == R.id.visible_pw ? pwEdit : confirmPwEdit;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling both timers stops ticks that would otherwise touch the dialog and views after
		// the screen is gone.
		super.onDestroy();
		dialog.dismiss();
		timeCount1.cancel();
		timeCount2.cancel();
	}
}
