/*
 * Runs the home screen: it shows one of two tile menus depending on the merchant type and sends
 * each tile tap to a screen. Most tiles are gated behind PosApplication.isAuthentication, with a
 * dialog that leads to bank-card authentication. On every resume it refreshes the latest tip from
 * local storage and, once authenticated, asks the gateway on a worker thread which products are
 * open, keeping the flags and rates in public static fields. Results come back through xUtil
 * callbacks or through UiHandler, which shows ToastString on the main thread. Payloads in both
 * directions are AES-encrypted with CodingUtil.aesKey.
 */
package com.android.shuashua.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BankCardInformationAuthenticationActivity;
import com.android.shuashua.app.activity.BillActivity;
import com.android.shuashua.app.activity.FixedQrcodeActivity;
import com.android.shuashua.app.activity.GatheringQRCodeActivity;
import com.android.shuashua.app.activity.H5Activity;
import com.android.shuashua.app.activity.MessageQueryActivity;
import com.android.shuashua.app.activity.MyMerchantActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.UnionpayQuickPaytActivity;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.bean.ResponseBean;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CalendarUtil;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.MyCallBack;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.util.xUtil;
import com.android.shuashua.app.webview.WebViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Product switches written by queryProductHandler from the reply keys "0111" and "0103". They
	 * stay "0" until a successful reply carries those keys, and a later reply without them leaves
	 * the last value in place.
	 */
	public static String isUnionpayCertificationPayOpen = "0";
	public static String isUnionFastPayOpen = "0";
	public static String d0Flag = "D0";//D0
	/**
	 * Rate strings taken from the "0103_rate" and "0111_rate" reply keys; they stay empty until a
	 * reply supplies them.
	 */
	public static String unionpayQuickPayRate = "";
	public static String unionpayAuthenticationPayRate = "";
	
	private String TAG = "HomeFragment";
	private View view;
	private LinearLayout mbill,mshareprofit;
	private TextView tv_time,tv_tips;
	private LinearLayout ll_tips;
	private Context context;
	
	/**
	 * Built on the main thread in onCreateView, so messages sent from queryProductHandler's worker
	 * are handled on the UI thread. ToastShow (1) is the only what value its switch turns into a
	 * toast of ToastString.
	 */
	private Handler UiHandler;
	private String ToastString = "";
	private int ToastShow = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment, null);

		initView();
		// The handler must exist before onResume, because the query started from onResume is the
		// only code that sends to it.
		UiHandler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) {  
				switch(msg.what) {             
				case 1:  
					// context is first assigned in initData during onResume, before the query that
					// sends this message is started.
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;  
				default:  
					break;  
				}  
			}  
		};
		return view;
	}

	/**
	 * Looks up every tile, including those in the hidden menu, and registers this fragment as
	 * their click listener; onClick tells them apart by view id.
	 */
	private void initView() {
		// Merchant type "AM" hides the ll_sm block and shows ll_am, and every other type the
		// reverse, so exactly one of the two menus is visible (the layout shows neither).
		if ("AM".equals(PosApplication.merchantType)) {
			LinearLayout ll_sm = (LinearLayout) view.findViewById(R.id.ll_sm);
			ll_sm.setVisibility(View.GONE);
			view.findViewById(R.id.ll_am).setVisibility(View.VISIBLE);
		}else{
			LinearLayout ll_am = (LinearLayout) view.findViewById(R.id.ll_am);
			ll_am.setVisibility(View.GONE);
			view.findViewById(R.id.ll_sm).setVisibility(View.VISIBLE);
		}
		LinearLayout scanPayLayout = (LinearLayout) view.findViewById(R.id.scan_pay_layout_id);
		LinearLayout qrcodePayLayout = (LinearLayout) view.findViewById(R.id.qrcode_pay_layout_id);
		LinearLayout unionQuickPaymentLayout = (LinearLayout) view.findViewById(R.id.union_quick_pay_layout_id);
		mbill =(LinearLayout)view.findViewById(R.id.ll_bill);
		mshareprofit =(LinearLayout)view.findViewById(R.id.ll_share_profit);
		scanPayLayout.setOnClickListener(this);
		qrcodePayLayout.setOnClickListener(this);
		mbill.setOnClickListener(this);
		mshareprofit.setOnClickListener(this);
		unionQuickPaymentLayout.setOnClickListener(this);
		
		LinearLayout fixedQrcodeLayout = (LinearLayout) view.findViewById(R.id.ll_fixed_qrcode);
		LinearLayout billSmLayout = (LinearLayout) view.findViewById(R.id.ll_bill_sm);
		LinearLayout myMerchantLayout = (LinearLayout) view.findViewById(R.id.ll_my_merchant);
		ImageView iv_faq = (ImageView) view.findViewById(R.id.iv_faq);
		fixedQrcodeLayout.setOnClickListener(this);
		billSmLayout.setOnClickListener(this);
		myMerchantLayout.setOnClickListener(this);
		iv_faq.setOnClickListener(this);
		
		// The tips banner is kept in fields so setUi can fill and show or hide it on each resume.
		ll_tips = (LinearLayout) view.findViewById(R.id.ll_tips);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		
		ll_tips.setOnClickListener(this);
	}
	
	/**
	 * The product query runs only for an authenticated user; otherwise the static flags keep their
	 * previous values.
	 */
	private void initData() {
		context = getActivity();
		if (PosApplication.isAuthentication) {
			queryProductHandler();
		}
	}

	@Override
	public void onClick(View v) {
		// Every tile except the tips banner and the FAQ icon checks
		// PosApplication.isAuthentication and shows the authentication dialog when it is false.
		// The "type" extra picks what the target screen shows: BillActivity gets 1 from both bill
		// tiles and 2 from the share-profit tile.
		switch (v.getId()) {
		case R.id.scan_pay_layout_id:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				getMallUrl();
			}
			break;
		case R.id.qrcode_pay_layout_id:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				Intent it = new Intent(getActivity(), GatheringQRCodeActivity.class);
				it.putExtra("type", 2);
				startActivity(it);
			}
			break;
		case R.id.union_quick_pay_layout_id:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				// The four arguments are passed empty. The card query's reply alone decides
				// between the quick-pay screen and the QR screen.
				getAccountBankCardInformation("", "", "", "");
			}
			break;
		case R.id.ll_bill:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				Intent it = new Intent(getActivity(), BillActivity.class);
				it.putExtra("type", 1);
				startActivity(it);
			}
			break;
		case R.id.ll_fixed_qrcode:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				Intent it = new Intent(getActivity(), FixedQrcodeActivity.class);
				startActivity(it);
			}
			break;
		case R.id.ll_bill_sm:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				Intent it = new Intent(getActivity(), BillActivity.class);
				it.putExtra("type", 1);
				startActivity(it);
			}
			break;
		case R.id.ll_share_profit:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				Intent it = new Intent(getActivity(), BillActivity.class);
				it.putExtra("type", 2);
				startActivity(it);
			}
			break;
		case R.id.ll_my_merchant:
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				Intent it = new Intent(getActivity(), MyMerchantActivity.class);
				startActivity(it);
			}
			break;
		case R.id.ll_tips:
			startActivity(new Intent(getActivity(), MessageQueryActivity.class));
			// Opening the message list resets the stored "msg" count to 0, and commit persists it.
			PosApplication.mainEditor.putInt("msg", 0);
			PosApplication.mainEditor.commit();
			break;
		case R.id.iv_faq:
			startActivity(new Intent(getActivity(), WebViewActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the progress dialog, then asks "wapshopUrlHandler" for the shop page with spId. On
	 * "0000" it opens H5Activity with the decrypted "url". Every callback path dismisses the
	 * progress dialog.
	 */
	private void getMallUrl() {
		
		PosApplication.dialogToast(getActivity(), "", "\u6b63\u5728\u52a0\u8f7d...");

		Map<String, String> map = new HashMap<String, String>();
		map.put("spId", PosApplication.spId);
		xUtil.getMap("wapshopUrlHandler", map, new MyCallBack<ResponseBean>() {
					public void onSuccess(ResponseBean result) {
						super.onSuccess(result);
						PosApplication.dialogToastDismiss(getActivity());
						// A null result only dismisses the dialog; nothing is shown to the user.
						if (result != null) {
							if ("0000".equals(result.getRespCode())) {
								try {
									String data = result.getData();
									// If decryption or parsing the "url" field fails, the
									// exception is printed and no screen opens.
									data = AESCipher.aesDecryptString(data,CodingUtil.aesKey);
									Intent it = new Intent(getActivity(),H5Activity.class);
									it.putExtra("url", new JSONObject(data).getString("url"));
									it.putExtra("title", "\u5546\u57ce");
									startActivity(it);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(),result.getRespDesc(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					// Any transport failure becomes the generic network-unavailable toast.
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						ex.printStackTrace();
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.network_connection_is_unavailabl),
								Toast.LENGTH_SHORT).show();
						PosApplication.dialogToastDismiss(getActivity());
					}
				});
	}
	
	/**
	 * Reads the newest stored tip for the current phone number and spId. Its text before the first
	 * ';' is a date passed to CalendarUtil.betweenTime, and the rest is the tip text. The banner
	 * is hidden when nothing is stored.
	 */
	public void setUi(){
		String str =PosApplication.dbh.getFirst(PosApplication.phoneNumber + PosApplication.spId);
		if (str != null && str.length() > 0) {
			// The string must contain a ';'. The split is at the first one, so "A;hi;there" gives
			// date "A" and content "hi;there".
			String date = str.substring(0, str.indexOf(";"));
			String content = str.substring(str.indexOf(";")+1);
			tv_tips.setText(content);
			tv_time.setText(CalendarUtil.betweenTime(date));
			ll_tips.setVisibility(View.VISIBLE);
		}else{
			ll_tips.setVisibility(View.GONE);
		}
	}

	/**
	 * setUi runs before initData; initData sets context, which UiHandler's toast uses, before the
	 * product query starts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setUi();
		initData();
	}

	/**
	 * Prompts an unauthenticated user with a custom two-button view. OK opens card authentication,
	 * and Cancel just dismisses.
	 */
	private void showAlertDialog() {
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog, null);
		TextView okText = (TextView)dialogView.findViewById(R.id.ok_id);
    	final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        // Touches outside the dialog do not close it. Only the two buttons or the standard back
        // key do.
        alertDialog.setCanceledOnTouchOutside(false); 
        alertDialog.show();
        okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				// The dialog is closed before the authentication screen starts, so it is gone when
				// the user returns.
				alertDialog.cancel();
				Intent intent = new Intent(getActivity(), BankCardInformationAuthenticationActivity.class);
				startActivity(intent);
			}
        	
        });
        // Gives a pressed-state highlight by hand: lightwhite on down, white again on up or
        // cancel. Returning false leaves the event unconsumed, so the click listener still fires.
        okText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()) {
				case R.id.ok_id:
					switch(event.getAction()) {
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
        TextView cancelText = (TextView)dialogView.findViewById(R.id.cancel_text_id);
        cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Log.e(TAG, "cancelText, onClick");
			}
        	
        });
        cancelText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()) {
				case R.id.cancel_text_id:
					switch(event.getAction()) {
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
	
	
	/**
	 * Asks "accountCardHandler" for the user's bound cards, with no parameter map, and routes by
	 * the reply. A non-empty card list opens UnionpayQuickPaytActivity. An empty one opens
	 * GatheringQRCodeActivity with type 3.
	 */
	private void getAccountBankCardInformation(String phoneNo,String cerId,String cardNo,String address){

		PosApplication.dialogToast(getActivity(), "", "\u6b63\u5728\u52a0\u8f7d...");

		xUtil.getMap("accountCardHandler", null, new MyCallBack<ResponseBean>() {
					public void onSuccess(ResponseBean result) {
						super.onSuccess(result);
						PosApplication.dialogToastDismiss(getActivity());
						if (result != null) {
							if ("0000".equals(result.getRespCode())) {
								try {
									String data = result.getData();
									data = AESCipher.aesDecryptString(data,CodingUtil.aesKey);
									JSONArray dataList = new JSONArray(data);
									// For example, a decrypted "[]" has length 0 and goes to the
									// QR screen with type 3, while a one-element array opens the
									// quick-pay screen.
									if(dataList != null &&!"".equals(dataList) && dataList.length() > 0){
										if (dataList.length() > 0) {
											Intent intent = new Intent(getActivity(),
													UnionpayQuickPaytActivity.class);
											startActivity(intent);
										}
									}else{
										Intent it = new Intent(getActivity(), GatheringQRCodeActivity.class);
										it.putExtra("type", 3);
										startActivity(it);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// A code other than "0000" shows the server's respDesc as a toast.
								Toast.makeText(getActivity(),result.getRespDesc(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						ex.printStackTrace();
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.network_connection_is_unavailabl),
								Toast.LENGTH_SHORT).show();
						PosApplication.dialogToastDismiss(getActivity());
					}
				});
	}
	
	/**
	 * Posts a product query to the gateway on a new thread, because network calls cannot run on
	 * the main thread. The reply is applied through UiHandler. A "0001" code starts a fresh login,
	 * and other codes or an IOException become a toast.
	 */
	private void queryProductHandler(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost httpPost;
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					httpPost = new HttpPost(uri);
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data = new JSONObject();
						data.put("spId", PosApplication.spId);
						
						// If encryption fails, "data" and "aesKey" are left out and the request is
						// still sent with the plain fields only.
						try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							// The AES key itself travels RSA-encrypted (PKCS#1 padding) with
							// ApiSender.publicKey, so the gateway can decrypt "data" and encrypt
							// its reply with the same key.
							String aesKey = RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding");
							nvps.add(new BasicNameValuePair("aesKey", aesKey));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "queryProductHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName","com.android.shuashua.app"));
						
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "queryProductHandler(), code == " + code);
						// Any status other than 200 ends the query silently, with no toast and no
						// flag changes.
						if (code == HttpStatus.SC_OK) {
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
	
							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							// ToastString is set on every parsed reply, but it is shown only on
							// the branch for codes other than "0000" and "0001".
							ToastString = respMsg;
	
							Log.e(TAG, "queryProductHandler(), respCode == " + respCode);
							Log.e(TAG, "queryProductHandler(), respMsg == " + respMsg);
							
							if ("0000".equals(respCode)) {
								String encryptedData = jsonObj.getString("data");
								final JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
								// The flag and rate fields are static and read by other screens,
								// so they are written on the UI thread through UiHandler, which
								// stays usable after the fragment is detached.
								UiHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											// isNull is true both for a missing key and for a JSON
											// null, so either case leaves the corresponding field
											// unchanged.
											if (!dataJSONObject.isNull("0119")) {
												String isAlipayPayOpen = dataJSONObject.getString("0119");
												Log.e(TAG, "queryProductHandler(), isAlipayPayOpen == " + isAlipayPayOpen);
												if("0".equals(isAlipayPayOpen)){
												}
											}
											
											if (!dataJSONObject.isNull("0108")) {
												String isWeixinPayOpen = dataJSONObject.getString("0108");
												Log.e(TAG, "queryProductHandler(), isWeixinPayOpen == " + isWeixinPayOpen);
												if("0".equals(isWeixinPayOpen)){
												}
											}
											
											if (!dataJSONObject.isNull("0123")) {
												String isUnionQrcodePayOpen = dataJSONObject.getString("0123");
												Log.e(TAG, "queryProductHandler(), isUnionQrcodePayOpen == " + isUnionQrcodePayOpen);
												if("0".equals(isUnionQrcodePayOpen)){
												}
											}
											
											// Only the "0103" and "0111" switches are kept in
											// fields; the other keys above are only logged.
											if (!dataJSONObject.isNull("0103")) {
												isUnionFastPayOpen = dataJSONObject.getString("0103");
												Log.e(TAG, "queryProductHandler(), isUnionFastPayOpen == " + isUnionFastPayOpen);
												if("0".equals(isUnionFastPayOpen)){
												}
											}
											
											if (!dataJSONObject.isNull("0111")) {
												isUnionpayCertificationPayOpen = dataJSONObject.getString("0111");
												Log.e(TAG, "queryProductHandler(), isUnionpayCertificationPayOpen == " + isUnionpayCertificationPayOpen);
												if("0".equals(isUnionpayCertificationPayOpen)){
												}
											}
											
											if(!"1".equals(isUnionFastPayOpen) && "1".equals(isUnionpayCertificationPayOpen)){
											}
											
											
											// Rates are copied as the raw strings the gateway
											// sends, without parsing.
											if (!dataJSONObject.isNull("0103_rate")) {
												unionpayQuickPayRate = dataJSONObject.getString("0103_rate");
												Log.e(TAG, "queryProductHandler(), unionpayQuickPayRate == " + unionpayQuickPayRate);
											}
											if (!dataJSONObject.isNull("0111_rate")) {
												unionpayAuthenticationPayRate = dataJSONObject.getString("0111_rate");
												Log.e(TAG, "queryProductHandler(), unionpayAuthenticationPayRate == " + unionpayAuthenticationPayRate);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							} else if ("0001".equals(respCode)) {
								Log.e(TAG, "queryProductHandler(), respCode is 0001");
								// "0001" triggers PosApplication.loginThread with the stored
								// userName and password. The product query is not retried here.
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false,null,context);
							} else {
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);  
							}
						}
					} catch (IOException e) {
						Log.e(TAG, "queryProductHandler(), IOException e == " + e);
						// getResources is reached from the worker thread; only the toast display
						// itself is handed to UiHandler.
						ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
						UiHandler.sendEmptyMessage(ToastShow);  
					} catch (Exception e) {
						// Other failures, such as a reply without "respCode" or a decryption
						// error, are only logged and show no toast.
						Log.e(TAG, "feedback(),Exception e == " + e);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
}
