/*
 * Shows the personal-center screen: it wires each menu row and icon to the click and touch
 * handlers, fills in the phone number, real-name status, avatar and this month's trade and profit
 * totals, and routes taps to other activities. For an authenticated user, onCreate starts a chain
 * of background requests in which the trade-total query starts the profit query and the profit
 * query starts the merchant-count query, each on its own new thread. Every request AES-encrypts a
 * JSON payload with CodingUtil.aesKey, sends that key RSA-encrypted with ApiSender.publicKey, and
 * adds token, device and fixed fields. Results go into static fields written by worker threads and
 * shown on the main thread through UiHandler or runOnUiThread. The picture methods decode a chosen
 * gallery image into PosApplication.headPortraitBitmap, display it and keep a Base64 copy.
 */
package com.android.shuashua.app.activity;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.common.BitmapUtils;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CalendarUtil;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.webview.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 个人中心
 */
@SuppressLint("NewApi")
public class SettingManagementActivity extends Activity implements OnClickListener, OnTouchListener, OnTimeChangedListener {
	private static final String TAG = "SettingManagementActivity";
	/**
	 * Set to the newest instance in onCreate and used as the Context for every Intent started from
	 * onClick and from the logout dialog.
	 */
	public static SettingManagementActivity activity;

	private RelativeLayout myMerchantLayout;
	private RelativeLayout logout;
	private RelativeLayout bankCardLayout;
	private RelativeLayout FAQ_Layout;
	private RelativeLayout customerServiceCenterLayout;
	private RelativeLayout openedProductsLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout gatheringLayout;
	private RelativeLayout realNameAuthenticationLayout;
	private RelativeLayout accountOrderLayout;
	private RelativeLayout settlementLayout;
	private TextView merchantInformation;
	private TextView resetPassword;
	private ImageView settingsImage;
	private ImageView rightArrowsImage;
	private ImageView merchantImage;
	private ImageView messageImage;
	private ImageView phoneImage;
	private TextView phoneNoText;
	private TextView isRealMameText;
	private TextView joinUsText;
	private TextView myMerchantCountText;
	/**
	 * Written by the worker thread in myMerchantCounts and then read on the main thread inside
	 * runOnUiThread to update the count label.
	 */
	private String myMerchantCount = "0";
	private Context context;
	private Intent intent;
	/**
	 * Request codes for onActivityResult; getPicture starts the gallery picker with
	 * REQ_CODE_PICTURE, while REQ_CODE_CAMERA is only matched in onActivityResult.
	 */
	private static final int REQ_CODE_CAMERA = 2;
	private static final int REQ_CODE_PICTURE = 3;
	private TextView tradeTotalText;
	private TextView fenrunTotalText;
	private TextView accountInformationTipText;	//帐户信息
	/**
	 * Created afresh by every commitThread call; the timer task cancels it once the step counter
	 * reaches 5.
	 */
	public static Timer time1;
	/**
	 * Static, so the value outlives this instance until onDestroy resets it to "0.00". It holds
	 * the server's monthAmount divided by 100 and formatted by PosApplication.format; an empty
	 * string is shown as ￥0.00.
	 */
	private static String tradeTotal = "0.00";
	private static String fenrunTotal = "0.00";
	/**
	 * Filled in onCreate with the first and last day of the current month and passed as the date
	 * range of the trade-total query.
	 */
	private static String tradeStartDate = "";
	private static String tradeEndDate = "";
	/**
	 * Base64 JPEG text of the avatar last passed to displayImages.
	 */
	private static String merchantPicture = "";
	/**
	 * While false, every log line that would print raw responses, decrypted payloads or amounts is
	 * skipped.
	 */
	private static boolean isShowLog = false;
	
	/**
	 * Step counter for the commitThread timer task: step 1 runs the query chain, steps 2 to 4 only
	 * count up, and step 5 cancels the timer.
	 */
	private static int tag = 1;
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there even when a worker
	 * thread sends the message; any send before onCreate has run would hit a null handler.
	 */
	private static Handler UiHandler;
	private final static int ToastShow = 1;
	private final static int UpdateView = 4;
	/**
	 * Read only when the ToastShow message is handled, so the text must be set before sending, and
	 * a later write made before handling changes what is shown.
	 */
	private static String ToastString;
	/**
	 * Read only by the camera branch of onActivityResult; while it is null that branch stops
	 * without a picture.
	 */
	private static Uri withdrawalPhotoUri;

	// 设置Item监听
	private OnClickListener itemsOnClick = new OnClickListener() {
		// Logs each click; the switch has only a default case, so no view is handled here.
		public void onClick(View v) {
			Log.e(TAG, "onClick().");

			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns false so the touch is not consumed and the view still gets its normal click
	 * handling.
	 */
	private OnTouchListener itemsTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e(TAG, "onTouch().");
			return false;
		}
	};
	
