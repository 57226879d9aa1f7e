/*
 * Shows the user's real-name verification screen: account verification status, photo verification
 * status and per-product transaction limits. Each resume starts a background thread in
 * merchantProduct that posts an AES-encrypted product request, appends the results to the static
 * productList and renders min~max ranges on the UI thread. When the account is verified, that same
 * thread then calls appUserCertiFicationHandler for the photo audit state, which in turn calls
 * authenticationFrontBackQuota for daily quotas when spId is non-empty. Results reach the UI
 * through runOnUiThread or the static UiHandler, with toast text passed in the static ToastString,
 * and respCode "0001" triggers a re-login.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.io.IOException;
import java.util.ArrayList;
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
 * 实名认证空间
 *
 */
public class RealNameAuthenticationActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	private ImageButton backBtn;
	private TextView accountInformationTipText;//账号认证状态
	private TextView pictureAuthenticationStatusText;//照片认证状态
	private RelativeLayout bankCardInformationLayout;
	private RelativeLayout uploadPictureInformationLayout;
	
	/**
	 * Each product row has two labels: text1 receives "min~front-verification max" and text2
	 * receives "min~back-verification max", both built in merchantProduct's render loop;
	 * productLimitTipText later receives the daily quota sentence from
	 * authenticationFrontBackQuota.
	 */
	private TextView weixinLimitText1,weixinLimitText2,alipayLimitText1,alipayLimitText2,unionpayIntegralLimitText1
								,unionpayIntegralLimitText2,unionpayLimitText1,unionpayLimitText2,productLimitTipText;
	

	private String productName = "";// 产品名称
	private String productCode = ""; // 产品编码
	private String proudctRemark = ""; // 产品描述
	private String minSingleTranAmount;// 单笔最小交易额
	private String maxSingleTranAmountAuthFront;// 前台认证-银行卡最大单笔交易额
	private String maxSingleTranAmountAuthBack;// 后台认证-银行卡最大单笔交易额

	private String alipayProductName = "";// 支付宝产品名称
	private String alipayProudctRemark = ""; // 支付宝产品描述
	private String alipayMinSingleTranAmount;// 支付宝单笔最小交易额
	private String alipayMaxSingleTranAmountAuthFront;// 支付宝前台认证-银行卡最大单笔交易额
	private String alipayMaxSingleTranAmountAuthBack;// 支付宝后台认证-银行卡最大单笔交易额
	
	private String unionpayProductName = "";// 银联刷卡产品名称
	private String unionpayProudctRemark = ""; // 银联刷卡产品描述
	private String unionpayMinSingleTranAmount;// 银联刷卡单笔最小交易额
	private String unionpayMaxSingleTranAmountAuthFront;// 银联刷卡前台认证-银行卡最大单笔交易额
	private String unionpayMaxSingleTranAmountAuthBack;// 银联刷卡后台认证-银行卡最大单笔交易额
	
	private String unionpayIntegralProductName = "";// 银联积分产品名称
	private String unionpayIntegralProudctRemark = ""; // 银联积分产品描述
	private String unionpayIntegralMinSingleTranAmount;// 银联积分单笔最小交易额
	private String unionpayIntegralMaxSingleTranAmountAuthFront;// 银联积分前台认证-银行卡最大单笔交易额
	private String unionpayIntegralMaxSingleTranAmountAuthBack;// 银联积分后台认证-银行卡最大单笔交易额
	
	/**
	 * Both fields hold this instance: background runnables post through activity.runOnUiThread,
	 * and the handler uses context to build its Toast.
	 */
	private RealNameAuthenticationActivity activity;
	/**
	 * Created in onCreate on the main thread, so handleMessage always runs on the main thread even
	 * when background code sends to it; being static, it is replaced by each new onCreate.
	 */
	private static Handler UiHandler;
	/**
	 * ToastShow shows ToastString and then dismisses the app's progress dialog; UpdateView
	 * repaints the photo status label from PosApplication.uploadPictureAuditState.
	 */
	private static final int ToastShow = 1;
	public static final int UpdateView = 2;
	
	/**
	 * Set from the "remark" field of a successful certification response and forwarded to
	 * UploadPictureActivity on the refused path; it stays null until such a response arrives.
	 */
	private String remark;//照片认证审核失败时的原因
	/**
	 * Static message slot: writers set it first and then send ToastShow, and the handler reads it
	 * only when the message is handled, so a later write made before then changes the text shown.
	 */
	private static String ToastString = "";
	private Context context;

	private static boolean isShowLog = false;
	/**
	 * Static and shared by every instance; only appended to in this class. The render loop walks
	 * every entry in order, so if a product code appears more than once, the labels end up showing
	 * the last matching entry.
	 */
	private static ArrayList<PosApplication.MerchantInformation> productList = new ArrayList<PosApplication.MerchantInformation>();
	private static final String TAG = "RealNameAuthenticationActivity";
	
	public static Map<String,String> bankCardsInformation;
	
	/**
	 * Both hold whole units of ten thousand after the division in authenticationFrontBackQuota,
	 * and they keep "0" when the response omits the field.
	 */
	private String quotaFrontAmont = "0";//收款限额，前台
	private String quotaBackAmont = "0";//收款限额，后台
	
	/**
	 * Binds views, sets the account label from PosApplication.isAuthentication and creates
	 * UiHandler; the photo label is left to onResume, which always follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_authentication_layout_1);
		activity = this;
		context = this;
		
		Log.e(TAG, "onCreate().");
		
		backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		accountInformationTipText = (TextView)findViewById(R.id.account_information_tip_id);
		pictureAuthenticationStatusText = (TextView)findViewById(R.id.picture_authentication_status_id);
		
		// Blue "已通过" marks a verified account and orange "未认证" marks any other state; onResume
		// repeats this so the label follows changes made elsewhere.
		if(PosApplication.isAuthentication){
			accountInformationTipText.setText("已通过");
			 accountInformationTipText.setTextColor(getResources().getColor(R.color.blue));
		}else{
			accountInformationTipText.setText("未认证");
			accountInformationTipText.setTextColor(getResources().getColor(R.color.orange));
		}
		
		bankCardInformationLayout = (RelativeLayout)findViewById(R.id.bank_card_information_layout_id);
		bankCardInformationLayout.setOnClickListener(this);
		uploadPictureInformationLayout = (RelativeLayout)findViewById(R.id.upload_picture_information_id);
		uploadPictureInformationLayout.setOnClickListener(this);
		
		weixinLimitText1 = (TextView)findViewById(R.id.limit_text1_id);
		weixinLimitText2 = (TextView)findViewById(R.id.limit_text2_id);
		
		alipayLimitText1 = (TextView)findViewById(R.id.alipay_limit_text1_id);
		alipayLimitText2 = (TextView)findViewById(R.id.alipay_limit_text2_id);
		
		unionpayIntegralLimitText1 = (TextView)findViewById(R.id.unionpay_integral_limit_text1_id);
		unionpayIntegralLimitText2 = (TextView)findViewById(R.id.unionpay_integral_limit_text2_id);
		
		unionpayLimitText1 = (TextView)findViewById(R.id.unionpay_limit_text1_id);
		unionpayLimitText2 = (TextView)findViewById(R.id.unionpay_limit_text2_id);
		productLimitTipText = (TextView)findViewById(R.id.product_limit_tip_text_id);
		
		// Built here so it binds to the main looper; the background requests depend on it to touch
		// views and show toasts.
		UiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case  ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					PosApplication.dialogToastDismiss(activity);
					break;
				case UpdateView:
					// Same state mapping as onResume, except that empty and AUDIT_NO show "未认证"
					// here while onResume shows "未上传"; an unrecognised state leaves the label as
					// it was.
					if("".equals(PosApplication.uploadPictureAuditState) || "AUDIT_NO".equals(PosApplication.uploadPictureAuditState)){
						pictureAuthenticationStatusText.setText("未认证");
						pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.orange));
					}else if("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)){
						pictureAuthenticationStatusText.setText("已通过");
						 pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.blue));
					}else if("AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)){
						pictureAuthenticationStatusText.setText("等待审核");
						pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.orange));
					}else if("AUDIT_REFUSE".equals(PosApplication.uploadPictureAuditState)){
						pictureAuthenticationStatusText.setText("审核不通过");
						pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.orange));
						// Re-enabling the row lets a refused user tap it again to resubmit photos.
						uploadPictureInformationLayout.setEnabled(true);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	/**
	 * Paints both labels from the cached PosApplication state before any network answer arrives;
	 * UpdateView later overwrites the photo label once the server replies.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume().");
		Log.e(TAG, "onResume(). " +"PosApplication.isAuthentication == " + PosApplication.isAuthentication);
		if(PosApplication.isAuthentication){
			accountInformationTipText.setText("已通过");
			 accountInformationTipText.setTextColor(getResources().getColor(R.color.blue));
		}else{
			accountInformationTipText.setText("未认证");
			accountInformationTipText.setTextColor(getResources().getColor(R.color.orange));
		}
		// Returns at once because the requests run on their own thread, so the label code below
		// runs first with cached values.
		merchantProduct();
		Log.e(TAG, "onResume(). " + "PosApplication.isUploadPictureAudit == " + PosApplication.isUploadPictureAudit); 
		Log.e(TAG, "onResume(). " + "PosApplication.uploadPictureAuditState == " + PosApplication.uploadPictureAuditState); 		
		if("".equals(PosApplication.uploadPictureAuditState) || "AUDIT_NO".equals(PosApplication.uploadPictureAuditState)){
			pictureAuthenticationStatusText.setText("未上传");
			pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.orange));
		}else if("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)){
			pictureAuthenticationStatusText.setText("已通过");
			 pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.blue));
		}else if("AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)){
			pictureAuthenticationStatusText.setText("等待审核");
			pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.orange));
		}else if("AUDIT_REFUSE".equals(PosApplication.uploadPictureAuditState)){
			pictureAuthenticationStatusText.setText("审核不通过");
			pictureAuthenticationStatusText.setTextColor(getResources().getColor(R.color.orange));
			uploadPictureInformationLayout.setEnabled(true);
		}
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
		// Returning false leaves the touch unconsumed, so click handling still proceeds.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Routes taps: back closes the screen, the bank card row opens bank card verification, and
		// the photo row branches on account and audit state.
		Intent intent ;
		switch(v.getId()){
		case  R.id.back_btn_id:
			this.finish();
			break;
		case  R.id.bank_card_information_layout_id:
			startActivity(new Intent(activity, BankCardInformationAuthenticationActivity.class));
			break;
		case R.id.upload_picture_information_id:
			// An unverified account must finish bank card verification first, so the dialog offers
			// a path to that screen instead of the upload screen.
			if(false == PosApplication.isAuthentication){//未进行实名认证时，要实名认证
				showAlertDialog();
			}else{//已进行实名认证时
				// Photos not yet submitted: opens the upload screen with no "remark" extra.
				if("".equals(PosApplication.uploadPictureAuditState) || "AUDIT_NO".equals(PosApplication.uploadPictureAuditState)){//未提交上传照片时
					startActivity(new Intent(activity, UploadPictureActivity.class));
				}else if("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)){//通过
					// Goes through UiHandler instead of calling Toast directly, so the progress
					// dialog is also dismissed.
					ToastString = "照片认证已通过";
					UiHandler.sendEmptyMessage(ToastShow);
				}else if("AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)){//等待审核
					ToastString = "照片认证待审核中";
					UiHandler.sendEmptyMessage(ToastShow);
				}else if("AUDIT_REFUSE".equals(PosApplication.uploadPictureAuditState)){//审核不通过
					// A refused audit passes the server's reason as "remark"; the value is null
					// unless a certification response has been parsed during this instance's life.
					intent = new Intent(activity, UploadPictureActivity.class);
					intent.putExtra("remark", remark);
					startActivity(intent);
				}
			}
		default:
			break;
		}
	}
	
	
	/**
	 * 远程查询实名认证状态
	 */
	private  void appUserCertiFicationHandler(final String userId){
		// Called only from merchantProduct's worker thread, so the blocking network call is off
		// the main thread. The request body uses PosApplication.userId; the userId parameter
		// appears only in the log.
		if(isShowLog){
			Log.e(TAG, "appUserCertiFicationHandler(), userId == " + userId);
		}
		
		
		try {
			
			String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
			HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
			
			
			try {
				// 添加参数  
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				
				// The body is JSON {userId}, AES-encrypted with CodingUtil.aesKey; that key
				// travels beside it, RSA-encrypted with ApiSender.publicKey using PKCS1 padding,
				// so only the holder of the matching private key can recover it.
				JSONObject data = new JSONObject();
				data.put("userId", PosApplication.userId);
				String encryptedDatas = null;
				// If AES encryption throws, neither "data" nor "aesKey" is added; if only the RSA
				// step throws, "data" is added without "aesKey". In both cases the request is
				// still sent with the remaining fields.
				try {
					encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
					nvps.add(new BasicNameValuePair("data", encryptedDatas));
					nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Plain-text fields: cmdcode picks the server operation, tokenId carries the
				// session and driverId carries PosApplication.szImei.
				nvps.add(new BasicNameValuePair("cmdcode", "appUserCertiFicationHandler"));
				nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
				nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
				nvps.add(new BasicNameValuePair("version", "1.0"));
				nvps.add(new BasicNameValuePair("terType", "Android"));
				nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
	            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));  
	            // 发送HTTP POST请求  
	            HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
	            // A non-200 status posts ToastShow with whatever ToastString already holds, since
	            // this method sets it only after a 200 response.
	            int code = httpResponse.getStatusLine().getStatusCode();
	            if(code==200){
	            	String respCode = "";
	            	String respMsg = "";
	            	String receivedData = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObj = new JSONObject(receivedData);
					// getString throws JSONException when respCode or respMsg is missing; the
					// generic catch then logs it and skips both the UI update and the quota
					// request.
					respCode = jsonObj.getString("respCode");
					respMsg = jsonObj.getString("respMsg");
					Log.e(TAG, "appUserCertiFicationHandler(), respCode == " + respCode);
					Log.e(TAG, "appUserCertiFicationHandler(), respMsg == " + respMsg);
					// Stored for later toasts; the success path below does not post ToastShow
					// itself.
					ToastString = respMsg;
					if("0000".equals(respCode)){
						// On "0000" with data present, the decrypted JSON must contain authState
						// and remark; getString throws if either is missing, which skips
						// UpdateView and the quota call.
						if(false == jsonObj.isNull("data")){
							String encryptedData = jsonObj.getString("data");
							JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
							// Written to the shared PosApplication state so that onClick and later
							// onResume calls route by the server's latest answer.
							PosApplication.uploadPictureAuditState = dataJSONObject.getString("authState");
							remark = dataJSONObject.getString("remark");
							
							Log.e(TAG, "appUserCertiFicationHandler(), resp == " + dataJSONObject.toString());
							
							Log.e(TAG, "appUserCertiFicationHandler(), PosApplication.uploadPictureAuditState == " + PosApplication.uploadPictureAuditState); 
							
							// Views belong to the main thread, so the repaint goes through the
							// handler.
							UiHandler.sendEmptyMessage(UpdateView);
						}
					}else{
						// "0001" logs in again with the stored credentials through
						// PosApplication.loginThread; no toast is shown.
						if("0001".equals(respCode)){
							PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
						}
					}
					
	            }else{
	            	UiHandler.sendEmptyMessage(ToastShow);
	            }
	            Log.e(TAG, "appUserCertiFicationHandler(), PosApplication.isUploadPictureAudit == " + PosApplication.isUploadPictureAudit); 
	            
	            Log.e(TAG, "appUserCertiFicationHandler(), PosApplication.spId == " + PosApplication.spId); 
	            // Reached after any completed HTTP exchange, whatever the status code or respCode,
	            // as long as nothing threw earlier. The quota request then runs on this same
	            // worker thread.
	            if(!"".equals(PosApplication.spId)){
	            	authenticationFrontBackQuota(PosApplication.spId);
	            }
	            
	            
	            
	        }catch (ClientProtocolException e) { 
	        	Log.e(TAG, "appUserCertiFicationHandler(),ClientProtocolException e == " + e);
	        } catch (IOException e) { 
	        	Log.e(TAG, "appUserCertiFicationHandler(),IOException e == " + e);
	        }catch(Exception e){
	        	Log.e(TAG, "appUserCertiFicationHandler(),Exception e == " + e);
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	
	/**
	 * Spawns a new worker thread on every call, so each onResume issues a fresh chain of product,
	 * certification and quota requests, one after another.
	 */
	private  void merchantProduct()
	{
		new Thread(new Runnable()  
		  {  
		        @Override  
		        public void run()   
		        {  
		
		        	
		        	try {
		    			
		    			String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		    			HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		    			
		    			
		    			try {
		    				// 添加参数  
		    				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		    				
		    				JSONObject data = new JSONObject();
		    				// Body JSON {spId}, encrypted the same way as in the other two
		    				// requests.
		    				data.put("spId", PosApplication.spId);
		    				String encryptedDatas = null;
		    				try {
		    					encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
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
		    				// Paging parameters: the first record and at most 100 records per
		    				// request.
		    				nvps.add(new BasicNameValuePair("startRecord", "1"));
		    				nvps.add(new BasicNameValuePair("limitRecord", "100"));
		    	            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));  
		    	            // 发送HTTP POST请求  
		    	            HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);  
		    	            int code = httpResponse.getStatusLine().getStatusCode();
		    	            Log.e(TAG, "merchantProduct(), code == " + code);
		    	            // A non-200 status ends the thread silently: no toast, no render and
		    	            // no certification or quota request.
		    	            if(code == 200){ 
		    	            	String respMsg="";
		    	            	String respCode = "";
		    	            	String receivedData = EntityUtils.toString(httpResponse.getEntity()); 
		    	            	
		    	            	if(isShowLog){
		    	            		Log.e(TAG, "merchantProduct(), receivedData == " + receivedData);
		    	            	}
		    	            	
		                		JSONObject jsonObj = new JSONObject(receivedData);
		                		respCode = jsonObj.getString("respCode");
		        				respMsg = jsonObj.getString("respMsg");
		        				// "data" is read and decrypted before respCode is checked, so a
		        				// response without "data" throws into the catch, and even the
		        				// "0001" re-login is skipped.
		        				String encryptedData = jsonObj.getString("data");
		        				String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
		        				
		        				Log.e(TAG, "merchantProduct(), respCode == " + respCode);
		        				Log.e(TAG, "merchantProduct(), respMsg == " + respMsg);
		        				if(isShowLog){
		        					Log.e(TAG, "merchantProduct(), getData == " + getData);
		        				}
		        				
		        				if("0000".equals(respCode)){
		        					// The decrypted payload must be a JSON array of product
		        					// objects, or the constructor throws into the catch.
		        					JSONArray dataList = new JSONArray(getData);
		        					if(isShowLog){
		        						Log.e(TAG, "merchantProduct(), dataList is " + dataList);
		        					}
		        					Log.e(TAG, "merchantProduct(), dataList.length() == " + dataList.length());
					                if(null != dataList){
					                	// With no products, every limit label and the quota tip
					                	// are hidden on the UI thread; nothing in this class makes
					                	// them visible again.
					                	if(dataList.length() == 0){ //没有产品
					                		activity.runOnUiThread(new Runnable() {
					                			@Override
					                			public void run() {
					                				Log.e(TAG, "merchantProduct(), runOnUiThread.");
					                				weixinLimitText1.setVisibility(View.INVISIBLE);
						                    		weixinLimitText2.setVisibility(View.INVISIBLE);
						                    		alipayLimitText1.setVisibility(View.INVISIBLE);
						                    		alipayLimitText2.setVisibility(View.INVISIBLE);
						                    		unionpayIntegralLimitText1.setVisibility(View.INVISIBLE);
						                    		unionpayIntegralLimitText2.setVisibility(View.INVISIBLE);
						                    		unionpayLimitText1.setVisibility(View.INVISIBLE);
						                    		unionpayLimitText2.setVisibility(View.INVISIBLE);
						                    		productLimitTipText.setVisibility(View.INVISIBLE);
					                			}
					                		});
					                		
					                	}
					                	for (int i = 0; i < dataList.length(); i++) {
					        				// Each array entry becomes a new MerchantInformation;
					        				// keys that are absent or JSON null leave that field
					        				// at its default.
					        				PosApplication.MerchantInformation merchantInformation = new PosApplication.MerchantInformation(); 
					    					JSONObject dataValue = dataList.getJSONObject(i);
					    					
					    					if(false == dataValue.isNull("productCode")){
					    						merchantInformation.productCode = dataValue.getString("productCode");
					    					}
					    					if(isShowLog)
					    					{
					    						Log.e(TAG, "merchantProduct(), merchantInformation.productCode == " + merchantInformation.productCode);
					    					}
					    					if(false == dataValue.isNull("productName")){
					    						merchantInformation.productName = dataValue.getString("productName");
					    					}
					    					if(isShowLog)
					    					{
					    						Log.e(TAG, "merchantProduct(), productName == " + productName);
					    					}
					    					if(false == dataValue.isNull("proudctRemark")){
					    						merchantInformation.proudctRemark = dataValue.getString("proudctRemark");
					    					}
					    					if(isShowLog)
					    					{
					    						Log.e(TAG, "merchantProduct(), merchantInformation.proudctRemark == " + merchantInformation.proudctRemark);
					    					}
					    					if(false == dataValue.isNull("minSingleTranAmount")){
					    						// Amounts arrive as integers and are divided by 100
					    						// with integer division, so any fraction is dropped:
					    						// 150099 becomes "1500". A non-numeric value makes
					    						// getInt throw into the catch.
					    						merchantInformation.minSingleTranAmount = String.valueOf(dataValue.getInt("minSingleTranAmount")/100);
					    					}
					    					if(isShowLog)
					    					{
					    						Log.e(TAG, "merchantProduct(), merchantInformation.minSingleTranAmount == " + merchantInformation.minSingleTranAmount);
					    					}
					    					if(false == dataValue.isNull("maxSingleTranAmountAuthFront")){
					    						merchantInformation.maxSingleTranAmountAuthFront = String.valueOf(dataValue.getInt("maxSingleTranAmountAuthFront")/100);
					    					}
					    					if(isShowLog)
					    					{
					    						Log.e(TAG, "merchantProduct(), merchantInformation.maxSingleTranAmountAuthFront == " + merchantInformation.maxSingleTranAmountAuthFront);
					    					}
					    					if(false == dataValue.isNull("maxSingleTranAmountAuthBack")){
					    						merchantInformation.maxSingleTranAmountAuthBack = String.valueOf(dataValue.getInt("maxSingleTranAmountAuthBack")/100);
					    					}
					    					if(isShowLog){
					    						Log.e(TAG, "merchantProduct(), merchantInformation.maxSingleTranAmountAuthBack == " + merchantInformation.maxSingleTranAmountAuthBack);
					    					}
					    					
					    					
					    					// Appended to the static list, which the render step
					    					// below reads.
					    					productList.add(merchantInformation);
					    					
					    				}
		        					
					                }else{
					                	activity.runOnUiThread(new Runnable() {
		                                    public void run() {
		                                    	Log.e(TAG, "merchantProduct(), runOnUiThread.");
		                                    	weixinLimitText1.setVisibility(View.INVISIBLE);
					                    		weixinLimitText2.setVisibility(View.INVISIBLE);
					                    		alipayLimitText1.setVisibility(View.INVISIBLE);
					                    		alipayLimitText2.setVisibility(View.INVISIBLE);
					                    		unionpayIntegralLimitText1.setVisibility(View.INVISIBLE);
					                    		unionpayIntegralLimitText2.setVisibility(View.INVISIBLE);
					                    		unionpayLimitText1.setVisibility(View.INVISIBLE);
					                    		unionpayLimitText2.setVisibility(View.INVISIBLE);
					                    		productLimitTipText.setVisibility(View.INVISIBLE);
		                                    }
		                                });
					                }
		        					
		        					
		        					
		        					
		        					
		        				}else if("0001".equals(respCode)){ //需要重新登录
		        					Log.e(TAG, "merchantProduct(), respCode is " + respCode);
		        					PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
		        				}else{
		    						// Any other code shows the server's message through the
		    						// handler.
		    						ToastString = respMsg;
		    						UiHandler.sendEmptyMessage(ToastShow);
		        				}
		        				
		        				// Runs after every respCode branch and redraws from the whole
		        				// static list. For example, an entry with code "0108", min "1",
		        				// front max "5000" and back max "20000" sets the WeChat labels to
		        				// "1~5000" and "1~20000". Codes not listed leave every label
		        				// untouched.
		        				activity.runOnUiThread(new Runnable() {
		                            public void run() {
		                            	Log.e(TAG, "merchantProduct(), runOnUiThread.");
		                            	for (int i = 0; i < productList.size(); i++) {
		        				            Log.e(TAG, "merchantProduct(), productList.get(" + i + ").productCode == " + productList.get(i).productCode);
		        				            if("0108".equals(productList.get(i).productCode)){//微信
		        				            	weixinLimitText1.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthFront);
		        				            	weixinLimitText2.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthBack);
		        				            }else if("0119".equals(productList.get(i).productCode)){//支付宝
		        				            	alipayLimitText1.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthFront);
		        				            	alipayLimitText2.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthBack);
		        				            }else if("0103".equals(productList.get(i).productCode)){//银联积分
		        				            	unionpayIntegralLimitText1.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthFront);
		        				            	unionpayIntegralLimitText2.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthBack);
		        				            }else if("0111".equals(productList.get(i).productCode)){//银联刷卡
		        				            	unionpayLimitText1.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthFront);
		        				            	unionpayLimitText2.setText(productList.get(i).minSingleTranAmount + "~" + productList.get(i).maxSingleTranAmountAuthBack);
		        				            }
		        				        }
		                            }
		                        });
		    					Log.e(TAG, "merchantProduct(), PosApplication.isAuthentication == " + PosApplication.isAuthentication);
		    					// The certification request, and the quota request chained inside
		    					// it, run synchronously on this thread only for a verified
		    					// account, so their responses always follow the product response.
		    					if(true == PosApplication.isAuthentication){
		    				    	appUserCertiFicationHandler(PosApplication.userId);
		    				    }
		        				
		    	            }
		    	        }  catch (ClientProtocolException e) { 
				        	// Transport and parsing failures are only logged, so the screen keeps
				        	// its cached labels.
				        	Log.e(TAG, "merchantProduct(), ClientProtocolException e == " + e);
				        } catch (IOException e) { 
				        	Log.e(TAG, "merchantProduct(), IOException e == " + e);
				        }catch(Exception e){
				        	Log.e(TAG, "merchantProduct(), Exception e == " + e);
				        }
		    			
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		        	
		        }  
		    }).start();
		
	}
	
	/**
	 * Logs the selected item's string form; nothing is done when the selection is cleared.
	 */
	class SelectPosition implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.e(TAG,"SelectPosition, onItemSelected");
			String province = parent.getItemAtPosition(position).toString();
			Log.e(TAG,"SelectPosition, onItemSelected, province == " + province);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * 当账户未认证时的弹出确定取消对话框
	 */
	private void showAlertDialog(){
		// Inflates the custom alertdialog layout in place of the builder's buttons, so the OK and
		// cancel actions are wired by hand below.
		LayoutInflater factory = LayoutInflater.from(this);  
        final View view = factory.inflate(R.layout.alertdialog, null);
        final TextView okText = (TextView)view.findViewById(R.id.ok_id);
        final Dialog alertDialog = new AlertDialog.Builder(this)
	        .setView(view)
	        .create();
        // A tap outside does not close the dialog, so the user must choose one of the two texts.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        
        
        //okText监听器
        okText.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) {
        		 Log.e("RealNameAuthenticationActivity","okText, onClick");
 				// The dialog is closed before the bank card verification screen starts, so it is
 				// gone when the user returns.
 				alertDialog.cancel();
 				Intent intent = new Intent(RealNameAuthenticationActivity.this, BankCardInformationAuthenticationActivity.class);
 				startActivity(intent);
             }
		});
        //按下时变色
        okText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The id check matches only the OK view this listener is attached to; down tints
				// it lightwhite, and up or cancel restores white.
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
                }
				// Returning false lets the click listener still fire after the colour change.
				return false;
			}
		});
        
        final TextView cancelText = (TextView)view.findViewById(R.id.cancel_text_id);
        // Cancel only dismisses; the user stays on this screen with the photo row unchanged.
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	alertDialog.dismiss();
            	Log.e("RealNameAuthenticationActivity","cancelText, onClick");
            }
        });
      //按下时变色
        cancelText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pressed-state tint as the OK text; returning false keeps the click working.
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
                }
				return false;
			}
		});
        
	}
	
	
	 /**
	  * Runs on the caller's worker thread. The body uses PosApplication.spId, which is the value
	  * the caller passes, so the spId parameter appears only in the log.
	  */
	 private void authenticationFrontBackQuota(final String spId){
			if(isShowLog){
				Log.e(TAG, "appUserCertiFicationHandler(), spId == " + spId);
			}
			
			
			try {
				
				String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
				HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
				
				
				try {
					// 添加参数  
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					
					JSONObject data = new JSONObject();
					// Same request envelope as the other two calls; only cmdcode differs, and no
					// paging fields are sent.
					data.put("spId", PosApplication.spId);
					String encryptedDatas = null;
					try {
						encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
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
		            // 发送HTTP POST请求  
		            HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
		            int code = httpResponse.getStatusLine().getStatusCode();
		            // Non-200 responses are ignored here, so the tip keeps its earlier text.
		            if(code==200){
		            	String respCode = "";
		            	String respMsg = "";
		            	String receivedData = EntityUtils.toString(httpResponse.getEntity()); 
						JSONObject jsonObj = new JSONObject(receivedData);
						respCode = jsonObj.getString("respCode");
						respMsg = jsonObj.getString("respMsg");
						Log.e(TAG, "authenticationFrontBackQuota(), respCode == " + respCode);
						Log.e(TAG, "authenticationFrontBackQuota(), respMsg == " + respMsg);
						ToastString = respMsg;
						// Only "0000" with non-null data updates the quotas; "0001" re-logs in,
						// and other codes only store respMsg without posting a toast.
						if("0000".equals(respCode)){
							if(false == jsonObj.isNull("data")){
								String encryptedData = jsonObj.getString("data");
								// This decrypted string is used only for logging; the JSON object
								// below decrypts the same data again.
								String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
								
								if(isShowLog){
			        				Log.e(TAG, "appUserCertiFicationHandler(), getData == " + getData);
			        			}
		        				JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
		        				
		        				if(false == dataJSONObject.isNull("quotaFrontAmont")){
		        					// Integer division by 100 and then by 10000 gives whole units
		        					// of ten thousand: 500000000 becomes 5000000 and then "500",
		        					// shown as "500万/日". Any value below 1000000 shows "0".
		        					quotaFrontAmont = String.valueOf(dataJSONObject.getInt("quotaFrontAmont")/100/10000);// 银行卡限额，前台
		        				}
		        				if(false == dataJSONObject.isNull("quotaBackAmont")){
		        					quotaBackAmont = String.valueOf(dataJSONObject.getInt("quotaBackAmont")/100/10000);// 银行卡限额，后台
		        				}
		        				if(isShowLog){
		        					Log.e(TAG, "authenticationFrontBackQuota(), quotaFrontAmont == " + quotaFrontAmont);
		        				}
		        				if(isShowLog){
		        					Log.e(TAG, "authenticationFrontBackQuota(), quotaBackAmont == " + quotaBackAmont);
		        				}
		        				
		        				
		        				// The UI runnable reads both quota fields when it runs, so it
		        				// shows whatever values they hold at that moment.
		        				activity.runOnUiThread(new Runnable() {
		                            public void run() {
		                            	productLimitTipText.setText("收款限额：银行卡认证" + quotaFrontAmont +"万/日，照片认证" + quotaBackAmont +"万/日");
		                            }
		                        });
		        				
								
							}
						}else{
							// Same re-login rule as in the other requests: stored credentials and
							// the shared login handler.
							if("0001".equals(respCode)){
			    				PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
			    			}
						}
						
		            }
		        }catch (ClientProtocolException e) { 
		        	// Failures are logged and leave the quota tip unchanged.
		        	Log.e(TAG, "authenticationFrontBackQuota(),ClientProtocolException e == " + e);
		        } catch (IOException e) { 
		        	Log.e(TAG, "authenticationFrontBackQuota(),IOException e == " + e);
		        }catch(Exception e){
		        	Log.e(TAG, "authenticationFrontBackQuota(),Exception e == " + e);
		        }
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	
	
	
}
