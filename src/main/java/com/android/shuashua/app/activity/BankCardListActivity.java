/*
 * Shows a merchant's bound bank cards in a list, fetching them from a payment gateway on
 * background threads and handing the results to the UI thread. Each request wraps a JSON payload
 * encrypted with the shared AES key from CodingUtil. The AES key is sent RSA-encrypted with
 * ApiSender's public key, and session fields such as the token and device id travel as plain form
 * parameters. Parsed cards collect in the static bankCardList, and the adapter's static list is
 * pointed at that same list before the view refreshes. Error text passes to the main thread
 * through the static ToastString and UiHandler. A successful unbind clears the list and queries it
 * again.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.MyBankCardListAdapter;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back button. Its touch handler never consumes events.
 */
public class BankCardListActivity extends Activity implements OnClickListener, OnTouchListener
{
	private static final String TAG = "BankCardListActivity";
	private BankCardListActivity activity;
	private Context context;
	
	private ImageButton backBtn;
	private TextView selecteDateText;
	private TextView dateText;
	private TextView dataRecord;
	private ImageView merchantImage;
	
	private ListView listView;
	
	private MyBankCardListAdapter bankCardListAdapter;
	
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs there even when worker
	 * threads send to it. It is static, so every instance and thread of this class shares the
	 * latest one.
	 */
	private static Handler UiHandler = null;
	
	/**
	 * Message code understood by UiHandler: show ToastString and close the waiting dialog.
	 */
	private static final int ToastShow = 1;
	
	/**
	 * Written by worker threads just before they send ToastShow. The handler reads it only when
	 * the message is handled, so a later write in between changes the text that is shown.
	 */
	private static String ToastString = "";
	
	private static String date = "";
	
	/**
	 * Overwritten by every parsed card that carries a cardIndex, so after a list query it holds
	 * the index of the last such card in the response.
	 */
	public static String cardIndex = "";
	
	/**
	 * False here, so response bodies, decrypted payloads and per-card fields are not logged. The
	 * status code, respCode and respMsg are logged regardless.
	 */
	private static boolean isShowLog = false;
	
	//解绑商户银行卡接口
	private TextView unbundleText;
	
	//创建商户银行卡列表
	public static ArrayList<PosApplication.BankCardInformation> bankCardList = new ArrayList<PosApplication.BankCardInformation>();
	
