/*
 * Shows a merchant's counts: the total and, for two team levels, the overall and newly added
 * counts. onCreate binds the views, empties the static merchant lists, attaches the list adapter,
 * builds a main-thread Handler for toasts and starts myMerchantCounts on a worker thread. That
 * thread posts an AES-encrypted JSON body with an RSA-encrypted AES key to the gateway, decrypts
 * the reply, stores five counts in static fields and writes them to the views through
 * runOnUiThread. Tapping a level row opens MyMerchantListActivity with that level's total.
 * UiHandler is static and shared by all instances, and ownHandler lets onDestroy clear it only
 * while it is still this instance's handler.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.MyMerchantListAdapter;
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

public class MyMerchantActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	private static final String TAG = "MyMerchantActivity";
	
	/**
	 * Set by the worker thread just before it sends ToastShow, and read on the UI thread when the
	 * message is handled, so a later write before handling would show the newer text.
	 */
	private static String ToastString = "";
	/**
	 * The only message code that UiHandler's handleMessage acts on.
	 */
	private static final int ToastShow = 1;
	
	private TextView firstIncreaseCountsText, secondIncreaseCountsText;//分别代表一、二级团队新增的数量
	private TextView merchantTotalNumberText, firstMerchantCountsText, secondMerchantCountsText;
	private ListView listView;
	private LinearLayout firstLevelLayout, secondLevelLayout;
	
	
	/**
	 * The counts are static and start empty, so they survive a new instance of this screen: a
	 * failed or partial reply leaves the last values in place. oneMerchantCount and
	 * twoMerchantCount are also passed on as the "total" extra when a level row is tapped.
	 */
	private static String myMerchantCount = "";
	private static String oneNewMerchantCount = "";
	protected static String oneMerchantCount = "";
	private static String twoNewMerchantCount = "";
	protected static String twoMerchantCount = "";
	private static String date = "";
	
	private MyMerchantListAdapter myMerchanListAdapter = null;
	
	/**
	 * Gates the logs that print the raw reply and the decrypted payload and merchant fields; the
	 * counts and respCode are logged either way.
	 */
	private static boolean isShowLog = false;//是否要显示log日志
	private Context context = null;
	private MyMerchantActivity activity = null;
	/**
	 * Public and static, so other classes reach it directly; onCreate empties it before the
	 * adapter is built.
	 */
	public static ArrayList<PosApplication.MerchantInformation> myMerchantList = new ArrayList<PosApplication.MerchantInformation>();
	/**
	 * Reused by each onClick branch that opens MyMerchantListActivity.
	 */
	Intent intent = null;
	private ImageButton backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.my_merchants_layout);
		 this.activity = this;
		 context = this;
		
		 backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		 backBtn.setOnClickListener(this);
		
		 this.merchantTotalNumberText = (TextView)findViewById(R.id.total_number_id);
		 this.merchantTotalNumberText.setOnClickListener(this);
		 
		 this.firstMerchantCountsText = (TextView)findViewById(R.id.fisrt_level_merchant_counts_id);
		 this.firstMerchantCountsText.setOnClickListener(this);
		 
		 this.firstIncreaseCountsText = (TextView)findViewById(R.id.first_level_today_increase_counts_id);
		 this.firstIncreaseCountsText.setOnClickListener(this);
		 
		 this.secondMerchantCountsText = (TextView)findViewById(R.id.second_level_merchant_counts_id);
		 this.secondMerchantCountsText.setOnClickListener(this);
		 
		 this.secondIncreaseCountsText = (TextView)findViewById(R.id.second_level_today_increase_counts_id);
		 this.secondIncreaseCountsText.setOnClickListener(this);
		 
		 firstLevelLayout = (LinearLayout)findViewById(R.id.first_level_layout_id);
		 firstLevelLayout.setOnClickListener(this);
		 secondLevelLayout = (LinearLayout)findViewById(R.id.second_level_layout_id);
		 secondLevelLayout.setOnClickListener(this);
		 listView = (ListView)findViewById(R.id.list_id);
		 
		 // Both static lists are emptied before the adapter is created, so a new instance does not
		 // start with entries left by an earlier one.
		 if (null != myMerchantList) {
			 myMerchantList.clear();
		}
		 if (null != MyMerchantListAdapter.merchantInformationList) {
			 MyMerchantListAdapter.merchantInformationList.clear();
		}
		 this.myMerchanListAdapter = new MyMerchantListAdapter(this.activity);
		 listView.setAdapter(myMerchanListAdapter);
		 
		 // Created in onCreate on the main thread, so it binds to the main looper and
		 // handleMessage runs where the Toast and dialog calls must run.
		 UiHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ToastShow:
						Toast.makeText(context, MyMerchantActivity.ToastString, Toast.LENGTH_SHORT).show();
						// Dismisses the dialog that PosApplication.dialogToast may have shown,
						// once the message has been toasted.
						PosApplication.dialogToastDismiss(activity);
						break;
					}
				}
			};
		 // Records which handler this instance put into the static field, so that onDestroy can
		 // tell whether a newer instance has replaced it.
		 ownHandler = UiHandler;
		 
		 // The fetch starts once UiHandler is assigned, so its reply finds the handler.
		 myMerchantCounts(PosApplication.phoneNumber, PosApplication.spId);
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
		// Example: instance A is created, then B, so UiHandler becomes B's. When A is destroyed,
		// UiHandler differs from A's ownHandler, and B's handler stays in place. When the handler
		// is still ours, pending ToastShow messages are dropped before the field is nulled.
		if (null != UiHandler && UiHandler == ownHandler) {
			UiHandler.removeCallbacksAndMessages(null);
			UiHandler = null;
		}
		ownHandler = null;
	}

	private static Handler UiHandler ;
	private Handler ownHandler;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so normal click handling still
		// happens.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Taps on the count text views match no case and have no effect; only the back button and
		// the two level rows lead anywhere.
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.finish_id:
			Log.e("MyMerchantActivity", "case R.id.finish_id:");
			PosApplication.dialogToast(activity, "", "正在操作...");
			break;
		case R.id.first_level_layout_id:
			// Passes that level's total count as a string and a level tag of "one" or "two" to the
			// list screen.
			intent = new Intent(context, MyMerchantListActivity.class);
			intent.putExtra("total", oneMerchantCount);
			intent.putExtra("level", "one");
			startActivity(intent);
			break;
		case R.id.second_level_layout_id:
			intent = new Intent(context, MyMerchantListActivity.class);
			intent.putExtra("total", twoMerchantCount);
			intent.putExtra("level", "two");
			startActivity(intent);
			break;
		}
	}
	
	
	
	/**
	 * 我的商户数量
	 * @param phoneNo
	 * @param spId
	 */
	private void myMerchantCounts (final String phoneNo, final String spId) {
		// The request JSON takes phoneNo and spId from the PosApplication fields. The thread keeps
		// no reference and is not stopped, so it can finish after the activity has gone.
		Thread dataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				    String uri = "https://gateway.example/payment-gate-app-web" + "/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);//用来向服务器送数据
					try {
						//POST的时候使用的参数
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data = new JSONObject();
						data.put("phoneNo", PosApplication.phoneNumber);
						data.put("spId", PosApplication.spId);
						try {
							// If AES or RSA encryption throws, the trace is printed and the
							// request still goes out, with no "data" or "aesKey" fields.
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							// Sends the AES key encrypted with the public key under
							// RSA/ECB/PKCS1Padding, alongside the data it encrypted.
							nvps.add(new BasicNameValuePair("aesKey",RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "myMerchantCountHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						
						// The parameters are sent as a UTF-8 form body.
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "myMerchantCounts(), code == " + code);
						// Any status other than 200 is only logged: the counts and the views stay
						// as they were.
						if (code == 200) {	
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							//通过EntityUtils中的toString方法将我们服务器端发来的数据转换成字符串
							if (isShowLog) Log.e(TAG, "myMerchantCounts(), receivedData == " + receivedData);
							JSONObject jsonObj = new JSONObject(receivedData);
							// getString throws JSONException when respCode, respMsg or data is
							// missing. The catch at the end logs it, and the views are not
							// updated.
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							String encryptedData = jsonObj.getString("data");
							Log.e(TAG, "myMerchantCounts(), respCode == " + respCode);
							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
							if (isShowLog) Log.e(TAG, "myMerchantCounts(), getData == " + getData);
							// Decrypts the same ciphertext a second time with the same key to
							// build the JSON object the counts are read from.
							JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData,CodingUtil.aesKey));
							
							myMerchantCount = dataJSONObject.optString("myMerchantCount", myMerchantCount);
							oneNewMerchantCount = dataJSONObject.optString("oneNewMerchantCount", oneNewMerchantCount);
							oneMerchantCount = dataJSONObject.optString("oneMerchantCount", oneMerchantCount);
							twoNewMerchantCount = dataJSONObject.optString("twoNewMerchantCount", twoNewMerchantCount);
							twoMerchantCount = dataJSONObject.optString("twoMerchantCount", twoMerchantCount);
							
							Log.e(TAG, "myMerchantCounts(), oneNewMerchantCount == " + oneNewMerchantCount);
							Log.e(TAG, "myMerchantCounts(), oneMerchantCount == " + oneMerchantCount);
							Log.e(TAG, "myMerchantCounts(), myMerchantCount == " + myMerchantCount);
							Log.e(TAG, "myMerchantCounts(), twoNewMerchantCount == " + twoNewMerchantCount);
							Log.e(TAG, "myMerchantCounts(), twoMerchantCount == " + twoMerchantCount);
							
							// The counts above are read from the decrypted data before respCode is
							// checked. If any of the five keys is missing, that count keeps its
							// previous value.
							if ("0000".equals(respCode)) {
								Log.e(TAG, "myMerchantCounts(), respCode == " + respCode);
							}else if("0001".equals(respCode)){
								//自动登录
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
							}else {
								// For any other code, the server's respMsg is shown through the
								// handler on the UI thread.
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
								
							}
							// Runs whatever respCode was, since the counts were already read. The
							// views must be changed on the UI thread, so the update is posted
							// rather than done here.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									merchantTotalNumberText.setText(MyMerchantActivity.myMerchantCount);
									firstMerchantCountsText.setText(MyMerchantActivity.oneMerchantCount);
									firstIncreaseCountsText.setText(oneNewMerchantCount);
									
									secondMerchantCountsText.setText(twoMerchantCount);
									secondIncreaseCountsText.setText(twoNewMerchantCount);
								}
							});
						}
					}catch (ClientProtocolException e) {
						Log.e(TAG, "myMerchantCounts(), ClientProtocolException e == " + e);
					}catch (IOException e) {
						Log.e(TAG, "myMerchantCounts(), IOException e == " + e);
					}catch (Exception e) {
						Log.e(TAG, "myMerchantCounts(), Exception e == " + e);
					}
				}catch (Exception e) {
					// Catches anything the inner catches did not, such as a failure while building
					// the HttpPost.
					e.printStackTrace();
				}
			}
		});
		dataThread.start();
	}
	
	
	
	
	
	/**
	 * 查询我的商户列表
	 * @param phoneNo
	 * @param spId
	 */
	private void myMerchantActivity (final String phoneNo, final String spId) {
		// Builds a paged request (cmdcode myMerchantHandler, startRecord "1", limitRecord "10")
		// with fixed values in the JSON body. It expects the decrypted data to be a JSON array,
		// and turns each element into a MerchantInformation.
		Thread dataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web" + "/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
					
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data = new JSONObject();
						data.put("phoneNo", "13800000000");
						data.put("spId", "1000");
						data.put("queryTpye", "1001");
						data.put("one", "1002");
						try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey",RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "myMerchantHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						nvps.add(new BasicNameValuePair("startRecord", "1"));
						nvps.add(new BasicNameValuePair("limitRecord", "10"));
						
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "myMerchantActivity(), code == " + code);
						if (code == 200) {
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							//通过EntityUtils中的toString方法将我们服务器端发来的数据转换成字符串
							if (isShowLog) Log.e(TAG, "myMerchantActivity(), receivedData == " + receivedData);
							JSONObject jsonObj = new JSONObject(receivedData);
							// Unlike the count request, this reply must also carry tokenId, or
							// getString throws and the whole reply is dropped.
							String tokenId = jsonObj.getString("tokenId");
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							String encryptedData = jsonObj.getString("data");
							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
							
							if (isShowLog) Log.e(TAG, "myMerchantActivity(), tokenId == " + tokenId);
							if (isShowLog) Log.e(TAG, "myMerchantActivity(), encryptedData == " + encryptedData);
							if (isShowLog) Log.e(TAG, "myMerchantActivity(), respCode == " + respCode);
							if (isShowLog) Log.e(TAG, "myMerchantActivity(), getData == " + getData);
							// Throws JSONException if the decrypted text is not a JSON array; the
							// catch below then logs it.
							JSONArray dataList = new JSONArray(getData);
							Log.e(TAG, "myMerchantActivity(), dataList is " + dataList);
							Log.e(TAG, "myMerchantActivity(), dataList.length() == " + dataList.length());
							for (int i = 0; i < dataList.length(); i++) {
								PosApplication.MerchantInformation merchantInformation = new PosApplication.MerchantInformation();
								JSONObject dataValue = dataList.getJSONObject(i);
								// isNull is true for both a missing key and an explicit JSON null,
								// so such fields keep their defaults in the new object.
								if (!dataValue.isNull("authentication")) {
									merchantInformation.isAuthenticated = dataValue.getString("authentication");
								}
								if (!dataValue.isNull("createName")) {
									// createName and createTime both write registrationTime, and
									// createTime is checked second. Example: with both present,
									// the createTime value is what remains.
									merchantInformation.registrationTime = dataValue.getString("createName");
								}
								if (!dataValue.isNull("createTime")) {
									merchantInformation.registrationTime = dataValue.getString("createTime");
								}
								if (!dataValue.isNull("gparentSpId")) {
									merchantInformation.gparentSpId = dataValue.getString("gparentSpId");
								}
								if (!dataValue.isNull("merchantType")) {
									merchantInformation.merchantType = dataValue.getString("merchantType");
								}
								if (!dataValue.isNull("mobile")) {
									merchantInformation.phoneNo = dataValue.getString("mobile");
								}
								if (!dataValue.isNull("spName")) {
									merchantInformation.merchantName = dataValue.getString("spName");
								}
								// As with registrationTime, merchantName overrides spName whenever
								// both keys are non-null.
								if (!dataValue.isNull("merchantName")) {
									merchantInformation.merchantName = dataValue.getString("merchantName");
								}
								if (isShowLog)Log.e(TAG, "myMerchantActivity(), merchantInformation.isAuthenticated == " + merchantInformation.isAuthenticated);
								if (isShowLog)Log.e(TAG, "myMerchantActivity(), merchantInformation.phoneNo == " + merchantInformation.phoneNo);
								if (isShowLog)Log.e(TAG, "myMerchantActivity(), merchantInformation.registrationTime == " + merchantInformation.registrationTime);
								if (isShowLog)Log.e(TAG, "myMerchantActivity(), merchantInformation.merchantName == " + merchantInformation.merchantName);
								
							}
							
							
							// Here the codes are checked only after the array has been parsed, so
							// an unparseable payload skips these branches entirely.
							if ("0000".equals(respCode)) {
								Log.e(TAG, "myMerchantActivity(), respCode == " + respCode);
							}else if("0001".equals(respCode)){

							}else {
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
								
							}
						}
					}catch (ClientProtocolException e) {
						Log.e(TAG, "myMerchantActivity(), ClientProtocolException e == " + e);
					}catch (IOException e) {
						Log.e(TAG, "myMerchantActivity(), IOException e == " + e);
					}catch (Exception e) {
						Log.e(TAG, "myMerchantActivity(), Exception e == " + e);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Runs independently of the count request; the two threads share only the static handler
		// and ToastString.
		dataThread.start();
	}
	
}
