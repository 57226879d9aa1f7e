/*
 * Shows a paged list of the user's merchants at level "one" or "two", as given by the starting
 * intent, loaded from a remote service. myMerchantActivity builds an AES-encrypted request, sends
 * the AES key RSA-encrypted alongside it, and posts it on a new thread. It decrypts the reply into
 * MerchantInformation records and hands each page to the UI thread, which appends it to the static
 * myMerchantList that MyMerchantListAdapter also reads. PullDownView's onMore advances the static
 * startRecord offset by 10 and asks for the next page, but only while isDidLoadDada is true;
 * pageFailed rolls the offset back when a page fails. Empty results reach the screen through
 * UiHandler as a delayed no-records message, and tapping a first-level row opens a dialog that
 * dials the row's phone number.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.MyMerchantListAdapter;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.view.PullDownView;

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
 * Of the listener methods implemented here, onClick, onItemClick and onMore do real work, while
 * onTouch and onRefresh do nothing.
 */
public class MyMerchantListActivity extends Activity implements View.OnClickListener,
	View.OnTouchListener, AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
	
	private static final String TAG = "MyMerchantListActivity";

	/**
	 * Set to this activity in onCreate and used for toasts, inflating the dialog and the relogin
	 * call.
	 */
	Context context = null;

	PullDownView mPullDownView = null;
	
	ListView listView = null;

	private TextView merchantTotalNumberText = null;
	
	private TextView firstMerchantCountsText = null;
	
	private TextView firstIncreaseCountsText = null;
	
	private TextView secondMerchantCountsText = null;
			
	private TextView secondIncreaseCountsText = null;
	
	private ImageButton backBtn = null;
	
	/**
	 * Message codes for UiHandler; update_view and WHAT_DID_MORE are not sent as messages but
	 * passed as the type argument of myMerchantActivity to choose between a fresh load and an
	 * appended page.
	 */
	private static final int ToastShow = 1;
	
	private static final int update_view = 2;
	
	private static final int DialogToastDismiss = 3;
	
	private static final int WHAT_DID_MORE = 4;

	private static final int no_transaction_records = 5;

	/**
	 * Static and created in onCreate, so worker threads can post ToastShow and
	 * no_transaction_records to it.
	 */
	private static Handler UiHandler = null;
	
	private MyMerchantListAdapter myMerchanListAdapter = null;
	
	private MyMerchantListActivity activity = null;
	
	/**
	 * Written by a worker thread just before ToastShow is sent, then read by the handler when it
	 * shows the toast.
	 */
	private static String ToastString = "";
	
	/**
	 * These five counts are filled by myMerchantCounts from the decrypted reply and then copied
	 * into the header text views.
	 */
	private static String myMerchantCount = "";
	
	private static String oneNewMerchantCount = "";
	
	private static String oneMerchantCount = "";
	
	private static String twoNewMerchantCount = "";
	
	private static String twoMerchantCount = "";
	
	private TextView merchantText = null;
	
	private TextView textTip = null;
	
	/**
	 * Comes from the "level" intent extra; "one" or "two" drives the header label, the tip
	 * visibility, how phone numbers are stored and whether row taps open the call dialog.
	 */
	private static String level = "";
	
	/**
	 * Offset of the most recently requested page, kept as a decimal string such as "0", "10",
	 * "20". It is static, so it outlives the activity, which is why onCreate and onDestroy both
	 * set it back to "0".
	 */
	private static String startRecord = "0";
	
	/**
	 * Count of entries in the most recent page only, not of the whole list; the footer logic
	 * compares it against the page size of 10.
	 */
	private static int total = 0;
	
	private TextView tradeRecord = null;
	
	/**
	 * True once a load or page has settled; onMore only requests a page while it is true and
	 * clears it until that page ends.
	 */
	private static boolean isDidLoadDada = false;
	
	/**
	 * True from onMore until the requested page settles; the reply handling uses it to tell an
	 * appended page from a first load.
	 */
	private static boolean isLoadingMoreDada = false;
	
	/**
	 * Stays false here, so the logs of spId, the raw reply and the decrypted data are skipped.
	 */
	private static boolean isShowLog = false;
	
	/**
	 * Public and static, so its contents survive between instances; onCreate clears it before the
	 * first request, and MyMerchantListAdapter is pointed at this same list.
	 */
	public static ArrayList<PosApplication.MerchantInformation> myMerchantList = new ArrayList<PosApplication.MerchantInformation>();

	private Intent intent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_merchants_list_layout);
		
		// Static fields keep their values across instances, so the paging offset and both flags
		// are reset here before anything is requested.
		activity = this;
		context = this;
		startRecord = "0";
		isDidLoadDada = false;
		isLoadingMoreDada = false;
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		intent = getIntent();
		
		// This local total shadows the static page counter and only supplies the header number
		// passed in by the caller.
		String total = intent.getStringExtra("total");
		level = intent.getStringExtra("level");

		Log.e(TAG, "onCreate(). level == " + level);

		merchantTotalNumberText = (TextView)findViewById(R.id.total_number_id);
		merchantTotalNumberText.setText(total);
		
		merchantText = (TextView)findViewById(R.id.total_number_text);
		
		textTip = (TextView)findViewById(R.id.text_id);
		
		tradeRecord = (TextView)findViewById(R.id.data_record_tip_id);
		
		myMerchantList.clear();
		
		// Any level other than "one" or "two" leaves the label and tip as the layout defines them.
		if("one".equals(level))
		{
			merchantText.setText("一级客户");
			textTip.setVisibility(View.VISIBLE);
		}
		else if("two".equals(level))
		{
			merchantText.setText("二级客户");
			textTip.setVisibility(View.GONE);
		}
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_listview);
		mPullDownView.setOnPullDownListener(this);

		listView = mPullDownView.getListView();
		
		myMerchanListAdapter = new MyMerchantListAdapter(activity);
		listView.setAdapter(myMerchanListAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		
		myMerchantList.clear();
		
		listView.setOnItemClickListener(this);

		intent = new Intent(context, WithdrawalActivity.class);

		// The first page is requested at offset "0"; isDidLoadDada stays false until it settles,
		// so onMore does nothing in the meantime.
		myMerchantActivity("", level, update_view, startRecord);

		// Built on the main thread here, so the handler's messages run there even when they are
		// sent from the request threads.
		UiHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
					
				case DialogToastDismiss:

					Log.e(TAG, "DialogToastDismiss.");

					if(activity != null)
					{
						PosApplication.dialogToastDismiss(activity);
					}

					break;

				// Reached after an empty first load: it hides the list, shows the no-data text
				// instead, and settles the flags so the pull-down view stops waiting.
				case no_transaction_records:
					
					Log.e(TAG, "case no_transaction_records:");

					mPullDownView.setVisibility(View.INVISIBLE);
					tradeRecord.setVisibility(View.VISIBLE);
					tradeRecord.setText(R.string.no_data_record);					

					mPullDownView.notifyDidLoad();					
					isLoadingMoreDada = false;
					isDidLoadDada = true;
					
					break;

				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onResume() {

		super.onResume();

		Log.e(TAG, "onResume()");
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		Log.e(TAG, "onDestroy()");

		// startRecord is static, so without this reset the next instance would start from the old
		// offset.
		startRecord = "0";
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false leaves the event to the view's normal handling.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.back_btn_id:
			
			finish();
			
			break;
			
		// finish_id is only logged; this activity never registers itself on such a view.
		case R.id.finish_id:
			
			Log.e(TAG, "case R.id.finish_id:");
			
			break;
		}
	}
	
	/**
	 * Posts one page request with offset startRecord and page size 10, on a background thread. The
	 * type decides how the UI is updated: WHAT_DID_MORE appends a page and refreshes the footer,
	 * and any other value treats the result as a fresh load. Every parsing and network failure is
	 * caught and logged, and then the load or page is marked as finished.
	 */
	private void myMerchantActivity(final String phoneNo,
			final String level, final int type, final String startRecord)
	{
		
		if(isShowLog){Log.e(TAG, "myMerchantActivity(), PosApplication.spId == " + PosApplication.spId);}
		Log.e(TAG, "myMerchantActivity(), level == " + level);
		Log.e(TAG, "myMerchantActivity(), startRecord == " + startRecord);

		// The old offset is kept so pageFailed can restore it. The new one is stored before the
		// thread starts, so a later onMore computes from it. For example, an onMore at "10" stores
		// "20" here.
		final String previousRecord = MyMerchantListActivity.startRecord;
		MyMerchantListActivity.startRecord = startRecord;

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					HttpPost httpPost = PosApplication.getHttpPostInstance("https://gateway.example/payment-gate-app-web/appgateway/appReq");

					try {
						
						/**
						 * 第一步：设置HttpPost请求参数
						 */
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						// The plain payload carries the caller's spId and the level under the key
						// queryTpye; it is sent only in encrypted form.
						JSONObject data = new JSONObject();
						
						data.put("spId", PosApplication.spId);
						
						data.put("queryTpye", level);
						
						String encryptedDatas = "";
						
						// If either encryption step throws, the error is printed and the data and
						// aesKey fields are left out, but the rest of the request is still sent.
						try
						{
							/**
							 * 加密data中的数据
							 */
							encryptedDatas = AESCipher.aesEncryptString(data.toString(),
									CodingUtil.aesKey);
							
							nvps.add(new BasicNameValuePair("data",
									encryptedDatas));

							nvps.add(new BasicNameValuePair("aesKey",
									RSAUtil.encByPublic(CodingUtil.aesKey,
											ApiSender.publicKey,
											"RSA/ECB/PKCS1Padding")));
						}
						catch(Exception e)
						{
							
							e.printStackTrace();
						}

						nvps.add(new BasicNameValuePair(
								"cmdcode",
								"myMerchantHandler"));

						nvps.add(new BasicNameValuePair("tokenId",
								PosApplication.tokenId));

						nvps.add(new BasicNameValuePair("driverId",
								PosApplication.szImei));
						
						nvps.add(new BasicNameValuePair("version", "1.0"));

						nvps.add(new BasicNameValuePair("terType", "Android"));

						nvps.add(new BasicNameValuePair("packageName",
								"com.android.shuashua.app"));	
						
						// The offset and a fixed page size of 10 ask the service for rows
						// startRecord through startRecord + 9.
						nvps.add(new BasicNameValuePair("startRecord", startRecord));
						
						nvps.add(new BasicNameValuePair("limitRecord", "10"));							

						httpPost.setEntity(new UrlEncodedFormEntity(nvps,
								"UTF-8"));
						
						/**
						 * 第二步：发送HttpPost请求，并获取服务器返回结果
						 */
						HttpResponse httpResponse = PosApplication.getNewHttpClient()
								.execute(httpPost);						
						
						int statusCode = httpResponse.getStatusLine().getStatusCode();
						
						Log.e(TAG, "myMerchantActivity(), code == " + statusCode);
												
						// Any other status skips the reply parsing and is handled by the branch
						// further down.
						if (statusCode == 200) {
							
							/**
							 * 第三步：获取返回的数据
							 */
							String receivedData = EntityUtils.toString(httpResponse.getEntity());

							if(isShowLog){Log.e(TAG, "myMerchantActivity(), receivedData == " + receivedData);}

							JSONObject jsonObj = new JSONObject(receivedData);

							String respCode = jsonObj.getString("respCode");

							String respMsg = jsonObj.getString("respMsg");

							String encryptedData = jsonObj.getString("data");
							
							// The reply's data field is decrypted with the same AES key that
							// encrypted the request.
							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);

							Log.e(TAG, "myMerchantActivity(), respCode == " + respCode);

							Log.e(TAG, "myMerchantActivity(), respMsg == " + respMsg);
							
							if(isShowLog){Log.e(TAG, "myMerchantActivity(), encryptedData == " + encryptedData);}
							
							if(isShowLog){Log.e(TAG, "myMerchantActivity(), getData == " + getData);}

							// Reset before the respCode check, so the branches for codes other
							// than "0000" always see 0 for this page.
							total = 0;
							
							if ("0000".equals(respCode))
							{
								JSONArray dataList = new JSONArray(getData);
								
								if(isShowLog){Log.e(TAG, "myMerchantActivity(), dataList is " + dataList);}
								
								Log.e(TAG, "myMerchantActivity(), dataList.length() == " + dataList.length());

								total = dataList.length();
								
								// The page is collected here off the UI thread and appended in one
								// step on the UI thread, so the adapter never sees a half-built
								// page.
								final ArrayList<PosApplication.MerchantInformation> pageList = new ArrayList<PosApplication.MerchantInformation>();
								
								for(int i = 0; i < dataList.length(); i++)
								{
									PosApplication.MerchantInformation merchantInformation = new PosApplication.MerchantInformation();
									
									JSONObject dataValue = dataList.getJSONObject(i);
									
									// Each field is copied only when present and non-null; a
									// missing one keeps whatever default MerchantInformation gives
									// it.
									if(!dataValue.isNull("authentication"))
									{
										merchantInformation.isAuthenticated = dataValue.getString("authentication");
									}

									if(!dataValue.isNull("createName"))
									{
										merchantInformation.merchantName = dataValue.getString("createName");
									}

									if(!dataValue.isNull("createTime"))
									{
										merchantInformation.registrationTime = dataValue.getString("createTime");
										if(isShowLog){Log.e(TAG, "myMerchantActivity(), merchantInformation.registrationTime == " + merchantInformation.registrationTime);}
										merchantInformation.registrationTime = merchantInformation.registrationTime.trim();
										Log.e(TAG, "myMerchantActivity(), merchantInformation.registrationTime == " + merchantInformation.registrationTime);
										// Keeps the first 10 characters. A non-empty value shorter
										// than that throws, which the outer catch absorbs, and
										// then the page is treated as failed.
										if(merchantInformation.registrationTime.length() > 0)
										{
											Log.e(TAG, "myMerchantActivity(), merchantInformation.registrationTime == " + merchantInformation.registrationTime);
											merchantInformation.registrationTime = merchantInformation.registrationTime.substring(0, 10);
										}
									}

									if(!dataValue.isNull("gparentSpId"))
									{
										merchantInformation.gparentSpId = dataValue.getString("gparentSpId");
									}

									if(!dataValue.isNull("merchantType"))
									{
										merchantInformation.merchantType = dataValue.getString("merchantType");
									}

									if(!dataValue.isNull("mobile"))
									{
										merchantInformation.phoneNo = dataValue.getString("mobile");
										// For second-level rows the number is stored only after
										// passing through PosApplication.phoneNoSubstring, so the
										// list and any later use see that processed value.
										if("two".equals(level))
										{
											merchantInformation.phoneNo = PosApplication.phoneNoSubstring(merchantInformation.phoneNo);
											
											Log.e(TAG, "myMerchantActivity(), merchantInformation.phoneNo == " + merchantInformation.phoneNo);
										}
									}

									// When a row has both createName and spName, spName wins
									// because it is assigned last.
									if(!dataValue.isNull("spName"))
									{
										merchantInformation.merchantName = dataValue.getString("spName");
									}
									
									if(isShowLog){Log.e(TAG, "myMerchantActivity(), merchantInformation.isAuthenticated == " + merchantInformation.isAuthenticated);}

									if(isShowLog){Log.e(TAG, "myMerchantActivity(), merchantInformation.phoneNo == " + merchantInformation.phoneNo);}

									if(isShowLog){Log.e(TAG, "myMerchantActivity(), merchantInformation.registrationTime == " + merchantInformation.registrationTime);}

									if(isShowLog){Log.e(TAG, "myMerchantActivity(), merchantInformation.merchantName == " + merchantInformation.merchantName);}

									pageList.add(merchantInformation);
																	
								}

								// The list and the adapter are only touched inside this runnable
								// on the UI thread; the type captured from the caller picks the
								// branch.
								MyMerchantListActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										myMerchantList.addAll(pageList);

										if(type == WHAT_DID_MORE)
										{
											String footer = "";
											
											Log.e(TAG, "myMerchantActivity(), WHAT_DID_MORE.");

											Log.e(TAG, "myMerchantActivity(). total == " + total);

											Log.e(TAG, "myMerchantActivity(). myMerchantList.size() == " + myMerchantList.size());

											mPullDownView.setVisibility(View.VISIBLE);
											
											// The adapter's static list and the list given to
											// setDeviceList are both the same myMerchantList
											// object.
											MyMerchantListAdapter.merchantInformationList = myMerchantList;
											
											tradeRecord.setVisibility(View.GONE);

											mPullDownView.setVisibility(View.VISIBLE);
											
											myMerchanListAdapter.setDeviceList(myMerchantList);
											
											myMerchanListAdapter.notifyDataSetChanged();
											
											// Example: a page that returns 10 rows, the full page
											// size, gives the "load more" footer, and a shorter
											// page gives the "no more" footer.
											if(total >= 10)
											{
												footer = MyMerchantListActivity.this.getResources().getString(R.string.load_more);
												
											}
											else
											{
												footer = "已无更多数据";
											}													
											
											mPullDownView.notifyDidMore(footer);

											isDidLoadDada = true;
											isLoadingMoreDada = false;
										}
										else
										{
											Log.e(TAG, "myMerchantActivity(). update listView.");

											Log.e(TAG, "myMerchantActivity(). total == " + total);

											Log.e(TAG, "myMerchantActivity(). myMerchantList.size() == " + myMerchantList.size());
											
											// With no rows at all the first-level tip is hidden.
											if(myMerchantList.size() == 0)
											{
												textTip.setVisibility(View.GONE);
											}

											mPullDownView.setVisibility(View.VISIBLE);
											
											MyMerchantListAdapter.merchantInformationList = myMerchantList;											
											
											myMerchanListAdapter.setDeviceList(myMerchantList);
											
											// Setting the adapter again after a fresh load makes
											// the list rebuild its rows from the current contents.
											listView.setAdapter(myMerchanListAdapter);
											
											myMerchanListAdapter.notifyDataSetChanged();

											mPullDownView.notifyDidLoad();

											isDidLoadDada = true;
										}

									}
								});
								
								// This runs on the worker thread right after the append is posted,
								// so the size check may not yet include this page. For a first
								// page with zero rows, total is 0 and the list was cleared in
								// onCreate, so the no-records message is queued to run after 1000
								// ms.
								if(!isLoadingMoreDada && total == 0 && myMerchantList.size() == 0)
								{
									UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
								}
								else if(true == isLoadingMoreDada)
								{
									String footer = "";

									if(total < 10)
									{
										footer = "已无更多数据";
									}
									else
									{
										footer = MyMerchantListActivity.this.getResources().getString(R.string.load_more);
									}
													
									mPullDownView.notifyDidMore(footer);			
									
									isDidLoadDada = true;
								}
							}
							else if(!"0001".equals(respCode) && !isLoadingMoreDada && myMerchantList.size() == 0)
							{
								
								Log.e(TAG, "myMerchantActivity(), myMerchantList.size() 2 is " + myMerchantList.size());
								
								UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
								
							}
							else if(!"0001".equals(respCode) && true == isLoadingMoreDada)
							{								
								Log.e(TAG, "myMerchantActivity(), myMerchantList.size() 3 is " + myMerchantList.size());
								
								String footer = "";
								
								if(total == 0)
								{
									footer = "已无更多数据";
								}
								else
								{
									footer = MyMerchantListActivity.this.getResources().getString(R.string.load_more);
								}
												
								mPullDownView.notifyDidMore(footer);			
								
								isDidLoadDada = true;
							}
							else if("0001".equals(respCode))
							{								
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
								pageFailed(type, previousRecord);
							}							
						}
						else if(!isLoadingMoreDada && myMerchantList.size() == 0)
						{
							UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
						}
						else
						{
							pageFailed(type, previousRecord);
						}
						
					} catch (ClientProtocolException e) {
						
						Log.e(TAG, "myMerchantActivity(), ClientProtocolException e == " + e);
						pageFailed(type, previousRecord);
					}
					catch (IOException e) {

						Log.e(TAG, "myMerchantActivity(), IOException e == " + e);
						pageFailed(type, previousRecord);
					}
					catch (Exception e) {

						Log.e(TAG, "myMerchantActivity(), Exception e == " + e);
						pageFailed(type, previousRecord);
					}
					
				} catch (Exception e) {

					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Log.e(TAG, "onKeyDown()");
		
		// Both paths return false, so the key is never reported as consumed; Back finishes the
		// activity here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Log.e(TAG, "onKeyDown(), keyCode == " + keyCode);

			finish();

			return false;
		}
		
		return false;
	}
	
	/**
	 * 查询客户总数
	 * @param phoneNo
	 * @param cerId
	 * @param cardNo
	 * @param bankName
	 * @param address
	 */
	private void myMerchantCounts(final String phoneNo, String cerId,
			final String cardNo, final String bankName, final String address)
	{
		Log.e(TAG, "myMerchantCounts(), PosApplication.szImei == " + PosApplication.szImei);

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// Uses the same request envelope as myMerchantActivity but with cmdcode
					// myMerchantCountHandler and a fixed offset of "1".
					HttpPost httpPost = PosApplication.getHttpPostInstance("https://gateway.example/payment-gate-app-web/appgateway/appReq");

					try {
						
						/**
						 * 第一步：设置HttpPost请求参数
						 */
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						JSONObject data = new JSONObject();
						data.put("phoneNo", "13900000000");
						data.put("spId", "1000");
						
						String encryptedDatas = "";
						
						try
						{
							/**
							 * 加密data中的数据
							 */
							encryptedDatas = AESCipher.aesEncryptString(data.toString(),
									CodingUtil.aesKey);
							
							nvps.add(new BasicNameValuePair("data",
									encryptedDatas));

							nvps.add(new BasicNameValuePair("aesKey",
									RSAUtil.encByPublic(CodingUtil.aesKey,
											ApiSender.publicKey,
											"RSA/ECB/PKCS1Padding")));
						}
						catch(Exception e)
						{
							
							e.printStackTrace();
						}
						
						nvps.add(new BasicNameValuePair(
								"cmdcode",
								"myMerchantCountHandler"));

						nvps.add(new BasicNameValuePair("tokenId",
								PosApplication.tokenId));

						nvps.add(new BasicNameValuePair("driverId",
								PosApplication.szImei));
						
						nvps.add(new BasicNameValuePair("version", "1.0"));

						nvps.add(new BasicNameValuePair("terType", "Android"));

						nvps.add(new BasicNameValuePair("packageName",
								"com.android.shuashua.app"));	
						
						nvps.add(new BasicNameValuePair("startRecord", "1"));
						
						nvps.add(new BasicNameValuePair("limitRecord", "10"));							

						httpPost.setEntity(new UrlEncodedFormEntity(nvps,
								"UTF-8"));
						
						/**
						 * 第二步：发送HttpPost请求，并获取服务器返回结果
						 */
						HttpResponse httpResponse = PosApplication.getNewHttpClient()
								.execute(httpPost);						
						
						int statusCode = httpResponse.getStatusLine().getStatusCode();
						
						Log.e(TAG, "myMerchantCounts(), code == " + statusCode);
												
						// A status other than 200 is neither logged further nor reported to the
						// user.
						if (statusCode == 200) {
							
							/**
							 * 第三步：获取返回的数据
							 */
							String receivedData = EntityUtils.toString(httpResponse.getEntity());

							Log.e(TAG, "myMerchantCounts(), receivedData == " + receivedData);

							JSONObject jsonObj = new JSONObject(receivedData);

							String respCode = jsonObj.getString("respCode");

							String respMsg = jsonObj.getString("respMsg");

							String encryptedData = jsonObj.getString("data");
							
							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);

							Log.e(TAG, "myMerchantCounts(), encryptedData == " + encryptedData);

							Log.e(TAG, "myMerchantCounts(), respCode == " + respCode);

							Log.e(TAG, "myMerchantCounts(), getData == " + getData);

							// The data field is decrypted a second time here and parsed as one
							// JSON object, not as the array used for the list.
							JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));

							// The count fields are read before respCode is checked, so a reply
							// missing any of them throws into the catch below before the error
							// toast can be queued.
							myMerchantCount = dataJSONObject.getString("myMerchantCount");

							oneNewMerchantCount = dataJSONObject.getString("oneNewMerchantCount");

							oneMerchantCount = dataJSONObject.getString("oneMerchantCount");

							twoNewMerchantCount = dataJSONObject.getString("twoNewMerchantCount");

							twoMerchantCount = dataJSONObject.getString("twoMerchantCount");
							
							Log.e(TAG, "myMerchantCounts(), oneNewMerchantCount == " + oneNewMerchantCount);

							Log.e(TAG, "myMerchantCounts(), oneMerchantCount == " + oneMerchantCount);

							Log.e(TAG, "myMerchantCounts(), myMerchantCount == " + myMerchantCount);

							Log.e(TAG, "myMerchantCounts(), twoNewMerchantCount == " + twoNewMerchantCount);

							Log.e(TAG, "myMerchantCounts(), twoMerchantCount == " + twoMerchantCount);

							if(respCode.equals("0000"))
							{
								Log.e(TAG, "myMerchantCounts(), respCode == " + respCode);
							}
							else
							{
								// For an error code, respMsg is placed in the shared ToastString
								// and UiHandler shows it as a short toast.
								ToastString = respMsg;

								UiHandler.sendEmptyMessage(ToastShow);
							}

							// The header views are updated whatever respCode was, using the counts
							// just parsed.
							MyMerchantListActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {

									merchantTotalNumberText.setText(myMerchantCount);

									firstMerchantCountsText.setText(oneMerchantCount);

									firstIncreaseCountsText.setText(oneNewMerchantCount);

									secondMerchantCountsText.setText(twoMerchantCount);

									secondIncreaseCountsText.setText(twoNewMerchantCount);
								}
							});
							
						}
						
					} catch (ClientProtocolException e) {
						
						Log.e(TAG, "myMerchantCounts(), ClientProtocolException e == " + e);
					}
					catch (IOException e) {

						Log.e(TAG, "myMerchantCounts(), IOException e == " + e);
					}
					catch (Exception e) {

						Log.e(TAG, "myMerchantCounts(), Exception e == " + e);
					}
					
				} catch (Exception e) {

					e.printStackTrace();
				}
				
			}
		}).start();
	}

	// Settles the loading state after a request that gave no page, so the same page can be asked for again.
	private void pageFailed(final int type, final String previousRecord)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// For a failed appended page, restoring the offset makes the next onMore ask for
				// the same rows. For example, a failure at "20" restores "10", and the next onMore
				// computes "20" again. A failed first load only tells the view the load is over.
				if(type == WHAT_DID_MORE)
				{
					startRecord = previousRecord;
					mPullDownView.notifyDidMore(getResources().getString(R.string.load_more));
					isLoadingMoreDada = false;
					isDidLoadDada = true;
				}
				else
				{
					mPullDownView.notifyDidLoad();
				}
			}
		});
	}

	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onMore()
	{
		Log.e(TAG, "onMore(), isDidLoadDada == " + isDidLoadDada);

		// Only one page request starts per settled load; the flags are flipped before the thread
		// starts so a second onMore in between falls to the else branch.
		if(true == isDidLoadDada)
		{
			isLoadingMoreDada = true;
			isDidLoadDada = false;
			
			// The next offset is 10 past the current one, matching the fixed page size sent in the
			// request.
			myMerchantActivity("", level, WHAT_DID_MORE, getStartRecord(startRecord));

			Log.e(TAG, "onMore(), tradeOrderQuery();");
		}
		else
		{
			Log.e(TAG, "onMore(), else { }");
			// While a load is still running, the footer is set to a fixed text and no request is
			// made.
			mPullDownView.notifyDidMore("无更多数据");
		}
	}
	
	/**
	 * Returns the offset 10 past str as a string, for example "0" to "10" and "20" to "30". If str
	 * is not a number, i stays 0 and "0" is returned, which restarts paging at the first page.
	 */
	private String getStartRecord(String str)
	{
		Log.e(TAG, "getStartRecord(). str == " + str);

		String tempStr = "0";

		int i = 0;

		try
		{
			i = Integer.parseInt(str);
			i = i + 10;
			tempStr = String.valueOf(i);

			Log.e(TAG, "getStartRecord(). i == " + i);
		} catch (NumberFormatException e1)
		{
			e1.printStackTrace();
		}

		Log.e(TAG, "getStartRecord(). i == " + i);

		// tempStr is rebuilt from i here, so the result depends only on i, whether or not parsing
		// succeeded.
		tempStr = String.valueOf(i);

		return tempStr;
	}
	
	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int positon, long paramLong) {

		Log.e(TAG, "onItemClick(), positon == " + positon);

		Log.e(TAG, "onItemClick(), myMerchantList.get(positon).phoneNo == " + myMerchantList.get(positon).phoneNo);

		// Only first-level rows open the call dialog; second-level taps only log. The position is
		// used directly as an index into myMerchantList.
		if ("one".equals(level))
		{
			showAlertDialog("", "myMerchantList.get(positon).phoneNo", myMerchantList.get(positon).phoneNo);
		}
	}
	
	/**
	 * Shows a dialog with the given phone number and two buttons: the call button closes the
	 * dialog and dials the number, and the cancel button only closes it.
	 */
	private void showAlertDialog(String title, String content, final String phone)
	{
		
		final LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.phone_alertdialog, null);

		TextView contentTipText = (TextView) view.findViewById(R.id.tip_text_id);

		TextView contentText = (TextView) view.findViewById(R.id.content_text_id);

		final TextView okText = (TextView) view.findViewById(R.id.ok_id);

		contentTipText.setVisibility(View.GONE);

		contentText.setText(phone);

		contentText.setTextSize(20);

		okText.setText("呼叫");

		okText.setTextColor(this.getResources().getColor(R.color.blue));			

		final Dialog alertDialog = new AlertDialog.Builder(context).setView(view).create();

		// Touching outside the dialog does not close it, so only the two buttons dismiss it.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();

		okText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e(TAG, "okText, onClick");

				alertDialog.cancel();

				// ACTION_CALL dials at once rather than opening the dialer, which on Android needs
				// the CALL_PHONE permission.
				Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(call);
			}
		});
		
		// The background turns light while the button is held and back to white on release or
		// cancel, as a pressed effect.
		okText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (v.getId()) {
				case R.id.ok_id:
					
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
				
				// Returning false lets the click listener still receive the tap after the color
				// change.
				return false;
			}
		});

		final TextView cancelText = (TextView) view.findViewById(R.id.cancel_text_id);

		cancelText.setText("取消");

		cancelText.setTextColor(this.getResources().getColor(R.color.blue));									
		
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.dismiss();

				Log.e(TAG, "cancelText, onClick");
			}
		});

		// Same pressed-color handling as the call button, again returning false so the click
		// listener still fires.
		cancelText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (v.getId()) {
				case R.id.cancel_text_id:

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
}