	private EditText nameEdit;
	private EditText idCardNoEdit;
	private EditText bankCardNoEdit;
	private EditText bankNameEdit;
	private EditText addressEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_card_layout);
		activity = this;
		context = this;
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.list_id);
		
	   // Both lists are static and outlive the activity, so they are emptied here. Otherwise cards
	   // from an earlier instance would show again, since the query only appends.
	   if(bankCardList!=null){
			bankCardList.clear();
		}
	   if(MyBankCardListAdapter.bankCardList!=null){
		   MyBankCardListAdapter.bankCardList.clear();
	   }
		
		bankCardListAdapter = new MyBankCardListAdapter(activity);
		listView.setAdapter(bankCardListAdapter);
		// Starts the list query on a worker thread. Its results reach the list later through
		// runOnUiThread.
		getAccountBankCardInformation("", "", "", "", "");
		//显示提示信息并关闭等待对话框
		UiHandler = new Handler()
		{
			// Handles only ToastShow; any other message code is ignored.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					// Closes the dialog opened by PosApplication.dialogToast, such as the one
					// shown in the finish_id case.
					PosApplication.dialogToastDismiss(activity);
					break;
				}
			}
		};
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Returning false leaves every touch event to the view's normal handling.
		return false;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// The back button simply closes this screen.
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.finish_id:
			Log.e(TAG, "case R.id.finish_id:");
			// Opens the "in progress" dialog, which ToastShow handling later closes through
			// dialogToastDismiss.
			PosApplication.dialogToast(activity, "", "正在操作...");
			nameEdit.getText().toString();
			idCardNoEdit.getText().toString();
			bankCardNoEdit.getText().toString();
			bankNameEdit.getText().toString();
			addressEdit.getText().toString();
			break;
		}
	}
	
	/**
	 * 查询商户银行卡列表
	 */
	private void getAccountBankCardInformation(final String phoneNo, final String cerId, final String cardNo, final String bankName, final String address) 
	{
		// Network I/O runs off the main thread. All exceptions end inside this runnable and are
		// only logged.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(url);
					String respCode = null;
					String respMsg = null;
					String encryptedData = null;
					String getData = null;
					try
					{
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						// The payload is an empty JSON object. The gateway receives only the
						// cmdcode and the session fields below.
						JSONObject data = new JSONObject();
						
						try
						{
							// Encrypts the payload with the shared AES key. The same key,
							// RSA-encrypted with PKCS#1 padding, goes alongside it. If either step
							// throws, the request is still sent, but without the data and aesKey
							// fields.
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
							
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// cmdcode selects the gateway operation; the endpoint is shared by every
						// request in this class.
						nvps.add(new BasicNameValuePair("cmdcode", "accountCardHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						// The parameters are sent as a UTF-8 URL-encoded form body.
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						
						int code = httpResponse.getStatusLine().getStatusCode();
						
						Log.e(TAG, "getAccountBankCardInformation(), code == "+code);
						
						// Only HTTP 200 is processed. Any other status is logged and dropped,
						// leaving the list and dialog untouched.
						if (code == 200) 
						{
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							
							if(isShowLog)
								Log.e(TAG, "getAccountBankCardInformation(), receivedData == "+receivedData);
							JSONObject jsonObj = new JSONObject(receivedData);
							// getString throws JSONException when respCode or respMsg is missing.
							// The catch further down logs it, and no toast or refresh follows.
							respCode = jsonObj.getString("respCode");
							respMsg = jsonObj.getString("respMsg");
							
							Log.e(TAG, "getAccountBankCardInformation(), respCode == "+respCode);
							Log.e(TAG, "getAccountBankCardInformation(), respMsg == "+respMsg);
							
							// Cards are parsed only when respCode is "0000" and a non-null data
							// field is present.
							if ("0000".equals(respCode))
							{
								if(!jsonObj.isNull("data"))
								{
							    encryptedData = jsonObj.getString("data");
							    
							    if(isShowLog)
							    Log.e(TAG, "getAccountBankCardInformation(), encryptedData == "+encryptedData);
							    
							    // The response data is decrypted with the same AES key that
							    // encrypted the request.
							    getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
							    
							    if(isShowLog)
							    Log.e(TAG, "getAccountBankCardInformation(), getData == "+getData);

							    // The decrypted text must be a JSON array, with one object per
							    // card. Anything else throws and skips the refresh below.
							    JSONArray dataList = new JSONArray(getData); 
								if(isShowLog)
								Log.e(TAG, "getAccountBankCardInformation(), dataList is "+dataList);
							    if(dataList!=null||dataList.length()>0)
							    {
							        Log.e(TAG, "getAccountBankCardInformation(), dataList.length() == "+dataList.length());
							    	
							    	for(int i = 0;i < dataList.length();i++)
							    	{
							    		PosApplication.BankCardInformation bankCardListInfo = new PosApplication.BankCardInformation();
							    		JSONObject dataValue = dataList.getJSONObject(i);
							    		
							    		// Each field is copied only when present and not JSON
							    		// null; otherwise it keeps the value BankCardInformation
							    		// gives it.
							    		if(!dataValue.isNull("createTime"))
							    		{
											// createTime arrives as a long and is formatted by
											// PosApplication.timeFormatToHourMinuteSecond.
											bankCardListInfo.createDate = PosApplication.timeFormatToHourMinuteSecond(dataValue.getLong("createTime"));	
										}
							    		
							    		if(!dataValue.isNull("accountId"))
							    		{
											bankCardListInfo.accountId = dataValue.getString("accountId");
										}
							    		
							    		if(!dataValue.isNull("bankName"))
							    		{
											bankCardListInfo.bankName = dataValue.getString("bankName");
										}
							    		if(!dataValue.isNull("cardIdcardNo"))
							    		{
											bankCardListInfo.cardIdcardNo = dataValue.getString("cardIdcardNo");
										}
							    		if(!dataValue.isNull("cardIndex"))
							    		{
											bankCardListInfo.cardIndex = dataValue.getString("cardIndex");
											// Also stored in the static field, so each card
											// replaces the previous value. For example, with three
											// cards the field ends as the third card's index.
											cardIndex = dataValue.getString("cardIndex");
											Log.e(TAG, "getAccountBankCardInformation(), cardIndex == "+cardIndex);
										}
							    		
							    		if(!dataValue.isNull("cardDc"))
							    		{
											bankCardListInfo.cardDc = dataValue.getString("cardDc");
										}
										
										// cardDc "01" gets the savings-card label and "02" the
										// credit-card label. Any other value leaves bankCardType
										// as it was.
										if (bankCardListInfo.cardDc.equals("01")) {
											bankCardListInfo.bankCardType = "储蓄卡";
										}else if(bankCardListInfo.cardDc.equals("02")) {
											bankCardListInfo.bankCardType = "信用卡";
										}
											
										if(!dataValue.isNull("cardMobile"))
							    		{
											bankCardListInfo.cardMobile = dataValue.getString("cardMobile");
										}
										
							    		if(!dataValue.isNull("cardName"))
							    		{
											bankCardListInfo.cardName = dataValue.getString("cardName");
										}
							    		
							    		// Reads cardDc a second time; the value is the same as the
							    		// one read above.
							    		if(!dataValue.isNull("cardDc"))
							    		{
											bankCardListInfo.cardDc = dataValue.getString("cardDc");
										}
							    		
							    		if(!dataValue.isNull("cardNoCipher"))
							    		{
											// Stores cardNoCipher exactly as received; no
											// decryption is applied here.
											bankCardListInfo.bankCardNumber = dataValue.getString("cardNoCipher");
										}
							    		
							    		if(!dataValue.isNull("status"))
							    		{
											bankCardListInfo.status = dataValue.getString("status");
										}
										
										if(!dataValue.isNull("validDate"))
										{
											bankCardListInfo.expirationDate = dataValue.getString("validDate");
										}
										
										if(!dataValue.isNull("bankCode"))
										{
											bankCardListInfo.bankCode = dataValue.getString("bankCode");
										}
							    		
							    		
							    		if(isShowLog)
							            Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.bankCode == "+bankCardListInfo.bankCode);
							    		if(isShowLog)
							    	    Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.accountId == "+bankCardListInfo.accountId);
							    		if(isShowLog)
							    		Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.bankName == "+bankCardListInfo.bankName);
							    		if(isShowLog)
							    		Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.cardIdcardNo == "+bankCardListInfo.cardIdcardNo);
							    		if(isShowLog)
							    		Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.cardIndex == "+bankCardListInfo.cardIndex);
							    		if(isShowLog)
							    		Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.cardDc == "+bankCardListInfo.cardDc);
							    		if(isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), tradeListInfo.cardMobile == "+bankCardListInfo.cardMobile);
										if(isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.cardName == "+bankCardListInfo.cardName);
										if(isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.bankCardNumber == "+bankCardListInfo.bankCardNumber);
							    		if(isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.status == "+bankCardListInfo.status);
										if(isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.expirationDate == "+bankCardListInfo.expirationDate);
										if(isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.bankCardType == "+bankCardListInfo.bankCardType);
										if(isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), bankCardListInfo.createDate == "+bankCardListInfo.createDate);
										// Appended to the static list, which this method never
										// clears. Callers clear it first, as onCreate and the
										// unbind success path do.
										bankCardList.add(bankCardListInfo);
							    	}
							    }
								}
							}else{
								// Reached when respCode is not "0000", whatever the data field
								// holds.
								Log.e(TAG, "getAccountBankCardInformation(), dataList is null !");
							}
					        
							
					        // Any non-"0000" response shows respMsg through UiHandler, which also
					        // closes the waiting dialog.
					        if (respCode.equals("0000"))
							{	
					        	Log.e(TAG, "getAccountBankCardInformation(), respCode == "+respCode);
					 
							}else{
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}
					        
					        // Runs for every HTTP 200 response, successful or not. The adapter's
					        // static list becomes this same ArrayList object, then the view is
					        // rebound and notified on the main thread.
					        runOnUiThread(new Runnable() {
								
								@Override
								public void run()
								{
									MyBankCardListAdapter.bankCardList = bankCardList;
									
									listView.setAdapter(bankCardListAdapter);
									bankCardListAdapter.notifyDataSetChanged();
								}
							});
							
						}
					}catch (ClientProtocolException e){
						// Transport and parsing failures are only logged. The user sees no
						// message, and a waiting dialog stays open.
						Log.e(TAG, "getAccountBankCardInformation(), ClientProtocolException e == "+ e);
					}catch (IOException e){
						Log.e(TAG, "getAccountBankCardInformation(), IOException e == "+ e);
					}catch (Exception e){
						Log.e(TAG, "getAccountBankCardInformation(), Exception e == "+ e);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 解绑商户银行卡
	 */
	public void unbundleAccountBankCard(final String phoneNo, final String cardIndex) 
	{
		Log.e(TAG, "unbundleAccountBankCard(), PosApplication.tokenId == "+PosApplication.tokenId);
		Log.e(TAG, "unbundleAccountBankCard(), PosApplication.szImei == "+PosApplication.szImei);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(url);
					String respCode = null;
					String respMsg = null;
					String encryptedData = null;
					String getData = null;
					try
					{
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						JSONObject data = new JSONObject();
						// Marks the card INVALID by its index, inside the encrypted payload.
						data.put("cardIndex", cardIndex);
						data.put("status", "INVALID");
						
						try
						{
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
							
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// Same endpoint and session fields as the list query; only the cmdcode and
						// payload differ.
						nvps.add(new BasicNameValuePair("cmdcode", "accountCardUpdateHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						
						int code = httpResponse.getStatusLine().getStatusCode();
						
						Log.e(TAG, "unbundleAccountBankCard(), code == "+code);
						
						if (code == 200) 
						{
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							
							Log.e(TAG, "unbundleAccountBankCard(), receivedData == "+receivedData);
							
							JSONObject jsonObj = new JSONObject(receivedData);
							respCode = jsonObj.getString("respCode");
							respMsg = jsonObj.getString("respMsg");

							Log.e(TAG, "unbundleAccountBankCard(), respCode == "+respCode);
							Log.e(TAG, "unbundleAccountBankCard(), respMsg == "+respMsg);
							
							// Everything after this depends on a non-null data field. Without it,
							// no toast is shown, no refresh happens and the dialog stays open.
							if(!jsonObj.isNull("data"))
							{
							    encryptedData = jsonObj.getString("data");
							    
							    if(isShowLog)
							    Log.e(TAG, "unbundleAccountBankCard(), encryptedData == "+encryptedData);
							    
							    // Defaults the toast text to the server's message; the success
							    // branch replaces it.
							    ToastString = respMsg;
							    if(encryptedData!=null)
							    {
									// The decrypted data is used only for logging; the decision
									// rests on respCode.
									getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									
									
									if(isShowLog)
									Log.e(TAG, "unbundleAccountBankCard(), getData == "+getData);
									
									if ("0000".equals(respCode))
									{
										// On success the response's tokenId replaces the session
										// token used by every later request. A missing tokenId
										// throws here and skips the refresh.
										PosApplication.tokenId = jsonObj.getString("tokenId");
										Log.e(TAG, "monthTradeOrderTotalQuery(), PosApplication.tokenId == "+PosApplication.tokenId);
									}
									
									
									if ("0000".equals(respCode))
									{
										Log.e(TAG, "unbundleAccountBankCard(), respCode == "+respCode);
										// Clears the static list before querying again, because
										// the query appends. This stops cards from being listed
										// twice.
										ToastString = "解绑成功";
										bankCardList.clear();
										getAccountBankCardInformation("", "", "", "", "");
									}
									else if("0001".equals(respCode))
									{
										// respCode "0001" logs in again with the stored
										// credentials through PosApplication.loginThread.
										Log.e(TAG, "unbundleAccountBankCard(), respCode is "+respCode);
										//调用PosApplication登录接口
										PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
									}else{
										UiHandler.sendEmptyMessage(ToastShow);
									}
									// Sent after every branch above, showing the current
									// ToastString and closing the waiting dialog.
									UiHandler.sendEmptyMessage(ToastShow);
									
								}
							}
						}
					}catch (ClientProtocolException e){
						Log.e(TAG, "unbundleAccountBankCard(), ClientProtocolException e == "+ e);
					}catch (IOException e){
						Log.e(TAG, "unbundleAccountBankCard(), IOException e == "+ e);
					}catch (Exception e){
						Log.e(TAG, "unbundleAccountBankCard(), Exception e == "+ e);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 查询我的商户数量
	 */
    private void myMerchantCounts(final String phoneNo, final String cerId, final String cardNo, final String bankName, final String address) 
	{

		// Requests a merchant count with a fixed phoneNo and spId in the payload. The method's own
		// parameters are not placed in the request.
		Log.e(TAG, "myMerchantCounts(), PosApplication.tokenId == "+PosApplication.tokenId);
		Log.e(TAG, "myMerchantCounts(), PosApplication.szImei == "+PosApplication.szImei);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(url);
					String respCode = null;
					String respMsg = null;
					// Holds the response token locally only; PosApplication.tokenId is left
					// unchanged.
					String tokenId = null;
					String encryptedData = null;
					String getData = null;
					try
					{
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						JSONObject data = new JSONObject();
						data.put("phoneNo", "13000000000");
						data.put("spId", "1000");
						
						try
						{
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
							
						}catch(Exception e){
							e.printStackTrace();
						}
						
						nvps.add(new BasicNameValuePair("cmdcode", "myMerchantCountHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						// Paging values go as plain form fields outside the encrypted payload:
						// start at record 1, at most 10 records.
						nvps.add(new BasicNameValuePair("startRecord", "1"));
						nvps.add(new BasicNameValuePair("limitRecord", "10"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						
						int code = httpResponse.getStatusLine().getStatusCode();
						
						Log.e(TAG, "myMerchantCounts(), code == "+code);
						
						if (code == 200) 
						{
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							
							Log.e(TAG, "myMerchantCounts(), receivedData == "+receivedData);
							
							JSONObject jsonObj = new JSONObject(receivedData);
					    	// tokenId, respCode, respMsg and data are all required here. A missing
					    	// one throws JSONException, which is logged, and no toast follows.
					    	tokenId = jsonObj.getString("tokenId");
							respCode = jsonObj.getString("respCode");
							respMsg = jsonObj.getString("respMsg");

							encryptedData = jsonObj.getString("data");
							// The decrypted text is only logged.
							getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
							
							
							Log.e(TAG, "myMerchantCounts(), tokenId == "+tokenId);
							Log.e(TAG, "myMerchantCounts(), encryptedData == " + encryptedData);
							Log.e(TAG, "myMerchantCounts(), respCode == " + respCode);
							Log.e(TAG, "myMerchantCounts(), getData == " + getData);
							
							
							// Parsing the decrypted text again serves only as a format check. If
							// it is not a JSON object, the exception skips the respCode handling
							// below.
							new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));

							
							if (respCode.equals("0001"))
							{

							}
							
					        // As in the list query, any code other than "0000" shows respMsg
					        // through UiHandler.
					        if (respCode.equals("0000"))
							{
					        	Log.e(TAG, "myMerchantCounts(), respCode == "+respCode);
					        
								
							}else{
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}
							
						}
					}catch (ClientProtocolException e){
						Log.e(TAG, "myMerchantCounts(), ClientProtocolException e == "+ e);
					}catch (IOException e){
						Log.e(TAG, "myMerchantCounts(), IOException e == "+ e);
					}catch (Exception e){
						Log.e(TAG, "myMerchantCounts(), Exception e == "+ e);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	

}
