/*
 * Lets the user submit real-name authentication with a bank card, or view the details already on
 * record. onCreate picks the editable form (initView1) or the read-only view (initView2) from
 * PosApplication.isAuthentication. In form mode a worker thread loads the bank list into two
 * static maps and the spinner. On submit, onClick validates the fields and
 * bankCardInformationAuthentication posts AES-encrypted JSON, with the AES key RSA-encrypted, on
 * another thread. Worker threads report back by setting the static ToastString and posting codes
 * to the static UiHandler, which onDestroy clears only while it still belongs to this instance.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.util.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks (back, submit) and for touches on the input fields, where touches clear
 * placeholder text.
 */
public class BankCardInformationAuthenticationActivity extends Activity implements View.OnClickListener ,View.OnTouchListener{
	
	private static final String TAG = "BankCardInformationAuthenticationActivity";
	
	/**
	 * Static so worker threads can post to whichever instance is current. Each onCreate overwrites
	 * it, and ownUiHandler records this instance's copy so onDestroy can tell whether it still
	 * owns it.
	 */
	private static Handler UiHandler;
	private Handler ownUiHandler;
	/**
	 * Written by any thread just before ToastShow is sent and read only when the message is
	 * handled. A second write before that point replaces the text of both toasts.
	 */
	private static String ToastString = "";
	private static final int ToastShow = 1;
	private static final int updateView = 2;
	private static final int DialogToastDismiss = 3;
	
	/**
	 * Gates the logs that print tokens, keys, card numbers and ID numbers; while false they are
	 * skipped.
	 */
	private static boolean isShowLog = false;
	
	private ImageButton backBtn;
	private TextView finishText;
	private TextView phoneText;
	private EditText addressEdit;
	
	private EditText nameEdit;
	private EditText idCardNoEdit;
	private EditText bankCardNoEdit;
	private EditText bankNameEdit;
	
	
	private TextView nameText;
	private TextView idCardNoText;
	private TextView bankCardNoText;
	private TextView bankNameText;
	
	
	private BankCardInformationAuthenticationActivity activity;
	private Context context;
	private Spinner bankInforSpinner;
	/**
	 * Maps bank number (bchNo) to bank name (bchNm), the reverse of bankCardsInformation2. Both
	 * maps are recreated in initView1 and filled by getBankCardInformation.
	 */
	public static Map<Object , Object> bankCardsInformation1;
	
	/**
	 * 当前查询的银行卡账号bchNm对应的号码bchNo
	 */
	public static Map<Object,Object> bankCardsInformation2;
	
	
	/**
	 * Spinner entries in the order the server lists them; replaced as a whole under the class lock
	 * on each successful fetch.
	 */
	private static String[] banks;
	
	
	/**
	 * Text of the spinner item chosen at the last submit.
	 */
	private static String bankName = "";
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate().");
		
		activity = this;
		context = this;
		// The handler is created before initView1 starts the bank-list thread, so its replies
		// find it.
		UiHandler = ownUiHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Every failure path in the form sends this, so the progress dialog opened on
				// submit is dismissed whenever a toast appears.
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					PosApplication.dialogToastDismiss(activity);
					break;
				
				// Rebuilds the spinner from banks in the same way as the runOnUiThread block in
				// getBankCardInformation.
				case updateView:
					bankInforSpinner.setAdapter(new ArrayAdapter<String>(
							BankCardInformationAuthenticationActivity.this,
							R.layout.list_item_spinner, banks));
					break;
					
