/*
 * Shows the signed-in merchant's profile page: phone number, real-name status, avatar, and this
 * month's trade and profit-share totals, with rows that open other screens. On resume, and only
 * when authenticated, it runs three background HTTP POST queries in a chain: month trade total,
 * then month profit total, then merchant count. Each query starts the next from its own worker
 * thread once its response is handled. Totals are kept in static fields and repainted by posting
 * UpdateView to the static UiHandler, which runs on the main thread. Most rows require
 * authentication and otherwise show a prompt dialog. onDestroy resets the totals and drops the
 * handler so that late workers skip the repaint.
 */
package com.android.shuashua.app.fragment;

import Decoder.BASE64Decoder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AccountInformationActivity;
import com.android.shuashua.app.activity.BankCardInformationAuthenticationActivity;
import com.android.shuashua.app.activity.BankCardListActivity;
import com.android.shuashua.app.activity.CustomerServiceCenterActivity;
import com.android.shuashua.app.activity.JoinUsActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.MainMenuActivity;
import com.android.shuashua.app.activity.MyMerchantActivity;
import com.android.shuashua.app.activity.OpenedProductListActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.RealNameAuthenticationActivity;
import com.android.shuashua.app.activity.ServiceActivity;
import com.android.shuashua.app.activity.ShareGeneralizeActivity;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CalendarUtil;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.webview.WebViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as its own click and touch listener for the menu rows; onClick and onTouch each switch on
 * the view id to decide what to do.
 */
