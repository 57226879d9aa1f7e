/*
 * Shows a payment QR code for an amount passed in the launching intent and lets the user close the
 * screen. onCreate picks a layout from PosApplication.tradeType, fills in the amount and merchant
 * text, turns the intent's webSite extra into a QR bitmap with Create2DCode, and hands it to the
 * main-thread handler to display. Three gateway methods build a request whose JSON body is
 * AES-encrypted and whose AES key is RSA-encrypted, post it, and on respCode 0000 decrypt the
 * reply's codeUrl and render it the same way. Other codes either call PosApplication.loginThread
 * or show the server message through the handler. Static fields (ToastString, amountString, tag,
 * time1) carry state between these paths and across instances.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.fragment.GatheringMenuFragment;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.Base64;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeixinPaymentActivity extends Activity implements OnClickListener
{
	private static final String TAG = "WeixinPaymentActivity";
	/**
	 * Set to this activity in onCreate; the handler's Toast and the loginThread calls use it, so
	 * neither may run before onCreate.
	 */
	private Context context;
	
	private Intent intent;
	/**
	 * Static text shared between the gateway methods and the ToastShow branch. A writer must
	 * assign it before sending ToastShow, because the message carries no text of its own.
	 */
	private static String ToastString = "";
	
	/**
	 * Holds the display-formatted amount only briefly in onCreate, then is overwritten with the
	 * amount in hundredths as a string.
	 */
	private static String amountString = "";
	private static String spOrderId = "";
	private static String tradeType = "";
	
	/**
	 * Message codes for the handler: ToastShow shows ToastString as an error, and update_view
	 * displays the bitmap field.
	 */
	private static final int ToastShow = 1;   
	private static final int update_view = 2;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread constructing the
	 * activity, normally the main thread. Background code reaches the views only by sending it one
	 * of the what codes.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ToastShow:
				{
					// Both the toast and the red response text read ToastString when the message
					// is handled, so a later write made before handling changes what appears.
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					respMsgtextText.setText(ToastString);
					respMsgtextText.setTextColor(getResources().getColor(R.color.red));
					progressBar1.setVisibility(View.GONE);
					break;
				}
				case update_view:
				{
					// Reads the shared bitmap field at handling time, not at the time the message
					// was sent.
					imageview.setImageBitmap(bitmap);
					progressBar1.setVisibility(View.GONE);
					break;
				}
			}
		}
	};
	
	/**
	 * In createCode the overlay covers the open square from center-40 to center+40, so the pasted
	 * image spans about 80 by 80 pixels.
	 */
	private static final int IMAGE_HALFWIDTH = 40;//宽度值，影响中间图片大小  
	private ImageView imageview;
	/**
	 * Holds the last QR or downloaded image. Whichever path produced it writes it, and the
	 * update_view branch reads it.
	 */
	private Bitmap bitmap; 

	private ImageView scanImageview;
	
	private ImageButton backBtn;	//返回键
	private TextView timeCountText;
	private TextView respMsgtextText;
	private TextView amountText;
	private TextView tipText;
	
	private ProgressBar progressBar1;
	
	/**
	 * Because this is false, every log guarded by it is skipped; the unguarded Log.e calls
	 * (amounts, status codes, respCode, respMsg) still print.
	 */
	private static boolean isShowLog = false;
	
	/**
	 * Public static so it outlives one instance; onDestroy cancels it when it is non-null.
	 */
	public static Timer time1;
	/**
	 * Reset to 1 in both onCreate and onDestroy, so each new screen starts from that value
	 * whatever another instance left behind.
	 */
	public static int tag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Trade types 1, 2 and 4 each have their own layout, and every other value, including 0,
		// falls through to the last one. Each layout must define the view ids looked up below, or
		// the setOnClickListener calls on a null view throw.
		if(1 == PosApplication.tradeType){
			setContentView(R.layout.alipay_generated_qr_code_layout);
		}else if(2 == PosApplication.tradeType){
			setContentView(R.layout.weixin_generated_qr_code_layout);
		}else if(4 == PosApplication.tradeType){
			setContentView(R.layout.subscription_generated_qr_code_layout);
		}else{
			setContentView(R.layout.unionpay_generated_qr_code_layout);
		}
		
		backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		imageview = (ImageView) findViewById(R.id.image_code_id);
		
		scanImageview = (ImageView)findViewById(R.id.scan_imageview_id); 
		scanImageview.setOnClickListener(this);
					
		timeCountText = (TextView)findViewById(R.id.time_count_id);
		respMsgtextText = (TextView)findViewById(R.id.respMsgtext_id);
		amountText = (TextView)findViewById(R.id.amount_text_id);
		tipText = (TextView)findViewById(R.id.tip_text1_id);
		
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		// Stays visible until a handler message hides it, so it keeps spinning if no QR is
		// rendered.
		progressBar1.setVisibility(View.VISIBLE);
		
		context = this;
		Log.e(TAG, "onCreate(), GatheringMenuFragment.d0Flag == " + GatheringMenuFragment.d0Flag);
		intent = this.getIntent();
		// A missing extra defaults to 0, which is then both displayed and converted as zero.
		double amount = intent.getDoubleExtra("amount", 0);
		Log.e(TAG, "onCreate(). amount 1 == " + amount);
		amountString = PosApplication.format(amount);
		
		if(isShowLog)
			Log.e(TAG, "onCreate(). amountString == " + amountString);
		amountText.setText("￥" + amountString);
		tipText.setText("商家" + PosApplication.name + "正向您发起一笔订单收款，请扫描二维码支付");
		
		// Converts the amount to hundredths, truncated toward zero by the int cast: 12.5 gives
		// 1250 and the string "1250".
		amountString = String.valueOf((int)(amount*100));
		
		Log.e(TAG, "onCreate(). amountString == " + amountString);
		
		tag = 1;
		
		String webSite = intent.getStringExtra("webSite");
		
		// A null or empty webSite renders nothing, leaving the image empty and the progress bar
		// visible.
		if(webSite == null || "".equals(webSite)){
			
		}else{
			try {
				// Trade type 4 encodes the extra exactly as given. Every other type expects Base64
				// and encodes the decoded text, built with the platform default charset.
				if(4 == PosApplication.tradeType){
					bitmap = Create2DCode(webSite);
				}else{
					String decodedresult= new String(Base64.decode(webSite));
					bitmap = Create2DCode(decodedresult);
				}
				
			
				// update_view lets the handler set the bitmap and hide the progress bar.
				handler.sendEmptyMessage(update_view);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		

	}
	
	@Override
	public void onClick(View v)
	{
		// The back button and the scan image both just close the screen; any other view id is
		// ignored.
		switch (v.getId())
		{
			case R.id.back_btn_id:
			{
				finish();
				break;
			}
			case R.id.scan_imageview_id:{
				finish();
				break;
			}
		}
	}
	
	//微信小额收款
	private void wxMicroPayment(String amount)
	{
		// Posts a transHandler request with productId 0108 and the fragment's d0Flag, and on
		// respCode 0000 turns the returned codeUrl into the QR. It does blocking network I/O, so
		// Android requires it to run off the main thread; results reach the views only through
		// handler.
		if(isShowLog)
			Log.e(TAG, "wxMicroPayment(), amount == " + amount);
		if(isShowLog)
			Log.e(TAG, "wxMicroPayment(), GatheringMenuFragment.d0Flag == " + GatheringMenuFragment.d0Flag);
		if(isShowLog)
			Log.e(TAG, "wxMicroPayment(), PosApplication.tokenId == " + PosApplication.tokenId);
		if(isShowLog)
			Log.e(TAG, "wxMicroPayment(), PosApplication.szImei == " + PosApplication.szImei);
		if(isShowLog)
			Log.e(TAG, "wxMicroPayment(), CodingUtil.aesKey set == " + (CodingUtil.aesKey != null));
		
		// All three gateway methods post to this same endpoint and differ only in productId,
		// d0Flag and tokenId handling.
		String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost =PosApplication.getHttpPostInstance(uri);

		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			
			// transAmt is the hundredths string, e.g. "1250"; transId is fixed at "10".
			data.put("transAmt", amount);
			data.put("transId", "10");
			data.put("productId", "0108");
			data.put("d0Flag", GatheringMenuFragment.d0Flag);
			
			try
			{
				// Encrypts the JSON with the shared CodingUtil.aesKey and sends that key
				// RSA-encrypted under the public key, so the server can recover it. If either step
				// throws, the exception is only printed and the request goes out without the data
				// and aesKey fields.
				String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey,ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// These plain form fields carry the command name, the session token, the device id and
			// client details.
			nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));

			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "wxMicroPayment(), code == " + code);
			
			// Only HTTP 200 is read. Any other status is only logged, and the method returns with
			// no change to the views.
			if (code == HttpStatus.SC_OK)
			{
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if(isShowLog)
					Log.e(TAG, "wxMicroPayment(), receivedData == " + receivedData);
					
				// getString throws JSONException for a missing key; that lands in the final catch,
				// which only logs.
				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				
				Log.e(TAG, "wxMicroPayment(), respCode == " + respCode);
				Log.e(TAG, "wxMicroPayment(), respMsg == " + respMsg);
				
				// Stored before branching so that the ToastShow branch can show the server's
				// message.
				ToastString = respMsg;
				
				if ("0000".equals(respCode))
				{
					// Decrypts the reply's data with the same key sent in the request and parses
					// it for productId, orderId and codeUrl. codeUrl is Base64-decoded into the
					// text that goes into the QR.
					String encryptedData = jsonObj.getString("data");
					
					String getData = AESCipher.aesDecryptString(encryptedData,CodingUtil.aesKey);
					if(isShowLog)
						Log.e(TAG, "wxMicroPayment(), getData == " + getData);

					JSONObject  dataJSONObject= new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					if(dataJSONObject != null){
						String productId = dataJSONObject.getString("productId");
						if(isShowLog)
							Log.e(TAG, "wxMicroPayment(). productId == " + productId);
						
						String orderId = dataJSONObject.getString("orderId");
						if(isShowLog)
							Log.e(TAG, "wxMicroPayment(). orderId == " + orderId);
						
						String webSite = dataJSONObject.getString("codeUrl");
						Log.e(TAG, "wxMicroPayment(). webSite == " + webSite);
						
						if(webSite == null || "".equals(webSite)){

						}else{
							try {
								String decodedresult= new String(Base64.decode(webSite));
								Log.e(TAG, "wxMicroPayment(). decodedresult == " + decodedresult);
								bitmap = Create2DCode(decodedresult);
							
								// Sent from the calling thread; the handler applies the new bitmap
								// on its own looper.
								handler.sendEmptyMessage(update_view);
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}
					}
				}	
				else if("0001".equals(respCode)){
					// For respCode 0001, PosApplication.loginThread is called with the stored
					// credentials and no message is shown.
					PosApplication.loginThread(PosApplication.userName,PosApplication.password, "loginHandler", false, null, context);
				}
				else
				{
					handler.sendEmptyMessage(ToastShow);
				}
			}
		}
		catch (ClientProtocolException e)
		{
			Log.e(TAG, "wxMicroPayment(),ClientProtocolException e == " + e);
		}
		catch (IOException e)
		{
			Log.e(TAG, "wxMicroPayment(),IOException e == " + e);
			// Sets the network-unavailable text without sending a message, so the text appears
			// only if ToastShow is sent later.
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
		}
		catch (Exception e)
		{
			Log.e(TAG, "wxMicroPayment(),Exception e == " + e);
		}
	}
	
	//支付宝小额收款
	private void aliPayMicroPayment(String amount)
	{
		// Follows the same flow as wxMicroPayment with productId 0119. The difference is that the
		// tokenId of every 200 reply replaces PosApplication.tokenId before respCode is checked.
		if(isShowLog)
			Log.e(TAG, "aliPayMicroPayment(), amount == " + amount);
		if(isShowLog)
			Log.e(TAG, "aliPayMicroPayment(), GatheringMenuFragment.d0Flag == " + GatheringMenuFragment.d0Flag);
		
		String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost =PosApplication.getHttpPostInstance(uri);

		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			
			data.put("transAmt", amount);
			data.put("transId", "10");
			data.put("productId", "0119");
			data.put("d0Flag", GatheringMenuFragment.d0Flag);
			
			try
			{
				String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey,ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			}
			catch (Exception e)
			{
				e.printStackTrace();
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
			Log.e(TAG, "aliPayMicroPayment(), code == " + code);
			if (code == HttpStatus.SC_OK)
			{
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if(isShowLog)
					Log.e(TAG, "aliPayMicroPayment(), receivedData == " + receivedData);
					
				JSONObject jsonObj = new JSONObject(receivedData);
				// Runs for every 200 reply, so a reply without tokenId throws here, before
				// respCode is read, and ends in the generic catch.
				PosApplication.tokenId = jsonObj.getString("tokenId");	//获取 token
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				
				Log.e(TAG, "aliPayMicroPayment(), respCode == " + respCode);
				Log.e(TAG, "aliPayMicroPayment(), respMsg == " + respMsg);
				if(isShowLog)
					Log.e(TAG, "aliPayMicroPayment(), respCode == " + respCode);
				
				ToastString = respMsg;

				if ("0000".equals(respCode))
				{
					String encryptedData = jsonObj.getString("data");
					
					String getData = AESCipher.aesDecryptString(encryptedData,CodingUtil.aesKey);
					if(isShowLog)
						Log.e(TAG, "wxMicroPayment(), getData == " + getData);

					JSONObject  dataJSONObject= new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					if(dataJSONObject != null){
						String productId = dataJSONObject.getString("productId");
						if(isShowLog)
							Log.e(TAG, "aliPayMicroPayment(). productId == " + productId);
						
						String orderId = dataJSONObject.getString("orderId");
						if(isShowLog)
							Log.e(TAG, "aliPayMicroPayment(). orderId == " + orderId);
						
						String webSite = dataJSONObject.getString("codeUrl");
						
						if(webSite == null || "".equals(webSite)){

						}else{
							try {
								String decodedresult= new String(Base64.decode(webSite));
								bitmap = Create2DCode(decodedresult);
							
								handler.sendEmptyMessage(update_view);
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}
					}
				}	
				else if("0001".equals(respCode)){
					PosApplication.loginThread(PosApplication.userName,PosApplication.password, "loginHandler", false, null, context);
				}
				else
				{
					handler.sendEmptyMessage(ToastShow);
				}
			}
		}
		catch (ClientProtocolException e)
		{
			Log.e(TAG, "aliPayMicroPayment(),ClientProtocolException e == " + e);
		}
		catch (IOException e)
		{
			Log.e(TAG, "aliPayMicroPayment(),IOException e == " + e);
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
		}
		catch (Exception e)
		{
			Log.e(TAG, "aliPayMicroPayment(),Exception e == " + e);
		}

	}

	
	//银联小额收款
	private void unionpayMicroPayment(String amount)
	{
		// Uses the same request shape with productId 0123 and a literal d0Flag of "D0" in place of
		// the fragment's value. PosApplication.tokenId is replaced only on respCode 0000.
		if(isShowLog)
			Log.e(TAG, "unionpayMicroPayment(), amount == " + amount);
		if(isShowLog)
			Log.e(TAG, "unionpayMicroPayment(), GatheringMenuFragment.d0Flag == " + GatheringMenuFragment.d0Flag);
		
		String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost =PosApplication.getHttpPostInstance(uri);

		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			data.put("transAmt", amount);
			data.put("transId", "10");
			data.put("productId", "0123");
			data.put("d0Flag", "D0");
					
			try
			{
				String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey,ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			}
			catch (Exception e)
			{
				e.printStackTrace();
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
			Log.e(TAG, "unionpayMicroPayment(), code == " + code);
			
			if (code == HttpStatus.SC_OK)
			{
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if(isShowLog)
					Log.e(TAG, "unionpayMicroPayment(), receivedData == " + receivedData);
					
				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				
				Log.e(TAG, "unionpayMicroPayment(), respCode == " + respCode);
				Log.e(TAG, "unionpayMicroPayment(), respMsg == " + respMsg);
				
				ToastString = respMsg;

				if (respCode.equals("0000"))
				{
					PosApplication.tokenId = jsonObj.getString("tokenId");
					String encryptedData = jsonObj.getString("data");
					
					String getData = AESCipher.aesDecryptString(encryptedData,CodingUtil.aesKey);
					if(isShowLog)
						Log.e(TAG, "unionpayMicroPayment(), getData == " + getData);

					JSONObject  dataJSONObject= new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
					if(dataJSONObject != null){
						String productId = dataJSONObject.getString("productId");
						if(isShowLog)
							Log.e(TAG, "unionpayMicroPayment(). productId == " + productId);
						
						String orderId = dataJSONObject.getString("orderId");
						if(isShowLog)
							Log.e(TAG, "unionpayMicroPayment(). orderId == " + orderId);
						
						String webSite = dataJSONObject.getString("codeUrl");
						if(isShowLog)
							Log.e(TAG, "wxMicroPayment(). webSite == " + webSite);
						
						if(webSite == null || "".equals(webSite)){

						}else{
							try {
								String decodedresult= new String(Base64.decode(webSite));
								if(isShowLog)
									Log.e(TAG, "wxMicroPayment(). decodedresult == " + decodedresult);
								bitmap = Create2DCode(decodedresult);
								
								handler.sendEmptyMessage(update_view);
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}
					}
				}	
				else if("0001".equals(respCode)){
					PosApplication.loginThread(PosApplication.userName,PosApplication.password, "loginHandler", false, null, context);
				}
				else
				{
					handler.sendEmptyMessage(ToastShow);
				}
			}
		}
		catch (ClientProtocolException e)
		{
			Log.e(TAG, "unionpayMicroPayment(), ClientProtocolException e == " + e);
		}
		catch (IOException e)
		{
			Log.e(TAG, "unionpayMicroPayment(), IOException e == " + e);
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
		}
		catch (Exception e)
		{
			Log.e(TAG, "unionpayMicroPayment(),Exception e == " + e);
		}
	}

	/**
	 * Countdown that rewrites timeCountText on each tick and closes the activity when it runs out.
	 */
	private class TimeCount extends CountDownTimer 
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			// Trade type 1 gets one waiting message and every other type gets the other; the text
			// shows 0s just before finish().
			if(1 == PosApplication.tradeType){
				timeCountText.setText("正在等待客户支付宝扫码付款，请稍后" + "0s");
			}else{
				timeCountText.setText("正在等待客户微信扫码付款，请稍后" + "0s");
			}
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			if(1 == PosApplication.tradeType){
				// Shows the remaining whole seconds by integer division: 59400 ms shows 59s and
				// 999 ms shows 0s.
				timeCountText.setText("正在等待客户支付宝扫码付款，请稍后" + millisUntilFinished / 1000 + "s");
			}else{
				timeCountText.setText("正在等待客户微信扫码付款，请稍后" + millisUntilFinished / 1000 + "s");
			}
			
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Resets the shared static state so that a later instance does not start from this one's
		// values.
		Log.e(TAG, "onDestroy(). time1.cancel();");
		tag =1;
		if(time1 != null){
			time1.cancel();
		}
	}

	/**
	 * Fetches an image from urlString on a new thread, stores it in the bitmap field, then sends
	 * the handler a message whose what value is 0x9527. Any exception, from the network or from
	 * decoding, is printed and the thread ends.
	 */
	private void downloadWeixinUrl(final String urlString){
		
		new Thread(){
			
			public void run()
			{

				try
				{
					Log.e(TAG, "downloadWeixinUrl(). urlString == " + urlString);
					// 创建URL对象
					URL url = new URL(urlString);
					// 使用URL的openStream方法打开网络资源
					InputStream is = url.openStream();
					// 使用Android提供的BitmapFactory将is转换成Bitmap
					bitmap = BitmapFactory.decodeStream(is);
					handler.sendEmptyMessage(0x9527);
					// 关闭网络资源
					is.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
	
		}.start();
	}
	
	
	/**
	 * Encodes str as a 300 by 300 QR matrix with UTF-8 content and copies it into an ARGB_8888
	 * bitmap, with set cells opaque black and all others opaque white. It throws WriterException
	 * when the content cannot be encoded, and each caller catches that and renders nothing.
	 */
	public Bitmap Create2DCode(String str) throws WriterException {  
        //设置编码格式,这里统一使用UTF-8   
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败  
        BitMatrix matrix = new MultiFormatWriter().encode(str,  
                BarcodeFormat.QR_CODE, 300, 300, hints);  
        int width = matrix.getWidth();  
        int height = matrix.getHeight();  
        //二维矩阵转为一维像素数组,也就是一直横着排了  
        int[] pixels = new int[width * height];  
        // Flattens row by row: cell (x, y) goes to index y*width + x, so with width 300, (5, 2)
        // lands at index 605.
        for (int y = 0; y < height; y++) {  
            for (int x = 0; x < width; x++) {  
                if(matrix.get(x, y)){  
                    pixels[y * width + x] = 0xff000000;  
                }else {  
                    pixels[y * width + x] = 0xffffffff;  
                }  
            }           
        }  
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
        return bitmap;    
   
    } 
	
	/**
	 * Builds a code of the given format at 400 by 400 and paints chosenBitmap over its center,
	 * scaled to about 80 by 80. chosenBitmap must be non-null with a nonzero width and height,
	 * because the scale factors divide by them.
	 */
	public Bitmap createCode(String str, Bitmap chosenBitmap, BarcodeFormat type) throws WriterException  
    {  
        //生成中间图片  
        Matrix matrix = new Matrix();  
        //图片大小实际是使用的是80 * 80 
        float x = (float) (2*40) / chosenBitmap.getWidth();  
        // For example, a 200 by 100 image gets scale 0.4 by 0.8, so both sides become 80.
        float y = (float) (2*40) / chosenBitmap.getHeight();  
        matrix.setScale(x, y);// 设置缩放的倍数  
        Bitmap bitmap = Bitmap.createBitmap(chosenBitmap, 0, 0, chosenBitmap.getWidth(), chosenBitmap.getHeight(), matrix, false);  
          
        //生成二维码,编码时要指定大一点,这样才清楚  
        MultiFormatWriter writer = new MultiFormatWriter();  
    	
    	
        //设置编码格式,这里统一使用UTF-8   
    	Hashtable hints = new Hashtable();
    	hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    	
        BitMatrix matrix4 = writer.encode(str, type, 400, 400,hints);  
        // 二维数组,中间添加图片  
        int width = matrix4.getWidth();  
        int height = matrix4.getHeight();  
        int halfW = width / 2;  
        int halfH = height / 2;  
        int[] colors = new int[width * height];// 用于存储作为二维数组的像素 
        for( int y1 = 0 ; y1 < height ; y1++){  
            for( int x1 = 0 ; x1 < width ; x1++){  
                // The strict bounds select center-39 through center+39: for width 400 that is x1
                // from 161 to 239, which reads source x from 1 to 79. The scaled image must
                // therefore be at least 80 pixels on each side, or getPixel throws.
                if (x1 > halfW - IMAGE_HALFWIDTH && x1 < halfW + IMAGE_HALFWIDTH && y1 > halfH - IMAGE_HALFWIDTH && y1 < halfH + IMAGE_HALFWIDTH)  
                {  
                    colors[y1 * width + x1] = bitmap.getPixel(x1-halfW + IMAGE_HALFWIDTH , y1- halfH + IMAGE_HALFWIDTH);  
                }else if(matrix4.get(x1, y1)){  
                    colors[y1 * width + x1] = 0xff000000;  
                }else {  
                    colors[y1 * width + x1] = 0xffffffff;  
                }  
            }           
        }  
        Bitmap bitmap4 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        bitmap4.setPixels(colors, 0, width, 0, 0, width, height);  
        return bitmap4;  
    }

}