				case DialogToastDismiss:
					Log.e(TAG, "DialogToastDismiss.");
					PosApplication.dialogToastDismiss(activity);
					break;
				
				}
			}
			
		};
		
		// Not yet authenticated opens the editable form and starts the bank-list fetch;
		// authenticated opens the read-only view, which makes no request.
		if (!PosApplication.isAuthentication) {
			initView1();
		}else {
			initView2();
		}
		
	}
	
	private void initView1() {
		setContentView(R.layout.bank_card_information_authentication_layout);
		
		backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		finishText = (TextView)findViewById(R.id.finish_id);
		finishText.setOnClickListener(this);
		
		phoneText = (TextView)findViewById(R.id.phone_no_text_id);
		phoneText.setText(PosApplication.phoneNumber);
		
		addressEdit = (EditText)findViewById(R.id.address_edit_id);
		
		nameEdit = (EditText)findViewById(R.id.name_edit_id);
		nameEdit.setOnClickListener(this);
		nameEdit.setOnTouchListener(this);
		
		idCardNoEdit = (EditText)findViewById(R.id.id_card_no_edit_id);
		idCardNoEdit.setOnClickListener(this);
		idCardNoEdit.setOnTouchListener(this);
		
		bankCardNoEdit = (EditText)findViewById(R.id.bank_card_no_edit_id);
		bankCardNoEdit.setOnClickListener(this);
		bankCardNoEdit.setOnTouchListener(this);
		
		bankNameEdit = (EditText)findViewById(R.id.bank_name_edit_id);
		bankNameEdit.setOnClickListener(this);
		bankNameEdit.setOnTouchListener(this);
		
		addressEdit = (EditText)findViewById(R.id.address_edit_id);
		addressEdit.setOnClickListener(this);
		addressEdit.setOnTouchListener(this);
		
		bankInforSpinner = (Spinner)this.findViewById(R.id.banks_spinner_id);
		// New maps are created before getBankCardInformation starts, so its thread adds entries to
		// these maps rather than to ones left by an earlier screen.
		bankCardsInformation1 = new HashMap<Object, Object>();
		bankCardsInformation2 = new HashMap<Object, Object>();
		getBankCardInformation();
	}
	
	/**
	 * The read-only layout reuses the form's view ids. The ID number and the decrypted card number
	 * are passed through PosApplication helpers before display.
	 */
	private void initView2() {
		setContentView(R.layout.bank_card_information_authentication_layout2);
		backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		nameText = (TextView)findViewById(R.id.name_edit_id);
		nameText.setText(PosApplication.name);
		
		idCardNoText = (TextView)findViewById(R.id.id_card_no_edit_id);
		idCardNoText.setText(PosApplication.idCardNoSubstring(PosApplication.IdCradNo));
		
		bankCardNoText = (TextView)findViewById(R.id.bank_card_no_edit_id);
		bankCardNoText.setText(PosApplication.cardNoSubstring(PosApplication.decryptCardNo(PosApplication.cardNoCipher)));
		
		bankNameText = (TextView)findViewById(R.id.bank_name_edit_id);
		bankNameText.setText(PosApplication.bankName);
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static handler. Only this instance's own
		// handler has its pending messages dropped and is nulled, so the newer screen keeps
		// working.
		if (UiHandler == ownUiHandler) {
			UiHandler.removeCallbacksAndMessages(null);
			UiHandler = null;
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.name_edit_id:
			Log.e(TAG, "case R.id.name_edit_id:");
            switch (event.getAction()) { 
              //按下输入框
            case MotionEvent.ACTION_DOWN:
            	if(nameEdit.getText().toString().equals(getResources().getString(R.string.enter_your_name))){
            		nameEdit.setText("");
            		nameEdit.setTextColor(getResources().getColor(R.color.ivory_black));
                }
                break;
                
            default:
                break; 
            }
			break;
			
		case R.id.id_card_no_edit_id:
			Log.e(TAG, "case R.id.id_card_no_edit_id:");
            switch (event.getAction()) { 
              //按下输入框
            case MotionEvent.ACTION_DOWN:
            	if(idCardNoEdit.getText().toString().equals(getResources().getString(R.string.please_enter_your_ID_card_no))){
            		idCardNoEdit.setText("");
            		idCardNoEdit.setTextColor(getResources().getColor(R.color.ivory_black));
                }
                break;
                
            default:
                break; 
            }
			break;	
		
		case R.id.bank_card_no_edit_id:
			Log.e(TAG, "case R.id.bank_card_no_edit_id:");
	        switch (event.getAction()) { 
	          //按下输入框
	        case MotionEvent.ACTION_DOWN:
	        	if(bankCardNoEdit.getText().toString().equals(getResources().getString(R.string.please_enter_your_bank_card_no))){
	        		bankCardNoEdit.setText("");
	        		bankCardNoEdit.setTextColor(getResources().getColor(R.color.ivory_black));
	            }
	            break;
	            
	        default:
	            break; 
	        }
			break;	
		
		case R.id.bank_name_edit_id:
			Log.e(TAG, "case R.id.bank_name_edit_id:");
            switch (event.getAction()) { 
              //按下输入框
            case MotionEvent.ACTION_DOWN:
            	if(bankNameEdit.getText().toString().equals(getResources().getString(R.string.please_enter_your_account_bank))){
            		bankNameEdit.setText("");
            		bankNameEdit.setTextColor(getResources().getColor(R.color.ivory_black));
                }
                break;
                
            default:
                break; 
            }
			break;
		
		case R.id.address_edit_id:
			Log.e(TAG, "case R.id.address_edit_id:");
            switch (event.getAction()) { 
              //按下输入框
            case MotionEvent.ACTION_DOWN:
            	if(addressEdit.getText().toString().equals(getResources().getString(R.string.please_enter_your_address))){
            		addressEdit.setText("");
            		addressEdit.setTextColor(getResources().getColor(R.color.ivory_black));
                }
                break;
                
            default:
                break; 
            }
			break;	
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_btn_id:
			this.finish();
			break;
			
		case R.id.finish_id:
			Log.e(TAG, "case R.id.finish_id:");
			// The dialog is shown before validation; each failed check ends the case with a
			// ToastShow, which closes it.
			PosApplication.dialogToast(activity, "", "正在操作...");
			String name = nameEdit.getText().toString();
			String idCardNo = idCardNoEdit.getText().toString();
			String bankCardNo = bankCardNoEdit.getText().toString();
			if (isShowLog) Log.e(TAG, "case R.id.finish_id: idCardNo == "+idCardNo);
			if (isShowLog) Log.e(TAG, "case R.id.finish_id: bankCardNo == "+bankCardNo);
			if (isShowLog) Log.e(TAG, "case R.id.finish_id: bankCardNo.length() == "+bankCardNo.length());
			// A field counts as empty when it is blank or still holds its placeholder prompt.
			if ("".equals(name)||name.equals(getResources().getString(R.string.enter_your_name))) {
				ToastString = "当前姓名不能为空，请先输入！";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			
			if ("".equals(idCardNo)||idCardNo.equals(getResources().getString(R.string.please_enter_your_ID_card_no))) {
				ToastString = "当前身份证号码不能为空，请先输入！";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			
			if (!Validator.isIDCard(idCardNo)) {
				ToastString = "您输入的身份证号码不正确，请重新输入！";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			
			if ("".equals(bankCardNo)||bankCardNo.equals(getResources().getString(R.string.please_enter_your_bank_card_no))) {
				ToastString = "当前银行卡号为空，请先输入";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			
			// Only the length is checked: 16 characters passes, 14 and 22 fail. The bounds 15 and
			// 21 are both accepted.
			if (bankCardNo.length()<15||bankCardNo.length()>21) {
				ToastString = "你输入的银行卡号位数不正确，请重新输入";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			
			// Nothing is selected while the bank list has not loaded, or loaded no entries. The
			// list is requested again, so a later submit can succeed.
			if (bankInforSpinner.getSelectedItem()==null) {
				ToastString = "所属银行为空";
				UiHandler.sendEmptyMessage(ToastShow);
				getBankCardInformation();
				
				break;
			}
			
			
			String bchNo="";
			bankName = bankInforSpinner.getSelectedItem().toString();
			Log.e(TAG, "case R.id.finish_id: bankName == "+bankName);
			if ("".equals(bankName)||bankName.equals(getResources().getString(R.string.please_enter_your_account_bank))) {
				ToastString = "当前所属银行为空，请先输入";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}else {
				// Every pass repeats the same name lookup. With an empty map the loop body never
				// runs and bchNo stays "". With a name that is not a key, bchNo becomes null, and
				// org.json's put then leaves bankCode out of the request.
				for (int i = 0; i < bankCardsInformation2.size(); i++) {
					bchNo = (String) bankCardsInformation2.get(bankName);
				}
			}
			if (isShowLog) Log.e(TAG, "case R.id.finish_id: bchNo == " + bchNo);
			// The address sent is MainMenuActivity.locationAddress, not the text in addressEdit.
			Log.e(TAG, "case R.id.finish_id: MainMenuActivity.locationAddress == "+MainMenuActivity.locationAddress);
			bankCardInformationAuthentication(
					PosApplication.phoneNumber,
					name, 
					idCardNo, 
					bankCardNo, 
					bankName, 
					bchNo, 
					MainMenuActivity.locationAddress);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 提交实名认证
	 */
	private void bankCardInformationAuthentication(final String phoneNo,final String name,
			final String cerId,final String cardNo,final String bankName,final String bchNo,final String address) {
		if (isShowLog) Log.e(TAG, "bankCardInformationAuthentication(), PosApplication.tokenId == "+PosApplication.tokenId);
		if (isShowLog) Log.e(TAG, "bankCardInformationAuthentication(), CodingUtil.aesKey == "+CodingUtil.aesKey);
		Log.e(TAG, "bankCardInformationAuthentication(), PosApplication.phoneNumber == "+PosApplication.phoneNumber);
		// Network I/O runs on a new thread; results reach the UI only through UiHandler messages
		// or the start and finish calls on success.
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				try {
					
								
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);

					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						JSONObject data = new JSONObject();
						data.put("phoneNo", PosApplication.phoneNumber);
						data.put("cardName", name);
						data.put("cerId", cerId);
						data.put("cardNo", cardNo);
						data.put("bankName", bankName);
						data.put("address", address);
						data.put("bankCode", bchNo);
						try {
							// The JSON is encrypted with the session key CodingUtil.aesKey, and
							// that key is RSA-encrypted with ApiSender.publicKey so the server can
							// recover it. If either step throws, the trace is printed and the
							// request is still sent without data and aesKey.
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Envelope fields shared with getBankCardInformation; cmdcode selects the
						// server operation.
						nvps.add(new BasicNameValuePair("cmdcode", "realNameAuthHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);  
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "bankCardInformationAuthentication(), code == "+code);
						// Only a 200 reply is parsed; any other status shows the generic failure
						// toast.
						if (code==200) {
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if (isShowLog) Log.e(TAG, "bankCardInformationAuthentication(), receivedData == "+receivedData);
							JSONObject jsonObj = new JSONObject(receivedData);
							// A reply without respCode or respMsg throws JSONException, which
							// reaches the final catch below and shows the generic toast.
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "bankCardInformationAuthentication(), respCode == "+respCode);
							Log.e(TAG, "bankCardInformationAuthentication(), respMsg == "+respMsg);
							
							// Closes the dialog for every parsed reply before respCode is checked.
							// Replies other than 200, and thrown exceptions, close it through
							// ToastShow instead. After the screen is destroyed UiHandler is null,
							// and a success still records the authentication.
							if (UiHandler != null) UiHandler.sendEmptyMessage(DialogToastDismiss);
							
							// On success the reply's data is decrypted with the same session key.
							// Its cardName and cerId are copied into PosApplication.
							// isAuthentication is set, so the next opening of this screen takes
							// initView2. If data is null nothing follows, and the screen stays
							// open with its dialog already closed.
							if ("0000".equals(respCode)) {
								if (!jsonObj.isNull("data")) {
									String encryptedData = jsonObj.getString("data");
									String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									if (isShowLog) Log.e(TAG, "bankCardInformationAuthentication(), getData == "+getData);
									JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
									if (!dataJSONObject.isNull("cardName")) {
										PosApplication.merchantName = dataJSONObject.getString("cardName");
									}
									if (!dataJSONObject.isNull("cerId")) {
										PosApplication.IdCradNo = dataJSONObject.getString("cerId");
									}
									
									
									PosApplication.isAuthentication = true;

									startActivity(new Intent(activity, RealNameAuthenticatedActivity.class));
									finish();
								}
								
							}else if ("0001".equals(respCode)) {
								// Starts a fresh login with the stored credentials; this request
								// is not resent here and no toast is shown.
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
							}else {
								// Any other code shows the server's own message.
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}
						}else {
							ToastString = "操作失败，请稍后重试";
							UiHandler.sendEmptyMessage(ToastShow);
						}
					} catch (ClientProtocolException e) {
						Log.e(TAG, "bankCardInformationAuthentication(),ClientProtocolException e == "+e);
						ToastString = "操作失败，请稍后重试";
						UiHandler.sendEmptyMessage(ToastShow);
					} catch (IOException e) {
						Log.e(TAG, "bankCardInformationAuthentication(),IOException e == "+e);
						ToastString = "操作失败，请稍后重试";
						UiHandler.sendEmptyMessage(ToastShow);
					} catch (Exception e) {
						Log.e(TAG, "bankCardInformationAuthentication(),Exception e == "+e);
						ToastString = "操作失败，请稍后重试";
						UiHandler.sendEmptyMessage(ToastShow);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}).start();
	}
	
	/**
	 * 获取银行卡信息
	 */
	private void getBankCardInformation() {
		if (isShowLog) Log.e(TAG, "getBankCardInformation(), PosApplication.tokenId == "+PosApplication.tokenId);
		if (isShowLog) Log.e(TAG, "getBankCardInformation(), PosApplication.szImei == "+PosApplication.szImei);
		if (isShowLog) Log.e(TAG, "getBankCardInformation(), CodingUtil.aesKey == "+CodingUtil.aesKey);
		new Thread(new Runnable(){
			
			
			@Override
			public void run() {
				
				try {
					
								
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);

					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data = new JSONObject();
						
						try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "bankHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);  
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "getBankCardInformation(), code == "+code);
						if (code==200) {
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if (isShowLog) Log.e(TAG, "getBankCardInformation(), receivedData == "+receivedData);
							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "getBankCardInformation(), respCode == "+respCode);
							Log.e(TAG, "getBankCardInformation(), respMsg == "+respMsg);
							if ("0000".equals(respCode)) {
								if (!jsonObj.isNull("data")) {
									String encryptedData = jsonObj.getString("data");
									if (isShowLog) Log.e(TAG, "getBankCardInformation(), encryptedData == "+encryptedData);
									String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									if (isShowLog) Log.e(TAG, "getBankCardInformation(), getData == "+getData);
									
									
									// An empty decrypted body leaves the maps, banks and the
									// spinner untouched.
									if (getData==null||"".equals(getData)) {
										return;
									}
									
									// The decrypted body is a JSON array of objects, each carrying
									// bchNm (name) and bchNo (number).
									JSONArray dataList = new JSONArray(getData);
									
									if (isShowLog) Log.e(TAG, "getBankCardInformation(), dataList is "+dataList);
									if (dataList!=null&&dataList.length()>0) {
										Log.e(TAG, "getBankCardInformation(), dataList.length() == "+dataList.length());
										// Holds the class lock so two fetches running at once (the
										// first load and one started from onClick) rebuild banks
										// and the maps one at a time.
										synchronized (BankCardInformationAuthenticationActivity.class) {
										banks = new String[dataList.length()];
										for (int i = 0; i < dataList.length(); i++) {
											JSONObject dataValue = dataList.getJSONObject(i);
											// The pair is passed through PosApplication.bchNm and
											// bchNo, so a missing field keeps the previous entry's
											// value. For entries [{A,1},{B}], B is stored with
											// number 1.
											if (!dataValue.isNull("bchNm")) {
												PosApplication.bchNm = dataValue.getString("bchNm");
											}
											if (!dataValue.isNull("bchNo")) {
												PosApplication.bchNo = dataValue.getString("bchNo");
											}
											if (isShowLog) Log.e(TAG, "getBankCardInformation(), PosApplication.bchNm == "+PosApplication.bchNm);
											if (isShowLog) Log.e(TAG, "getBankCardInformation(), PosApplication.bchNo == "+PosApplication.bchNo);
											
											// For a name listed twice, the later number wins in
											// bankCardsInformation2, while banks shows the name
											// twice and both resolve to that number.
											bankCardsInformation1.put(PosApplication.bchNo, PosApplication.bchNm);
											bankCardsInformation2.put(PosApplication.bchNm, PosApplication.bchNo);
											
											banks[i] = PosApplication.bchNm;
										}
										}
										
										// The adapter must be set on the main thread. Once it
										// holds items the spinner selects the first one, so
										// getSelectedItem stops returning null.
										BankCardInformationAuthenticationActivity.this.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												bankInforSpinner.setAdapter(new ArrayAdapter<String>(
														BankCardInformationAuthenticationActivity.this,
														R.layout.list_item_spinner, banks));
											}
										});
										
									}
									
									
								}
								
							}else if ("0001".equals(respCode)) {
								// Same re-login handling as in bankCardInformationAuthentication;
								// the bank list is not requested again afterwards.
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
							}else {
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}
						}
					} catch (ClientProtocolException e) {
						Log.e(TAG, "getBankCardInformation(),ClientProtocolException e == "+e);
					} catch (IOException e) {
						Log.e(TAG, "getBankCardInformation(),IOException e == "+e);
					} catch (Exception e) {
						Log.e(TAG, "getBankCardInformation(),Exception e == "+e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			Log.e(TAG, "onKeyDown()");
	    }else {
	    	isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
}
