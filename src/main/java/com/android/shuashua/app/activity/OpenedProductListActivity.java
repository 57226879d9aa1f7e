/*
 * Shows a list of products fetched from a remote gateway, with a footer line giving two daily
 * collection limits. onCreate builds the footer and the list, shows a loading dialog and calls
 * merchantProduct, which starts a background thread. That thread posts the product request, fills
 * the static productList, then calls authenticationFrontBackQuota on the same thread. Results
 * reach the UI through the static UiHandler (toast, list refresh, dialog dismiss) and through
 * runOnUiThread for the footer text. Both requests put an AES-encrypted JSON body holding spId,
 * plus that AES key encrypted with an RSA public key, and decrypt the response data with the same
 * AES key.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.ProductListAdapter;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.DensityUtil;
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

public class OpenedProductListActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {

	private static final String TAG = "OpenedProductListActivity";
	private ImageButton backBtn;
	private OpenedProductListActivity activity;
	private ListView listView;
	private ProductListAdapter productListAdapter;
	private TextView productLimitTipText;
	/**
	 * Static so the worker thread can post to it; it is assigned in onCreate, on the UI thread, so
	 * handleMessage runs there.
	 */
	private static Handler UiHandler;
	private static final int ToastShow = 0x001;
	private static final int updateView = 0x002;
	private static final int DialogToastDismiss = 0x003;
	/**
	 * Static message slot: a worker thread writes it before sending ToastShow, and the handler
	 * reads it when showing the toast.
	 */
	private static String ToastString = "";
	private Context context;
	private static boolean isShowLog = true;
	/**
	 * Static list shared across instances; the worker appends to it and the handler hands the same
	 * reference to ProductListAdapter.
	 */
	private static ArrayList<PosApplication.MerchantInformation> productList = new ArrayList<PosApplication.MerchantInformation>();
	/**
	 * Both start as "0", so the footer shows 0 for any quota the response leaves null.
	 */
	private String quotaFrontAmont = "0", quotaBackAmont = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_layout);
		activity = this;
		context = this;
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);

		// Footer built in code: 50dp high, 15dp horizontal padding, vertically centred, 13sp blue
		// text, later filled with the quota limits.
		productLimitTipText = new TextView(context);
		productLimitTipText.setHeight(DensityUtil.dip2px(context, 50));
		productLimitTipText.setPadding(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), 0);
		productLimitTipText.setGravity(Gravity.CENTER_VERTICAL);
		productLimitTipText.setTextColor(getResources().getColor(R.color.blue));
		productLimitTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		listView = (ListView) findViewById(R.id.product_list_id);
		productListAdapter = new ProductListAdapter(activity);
		listView.setAdapter(productListAdapter);
		// The list is static, so without clearing it here a second launch would append new
		// products after those from the previous one.
		productList.clear();
		// Passing false as isSelectable keeps the footer from reacting as a clickable list row.
		listView.addFooterView(productLimitTipText ,null, false);

		// The loading dialog is dismissed by the worker thread once a 200 response has been
		// parsed.
		PosApplication.dialogToast(activity, "", "正在加载数据...");
		merchantProduct();

		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				case updateView:
					// An empty result hides the whole ListView, which also hides the footer with
					// the quota text.
					if (productList == null || productList.size() == 0) {
						listView.setVisibility(View.GONE);
					}
					// Both the adapter's static field and its instance list get the same
					// reference, and the adapter is set again before notifyDataSetChanged redraws
					// the rows.
					ProductListAdapter.productList = productList;
					productListAdapter.setDeviceList(productList);
					listView.setAdapter(productListAdapter);
					productListAdapter.notifyDataSetChanged();
					break;
				case DialogToastDismiss:
					PosApplication.dialogToastDismiss(activity);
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

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch event unconsumed, so normal view handling continues.
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.finish_id:
			Log.e(TAG, "case R.id.finish_id:");
			PosApplication.dialogToast(activity, "", "正在操作...");
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Runs the product request on a new thread so the network call stays off the UI thread. The
	 * form carries the encrypted data and key, cmdcode, tokenId, driverId, client fields and
	 * paging values startRecord 1 and limitRecord 100.
	 */
	private void merchantProduct() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data = new JSONObject();
						data.put("spId", PosApplication.spId);
						try {
							// If encryption throws, the exception is only printed and the request
							// goes out without the data and aesKey fields.
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "merchantProductHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						nvps.add(new BasicNameValuePair("startRecord", "1"));
						nvps.add(new BasicNameValuePair("limitRecord", "100"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "merchantProduct(), code == " + String.valueOf(code));
						// Any status other than 200 skips parsing entirely, but the quota request
						// below still runs.
						if (code == 200) {
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							String encryptedData = jsonObj.getString("data");
							// The data is decrypted and parsed as a JSONArray before respCode is
							// checked. If it does not parse, a JSONException reaches the catch
							// below, and neither the respCode handling nor the quota request runs.
							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
							Log.e(TAG, "merchantProduct(), respCode == " + respCode);
							if (isShowLog) {
								Log.e(TAG, "merchantProduct(), getData == " + getData);
							}
							JSONArray dataList = new JSONArray(getData);
							if (isShowLog) {
								Log.e(TAG, "merchantProduct(), dataList is " + dataList);
							}
							Log.e(TAG, "merchantProduct(), dataList.length() == " + dataList.length());
							// The dialog is dismissed directly from this worker thread, whatever
							// respCode turns out to be.
							PosApplication.dialogToastDismiss(activity);
							if ("0000".equals(respCode)) {
								// Each array element becomes one MerchantInformation. Null fields
								// are left unset, except the two max amounts, which fall back to
								// "0".
								for (int i = 0; i < dataList.length(); i++) {

									PosApplication.MerchantInformation merchantInformation = new PosApplication.MerchantInformation();
									JSONObject dataValue = dataList.getJSONObject(i);
									if (!dataValue.isNull("productName")) {
										merchantInformation.productName = dataValue.getString("productName");
									}
									if (!dataValue.isNull("productCode")) {
										merchantInformation.productCode = dataValue.getString("productCode");
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.productCode == " + merchantInformation.productCode);
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.productName == " + merchantInformation.productName);
									}

									if (!dataValue.isNull("remark")) {
										// The remark value is stored in jsonRates; the jsonRates
										// key check that follows assigns nothing.
										merchantInformation.jsonRates = dataValue.getString("remark");
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.jsonRates == " + merchantInformation.jsonRates);
									}
									if (!dataValue.isNull("jsonRates")) {
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.jsonRates == " + merchantInformation.jsonRates);
									}
									if (!dataValue.isNull("proudctRemark")) {
										merchantInformation.proudctRemark = dataValue.getString("proudctRemark");
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.proudctRemark == " + merchantInformation.proudctRemark);
									}
									if (!dataValue.isNull("minSingleTranAmount")) {
										// Integer division by 100 drops any fraction: 1999 becomes
										// "19".
										merchantInformation.minSingleTranAmount = String.valueOf(dataValue.getInt("minSingleTranAmount") / 100);
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.minSingleTranAmount == " + merchantInformation.minSingleTranAmount);
									}
									if (!dataValue.isNull("maxSingleTranAmountAuthFront")) {
										merchantInformation.maxSingleTranAmountAuthFront = String.valueOf(dataValue.getInt("maxSingleTranAmountAuthFront") / 100);
									} else {
										merchantInformation.maxSingleTranAmountAuthFront = "0";
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.maxSingleTranAmountAuthFront == " + merchantInformation.maxSingleTranAmountAuthFront);
									}
									if (!dataValue.isNull("maxSingleTranAmountAuthBack")) {
										merchantInformation.maxSingleTranAmountAuthBack = String.valueOf(dataValue.getInt("maxSingleTranAmountAuthBack") / 100);
									} else {
										merchantInformation.maxSingleTranAmountAuthBack = "0";
									}
									if (isShowLog) {
										Log.e(TAG, "merchantProduct(), merchantInformation.maxSingleTranAmountAuthBack == " + merchantInformation.maxSingleTranAmountAuthBack);
									}

									// Appended from the worker thread; the list is shown only when
									// updateView is handled.
									productList.add(merchantInformation);
								}
								UiHandler.sendEmptyMessage(updateView);
							} else if ("0001".equals(respCode)) {
								Log.e(TAG, "merchantProduct(), respCode is " + respCode);
								// For "0001" the stored credentials are passed to loginThread with
								// loginHandler, and the list is not refreshed.
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
							} else {
								// Any other code shows respMsg as a toast through the shared
								// ToastString.
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}

						}
						// The nested runOnUiThread calls only log the list size on the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Log.e(TAG, "runOnUiThread... productList.size() == " + productList.size());

									}
								});

							}
						});
						// The quota request runs next on the same worker thread, after whichever
						// respCode branch was taken.
						authenticationFrontBackQuota(PosApplication.spId);
					} catch (ClientProtocolException e) {
						Log.e(TAG, "merchantProduct(), ClientProtocolException e == " + e);
					} catch (IOException e) {
						Log.e(TAG, "merchantProduct(), IOException e == " + e);
					} catch (Exception e) {
						Log.e(TAG, "merchantProduct(), Exception e == " + e);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Runs on the caller's thread, here the merchantProduct worker. It sends the same encrypted
	 * envelope with cmdcode authenticationFrontBackQuota and no paging fields, then writes the two
	 * limits into the footer.
	 */
	private void authenticationFrontBackQuota(String spId) {
		if (isShowLog) {
			Log.e(TAG, "appUserCertiFicationHandler(), spId == " + spId);
		}
		try {
			String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
			HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject data = new JSONObject();
				data.put("spId", PosApplication.spId);
				try {
					String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
					nvps.add(new BasicNameValuePair("data", encryptedDatas));
					nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				nvps.add(new BasicNameValuePair("cmdcode", "authenticationFrontBackQuota"));
				nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
				nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
				nvps.add(new BasicNameValuePair("version", "1.0"));
				nvps.add(new BasicNameValuePair("terType", "Android"));
				nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String receivedData = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObj = new JSONObject(receivedData);
					String respCode = jsonObj.getString("respCode");
					String respMsg = jsonObj.getString("respMsg");
					Log.e(TAG, "authenticationFrontBackQuota(), respCode == " + respCode);
					Log.e(TAG, "authenticationFrontBackQuota(), respMsg == " + respMsg);
					// ToastString is updated here, but this method never sends ToastShow.
					ToastString = respMsg;
					if ("0000".equals(respCode)) {
						if (!jsonObj.isNull("data")) {
							String encryptedData = jsonObj.getString("data");
							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);

							if (isShowLog) {
								Log.e(TAG, "appUserCertiFicationHandler(), getData == " + getData);
							}
							
							// encryptedData is decrypted a second time and parsed as an object
							// holding the two quota amounts.
							JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));

							// amounts arrive in cents; shown in units of ten thousand
							if (!dataJSONObject.isNull("quotaFrontAmont")) {
								// Two integer divisions: 150000000 gives 1500000, then 150;
								// anything under 1000000 gives 0.
								quotaFrontAmont = String.valueOf(dataJSONObject.getInt("quotaFrontAmont") / 100 / 10000);
							}
							if (!dataJSONObject.isNull("quotaBackAmont")) {
								quotaBackAmont = String.valueOf(dataJSONObject.getInt("quotaBackAmont") / 100 / 10000);
							}
							if (isShowLog) {
								Log.e(TAG, "authenticationFrontBackQuota(), quotaFrontAmont == " + quotaFrontAmont);
							}
							if (isShowLog) {
								Log.e(TAG, "authenticationFrontBackQuota(), quotaBackAmont == " + quotaBackAmont);
							}
							// The footer TextView belongs to the UI thread, so its text is set
							// inside runOnUiThread; the inner nested runnable only logs.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Log.e(TAG, "runOnUiThread... productList.size() == " + productList.size());
											
										}
									});
									// Reads as a collection limit of the front amount per day for
									// bank card verification and the back amount per day for photo
									// verification, both in units of ten thousand.
									productLimitTipText.setText("收款限额：银行卡认证" + quotaFrontAmont + "万/日，照片认证" + quotaBackAmont + "万/日");
									
								}
							});
							
							
						}
					} else if ("0001".equals(respCode)) {

						// As in merchantProduct, "0001" triggers a re-login; other codes leave the
						// footer unchanged.
						PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
					}

				}
			} catch (ClientProtocolException e) {
				Log.e(TAG, "authenticationFrontBackQuota(),ClientProtocolException e == " + e);
			} catch (IOException e) {
				Log.e(TAG, "authenticationFrontBackQuota(),IOException e == " + e);
			} catch (Exception e) {
				Log.e(TAG, "authenticationFrontBackQuota(),Exception e == " + e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
}