public class MyFragment extends Fragment implements OnClickListener,OnTouchListener,TimePicker.OnTimeChangedListener{
	private static final String TAG = "SettingManagementActivity";
	private Context context;
	private View view;
	private TextView phoneNoText,isRealMameText,myMerchantCountText,tradeTotalText,fenrunTotalText,tradeTotalText1,merchantInformation,resetPassword;
	/**
	 * Written from a background thread by myMerchantCounts with the server's string value.
	 */
	private String myMerchantCount = "0";
	private RelativeLayout shareLayout,logout,openedProductsLayout,FAQ_Layout,customerServiceCenterLayout;
	private ImageView phoneImage,messageImage,rightArrowsImage,merchantImage;
	private Intent intent;
	/**
	 * A new Timer is created on each commitThread call, and its own task cancels it on the fifth
	 * tick.
	 */
	public static Timer time1;
	/**
	 * Tick counter for the commitThread task. It is reset to 1 each time the timer starts and is
	 * shared by all instances because it is static.
	 */
	private static int tag = 1;
	/**
	 * Values of Message.what that UiHandler understands.
	 */
	private static final int ToastShow = 1;
	private static final int UpdateView = 4;
	private static final int REQ_CODE_CAMERA = 2;
	private static final int REQ_CODE_PICTURE = 3;
	/**
	 * Static, so the last queried totals outlive a view and are shown at once by initView. They
	 * hold the formatted amount after dividing the server value by 100.
	 */
	private static String tradeTotal = "0.00";
	private static String fenrunTotal = "0.00";
	/**
	 * Bounds of the current month, set in initView and sent by onResume as the trade query range.
	 */
	private static String tradeStartDate = "";
	private static String tradeEndDate = "";
	/**
	 * Created on the main thread in initView and set to null in onDestroy. Worker threads copy it
	 * to a local variable before the null check, so a concurrent onDestroy cannot null it between
	 * the check and the send.
	 */
	private static Handler UiHandler;
	/**
	 * Text displayed by the ToastShow case of UiHandler.
	 */
	private static String ToastString; 
	private static String merchantPicture = "";
	/**
	 * Controls logging of raw responses and decrypted payloads. With false, those log lines are
	 * skipped.
	 */
	private static boolean isShowLog = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting_management_pager_layout, null);
		
		initView();
		// initView runs before context is assigned here. The handler it creates only reads context
		// when a message arrives, which happens later.
		initData();
		
		return view;
	}

	private void initView(){
		// Merchants of type "AM" get the collection row, which opens MainMenuActivity, instead of
		// the profit block. Every other type sees the profit block, and the collection row stays
		// hidden.
		if("AM".equals(PosApplication.merchantType)){
			view.findViewById(R.id.ll_fenrun).setVisibility(View.GONE);
			view.findViewById(R.id.rl_gathering).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_gathering).setOnClickListener(this);
		}else{
			view.findViewById(R.id.ll_fenrun).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_gathering).setVisibility(View.GONE);
		}
		
		merchantImage=(ImageView) view.findViewById(R.id.merchant_image_id);
		phoneNoText=(TextView) view.findViewById(R.id.phone_no_id);
		phoneNoText.setText(PosApplication.phoneNumber);
		isRealMameText=(TextView)view.findViewById(R.id.is_real_name_id);
		myMerchantCountText=(TextView)view.findViewById(R.id.merchant_count_id);
		//朝右的箭头
		rightArrowsImage=(ImageView)view.findViewById(R.id.right_arrows_id);
		rightArrowsImage.setOnClickListener(this);
		// The label reads "已认证" when authenticated and "未实名" otherwise. onResume repeats this so
		// the label updates after returning from the authentication screens.
		if(PosApplication.isAuthentication){
			isRealMameText.setText("已认证");
		}else{
			isRealMameText.setText("未实名");
		}
		//交易总额
		tradeTotalText=(TextView)view.findViewById(R.id.trade_total_id);
		//分润总额
		fenrunTotalText=(TextView)view.findViewById(R.id.fenrun_total_id);
		
		tradeTotalText1=(TextView)view.findViewById(R.id.trade_total_id1);
		// Labels start at ￥0.00 and are then overwritten by the static totals unless those are
		// empty. A recreated view therefore shows the last known values immediately.
		tradeTotalText.setText("￥0.00");
		fenrunTotalText.setText("￥0.00");
		tradeTotalText1.setText("￥0.00");
		if(!"".equals(tradeTotal)){
			tradeTotalText.setText("￥"+ tradeTotal);
			tradeTotalText1.setText("￥"+ tradeTotal);
		}
		if(!"".equals(fenrunTotal)){
			fenrunTotalText.setText("￥"+ fenrunTotal);
		}
		
		logout=(RelativeLayout)view.findViewById(R.id.logout_layout_id);
		logout.setOnClickListener(this);
		logout.setOnTouchListener(this);
		
		FAQ_Layout=(RelativeLayout)view.findViewById(R.id.FAQ_layout_id);
		FAQ_Layout.setOnClickListener(this);
		FAQ_Layout.setOnTouchListener(this);
		
		customerServiceCenterLayout=(RelativeLayout)view.findViewById(R.id.customer_service_center_layout);
		customerServiceCenterLayout.setOnClickListener(this);
		customerServiceCenterLayout.setOnTouchListener(this);
		//已开通的产品
		openedProductsLayout=(RelativeLayout)view.findViewById(R.id.opened_products_layout_id);
		openedProductsLayout.setOnClickListener(this);
		openedProductsLayout.setOnTouchListener(this);
		//市场推广
		shareLayout=(RelativeLayout)view.findViewById(R.id.share_generalize_layout_id);
		shareLayout.setOnClickListener(this);
		shareLayout.setOnTouchListener(this);
		// These four rows get only a click listener, so they have no press highlight from onTouch.
		view.findViewById(R.id.account_order_layout_id).setOnClickListener(this);
		view.findViewById(R.id.my_merchant_layout).setOnClickListener(this);
		view.findViewById(R.id.real_name_authentication_layout_id).setOnClickListener(this);
		view.findViewById(R.id.bank_card_layout_id).setOnClickListener(this);
		
		// The avatar comes from the app-wide bitmap. It is applied again in onResume in case
		// another screen replaced it.
		if(PosApplication.headPortraitBitmap != null){
			BitmapDrawable bd = new BitmapDrawable(getResources(),PosApplication.headPortraitBitmap);
			merchantImage.setBackgroundDrawable(bd);
		}
		
		// Recomputed on every view creation, so the range follows the current month.
		tradeStartDate = CalendarUtil.getFirstDayOfMonth();
		tradeEndDate = CalendarUtil.getLastDayOfMonth();
		Log.e(TAG,"onCreate(). tradeStartDate == "+ tradeStartDate);
		Log.e(TAG,"onCreate(). tradeEndDate == "+ tradeEndDate);
		// A Handler built without a Looper argument binds to the thread running onCreateView,
		// which is the main thread. Worker threads can therefore post UpdateView and have the
		// views changed safely on the UI thread.
		UiHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				case UpdateView:
					Log.e(TAG,"case UpdateView:");
					// An empty total falls back to ￥0.00. Otherwise the value is prefixed, e.g.
					// tradeTotal "1234.56" shows as "￥1234.56" in both trade labels.
					if("".equals(tradeTotal)){
						tradeTotalText.setText("￥0.00");
						tradeTotalText1.setText("￥0.00");
					}else{
						tradeTotalText.setText("￥"+ tradeTotal);
						tradeTotalText1.setText("￥"+ tradeTotal);
					}
					if("".equals(fenrunTotal)){
						fenrunTotalText.setText("￥0.00");
					}else{
						fenrunTotalText.setText("￥"+ fenrunTotal);
					}
					break;
				}	
			};
		};
	}
	private void initData() {
		context = getActivity();
	}
	//月成交金额查询
	private void monthTradeOrderTotalQuery(final int type,final String createDateStart,final String createDateEnd){
		Log.e(TAG,"monthTradeOrderTotalQuery(), createDateStart == "+createDateStart);
		Log.e(TAG,"monthTradeOrderTotalQuery(), createDateEnd == "+createDateEnd);
		// Runs on a new thread because the HTTP call blocks. The worker never touches views
		// directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						// The payload asks for paid orders in the given date range for this spId.
						JSONObject data = new JSONObject();
						data.put("orderState", "PAIED");	//订单状态：交易成功
						data.put("transDateStart", createDateStart); //交易开始时间
						data.put("transDateEnd", createDateEnd);	//交易结束时间
						data.put("spId", PosApplication.spId);
						try{
							// The JSON is AES-encrypted with CodingUtil.aesKey, and that key is
							// RSA-encrypted with the server public key and sent next to it so the
							// server can recover it. If either step throws, the error is printed
							// and the request is still sent without the data and aesKey fields.
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(),CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						}catch (Exception e){
							e.printStackTrace();
						}
						// cmdcode selects the server handler. tokenId and driverId identify the
						// session and the device.
						nvps.add(new BasicNameValuePair("cmdcode", "monthOrderTotalHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG,"monthTradeOrderTotalQuery(), code == "+code);
						// Only HTTP 200 is parsed. Any other status posts UpdateView, so the
						// labels repaint with the totals already stored.
						if(code == 200){
							String receivedData = EntityUtils.toString(httpResponse.getEntity()); 
							if(isShowLog){
								Log.e(TAG,"monthTradeOrderTotalQuery(), receivedData == "+receivedData);
							}
							JSONObject jsonObj=new JSONObject(receivedData); 
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG,"monthTradeOrderTotalQuery(), respCode == "+respCode);
							Log.e(TAG,"monthTradeOrderTotalQuery(), respMsg == "+respMsg);
							// "0000" means success. The data field is decrypted with the same AES
							// key that encrypted the request.
							if("0000".equals(respCode)){
								if(!jsonObj.isNull("data")){
									String encryptedData =  jsonObj.getString("data");
									String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									Log.e(TAG,"monthTradeOrderTotalQuery(), respCode == "+respCode);
									if(isShowLog){
										Log.e(TAG,"monthTradeOrderTotalQuery(), getData == "+getData);
									}
									JSONObject dataJSONObject=new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
									if(isShowLog){
										Log.e(TAG,"monthTradeOrderTotalQuery(), encryptedData == "+encryptedData);
									}
									// The server amount is divided by 100 before formatting, e.g.
									// a monthAmount of 123456 becomes 1234.56, which is then
									// passed to PosApplication.format.
									if (!dataJSONObject.isNull("monthAmount")) {
										double amount = dataJSONObject.getDouble("monthAmount");
										if(isShowLog){
											Log.e(TAG,"fenRunQuery(), get amount == "+amount);
										}
										tradeTotal = PosApplication.format(amount / 100);
										if(isShowLog){
											Log.e(TAG,"fenRunQuery(), get tradeTotal == "+tradeTotal);
										}
										Handler h = UiHandler; if(h != null) h.sendEmptyMessage(UpdateView);
									}
								}else{
									Log.e(TAG,"monthTradeOrderTotalQuery(), getData is null ");
								}
							}
							// "0001" starts a re-login with the stored credentials. This check is
							// separate from the "0000" one, so a success code also reaches the
							// else branch, which only logs.
							if("0001".equals(respCode)){
								PosApplication.loginThread(PosApplication.userName,PosApplication.password,"loginHandler",false, null, context);
							}else{
								Log.e(TAG,"monthTradeOrderTotalQuery(), getData is null ");
							}
						}else{
							Log.e(TAG,"monthTradeOrderTotalQuery(), getData is null !");
							Handler h = UiHandler; if(h != null) h.sendEmptyMessage(UpdateView);
						}
						// Starts the profit query once this response has been handled, whatever
						// the status code. An exception thrown earlier jumps to the catch blocks
						// and skips it, which ends the chain.
						monthProfitTotalQuery(1, "", "");
					}catch (ClientProtocolException e){
						Log.e(TAG,"monthTradeOrderTotalQuery(),ClientProtocolException e == "+e);
					}catch (IOException e){
						Log.e(TAG,"monthTradeOrderTotalQuery(),IOException e == "+e);
					}catch (Exception e){
						Log.e(TAG,"monthTradeOrderTotalQuery(),Exception e == "+e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	//月分润总额查询
	private void monthProfitTotalQuery(final int type,final String createDateStart,final String createDateEnd){
		// Same request and encryption scheme as the trade query. The payload carries only spId,
		// and paging fields go as plain form fields.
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
						try{
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(),CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						}catch (Exception e){
							e.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "monthProfitHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						nvps.add(new BasicNameValuePair("startRecord", "0"));
						nvps.add(new BasicNameValuePair("limitRecord", "10"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG,"monthProfitTotalQuery(), code == "+code);
						if(code == 200){
							String receivedData = EntityUtils.toString(httpResponse.getEntity()); 
							if(isShowLog){
								Log.e(TAG,"monthProfitTotalQuery(), receivedData == "+receivedData);
							}
							JSONObject jsonObj=new JSONObject(receivedData); 
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG,"monthProfitTotalQuery(), respCode == "+respCode);
							Log.e(TAG,"monthProfitTotalQuery(), respMsg == "+respMsg);
							if("0000".equals(respCode)){
								if(!jsonObj.isNull("data")){
									String encryptedData =  jsonObj.getString("data");
									String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									if(isShowLog){
										Log.e(TAG,"monthProfitTotalQuery(), getData == "+getData);
									}
									// Parses only when decryption returned a non-empty string.
									if(getData != null && !"".equals(getData)){
										JSONObject dataJSONObject=new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
										if(isShowLog){
											Log.e(TAG,"monthProfitTotalQuery(), encryptedData == "+encryptedData);
										}
										// monthBonusCost is divided by 100 like the trade amount,
										// e.g. 5000 becomes 50.0 before formatting into
										// fenrunTotal.
										if (!dataJSONObject.isNull("monthBonusCost")) {
											double amount = dataJSONObject.getDouble("monthBonusCost");
											if(isShowLog){
												Log.e(TAG,"fenRunQuery(), get amount == "+amount);
											}
											fenrunTotal = PosApplication.format(amount / 100);
											if(isShowLog){
												Log.e(TAG,"fenRunQuery(), get fenrunTotal == "+fenrunTotal);
											}
											Handler h = UiHandler; if(h != null) h.sendEmptyMessage(UpdateView);
										}
									}
								}else{
									Log.e(TAG,"monthTradeOrderTotalQuery(), getData is null ");
								}
							}else if("0001".equals(respCode)){
								PosApplication.loginThread(PosApplication.userName,PosApplication.password,PosApplication.loginHandler,false, null, context);
							}else{
								Log.e(TAG,"monthTradeOrderTotalQuery(), getData is null ");
							}
						}else{
							Log.e(TAG,"monthTradeOrderTotalQuery(), getData is null !");
							Handler h = UiHandler; if(h != null) h.sendEmptyMessage(UpdateView);
						}
						// Last link of the chain, run after the profit response is handled on this
						// same worker thread.
						myMerchantCounts();
					}catch (ClientProtocolException e){
						Log.e(TAG,"monthProfitTotalQuery(),ClientProtocolException e == "+e);
					}catch (IOException e){
						Log.e(TAG,"monthProfitTotalQuery(),IOException e == "+e);
					}catch (Exception e){
						Log.e(TAG,"monthProfitTotalQuery(),Exception e == "+e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Refreshes state that other screens may have changed. Each resume while authenticated starts
	 * a new three-query chain, and when not authenticated the displayed totals stay as they were.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		if(PosApplication.headPortraitBitmap != null){
			BitmapDrawable bd = new BitmapDrawable(getResources(),PosApplication.headPortraitBitmap);
			merchantImage.setBackgroundDrawable(bd);
		}
		Log.e(TAG,"onResume(). PosApplication.isAuthentication == "+PosApplication.isAuthentication);
		Log.e(TAG,"onResume(). PosApplication.uploadPictureAuditState == "+PosApplication.uploadPictureAuditState);
		if(PosApplication.isAuthentication){
			isRealMameText.setText("已认证");
		}else{
			isRealMameText.setText("未实名");
		}
		if(PosApplication.isAuthentication){
			monthTradeOrderTotalQuery(1, tradeStartDate, tradeEndDate);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
	}
	/**
	 * Resetting the static totals makes the next instance start at 0.00. Removing pending messages
	 * and nulling UiHandler makes workers that finish later skip their update, because they check
	 * for null before sending.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"onDestroy()");
		tradeTotal = "0.00";
		fenrunTotal = "0.00";
		if(UiHandler != null){
			UiHandler.removeCallbacksAndMessages(null);
			UiHandler = null;
		}
	}

	/**
	 * Rows with a highlight turn lightwhite on press and white again on release or cancel.
	 * Returning false leaves the event unconsumed, so the view still produces the click that
	 * reaches onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		//已开通产品
		case R.id.opened_products_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				openedProductsLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				openedProductsLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				openedProductsLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		//常见问题
		case R.id.FAQ_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				FAQ_Layout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				FAQ_Layout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				FAQ_Layout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		//关于我们
		case R.id.about_us_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_CANCEL:

				break;
			}
			break;
		//切换收银员
		case R.id.switch_cashier_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_CANCEL:

				break;
			}
			break;
		//新增收银员
		case R.id.add_cashier_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_CANCEL:

				break;
			}
			break;
		//市场推广
		case R.id.share_generalize_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				shareLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				shareLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				shareLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		//联系客服
		case R.id.customer_service_center_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				customerServiceCenterLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				customerServiceCenterLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				customerServiceCenterLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		//银行卡
		case R.id.bank_card_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_CANCEL:

				break;
			}
			break;
		}

		return false;
	}
	
	/**
	 * Routes each row to its screen. For rows that need authentication, an unauthenticated user
	 * gets the prompt dialog instead.
	 */
	@Override
	public void onClick(View v) {
		Log.e(TAG,"onClick. PosApplication.isAuthentication == "+PosApplication.isAuthentication);
		switch (v.getId()) {
		//客服
		case R.id.customer_service_center_layout:
			Log.e(TAG,"case R.id.customer_service_center_layout:");
			startActivity(new Intent(getActivity(), CustomerServiceCenterActivity.class));
			break;
		//账户明细
		case R.id.account_order_layout_id:
			Log.e(TAG,"case R.id.account_order_layout_id:");
			startActivity(new Intent(getActivity(), AccountInformationActivity.class));
			break;
		//结算
		case R.id.settlement_layout_id:
			startActivity(new Intent(getActivity(), ServiceActivity.class));
			break;
		// The right arrow next to the phone number and the join-us item share one branch.
		case R.id.right_arrows_id:
		case R.id.join_us_id://加入我们
			if(!PosApplication.isAuthentication){
				showAlertDialog();
			}else{
				startActivity(new Intent(getActivity(), JoinUsActivity.class));
			}
			break;
		// Both the "AM"-only collection row and the gathering item open the main menu.
		case R.id.rl_gathering:
		case R.id.gathering_layout_id:
			Log.e(TAG,"case R.id.gathering_layout_id:");
			startActivity(new Intent(getActivity(), MainMenuActivity.class));
			break;
		//已开通商品
		case R.id.opened_products_layout_id:
			if(!PosApplication.isAuthentication){
				showAlertDialog();
			}else{
				startActivity(new Intent(getActivity(), OpenedProductListActivity.class));
			}
			break;
		case R.id.share_generalize_layout_id://市场推广
			if(!PosApplication.isAuthentication){
				showAlertDialog();
			}else{
				startActivity(new Intent(getActivity(), ShareGeneralizeActivity.class));
			}
			break;
		//FAQ
		case R.id.FAQ_layout_id:
			Log.e(TAG,"case R.id.FAQ_layout_id:");
			startActivity(new Intent(getActivity(), WebViewActivity.class));
			break;
		//退出账户Logout: 
		case R.id.logout_layout_id:
			// Uses the two-argument dialog, whose confirm button performs the logout.
			showAlertDialog("确定退出账户","确定");
			break;
		//在使用没有实名认证前点击会提示实名认证
		case R.id.merchant_information_id:
			if(!PosApplication.isAuthentication){
				showAlertDialog();
			}
			break;
		case R.id.my_merchant_layout://我的商户
			Log.e(TAG,"my_merchant_layout:");
			if(!PosApplication.isAuthentication){
				showAlertDialog();
			}else{
				startActivity(new Intent(getActivity(), MyMerchantActivity.class));
			}
			break;
		case R.id.real_name_authentication_layout_id://实名认证
			// Opens without the authentication gate that most other rows use.
			startActivity(new Intent(getActivity(), RealNameAuthenticationActivity.class));
			break;
		//银行卡
		case R.id.bank_card_layout_id:
			if(!PosApplication.isAuthentication){
				showAlertDialog();
			}else{
				startActivity(new Intent(getActivity(), BankCardListActivity.class));
			}
			break;
		default:
			break;
		}
		
	}
	
	//定时任务：第一次执行时查询，第五次时停止
	public void commitThread() {
		 // The first run comes after 1000 ms and each later run 1500 ms apart, on the Timer's own
		 // thread. Tick 1 starts the query chain with empty dates, ticks 2 to 4 only advance tag,
		 // and at tag 5 (about 7000 ms in) both the timer and the task are cancelled.
		 time1 = new Timer();
		 tag = 1;
		 time1.schedule(new TimerTask() {
			 @Override
			 public void run() {
				 Log.e(TAG,"run(),tag == "+tag);
				 if (5 == tag) {
					 time1.cancel();
		             this.cancel();
		             Log.e(TAG,"run(),cancel(); tag == "+tag);
				 }else if(1 == tag){
					 monthTradeOrderTotalQuery(1, "", "");
					 tag++;
				 }else if(2 == tag){
					 tag++;
				 }else if(3 == tag){
					 tag++;
				 }else if(4 == tag){
					 tag++;
				 }
			 	}
			 }, 1000, 1500);
	}
	
	/**
	 * Confirm clears PosApplication.isLogin, opens LoginActivity, and finishes the main menu
	 * activity through its static reference if that is set. Cancel only dismisses the dialog.
	 */
	private void showAlertDialog(String title,String typeText){
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.logout_layout, null);
		final Dialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
		TextView titleText=(TextView)dialogView.findViewById(R.id.title_text_id);
		titleText.setText(title);
		TextView positiveButton=(TextView)dialogView.findViewById(R.id.confirm_id);
		positiveButton.setText(typeText);
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Log.e(TAG,"showAlertDialog(). ApiSender.closeSocket(true)");
				PosApplication.isLogin = false;
				startActivity(new Intent(getActivity(), LoginActivity.class));
				if(MainMenuActivity.mainMenuActivity != null){
					MainMenuActivity.mainMenuActivity.finish();
				}
			}
		});
		TextView negativeButton=(TextView)dialogView.findViewById(R.id.cancel_id);
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show(); 
	}
	
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e(TAG, "onClick().");
			int id = v.getId();
		}
	};

	private OnTouchListener itemsTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e(TAG, "onTouch().");
			return false;
		}
	};
	private String currentVersion = "";
	private String loadVersion = "";

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}
	
	/**
	 * Sends phoneNo and spId with the same encryption scheme. This method posts nothing to
	 * UiHandler, so the result is only stored and logged.
	 */
	private void myMerchantCounts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data = new JSONObject();
						data.put("phoneNo", PosApplication.phoneNumber);
						data.put("spId", PosApplication.spId);
						try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "myMerchantCountHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "myMerchantCounts(), code == " + code);
						if (code == 200) {
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if (isShowLog) {
								Log.e(TAG, "myMerchantCounts(), receivedData == " + receivedData);
							}
							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "myMerchantCounts(), respCode == " + respCode);
							Log.e(TAG, "myMerchantCounts(), respMsg == " + respMsg);
							// On success with data, the count string is stored. On success without
							// data, respMsg is copied into ToastString.
							if ("0000".equals(respCode)) {
								if (!jsonObj.isNull("data")) {
									String encryptedData = jsonObj.getString("data");
									if (isShowLog) {
										Log.e(TAG, "myMerchantCounts(), encryptedData == " + encryptedData);
									}
									String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									if(isShowLog){
										Log.e(TAG, "myMerchantCounts(), getData == " + getData);
									}
									JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
									// getString throws JSONException when the key is absent. The
									// generic catch below logs it, and myMerchantCount keeps its
									// earlier value.
									myMerchantCount = dataJSONObject.getString("myMerchantCount");
									Log.e(TAG, "myMerchantCounts(), myMerchantCount == " + myMerchantCount);
								} else {
									ToastString = respMsg;
								}
							} else if ("0001".equals(respCode)) {
								// Unlike the two total queries, re-login here happens only for
								// authenticated users.
								if (PosApplication.isAuthentication) {
									PosApplication.loginThread(PosApplication.userName, PosApplication.password,PosApplication.loginHandler, false, null, context);
								}
							}
						}
					} catch (ClientProtocolException e) {
						Log.e(TAG, "myMerchantCounts(), ClientProtocolException e == " + e);
					} catch (IOException e) {
						Log.e(TAG, "myMerchantCounts(), IOException e == " + e);
					} catch (Exception e) {
						Log.e(TAG, "myMerchantCounts(), Exception e == " + e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Decodes with Android's Base64 DEFAULT flags. Null or empty input returns null without
	 * decoding. Malformed Base64 throws, the error is caught, and the result is null.
	 * decodeByteArray also yields null when the bytes are not a supported image.
	 */
	public Bitmap stringToBitmap(String string) {
		Log.i(TAG, "stringToBitmap(). string == " + string);
		Bitmap bitmap = null;
		if (string != null && !"".equals(string)) {
			try {
				byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Decodes with the BASE64Decoder class from the imported Decoder package. An IOException is
	 * printed and the method returns null.
	 */
	public static byte[] decode(String source) {
		byte[] decoded = null;
		try {
			BASE64Decoder decoder = new BASE64Decoder();
			decoded = decoder.decodeBuffer(source);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return decoded;
	}
	
	/**
	 * Authentication prompt used by the gated rows. OK opens
	 * BankCardInformationAuthenticationActivity, and cancel just closes the dialog.
	 */
	private void showAlertDialog(){
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog, null);
		final TextView okText=(TextView)dialogView.findViewById(R.id.ok_id);
		final Dialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
		// Touching outside the dialog does not close it, so the user must choose OK or cancel.
		alertDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before the listeners are attached. That is enough because clicks are
		// delivered later on the same main thread.
		alertDialog.show(); 
		okText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				alertDialog.cancel();
				Intent intent =new Intent(getActivity(), BankCardInformationAuthenticationActivity.class);
				startActivity(intent);
			}
		});
		okText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener is attached only to okText, so this id case always matches. The
				// highlight follows the same down, up and cancel pattern as the menu rows.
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
					}
					break;
				}
				return false;
			}
		});
		final TextView cancelText=(TextView)dialogView.findViewById(R.id.cancel_text_id);
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Log.e(TAG, "cancelText, onClick");
			}
		});
		// Same press highlight for the cancel text. Returning false keeps its click listener
		// working.
		cancelText.setOnTouchListener(new OnTouchListener() {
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
					}
					break;
				}
				return false;
			}
		});
	}
	
}