	private String currentVersion = "";
	private String loadVersion = "";
	/**
	 * Read by processPicture; processPictureFromAlbum declares a local of the same name, so it
	 * does not write this field.
	 */
	private String imagePath = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls below, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_management_pager_layout);
        activity = this;
        context = this;
		// Keeps the display on for as long as this window is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		intent = getIntent();
		merchantImage = (ImageView)findViewById(R.id.merchant_image_id);
		settingsImage = (ImageView)findViewById(R.id.setting_icon_id);
		settingsImage.setOnClickListener(this);
		phoneNoText = (TextView)findViewById(R.id.phone_no_id);
		// Phone number and authentication flag come from PosApplication state that is set outside
		// this screen.
		phoneNoText.setText(PosApplication.phoneNumber);
		isRealMameText = (TextView)findViewById(R.id.is_real_name_id);
		joinUsText = (TextView)findViewById(R.id.join_us_id);
		joinUsText.setOnClickListener(this);
		myMerchantCountText = (TextView)findViewById(R.id.merchant_count_id);
		rightArrowsImage = (ImageView)findViewById(R.id.right_arrows_id);
		rightArrowsImage.setOnClickListener(this);
		messageImage = (ImageView)findViewById(R.id.message_id);
		messageImage.setOnClickListener(this);
		phoneImage = (ImageView)findViewById(R.id.phone_icon_id);
		phoneImage.setOnClickListener(this);
		// A view keeps only one click listener, so this replaces the one set just above: taps on
		// the phone icon open the call dialog and never reach onClick.
		phoneImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three-argument showAlertDialog ignores its title and content and shows only
				// the last argument as the number to dial.
				showAlertDialog("", "0000-0000000", "0000-0000000");
			}
		});
		if(PosApplication.isAuthentication){
			isRealMameText.setText("已认证");
		}else{
			isRealMameText.setText("未实名");
		}
		tradeTotalText = (TextView)findViewById(R.id.trade_total_id);
		fenrunTotalText = (TextView)findViewById(R.id.fenrun_total_id);
		// Both labels start at ￥0.00 and are then overwritten by the static totals, so a new
		// instance first shows the values kept from an earlier fetch; once onDestroy has run these
		// are "0.00".
		tradeTotalText.setText("￥0.00");
		fenrunTotalText.setText("￥0.00");
		if(!"".equals(tradeTotal)){
			tradeTotalText.setText("￥"+tradeTotal);
		}
		if(!"".equals(fenrunTotal)){
			fenrunTotalText.setText("￥"+fenrunTotal);
		}
		myMerchantLayout = (RelativeLayout)findViewById(R.id.my_merchant_layout);
		myMerchantLayout.setOnClickListener(this);
		myMerchantLayout.setOnTouchListener(this);
		logout = (RelativeLayout)findViewById(R.id.logout_layout_id);
		logout.setOnClickListener(this);
		logout.setOnTouchListener(this);
		bankCardLayout = (RelativeLayout)findViewById(R.id.bank_card_layout_id);
		bankCardLayout.setOnClickListener(this);
		bankCardLayout.setOnTouchListener(this);
		FAQ_Layout = (RelativeLayout)findViewById(R.id.FAQ_layout_id);
		FAQ_Layout.setOnClickListener(this);
		FAQ_Layout.setOnTouchListener(this);
		customerServiceCenterLayout = (RelativeLayout)findViewById(R.id.customer_service_center_layout);
		customerServiceCenterLayout.setOnClickListener(this);
		customerServiceCenterLayout.setOnTouchListener(this);
		openedProductsLayout = (RelativeLayout)findViewById(R.id.opened_products_layout_id);
		openedProductsLayout.setOnClickListener(this);
		openedProductsLayout.setOnTouchListener(this);
		shareLayout = (RelativeLayout)findViewById(R.id.share_generalize_layout_id);
		shareLayout.setOnClickListener(this);
		shareLayout.setOnTouchListener(this);
		realNameAuthenticationLayout = (RelativeLayout)findViewById(R.id.real_name_authentication_layout_id);
		realNameAuthenticationLayout.setOnClickListener(this);
		realNameAuthenticationLayout.setOnTouchListener(this);
		gatheringLayout = (RelativeLayout)findViewById(R.id.gathering_layout_id);
		gatheringLayout.setOnClickListener(this);
		gatheringLayout.setOnTouchListener(this);
		accountOrderLayout = (RelativeLayout)findViewById(R.id.account_order_layout_id);
		accountOrderLayout.setOnClickListener(this);
		accountOrderLayout.setOnTouchListener(this);
		settlementLayout = (RelativeLayout)findViewById(R.id.settlement_layout_id);
		settlementLayout.setOnClickListener(this);
		settlementLayout.setOnTouchListener(this);
		accountInformationTipText = (TextView)findViewById(R.id.account_information_tip_id);
		
		// The avatar is a shared bitmap and may have been set by another screen; onResume repeats
		// this so that a change made elsewhere shows on return.
		if(PosApplication.headPortraitBitmap != null){
			BitmapDrawable bd = new BitmapDrawable(getResources(),PosApplication.headPortraitBitmap); 
			merchantImage.setBackgroundDrawable(bd);
		}
		
		// The current month's bounds become the date range of the trade-total query started at the
		// end of onCreate.
		tradeStartDate = CalendarUtil.getFirstDayOfMonth();	//当月第一天
		tradeEndDate = CalendarUtil.getLastDayOfMonth();	//当月最后一天
		Log.e(TAG, "onCreate(). tradeStartDate == "+tradeStartDate);
		Log.e(TAG, "onCreate(). tradeEndDate == "+tradeEndDate);
		
		 // Must be created before the query below starts, because that worker thread sends
		 // UpdateView through this handler; the click handlers also post ToastShow here.
		 UiHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ToastShow:
						Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
						break;
					// One UpdateView message rereads both static totals, so the trade and profit
					// queries can share it; empty values show as ￥0.00.
					case UpdateView:
						Log.e(TAG, "case UpdateView:");
						if("".equals(tradeTotal)){
							tradeTotalText.setText("￥0.00");
						}else{
							tradeTotalText.setText("￥"+tradeTotal);
						}
						if("".equals(fenrunTotal)){
							fenrunTotalText.setText("￥0.00");
						}else{
							fenrunTotalText.setText("￥"+fenrunTotal);
						}
						break;
					default:
						break;
					}
				}
			};
		
		 // Unauthenticated users never start the request chain, so their labels keep the initial
		 // or last stored totals.
		 if(PosApplication.isAuthentication){
			 monthTradeOrderTotalQuery(1, tradeStartDate, tradeEndDate);
		 }
    }
    
	/**
	 * 月交易总额查询
	 */
	private void monthTradeOrderTotalQuery(final int type, final String createDateStart, final String createDateEnd) {
		// Posts a monthOrderTotalHandler request for PAIED orders between the two dates, stores
		// the result in tradeTotal and then starts monthProfitTotalQuery; all work happens on a
		// new thread because Android forbids network calls on the main thread.
		Log.e(TAG, "monthTradeOrderTotalQuery(), createDateStart == "+createDateStart);
		Log.e(TAG, "monthTradeOrderTotalQuery(), createDateEnd == "+createDateEnd);
		new Thread(new Runnable() {
		    public void run() {
		    	try {
			     	/*交易请求地址*/
			        String uri = "https://pay.example/payment-gate-app-web/appgateway/appReq";
			        HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
				    try {
				    	/*设置请求参数*/
				    	List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				    	// The same session AES key encrypts the request payload and later decrypts
				    	// the response's data field, so it must not change between request and
				    	// response.
				    	String aesKey = CodingUtil.aesKey;
				    	JSONObject data = new JSONObject();
				    	data.put("orderState", "PAIED");
				    	data.put("transDateStart", createDateStart);
				    	data.put("transDateEnd", createDateEnd);
				    	data.put("spId", PosApplication.spId);
				    	// If encryption or RSA wrapping throws, the stack trace is printed and the
				    	// request is still sent without the data and aesKey fields.
				    	try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
				        // These plain fields go unencrypted beside the encrypted payload.
				        nvps.add(new BasicNameValuePair("cmdcode", "monthOrderTotalHandler"));
				        nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
				        nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
				        nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
				        // The fields are sent as a UTF-8 form-encoded body.
				        httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				        HttpClient httpClient = PosApplication.getNewHttpClient(); 
				        HttpResponse httpResponse = httpClient.execute(httpPost);
				        int code = httpResponse.getStatusLine().getStatusCode();
				        Log.e(TAG, "monthTradeOrderTotalQuery(), code == "+code);
				        // Only HTTP 200 is parsed; any other status triggers UpdateView with the
				        // stored totals, and the chain still continues below.
				        if(code == 200){
				        	String receivedData = EntityUtils.toString(httpResponse.getEntity());
				        	if(isShowLog){
				        		Log.e(TAG, "monthTradeOrderTotalQuery(), receivedData == "+receivedData);
				        	}
				        	JSONObject jsonObj = new JSONObject(receivedData);
				        	// getString throws a JSONException when respCode or respMsg is
				        	// missing; the catch at the bottom logs it and the profit query is
				        	// then never started.
				        	String respCode = jsonObj.getString("respCode");
				        	String respMsg = jsonObj.getString("respMsg");
				        	Log.e(TAG, "monthTradeOrderTotalQuery(), respCode == "+respCode);
				        	Log.e(TAG, "monthTradeOrderTotalQuery(), respMsg == "+respMsg);
				        	if("0000".equals(respCode)){
				        		if(!jsonObj.isNull("data")){
				        			String encryptedData = jsonObj.getString("data");
				        			// getData is decrypted only for logging; the next decrypt of
				        			// the same string is what gets parsed.
				        			String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
				            		Log.e(TAG, "monthTradeOrderTotalQuery(), respCode == "+respCode);
				            		if(isShowLog){
				            			Log.e(TAG, "monthTradeOrderTotalQuery(), getData == "+getData);
				            		}
				            		JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
				            		if(isShowLog){
				            			Log.e(TAG, "monthTradeOrderTotalQuery(), encryptedData == "+encryptedData);
				            		}
				            		if(!dataJSONObject.isNull("monthAmount")){
				            			double amount = dataJSONObject.getDouble("monthAmount");
				            			if(isShowLog){
				            				Log.e(TAG, "fenRunQuery(), get amount == "+amount);
				            			}
				            			// The amount is divided by 100 before formatting: for
				            			// example, a monthAmount of 12345 becomes 123.45 before
				            			// PosApplication.format produces the stored text.
				            			tradeTotal = PosApplication.format(amount/100);
				            			if(isShowLog){
				            				Log.e(TAG, "fenRunQuery(), get tradeTotal == "+tradeTotal);
				            			}
				            			UiHandler.sendEmptyMessage(UpdateView);
				            		}
				        		}else{
				        			Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null ");
				        		}
				        	}
				        	// This check is separate from the success check above, so a 0000
				        	// response also falls to the else branch and is logged there. Code
				        	// 0001 triggers a fresh login with the stored credentials.
				        	if("0001".equals(respCode)){
				        		PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, context);
				        	}else{
				        		Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null ");
				        	}
				        }else{
				        	Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null !");
				        	UiHandler.sendEmptyMessage(UpdateView);
				        }
				        // Runs after any HTTP status once the response is handled, which links the
				        // next query into the chain; the date arguments passed here are not sent
				        // in that request.
				        monthProfitTotalQuery(1, "", "");	//分润查询
				    }catch (ClientProtocolException e) {
				    	 Log.e(TAG, "monthTradeOrderTotalQuery(),ClientProtocolException e == "+e);
				    }	catch (IOException e) {
				    	Log.e(TAG, "monthTradeOrderTotalQuery(),IOException e == "+e);
				    }	catch (Exception e) {
				    	Log.e(TAG, "monthTradeOrderTotalQuery(),Exception e == "+e);
				    }
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    	};
		     }
	  }).start();
	}
	
	/**
	 * 月分润总额查询
	 */
	private void monthProfitTotalQuery(final int type, final String createDateStart, final String createDateEnd) {
		// Requests the monthly profit (monthProfitHandler) with spId and a paging window of
		// records 0 to 10, stores monthBonusCost divided by 100 in fenrunTotal, and then starts
		// myMerchantCounts. The date arguments are not read.
		new Thread(new Runnable() {
		    public void run() {
		    	try {
			     	/*交易请求地址*/
			        String uri = "https://pay.example/payment-gate-app-web/appgateway/appReq";
			        HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
				    try {
				    	/*设置请求参数*/
				    	List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				    	String aesKey = CodingUtil.aesKey;
				    	JSONObject data = new JSONObject();
				    	data.put("spId", PosApplication.spId);
				    	try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
				        nvps.add(new BasicNameValuePair("cmdcode", "monthProfitHandler"));
				        nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
				        nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
				        nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						// Paging fields: startRecord 0 and limitRecord 10 ask for the first ten
						// records.
						nvps.add(new BasicNameValuePair("startRecord", "0"));
						nvps.add(new BasicNameValuePair("limitRecord", "10"));
				        httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				        HttpClient httpClient = PosApplication.getNewHttpClient(); 
				        HttpResponse httpResponse = httpClient.execute(httpPost);
				        int code = httpResponse.getStatusLine().getStatusCode();
				        Log.e(TAG, "monthProfitTotalQuery(), code == "+code);
				        if(code == 200){
				        	String receivedData = EntityUtils.toString(httpResponse.getEntity());
				        	if(isShowLog){
				        		Log.e(TAG, "monthProfitTotalQuery(), receivedData == "+receivedData);
				        	}
				        	JSONObject jsonObj = new JSONObject(receivedData);
				        	String respCode = jsonObj.getString("respCode");
				        	String respMsg = jsonObj.getString("respMsg");
				        	Log.e(TAG, "monthProfitTotalQuery(), respCode == "+respCode);
				        	Log.e(TAG, "monthProfitTotalQuery(), respMsg == "+respMsg);
				        	if("0000".equals(respCode)){
				        		if(!jsonObj.isNull("data")){
				        			String encryptedData = jsonObj.getString("data");
				            		String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
				            		if(isShowLog){
				            			Log.e(TAG, "monthProfitTotalQuery(), getData == "+getData);
				            		}
				            		// An empty or null decryption result is skipped here, so the
				            		// JSON parse below cannot fail on empty text.
				            		if((getData != null) && !"".equals(getData)){
					            		JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					            		if(isShowLog){
					            			Log.e(TAG, "monthProfitTotalQuery(), encryptedData == "+encryptedData);
					            		}
					            		if(!dataJSONObject.isNull("monthBonusCost")){
					            			double amount = dataJSONObject.getDouble("monthBonusCost");
					            			if(isShowLog){
					            				Log.e(TAG, "fenRunQuery(), get amount == "+amount);
					            			}
					            			// For example, a monthBonusCost of 500 becomes 5.0
					            			// before formatting into fenrunTotal.
					            			fenrunTotal = PosApplication.format(amount/100);
					            			if(isShowLog){
					            				Log.e(TAG, "fenRunQuery(), get fenrunTotal == "+fenrunTotal);
					            			}
					            			UiHandler.sendEmptyMessage(UpdateView);
					            		}
				            		}
				        		}else{
				        			Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null ");
				        		}
				        	}else if("0001".equals(respCode)){
				        		PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
				        	}else{
				        		Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null ");
				        	}
				        }else{
				        	Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null !");
				        	UiHandler.sendEmptyMessage(UpdateView);
				        }
				        // Runs after any HTTP status unless an exception was thrown above, making
				        // the merchant count the last request in the chain.
				        myMerchantCounts();
				    }catch (ClientProtocolException e) {
				    	 Log.e(TAG, "monthProfitTotalQuery(),ClientProtocolException e == "+e);
				    }	catch (IOException e) {
				    	Log.e(TAG, "monthProfitTotalQuery(),IOException e == "+e);
				    }	catch (Exception e) {
				    	Log.e(TAG, "monthProfitTotalQuery(),Exception e == "+e);
				    }
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    	};
		     }
	  }).start();
	}
	
	/**
	 * Rereads the shared avatar and the picture-audit state each time the screen returns, since
	 * other screens can change both.
	 */
	public void onResume(){
		super.onResume();
		Log.i(TAG, "onResume()");
		if(PosApplication.headPortraitBitmap != null){
			BitmapDrawable bd = new BitmapDrawable(getResources(),PosApplication.headPortraitBitmap); 
			merchantImage.setBackgroundDrawable(bd);
		}
		Log.e(TAG, "onResume(). PosApplication.isAuthentication == "+PosApplication.isAuthentication);
		Log.e(TAG, "onResume(). PosApplication.uploadPictureAuditState == "+PosApplication.uploadPictureAuditState);
		// Audit-state mapping, traced from the checks below. Authenticated with AUDIT_ADOPT shows
		// blue 已通过; AUDIT_WAIT shows orange 未完善; an empty state, AUDIT_NO or an unauthenticated
		// user shows orange 未完善. AUDIT_REFUSE skips both inner cases and is then set to 未完善 by the
		// final check. Any other non-empty state leaves the text as it was.
		if(PosApplication.isAuthentication && (!"".equals(PosApplication.uploadPictureAuditState)) && (!"AUDIT_NO".equals(PosApplication.uploadPictureAuditState))){
			if(PosApplication.isAuthentication && "AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)){
				accountInformationTipText.setTextColor(getResources().getColor(R.color.blue));
				accountInformationTipText.setText("已通过");
			}else{
				if("AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)){
					accountInformationTipText.setTextColor(getResources().getColor(R.color.orange));
					accountInformationTipText.setText("未完善");
				}
			}
		}else{
			accountInformationTipText.setTextColor(getResources().getColor(R.color.orange));
			accountInformationTipText.setText("未完善");
		}
		// Runs after the branch above and overrides it for unauthenticated users and for
		// AUDIT_REFUSE.
		if(!PosApplication.isAuthentication || "AUDIT_REFUSE".equals(PosApplication.uploadPictureAuditState)){
			accountInformationTipText.setTextColor(getResources().getColor(R.color.orange));
			accountInformationTipText.setText("未完善");
		}
	}
	
	public void onPause(){
		super.onPause();
		Log.i(TAG, "onPause()");
	}
	
	/**
	 * Resets the static totals so that the next instance does not show this session's figures.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
		tradeTotal = "0.00";
		fenrunTotal = "0.00";
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the views given this listener in onCreate send events here, so cases for views not
		// registered there are never reached from this screen.
		switch(v.getId()){	
		case R.id.account_order_layout_id:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				accountOrderLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				accountOrderLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				accountOrderLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.settlement_layout_id:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				settlementLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				settlementLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				settlementLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.gathering_layout_id:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				gatheringLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				gatheringLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				gatheringLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.opened_products_layout_id:
			switch(event.getAction()){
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
		case R.id.FAQ_layout_id:
			switch(event.getAction()){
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
		case R.id.about_us_layout:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				bankCardLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				bankCardLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				bankCardLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.my_merchant_layout:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				myMerchantLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				myMerchantLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				myMerchantLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.add_cashier_layout_id:
			switch(event.getAction()){
			}
			break;
		case R.id.share_generalize_layout_id:
			switch(event.getAction()){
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
		case R.id.customer_service_center_layout:
			switch(event.getAction()){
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
		case R.id.bank_card_layout_id:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				bankCardLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				bankCardLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				bankCardLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick. PosApplication.isAuthentication == "+PosApplication.isAuthentication);
		switch (v.getId()) {
		case R.id.customer_service_center_layout:
			Log.e(TAG, "case R.id.customer_service_center_layout:");
			startActivity(new Intent(activity, CustomerServiceCenterActivity.class));
			break;
		case R.id.account_order_layout_id:
			Log.e(TAG, "case R.id.account_order_layout_id:");
			// This branch, settlement and gathering also finish this screen, so Back from the
			// target does not return here.
			startActivity(new Intent(activity, AccountInformationActivity.class));	//账户信息
			finish();
			break;
			
		case R.id.settlement_layout_id:
			startActivity(new Intent(activity, ServiceActivity.class));
			finish();
			break;
		case R.id.setting_icon_id:
			Log.e(TAG, "case R.id.setting_icon_id:");
			startActivity(new Intent(activity, SettingsActivity.class));
			break;
		case R.id.message_id:
			Log.e(TAG, "case R.id.message_id:");
			// Resets the message icon's image before opening the message list.
			messageImage.setBackgroundResource(R.drawable.message_icon);
			startActivity(new Intent(activity, MessageQueryActivity.class));
			break;
		// The arrow icon and the join-us text share one branch and both need authentication.
		case R.id.right_arrows_id:
		case R.id.join_us_id:
			if(!PosApplication.isAuthentication){
				ToastString = "您还没实名认证 !";
				UiHandler.sendEmptyMessage(ToastShow);
			}else{
				startActivity(new Intent(activity, JoinUsActivity.class));
			}
			
			break;
		case R.id.gathering_layout_id:
			Log.e(TAG, "case R.id.gathering_layout_id:");
			startActivity(new Intent(activity, MainMenuActivity.class));
			finish();
			break;
		case R.id.opened_products_layout_id:
			if(!PosApplication.isAuthentication){
				ToastString = "您还没实名认证 !";
				UiHandler.sendEmptyMessage(ToastShow);
			}else{
				startActivity(new Intent(activity, OpenedProductListActivity.class));
			}
			break;
		case R.id.share_generalize_layout_id:
			if(!PosApplication.isAuthentication){
				ToastString = "您还没实名认证 !";
				UiHandler.sendEmptyMessage(ToastShow);
			}else{
				startActivity(new Intent(activity, ShareGeneralizeActivity.class));
			}	
			break;
		case R.id.FAQ_layout_id:
			Log.e(TAG, "case R.id.FAQ_layout_id:");
			startActivity(new Intent(activity, WebViewActivity.class));
			break;
		case R.id.logout_layout_id:
			// The two-argument showAlertDialog is the logout confirmation.
			showAlertDialog("确定退出账户", "确定");
			break;
		// No view in onCreate gets a listener for this id; when the branch runs, it only shows the
		// toast for unauthenticated users.
		case R.id.merchant_information_id:
			if(!PosApplication.isAuthentication){
				ToastString = "您还没实名认证 ！";
				UiHandler.sendEmptyMessage(ToastShow);
			}
			break;
		case R.id.my_merchant_layout:
			Log.e(TAG, "my_merchant_layout:");
			if(!PosApplication.isAuthentication){
				ToastString = "您还没实名认证 !";
				UiHandler.sendEmptyMessage(ToastShow);
			}else{
				startActivity(new Intent(activity, MyMerchantActivity.class));
			}
			break;
		case R.id.real_name_authentication_layout_id:
			startActivity(new Intent(activity, RealNameAuthenticationActivity.class));
			break;
		case R.id.bank_card_layout_id:
			if(!PosApplication.isAuthentication){
				ToastString = "您还没实名认证 !";
				UiHandler.sendEmptyMessage(ToastShow);
			}else{
				startActivity(new Intent(activity, BankCardListActivity.class));
			}
			break;
		}
	}
	
	/**
	 * Starts a timer whose first tick runs the full query chain with empty dates. Trace: at 1.0 s
	 * tag 1 starts the query and becomes 2; 2.5 s, 4.0 s and 5.5 s raise it to 3, 4 and 5; at 7.0
	 * s tag 5 cancels the timer.
	 */
	public void commitThread(){
		time1 = new Timer();
		tag = 1;
		time1.schedule(new TimerTask() {  
	        @Override  
	        public void run() {  
	        	// runs every 1.5 seconds, after a 1 second delay
	        	Log.e(TAG, "run(),tag == "+tag);
	        	if(5 == tag){
	        		// Cancels both the Timer and this task, so no further ticks run.
	        		time1.cancel();  //取消定时器 	
		        	cancel();		//结束此定时器
		        	Log.e(TAG, "run(),cancel(); tag == "+tag);
	        	}else if(1 == tag){
		        	monthTradeOrderTotalQuery(1, "", "");
		        	tag ++;
	        	}else if(2 == tag){
	        		tag ++;
	        	}else if(3 == tag){
		        	tag ++;
	        	}else if(4 == tag){
		        	tag ++;
	        	}
	        }  
		}, 1000, 1500);  
	}
	
	private void showAlertDialog(String title,String content,final String phone){
		// Shows a call dialog whose body is the phone number in 20-point text; the title view is
		// hidden and the title and content arguments are not used.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.phone_alertdialog, null);
		TextView titleText = (TextView)dialogView.findViewById(R.id.tip_text_id);
		TextView contentText = (TextView)dialogView.findViewById(R.id.content_text_id);
		TextView okText = (TextView)dialogView.findViewById(R.id.ok_id);
		titleText.setVisibility(View.GONE);
		contentText.setText(phone);
		contentText.setTextSize(20);
		okText.setText("呼叫");
		okText.setTextColor(getResources().getColor(R.color.blue));
		Dialog alertDialog = null;
		alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		// Taps outside do not close the dialog; only the call or cancel text does.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		final Dialog alertDialog_final = alertDialog;
		
		okText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				alertDialog_final.cancel();
				// ACTION_CALL dials at once rather than opening the dialer, which Android allows
				// only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		});
		// Gives the same pressed highlight as the menu rows; returning false lets the click
		// listener above still run.
		okText.setOnTouchListener(new OnTouchListener() {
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
					break;
				}
				return false;
			}
		});
		TextView cancelText = (TextView)dialogView.findViewById(R.id.cancel_text_id);
		cancelText.setText("取消");
		cancelText.setTextColor(getResources().getColor(R.color.blue));
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog_final.dismiss();	
				Log.e(TAG, "cancelText, onClick");
			}
		});
		// Pressed highlight for the cancel text, in the same pattern as the call text.
		cancelText.setOnTouchListener(new OnTouchListener() {	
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
					break;
				}
				return false;
			}
		});
	}
	
	private void showAlertDialog(String title,String typeText) {
		// Logout confirmation: the confirm text clears the login flag, opens LoginActivity,
		// finishes the main menu if it is still alive, then finishes this screen. The cancel text
		// only closes the dialog.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.logout_layout, null);
		Dialog alertDialog = null;
		alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
		final Dialog alertDialog_final = alertDialog;
		TextView  titleText = (TextView)dialogView.findViewById(R.id.title_text_id);
		titleText.setText(title);
		TextView positiveButton = (TextView)dialogView.findViewById(R.id.confirm_id);	//确定
		positiveButton.setText(typeText);
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog_final.dismiss();
				Log.e(TAG, "showAlertDialog(). ApiSender.closeSocket(true)");
				PosApplication.isLogin = false; 
				startActivity(new Intent(activity, LoginActivity.class));
				// The main menu reference is static, so it is checked for null because that
				// activity may not exist.
				if(MainMenuActivity.mainMenuActivity != null){
					MainMenuActivity.mainMenuActivity.finish();
				}
				finish();
			}
		});
		
		TextView negativeButton = (TextView)dialogView.findViewById(R.id.cancel_id);
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog_final.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Required by OnTimeChangedListener; it does nothing.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	
	}
	
	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back launches the home screen as a new task instead of finishing this activity, so the
		// screen stays in its task; the method returns false for Back, and other keys go to
		// default handling.
		Log.e(TAG, "onKeyDown()");
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);  
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			i.addCategory(Intent.CATEGORY_HOME);  
			startActivity(i);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * 我的商家查询
	 */
	private void myMerchantCounts() {
		// Last request in the chain: sends phoneNo and spId as myMerchantCountHandler, then sets
		// the merchant count label on the main thread. On code 0001 it logs in again only when the
		// user is authenticated; a non-200 status is ignored.
		new Thread(new Runnable() {
		    public void run() {
		    	try {
			     	/*交易请求地址*/
			        String uri = "https://pay.example/payment-gate-app-web/appgateway/appReq";
			        HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
				    try {
				    	/*设置请求参数*/
				    	List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				    	String aesKey = CodingUtil.aesKey;
				    	JSONObject data = new JSONObject();
				    	data.put("phoneNo", PosApplication.phoneNumber);
				    	data.put("spId", PosApplication.spId);
				    	try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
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
				        HttpClient httpClient = PosApplication.getNewHttpClient(); 
				        HttpResponse httpResponse = httpClient.execute(httpPost);
				        int code = httpResponse.getStatusLine().getStatusCode();
				        Log.e(TAG, "myMerchantCounts(), code == "+code);
				        if(code == 200){
				        	String receivedData = EntityUtils.toString(httpResponse.getEntity());
				        	if(isShowLog){
				        		Log.e(TAG, "myMerchantCounts(), receivedData == "+receivedData);
				        	}
				        	JSONObject jsonObj = new JSONObject(receivedData);
				        	String respCode = jsonObj.getString("respCode");
				        	String respMsg = jsonObj.getString("respMsg");
				        	Log.e(TAG, "myMerchantCounts(), respCode == "+respCode);
				        	Log.e(TAG, "myMerchantCounts(), respMsg == "+respMsg);
				        	if("0000".equals(respCode)){
				        		if(!jsonObj.isNull("data")){
					        		String encryptedData = jsonObj.getString("data");
					        		if(isShowLog){
					        			Log.e(TAG, "myMerchantCounts(), encryptedData == "+encryptedData);
					        		}
					        		String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
					        		if(isShowLog){
					        			Log.e(TAG, "myMerchantCounts(), getData == "+getData);
					        		}
					        		JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					    	     	// getString throws when myMerchantCount is absent, which the
					    	     	// catch below logs, and the label keeps its old text.
					    	     	myMerchantCount = dataJSONObject.getString("myMerchantCount");
					    	     	Log.e(TAG, "myMerchantCounts(), myMerchantCount == "+myMerchantCount);
					    	     	
					    	     	// The label can be changed only on the main thread, so the
					    	     	// update is posted there after the worker thread has stored
					    	     	// the value.
					    	     	runOnUiThread(new Runnable(){  
						            	public void run() {  
						            		myMerchantCountText.setText(myMerchantCount);
						            	}
					            	});
				        		}else{
				        			// Stores respMsg in ToastString, but no ToastShow message is
				        			// sent here.
				        			ToastString = respMsg;
				        		}	
				        	}else{
				        		if("0001".equals(respCode)){
				        			if(PosApplication.isAuthentication){
				        				PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
				        			}
				        		}
				        	}
				        }
				    }catch (ClientProtocolException e) {
				    	 Log.e(TAG, "myMerchantCounts(), ClientProtocolException e == "+e);
				    }	catch (IOException e) {
				    	Log.e(TAG, "myMerchantCounts(), IOException e == "+e);
				    }	catch (Exception e) {
				    	Log.e(TAG, "myMerchantCounts(), Exception e == "+e);
				    }
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		}).start();
	}
	
	/**
	 * 选择图片
	 */
	private void getPicture(String text) {
		// Opens the system gallery picker; the result comes back to onActivityResult under
		// REQ_CODE_PICTURE. The text argument is not read.
		if(PosApplication.headPortraitBitmap != null){
		}
		Intent intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQ_CODE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker, skip all handling.
		super.onActivityResult(requestCode, resultCode, data);

		Log.e(TAG, "onActivityResult(), requestCode == "+requestCode+", resultCode == "+resultCode);
		Log.e(TAG, "onActivityResult(), data == "+data);

		Uri pictureUri;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_CAMERA:
				// The camera branch requires mounted external storage and a stored
				// withdrawalPhotoUri; if either is missing it stops there.
				String sdState = Environment.getExternalStorageState();
				Log.e(TAG, "onActivityResult(), sdState == "+sdState);
				if(!sdState.equals(Environment.MEDIA_MOUNTED)) 
				{
					Log.e(TAG, "onActivityResult(), sd card unmount");
					break;
				}else {
					Log.e(TAG, "onActivityResult(), SD card has been mounted");
				}
				if(withdrawalPhotoUri != null){
					pictureUri = withdrawalPhotoUri;
				} else {
					break;
				}
				break;
			case REQ_CODE_PICTURE:
				// A picker can return OK with no Intent, so the user is told to choose again
				// instead of hitting a null.
				if((data == null)){
					ToastString = "不能获取照片，请重新选择！";
					UiHandler.sendEmptyMessage(ToastShow);
					break;
				}
				pictureUri = data.getData();
				Log.e(TAG, "onActivityResult(),case REQ_CODE_PICTURE: pictureUri == "+pictureUri);	
				// Only a non-null content URI is resolved into a file path and processed.
				if (pictureUri != null) {
					processPictureFromAlbum(pictureUri);
				}
				break;
			}
		}
	}
	
	/**
	 * Resolves a gallery content URI to a file path through MediaStore's DATA column and writes a
	 * compressed copy named after a hash of that path plus ".jpg", using the argument 640. It then
	 * decodes a display bitmap from the original path with the argument 150 and shows it; an empty
	 * path only produces a toast.
	 */
	private void processPictureFromAlbum(Uri uri) {
        Log.e(TAG, "processPicture(Uri uri), uri == "+uri);
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumns, null,null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumns[0]);
            String imagePath = cursor.getString(columnIndex);
            Log.e(TAG, "processPicture(Uri uri), imagePath == "+imagePath);
            if ((imagePath == null) || "".equals(imagePath)) {
            	ToastString = "不能获取图片的路径，请重新选择！";
            	UiHandler.sendEmptyMessage(ToastShow);
            } else {
                String targetFilePath = BitmapUtils.toRegularHashCode(imagePath) + ".jpg";
                BitmapUtils.compressBitmap(imagePath, targetFilePath,  640);
                //用于显示
                PosApplication.headPortraitBitmap = BitmapUtils.decodeBitmap(imagePath, 150);
                displayImages(PosApplication.headPortraitBitmap);
            }
            // Closed only after the path has been used; a null cursor skips all processing.
            cursor.close();
        }
	}
	
	/**
	 * Ignores a null bitmap, so a failed decode leaves the old avatar on screen. Otherwise it
	 * stores the bitmap as the shared avatar, shows it, and keeps its Base64 JPEG text in
	 * merchantPicture.
	 */
	private void displayImages(Bitmap imageBitmap) {
		Log.e(TAG, "displayImages(), case REQ_CODE_PICTURE: imageBitmap == "+imageBitmap);	
		if (imageBitmap != null) {
			PosApplication.headPortraitBitmap = imageBitmap;
			Log.e(TAG, "displayImages(), case REQ_CODE_PICTURE: headPortraitBitmap == "+PosApplication.headPortraitBitmap);	
			if(PosApplication.headPortraitBitmap != null){
				BitmapDrawable bd = new BitmapDrawable(getResources(),PosApplication.headPortraitBitmap); 
				merchantImage.setBackgroundDrawable(bd);
				merchantPicture = bitmaptoString(PosApplication.headPortraitBitmap);
				Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: merchantPicture == "+merchantPicture);
			}		
		} 
	}
	
	/**
	 * Works on the imagePath field rather than the uri, which is only logged, and then follows the
	 * same compress, decode and display steps as processPictureFromAlbum.
	 */
	private void processPicture(Uri uri) {
        Log.e(TAG, "processPicture(Uri uri), uri == "+uri);
        String targetFilePath = BitmapUtils.toRegularHashCode(imagePath) + ".jpg";
        BitmapUtils.compressBitmap(imagePath, targetFilePath, 640);
        //用于显示
        PosApplication.headPortraitBitmap = BitmapUtils.decodeBitmap(imagePath, 150);
        displayImages(PosApplication.headPortraitBitmap);
	}
	
	/**
	 * Bitmap --> String
	 */
	private String bitmaptoString(Bitmap bitmap){
		String pictureString = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if ((bitmap != null) && (baos != null)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			pictureString = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);	
		}
		return pictureString;
	}
	
	/**
	 * 将Base64编码转换为图片
	 */
	public Bitmap stringToBitmap(String string) {
		// Returns null for null or empty input, for text that is not valid Base64 (the exception
		// is caught), or when decodeByteArray cannot read the bytes as an image.
		Log.i(TAG, "stringToBitmap(). string == " +string);
		Bitmap bitmap = null;
		// 将字符串转换成Bitmap类型
		if(!((string == null) || "".equals(string))){
			try {
				byte[] bitmapArray = Base64.decode(string,Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Decodes Base64 with BASE64Decoder; on an IOException it prints the trace and returns null,
	 * so callers must handle a null array.
	 */
	public static byte[] decode(String pictureString) {
		byte[] pictureDatas = null;
		BASE64Decoder decoder = new BASE64Decoder();
		try {
			pictureDatas = decoder.decodeBuffer(pictureString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pictureDatas;
	}
}
