/*
 * Runs a scan-to-collect payment screen. The amount comes from the launching intent, a camera
 * preview decodes a customer's barcode, and the barcode is sent as an encrypted payment request.
 * CameraManager must be initialised in onCreate before onResume or surfaceCreated opens the camera
 * through initCamera. A CaptureActivityHandler is then created there, and it drives decoding until
 * handleDecode is called. handleDecode starts a background POST and a three-minute TimeCount that
 * shows a progress dialog. The payment thread reaches the UI only through the static ToastString
 * plus UiHandler, or through showAlertDialog, and it stops timeCount and countdownDialog when an
 * HTTP 200 reply arrives.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.zxing.camera.CameraManager;
import com.android.shuashua.app.zxing.decoding.CaptureActivityHandler;
import com.android.shuashua.app.zxing.decoding.InactivityTimer;
import com.android.shuashua.app.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback,View.OnClickListener,View.OnTouchListener{
	
	private static final String TAG = "CaptureActivity";
	/**
	 * Message code that UiHandler answers by showing ToastString as a toast.
	 */
	private static final int ToastShow = 1;
	/**
	 * Request code used when starting WeixinPaymentActivity for a result.
	 */
	private static final int ActivityResult = 3;
	/**
	 * Static text handed from the payment thread to UiHandler; it is written just before ToastShow
	 * is sent.
	 */
	private static String ToastString = "";
	/**
	 * Amount in whole cents as a decimal string, set in onCreate and reused for the result intent,
	 * the request and the QR screen.
	 */
	private static String amountString = "";
	/**
	 * True while the preview surface exists, so onResume knows whether it can open the camera at
	 * once or must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet = "";
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private Button cancelScanButton;
	private TextView myQrCodeText;
	private Handler UiHandler = null;
	private Intent intent = null;
	private Context context = null;
	/**
	 * Three-minute countdown started after a successful decode; it is cancelled by the payment
	 * reply or by onDestroy.
	 */
	private TimeCount timeCount = null;
	private AlertDialog.Builder bd = null; 
	private CaptureActivity activity = null;
	/**
	 * Progress dialog updated by TimeCount.onTick; it is created in handleDecode, so it is null
	 * until the first decode.
	 */
	private AlertDialog countdownDialog = null;
	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.10f;
	private ImageButton backBtn = null;
	private TextView titleText = null;
	private TextView amountText = null;
	private double amount;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		context = this;
		activity = this;
		intent = getIntent();
		// A missing extra gives 0, so amountString becomes "0".
		amount = intent.getDoubleExtra("amount", 0);
		Log.e(TAG,"onCreate(). amount == " + amount);
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		cancelScanButton = (Button) this.findViewById(R.id.btn_cancel_scan);
		myQrCodeText = (TextView)this.findViewById(R.id.my_qr_code_id);
		myQrCodeText.setOnClickListener(this);
		myQrCodeText.setOnTouchListener(this);
		amountText = (TextView)findViewById(R.id.amount_id);
		amountText.setText("￥" + amount);
		// The amount in cents as a string, rounded to the cent. For example, 12.5 gives "1250".
		// This value is sent as transAmt and passed on to the QR code screen.
		amountString = String.valueOf((int)Math.round(amount * 100));
		titleText = (TextView)findViewById(R.id.title_text_id);
		titleText.setText("扫码收款" + PosApplication.format(amount) + "元");
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// Created on the main thread, so handleMessage runs there even when the payment thread
		// sends the message.
		UiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case ToastShow:
					Toast.makeText(context,ToastString, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface survives some pause/resume cycles, and then surfaceCreated will not fire
		// again, so the camera is opened directly.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off, and initBeepSound then builds no
		// player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		cancelScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding is stopped before the driver closes, and the handler is cleared so initCamera
		// builds a fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer here keeps onTick and onFinish from touching dialogs of a destroyed
		// activity.
		inactivityTimer.shutdown();
		if(timeCount != null){
			timeCount.cancel();
		}
		if(countdownDialog != null){
			countdownDialog.dismiss();
		}
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Empty decoded text only shows a failure toast. Any other text is stored in the result intent
	 * and sent for payment, and then a 180000 ms timer ticking every 1000 ms shows progress.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String barcodeString = result.getText();
		if("".equals(barcodeString)){
			Toast.makeText(this, "扫码失败 ！", Toast.LENGTH_SHORT).show();
		}else{
			Log.e(TAG, "handleDecode(). 扫码成功 ！");
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("barcode", barcodeString);
			bundle.putString("amount", amountString);
			resultIntent.putExtras(bundle);
			// The result is set before payment starts, so any later finish() returns the barcode
			// and cents amount to the caller.
			this.setResult(RESULT_OK, resultIntent);
			payment(amountString, barcodeString, PosApplication.merchantName);
			countdownDialog = new AlertDialog.Builder(context).create();
			timeCount = new TimeCount(180*1000, 1000); //总共3分钟，间隔1秒执行 onTick()
			timeCount.start();
		}
	}
	
	
	/**
	 * Builds the transaction JSON and AES-encrypts it with CodingUtil.aesKey, then RSA-encrypts
	 * that key with ApiSender.publicKey. It posts both as a UTF-8 form together with session
	 * fields. All of this runs on a new thread because the HTTP call blocks.
	 */
	private void payment(final String amount, final String autoCode, final String commodityName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
				HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject data = new JSONObject();
					data.put("transAmt", amount);//交易金额，单位分
					data.put("transId", "17");
					data.put("productId", "0113");
					data.put("d0Flag", "T1");
					data.put("barCode", autoCode);
					data.put("commodityName", PosApplication.phoneNumber);
					data.put("phoneNo", PosApplication.phoneNumber);
					
					// If encryption throws, the data and aesKey fields are left out, but the
					// request is still sent with the remaining fields.
					try {
						String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
						nvps.add(new BasicNameValuePair("data",encryptedDatas));
						nvps.add(new BasicNameValuePair("aesKey",RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey,"RSA/ECB/PKCS1Padding")));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
					nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
					nvps.add(new BasicNameValuePair("driverId",PosApplication.szImei));
					nvps.add(new BasicNameValuePair("version", "1.0"));
					nvps.add(new BasicNameValuePair("terType", "Android"));
					nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					Log.e(TAG, "payment(), code == " + code);
					// Any other status does nothing here, so the countdown keeps running and ends
					// through TimeCount.onFinish.
					if (code == 200) {
						if(timeCount != null){
							timeCount.cancel();
						}
						if(countdownDialog != null){
							countdownDialog.dismiss();
						}
						String receivedData = EntityUtils.toString(httpResponse.getEntity());
						JSONObject jsonObj = new JSONObject(receivedData);
						// The reply may carry a new tokenId, which replaces the shared one for
						// later requests.
						if(jsonObj.has("tokenId")){
							PosApplication.tokenId = jsonObj.getString("tokenId");
						}
						String respCode = jsonObj.getString("respCode");
						String respMsg = jsonObj.getString("respMsg");
						Log.e(TAG, "payment(), respCode == " + respCode);
						Log.e(TAG, "payment(), respMsg == " + respMsg);
						// The server message is the default text for every non-success branch that
						// shows a dialog.
						ToastString = respMsg;
						if("0000".equals(respCode)){//交易成功
							ToastString = "收款成功！";
							UiHandler.sendEmptyMessage(ToastShow);
							finish();
						}else if("0001".equals(respCode)){//令牌过期，重新登录
							PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false,null,CaptureActivity.this);
						}else if("0028".equals(respCode)){
							// Codes 0028 and 0029 are handled the same way. If the picture audit
							// is AUDIT_ADOPT or AUDIT_WAIT, the server message is shown. Any other
							// state shows a type-3 prompt that leads to UploadPictureActivity.
							if("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)||"AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)){
								showAlertDialog(1, ToastString, 0);
							}else{
								showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0);
							}
						}else if("0029".equals(respCode)){
							if("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)||"AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)){
								showAlertDialog(1, ToastString, 0);
							}else{
								showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0);
							}
						}else{
							showAlertDialog(1, ToastString, 0);
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "aliPayMicroPayment(),IOException e == " + e);
					ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
					UiHandler.sendEmptyMessage(ToastShow);
					finish();
				} catch (Exception e) {
					Log.e(TAG, "aliPayMicroPayment(),Exception e == " + e);
					ToastString = "交易失败请重试！";
					UiHandler.sendEmptyMessage(ToastShow);
					finish();
				}
			}
		}).start();
	}
	
	
	/**
	 * Shows a one-off dialog on the UI thread, because payment calls it from a worker thread. Type
	 * 1 hides the cancel button. Type 2 opens UnionpayQuickPaytActivity with the amount after OK.
	 * Type 3 opens UploadPictureActivity after OK.
	 */
	private void showAlertDialog(final int type,final String content,final double amount){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View view = LayoutInflater.from(CaptureActivity.this).inflate(R.layout.phone_alertdialog,null);
				final TextView titleText = (TextView)view.findViewById(R.id.tip_text_id);
				final TextView contentText = (TextView)view.findViewById(R.id.content_text_id);
				final TextView okText = (TextView)view.findViewById(R.id.ok_id);
				okText.setText("确定");
				titleText.setVisibility(View.GONE);
				contentText.setText(content);
				contentText.setTextSize(15);
				final Dialog alertDialog = new AlertDialog.Builder(CaptureActivity.this).setView(view).create();
				// Touching outside cannot close it, so the user has to press OK or cancel, and
				// both close the activity.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				okText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.e(TAG, "okText, onClick");
						alertDialog.cancel();
						if(2 == type){//使用银行卡快捷支付
							intent = new Intent(CaptureActivity.this,UnionpayQuickPaytActivity.class);
							intent.putExtra("amount", amount);
							startActivity(intent);
						}else if(3 == type){//上传照片资料认证
							intent = new Intent(CaptureActivity.this,UploadPictureActivity.class);
							startActivity(intent);
						}
						// OK always finishes this screen, after starting any follow-up activity.
						finish();
					}
				});
				okText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(v.getId()){
						case R.id.ok_id:
							switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								okText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
								break;
							case MotionEvent.ACTION_UP:
								okText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							case MotionEvent.ACTION_CANCEL:
								okText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							}
						}
						// Returning false lets the click listener still receive the tap after the
						// colour change.
						return false;
					}
				});
				TextView cancelText = (TextView)view.findViewById(R.id.cancel_text_id);
				cancelText.setText("取消");
				if(1 == type){//仅提示，不显示取消按钮
					cancelText.setVisibility(View.GONE);
				}
				cancelText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
						finish();
						Log.e(TAG, "cancelText, onClick");
					}
				});
				cancelText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(v.getId()){
						case R.id.cancel_text_id:
							switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								cancelText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
								break;
							case MotionEvent.ACTION_UP:
								cancelText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							case MotionEvent.ACTION_CANCEL:
								cancelText.setBackgroundColor(getResources().getColor(R.color.white));
								break;
							}
						}
						return false;
					}
				});
			}
		});
	}
	
	
	/**
	 * If the camera cannot be opened, this returns quietly with no handler, so no decoding happens
	 * until a later resume succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The check keeps a second surface or resume event from creating another handler while one
		// is running.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the driver twice if the callback fires while a surface is already
		// recorded.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	
	/**
	 * Prepares the beep only once. If the resource cannot be loaded, mediaPlayer is cleared, so
	 * playBeepSoundAndVibrate skips the sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Routes the hardware volume keys to the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(), file.getLength());
				file.close();
				// Both channels play at 10% of the stream volume.
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn_id:
			CaptureActivity.this.finish();
	        break;
		case R.id.my_qr_code_id:
			// Opens the receive-by-QR screen with the same cents string, for example "1250" for
			// 12.5.
			intent = new Intent(CaptureActivity.this,WeixinPaymentActivity.class);
			intent.putExtra("amount", amountString);
			startActivityForResult(intent,ActivityResult);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.my_qr_code_id:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				myQrCodeText.setTextColor(getResources().getColor(R.color.orange_2));
				break;
			case MotionEvent.ACTION_UP:
				myQrCodeText.setTextColor(getResources().getColor(R.color.orange));
				break;
			case MotionEvent.ACTION_CANCEL:
				myQrCodeText.setTextColor(getResources().getColor(R.color.orange));
				break;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Countdown that refreshes countdownDialog every second and, when time runs out, replaces it
	 * with a notice that the result is unknown.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The worker thread only logs and posts back to the UI thread, where the dialogs are
			// handled.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "TimeCount. onFinish().");
					if(activity != null){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//显示等待提示框
								if(countdownDialog.isShowing()){
									countdownDialog.cancel();
								}
								bd = new AlertDialog.Builder(context);
								bd.setTitle("交易处理中");
								bd.setMessage("交易已提交，查询不到支付结果，请稍后返回账本明细查看付款状态。");
								bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.cancel();
									}
								});
								bd.show();
							}
						});
					}
				}
			}).start();
		}
		
		@Override
		public void onTick(final long millisUntilFinished) {
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							countdownDialog.setTitle("交易处理中");
							countdownDialog.setMessage("扫码成功，交易正在进行中(" + millisUntilFinished / 1000 + "秒)...");
							if(!countdownDialog.isShowing()){
								countdownDialog.show();
							}
						}catch(WindowManager.BadTokenException e){
							System.out.println(e.getMessage());
						}
					}
				});
			}
		}
	}
}
