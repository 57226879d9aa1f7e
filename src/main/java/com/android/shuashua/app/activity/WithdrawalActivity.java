/*
 * Runs a withdrawal screen that shows the settlement card and the current balance, and lets the
 * user withdraw part or all of that balance. onCreate builds the views and then starts a worker
 * thread that asks the gateway for the balance and for the fee and limit text. Each request is a
 * form POST whose JSON body is AES-encrypted under CodingUtil.aesKey, with that key RSA-encrypted
 * under ApiSender.publicKey and sent beside it. A reply with respCode "0000" carries AES-encrypted
 * JSON in "data", and "0001" starts a re-login. The withdraw tap checks the typed amount, quotes
 * the fee through getData, and a dialog's confirm button runs withdraw on another thread. Worker
 * threads reach the UI through runOnUiThread or UiHandler, and share values through static
 * strings.
 */
package com.android.shuashua.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.webview.WebViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener, so onClick and onTouch pick their action from
 * the view id.
 */
@SuppressLint("NewApi")
public class WithdrawalActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "WithdrawalActivity";
	/**
	 * These three values are the message codes that UiHandler switches on.
	 */
	private static final int update_view = 1;
	private static final int ToastShow = 2;
	private static final int initView = 3;
	private static final int REQ_CODE_CAMERA = 11;
	private ImageButton backBtn = null;
	private TextView withdrawAmount = null;
	private TextView withdrawText = null;
	private TextView accountNameText = null;
	private TextView bankNameText = null;
	private TextView bankCardNoText = null;
	private TextView phoneNoText = null;
	private TextView balanceAmountText = null;
	private TextView withdrawalAllAmountText = null;
	private ImageView bankImage = null;
	private ImageView faqImage = null;
	private EditText enterAmountEdit = null;
	public static Map<String, String> map = new HashMap<String, String>();
	/**
	 * onKeyDown finishes the activity on back only while this is 0, and onCreate resets it to 0.
	 */
	private int photoTag = 0;
	
	private static String ToastString = ""; // 提示信息字符串
	/**
	 * initView shows this static value in withdrawAmount, so it keeps whatever an earlier instance
	 * left in it.
	 */
	private static String balance = "";
	private static String cardholdersPhoneNo = "";
	private static String accountName = "";
	private static String bankName = "";
	private static String bankCardNo = "";
	/**
	 * This holds the last validated amount in cents, as a string.
	 */
	private static String enterAmount = "";
	/**
	 * This holds the raw balance string from the balance reply, in cents.
	 */
	private static String balanceAmount = "";
	/**
	 * This holds the balance in yuan, formatted for display. The "withdraw all" view copies it
	 * into the input box, and the withdraw checks use it as the upper bound.
	 */
	private static String balanceAmountString = "";
	private Intent intent;
	private TextView tipText;
	/**
	 * This is the minimum withdrawal in yuan, taken from the getData reply. It stays 0 until a
	 * reply carries limit_amount, so before then the minimum check passes for any amount.
	 */
	private double limit_amount = 0;
	
	/**
	 * This is a plain holder of account figures, with every field starting at empty or zero.
	 */
	public class AccountInformation{
		public String accountType = "";
		public double toAccountAmountValue = 0.0;
		public double toAccountProcedureFee = 0.0;
		public double notToAccountsAmount = 0.0;
		public double notToAccountsProcedureFee = 0.0;
		public double withdrawAmountValue = 0.0;
		public double balanceValue = 0.0;
	}
	
	public static int pageNumber = 0;
	public static int pageSize = 10;
	public static int maxPageNum = 0;
	private static boolean isShowLog = false;
	public static ArrayList<AccountInformation> accountInformationList = new ArrayList<WithdrawalActivity.AccountInformation>();
	public static ArrayList<PosApplication.settleCardInformation> bankCardsInformationList = new ArrayList<PosApplication.settleCardInformation>();
	public static Map<String, String> bankCardsInformation;
	public static Bitmap positiveBitmap = null;
	public static Bitmap oppositeBitmap = null;
	/**
	 * Both fields point at this instance. They are used from anonymous classes and worker threads,
	 * where "this" would mean something else.
	 */
	private WithdrawalActivity activity;
	private Context context;
	/**
	 * A Handler created on the main thread delivers its messages there. Worker threads use it to
	 * show toasts.
	 */
	private Handler UiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		photoTag = 0;
		intent = getIntent();
		// The views must exist before the worker thread starts, because its posted runnables write
		// to balanceAmountText and tipText.
		initView();
		
		// The network calls run off the main thread, one after the other. getData(0) only fetches
		// the tip text and the limit, so it opens no dialog and shows no failure toast.
		new Thread(new Runnable() {
			public void run() {
				Log.e(TAG, "Thread run()");
				balanceQueryHandler();
				getData(0);
			}
		}).start();
		
		// UiHandler is assigned after the thread starts. The requests that thread makes do not use
		// it; only withdraw and onClick send to it.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// This copies the four static card strings into their views.
				case update_view:
					accountNameText.setText(accountName);
					bankNameText.setText(bankName);
					bankCardNoText.setText(bankCardNo);
					phoneNoText.setText(cardholdersPhoneNo);
					break;
					
				// The toast shows whatever ToastString holds when the message is handled, so
				// senders set the string before sending.
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
					
				case initView:
					// Running initView again re-inflates the layout, which replaces every view
					// reference and drops any typed text.
					initView();
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * Inflates the layout, binds the views and fills them from static values and PosApplication.
	 * It is called from onCreate and from the initView message.
	 */
	private void initView() {
		setContentView(R.layout.trade_withdrawal_layout);
		backBtn = (ImageButton) this.findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);

		withdrawAmount = (TextView) this.findViewById(R.id.withdraw_amount_id);
		withdrawAmount.setText(balance);
		
		withdrawText = (TextView) this.findViewById(R.id.withdraw_id);
		withdrawText.setOnClickListener(this);

		accountNameText = (TextView) this.findViewById(R.id.account_name_id);
		bankNameText = (TextView) this.findViewById(R.id.bank_name_text_id);
		bankCardNoText = (TextView) this.findViewById(R.id.bank_card_no_id);
		tipText = (TextView) this.findViewById(R.id.tip_id);
		
		bankNameText.setText(PosApplication.bankName);
		// The card number is decrypted from PosApplication.cardNoCipher, and then passed through
		// cardNoSubstring before it is shown.
		bankCardNoText.setText(PosApplication.cardNoSubstring(PosApplication.decryptCardNo(PosApplication.cardNoCipher)));
		
		balanceAmountText = (TextView) this.findViewById(R.id.balance_amount_id);

		phoneNoText = (TextView) this.findViewById(R.id.phone_no_id);
		phoneNoText.setText(cardholdersPhoneNo);
		
		withdrawalAllAmountText = (TextView) this.findViewById(R.id.withdrawal_all_amount_id);
		withdrawalAllAmountText.setOnClickListener(this);
		
		bankImage = (ImageView) this.findViewById(R.id.bank_icon_id);
        // The chain maps PosApplication.bankCode to a bank icon. Each test calls equals on the
        // literal, so a null code falls through to the default icon.
        if ("BOC".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.china_bank_icon);// 中国银行
        	
        } else if ("ABC".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.agricultural_bank_of_china_icon);// 中国农业银行
        	
        } else if ("BOCM".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.bank_of_communications);// 交通银行
        
        } else if ("SPDB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.spdb_bank_icon);// 上海浦东发展银行
        	
        } else if ("CMBC".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.cmbc_bank_icon);// 中国民生银行
        
        } else if ("ICBC".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.icbc_bank_icon);// 中国工商银行
        
        } else if ("CEBB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);// 中国光大银行
        	
        } else if ("CCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.ccb_bank_icon);// 中国建设银行
        	
        } else if ("PAB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.ping_an_bank_icon);// 平安银行
        	
        } else if ("PSBC".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.china_post_icon);// 邮政储蓄银行
        	
        } else if ("GDB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.guangdong_development_bank_icon);// 广发银行
        	
        } else if ("CIB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.societe_generale_icon);// 兴业银行
        	
        } else if ("BSB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.baoshang_bank_icon);// 包商银行
        	
        } else if ("BOB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.bank_of_beijing_icon);// 北京银行
        	
        } else if ("BOJ".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.boj_icon);// 江苏银行
        	
        } else if ("BOS".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.bos_icon);// 上海银行
        	
        } else if ("CITI".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.citi_icon);// 花旗
        	
        } else if ("CNCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.cncb_icon);// 中信银行
        	
        } else if ("GZCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.gzcb_icon);// 广州银行
        	
        } else if ("HXB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.hxb_icon);// 华夏银行
        	
        } else if ("NBCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.nbcb_icon);// 宁波银行
        	
        } else if ("NJCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.njcb_icon);// 南京银行
        	
        } else if ("SCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.scb_icon);// 渣打银行
        	
        } else if ("WZCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.wzcb_icon);// 温州银行
        	
        } else if ("QTCB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.qtcb_icon);
        	
        } else if ("CMB".equals(PosApplication.bankCode)) {
        	bankImage.setBackgroundResource(R.drawable.cmb_icon);// 招商银行
        	
        } else {
        	bankImage.setBackgroundResource(R.drawable.unionpay_type_icon2);// 默认银联
        }
        
        faqImage = (ImageView) this.findViewById(R.id.faq_image_id);
		faqImage.setOnClickListener(this);
		
		enterAmountEdit = (EditText) this.findViewById(R.id.enter_amount_edit_id);
		// This sets a numeric keyboard that also allows a decimal point.
		enterAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// 金额输入：以"."开头时补"0."，小数点后最多两位
		enterAmountEdit.setFilters(new InputFilter[]{  
			new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					String temp = null;
					
					if (source.equals(".") && dest.toString().length() == 0) {
						return "0.";
					}
					if (dest.toString().contains(".")) {
						int index = dest.toString().indexOf(".");
						if (dest.toString().substring(index).length() == 3) {
							return ""; // 这个位置的字符都不能输入
						}
					}
					return temp;
				}
			}
		}); 
		enterAmountEdit.setOnTouchListener(this);
		// The watcher only logs; it does not change the text.
		enterAmountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e(TAG, "onTextChanged...");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.e(TAG, "beforeTextChanged...");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.e(TAG, "afterTextChanged...");
			}
        });
	    
		// Each initView call starts with a new, empty map.
		bankCardsInformation = new HashMap<String, String>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume()");
	}
	
	/**
	 * Runs on the worker thread. It posts the account id under cmdcode "balanceQueryHandler". On
	 * "0000" it reads balanceAmount in cents and posts the formatted yuan value to
	 * balanceAmountText.
	 */
	private void balanceQueryHandler() {
		String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		
		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		try {
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			data.put("accountId", PosApplication.spId);
			String encryptedDatas;
			
			try {
				// 数据加密
				encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				// 操作数据
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				// If encryption throws, the error is only printed, and the request is still sent
				// with the fields that follow.
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// cmdcode selects the gateway operation. The token, device, version, terminal type and
			// package fields are the same in all three requests here.
			nvps.add(new BasicNameValuePair("cmdcode", "balanceQueryHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
			
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "balanceQueryHandler(), code == " + code);
			// Any other status is ignored, and the balance view keeps its old text.
			if (code == 200) {
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if (isShowLog) Log.e(TAG, "balanceQueryHandler(), receivedData == " + receivedData);
				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode = jsonObj.getString("respCode");
				Log.e(TAG, "balanceQueryHandler(), respCode == " + respCode);
				
				if ("0000".equals(respCode)){
					String encryptedData = jsonObj.getString("data");
					String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
					
					if (isShowLog) Log.e(TAG, "balanceQueryHandler(), encryptedData == " + encryptedData);
					if (isShowLog) Log.e(TAG, "balanceQueryHandler(), getData == " + getData);
					// This parses the decrypted reply JSON, the same text logged as getData.
					final JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					
					if (null != dataJSONObject) {
						balanceAmount = dataJSONObject.getString("balanceAmount");
						if (isShowLog) Log.e(TAG, "balanceQueryHandler(), balanceAmount == " + balanceAmount);
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Example: "12345" gives 12345.0, so balanceAmountString is first
								// "123". It is then replaced by the formatted value of 12345 / 100
								// = 123.45.
								double amount = Double.valueOf(balanceAmount);
								if (isShowLog) Log.e(TAG, "balanceQueryHandler(). amount == " + amount);
								balanceAmountString = String.valueOf((int)(amount / 100));
								Log.e(TAG, "balanceQueryHandler(). amountString == " + balanceAmountString);
								
								try {
									amount = dataJSONObject.getDouble("balanceAmount");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								amount = amount / 100;
								if (isShowLog) Log.e(TAG, "balanceQueryHandler(), get amount == " + amount);
								
								balanceAmountString = PosApplication.format(amount);
								if (isShowLog) Log.e(TAG, "balanceQueryHandler(). balanceAmountString == " + balanceAmountString);
								balanceAmountText.setText(balanceAmountString);
							}
						});
					}
					
				} else if ("0001".equals(respCode)) {
					Log.e(TAG, "balanceQueryHandler(), respCode is " + respCode);
					// With "0001" the app logs in again with the stored credentials. The balance
					// is not requested again here.
					PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "withdraw(), ClientProtocolException e == " + e);
		} catch (IOException e) {
			Log.e(TAG, "withdraw(), IOException e == " + e);
			// This sets the network message but sends no ToastShow, so nothing is shown from this
			// method.
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
		} catch (Exception e) {
			Log.e(TAG, "withdraw(),Exception e == " + e);
		}
	}
	
	/**
	 * Runs on the thread started by the fee dialog. amount is in cents, for example "6435". It
	 * posts transHandler with fixed transId, productId and d0Flag values, and on success opens the
	 * success screen.
	 */
	private void withdraw(String amount) {
		Log.e(TAG, "withdraw(), amount == " + amount);
		String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		
		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		try {
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			data.put("transAmt", amount);
			data.put("transId", "10");
			data.put("productId", "0209");
			data.put("d0Flag", "D0");
			String encryptedDatas;
			try {
				// 数据加密
				encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				// 操作数据
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
			
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "withdraw(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if (isShowLog) Log.e(TAG, "withdraw(), receivedData == " + receivedData);
				JSONObject jsonObj = new JSONObject(receivedData);
				// The session token is replaced from every 200 reply before respCode is checked.
				// If the token key is missing, a JSONException is thrown, which ends in
				// reportFailure.
				PosApplication.tokenId = jsonObj.getString("tokenId");
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				String encryptedData = jsonObj.getString("data");
				
				Log.e(TAG, "withdraw(), respCode == " + respCode);
				Log.e(TAG, "withdraw(), respMsg == " + respMsg);
				
				// The server message becomes the toast text, so a non-"0000" reply shows the
				// server's reason.
				ToastString = respMsg;
				
				if (respCode.equals("0000")) {
					String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
					Log.e(TAG, "withdraw(), getData == " + getData);
					JSONObject json = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					
					if (null != json) {
						String orderId = "";
						if (!json.isNull("orderId")) {
							orderId = json.getString("orderId");
							if (isShowLog) Log.e(TAG, "withdraw(), orderId == " + orderId);
						}
						
						if (!json.isNull("transAmt")) {
							// The echoed cents value is turned back into yuan: 6435 becomes 64.35,
							// then formatted.
							amount = PosApplication.format(json.getDouble("transAmt") / 100);
							if (isShowLog) Log.e(TAG, "withdraw(), amount == " + amount);
						}
						
						// The success screen receives the order id and the yuan amount.
						// AccountInformationActivity is flagged to reload, and this screen closes.
						intent = new Intent(this, WithdrawalSuccessActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("amount", amount);
						startActivity(intent);
						
						AccountInformationActivity.isUpdateData = true;
						finish();
					}
					
				} else {
					// The code is off the main thread here, so the toast goes through UiHandler.
					UiHandler.sendEmptyMessage(ToastShow);
				}
				
				// The progress dialog is dismissed here when the HTTP status was 200. On other
				// statuses or exceptions reportFailure dismisses it and shows a toast.
				PosApplication.dialogToastDismiss(activity);
			} else {
				reportFailure();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "withdraw(), ClientProtocolException e == " + e);
			reportFailure();
		} catch (IOException e) {
			Log.e(TAG, "withdraw(), IOException e == " + e);
			reportFailure();
		} catch (Exception e) {
			Log.e(TAG, "withdraw(),Exception e == " + e);
			reportFailure();
		}
	}
	
	/**
	 * Callable from any thread. It sets the network-failure text, then on the main thread closes
	 * the progress dialog and shows that text.
	 */
	private void reportFailure() {
		ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PosApplication.dialogToastDismiss(activity);
				Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * amount is in cents, and 0 means an information-only call from onCreate. The reply gives fee
	 * in cents, desc, and an optional limit_amount in cents. A positive amount also opens the
	 * confirmation dialog.
	 */
	private void getData(final int amount) {
		String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		
		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		try {
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			data.put("spId", PosApplication.spId);
			data.put("amount", amount);
			String encryptedDatas;
			
			try {
				// 数据加密
				encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				// 操作数据
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			nvps.add(new BasicNameValuePair("cmdcode", "summitCashHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
			
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "summitCashHandler(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if (isShowLog) Log.e(TAG, "summitCashHandler(), receivedData == " + receivedData);
				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode = jsonObj.getString("respCode");
				Log.e(TAG, "summitCashHandler(), respCode == " + respCode);
				
				if ("0000".equals(respCode)){
					String encryptedData = jsonObj.getString("data");
					String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
					
					if (isShowLog) Log.e(TAG, "summitCashHandler(), encryptedData == " + encryptedData);
					if (isShowLog) Log.e(TAG, "summitCashHandler(), getData == " + getData);
					JSONObject jsons = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					
					if (null != jsons) {
						// fee is required. If it is missing, getDouble throws, and the catch below
						// reports it only when amount > 0.
						final double fee = jsons.getDouble("fee");
						if (jsons.has("limit_amount")) {
							// Example: a limit_amount of 1000 cents stores 10.0 yuan.
							limit_amount = jsons.getDouble("limit_amount")/100;
						}
						if (isShowLog) Log.e(TAG, "summitCashHandler(), fee == " + fee);
						final String desc = jsons.getString("desc");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The tip text is updated on both calls, with amount 0 and above.
								tipText.setText(desc);
								if (amount>0) {
									
									// fee is a double, so the message shows fee / 100 and (amount
									// - fee) / 100 in yuan. Example: amount 6435 and fee 200 show
									// 2.0 and 62.35.
									Dialog alertDialog = new AlertDialog.Builder(activity).
											setTitle("\u63d0\u793a").
											setMessage("\u6263\u9664\u624b\u7eed\u8d39"+fee/100+"\u5143\uff0c\u63d0\u73b0\u5230\u8d26\u91d1\u989d\u4e3a"+(amount-fee)/100+"\u5143").
											setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// 开启dialog
													PosApplication.dialogToast(activity, "", "\u63d0\u73b0\u8fdb\u884c\u4e2d...");
													// The request runs on a new thread because this
													// click handler is on the main thread. The progress
													// dialog opened above is closed by withdraw or by
													// reportFailure.
													new Thread(new Runnable() {
													
													@Override
													public void run() {
														Log.e(TAG, "withdraw thread run()......");
														// This passes the amount in cents as a decimal
														// string, for example "6435".
														withdraw(amount+"");
													}
													}).start();
													
												}
											}).create();
									alertDialog.show();
								
								
								}
							}
						});
						
					}
					
				} else if ("0001".equals(respCode)) {
					Log.e(TAG, "summitCashHandler(), respCode is " + respCode);
					PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
				}
				// The progress dialog from onClick closes on every 200 reply, whatever the
				// respCode.
				PosApplication.dialogToastDismiss(activity);
			} else {
				// When amount is 0, failures stay silent, so a failed startup fetch shows no
				// toast.
				if (amount > 0) reportFailure();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "summitCashHandler(), ClientProtocolException e == " + e);
			if (amount > 0) reportFailure();
		} catch (IOException e) {
			Log.e(TAG, "summitCashHandler(), IOException e == " + e);
			// When amount > 0, reportFailure replaces this text with the same string.
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			if (amount > 0) reportFailure();
		} catch (Exception e) {
			Log.e(TAG, "summitCashHandler(),Exception e == " + e);
			if (amount > 0) reportFailure();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			// Back returns the launching intent to the caller with RESULT_OK.
			setResult(RESULT_OK, intent);
			this.finish();
			break;
			
		case R.id.withdrawal_all_amount_id:
			// This fills the input box with the formatted balance; it is empty until the balance
			// reply arrives.
			enterAmountEdit.setText(balanceAmountString);
			break;
			
		case R.id.faq_image_id:
			this.startActivity(new Intent(activity, WebViewActivity.class));
			break;
			
		case R.id.get_verification_code_id:
			Log.e(TAG, "case R.id.get_verification_code_id:");
			// This starts a 60-second timer that ticks each second. Its tick and finish callbacks
			// do nothing.
			TimeCount timeCount = new TimeCount(60000, 1000);
			timeCount.start();
			break;
			
		case R.id.withdraw_id:
			String amount = enterAmountEdit.getText().toString();
			// The pattern matches input made only of zeros, such as "000". "0.0" does not match
			// and goes on to the later checks.
			Pattern p1 = Pattern.compile("[0]{1,10000}");
		    Matcher m1 = p1.matcher(amount);
		    Log.e(TAG,"withdraw matcher1.matches() ==" + m1.matches());
		    
			if (m1.matches()) {
				ToastString = getResources().getString(R.string.enter_amount);
				UiHandler.sendEmptyMessage(ToastShow);
				
			} else if ("".equals(amount) || ".".equals(amount) || getResources().getString(R.string.enter_amount).equals(amount)) {
				ToastString = getResources().getString(R.string.enter_amount);
				UiHandler.sendEmptyMessage(ToastShow);
				
			} else {
				amount = PosApplication.format(amount);
				Log.e(TAG,"case R.id.withdraw_id: amount ==" + amount);
				// Both values are compared in yuan as doubles, after the same formatting.
				double amount1 = Double.valueOf(PosApplication.format(amount));
				double amount2 = Double.valueOf(PosApplication.format(balanceAmountString));
				Log.e(TAG,"case R.id.withdraw_id: amount1 ==" + amount1);
				Log.e(TAG,"case R.id.withdraw_id: amount2 == " + amount2);
				
				// Only a strictly larger amount is refused, so withdrawing exactly the balance
				// passes.
				if (amount1 > amount2) {
					ToastString = "\u8d85\u8fc7\u6700\u5927\u63d0\u73b0\u91d1\u989d \uff01";
					UiHandler.sendEmptyMessage(ToastShow);
					
				} else if (0 == amount2) {
					ToastString = "\u60a8\u8fd8\u6ca1\u6709\u53ef\u63d0\u73b0\u91d1\u989d  \uff01";
					UiHandler.sendEmptyMessage(ToastShow);
					
				} else{
					// An amount equal to the limit passes. The break leaves the switch at once, so
					// no request is made.
					if (amount1<limit_amount) {
						ToastString = "\u63d0\u73b0\u91d1\u989d\u5fc5\u987b\u5927\u4e8e"+limit_amount+"\u5143  \uff01";
						UiHandler.sendEmptyMessage(ToastShow);
						break;
					}
					
					amount = PosApplication.format(amount);
					Log.e(TAG, "withdraw thread run()...amount..." + amount);
					// This dialog is closed by getData once the fee reply, or its failure,
					// arrives.
					PosApplication.dialogToast(activity, "", "\u6b63\u5728\u8bf7\u6c42\u6570\u636e...");
					// Converts yuan to cents, rounded to the cent: "64.35" becomes 6435. The same
					// value is sent to getData to get the fee before any money moves.
					enterAmount = String.valueOf((int)Math.round(Double.valueOf(amount) * 100));
					// This holds the same cents value in a final local so the Runnable can capture
					// it; it is the amount, not a fee.
					final int fee = (int)Math.round(Double.valueOf(amount)*100);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							getData(fee);
						}
					}).start();
				}
			}
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Both callbacks are empty, so the timer only runs and has no effect on the screen.
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
		}

		@Override
		public void onTick(long millisUntilFinished) {// 每个计时间隔触发
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.enter_amount_edit_id:
			String enterTheAmount = enterAmountEdit.getText().toString();
			if (enterTheAmount.equals(getResources().getString(R.string.enter_the_amount))) {
				enterAmountEdit.setText("");
				enterAmountEdit.setTextColor(getResources().getColor(R.color.ivory_black));
				enterAmountEdit.setTextSize(22);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && photoTag == 0) {
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult(), requestCode == " + requestCode + ", resultCode == " + resultCode);
		Log.e(TAG, "onActivityResult(), data == " + data);
		
		if (resultCode == Activity.RESULT_CANCELED) {
			Log.e(TAG, "onActivityResult(), RESULT_CANCELED = 0");
		}
		
		if (resultCode == Activity.RESULT_FIRST_USER) {
			Log.e(TAG, "onActivityResult(), RESULT_FIRST_USER = 1");
		}
		
	}
	
	/**
	* 判断是否有存储卡，如果有返回true，如果没有返回false
	*/
	protected static boolean hasSDCard() {
		// Only a fully mounted state returns true; a read-only mount gives a different state
		// string.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}
		
	/**
	 * Builds a crop intent for the image at uri, with the given output size and aspect extras.
	 * "return-data" asks for the bitmap in the result data, which arrives in onActivityResult
	 * under requestCode.
	 */
	protected void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Log.e(TAG, "cropImageUri()");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		// setDataAndType sets both values, replacing what setType set on the line above.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2.6);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
}
