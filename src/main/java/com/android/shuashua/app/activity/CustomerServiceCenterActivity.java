/*
 * Shows a customer-service screen with a back button, a phone icon that opens a call dialog, a
 * chat icon that lists support accounts fetched from a server, and an FAQ image that opens
 * SaveQrCodeActivity. onCreate starts a background thread running getData. getData posts an
 * AES-encrypted request and stores the decrypted comma-separated account list in qq. Tapping the
 * chat icon shows a dialog from qq if it is loaded, or else starts another fetch. Because getData
 * runs off the UI thread, it reports network failures through the static UiHandler and
 * ToastString. Both dialogs use custom layouts whose buttons lighten while pressed.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity is the shared click listener for the back, chat and FAQ views, and also the touch
 * listener for the update layout.
 */
public class CustomerServiceCenterActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "CustomerServiceCenterActivity";
	
	/**
	 * Holds this so anonymous listeners and the handler can reach the activity, since this inside
	 * them refers to the inner object.
	 */
	private CustomerServiceCenterActivity activity;
	
	private RelativeLayout customerServiceCenterLayout,checkUpdate;
	private ImageButton  backBtn;
	private ImageView phoneImage,qqImage,faqImag;
	private Context context;
	
	//Toast
	private static final int			ToastShow	= 1;
	/**
	 * Written by getData before it sends ToastShow and read by the handler on the main thread.
	 * Static, so a newer instance of the activity overwrites it.
	 */
	private static String ToastString = "";
	/**
	 * Reassigned in each onCreate, so getData always posts to the handler of the most recently
	 * created instance.
	 */
	private static Handler			UiHandler	= null;
	
	
	/**
	 * Comma-separated account numbers, null until getData gets respCode "0000". It is written on a
	 * background thread and read in onClick.
	 */
	private String qq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service_center_layout);
		
		activity = this;
		context = this;
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		phoneImage = (ImageView) findViewById(R.id.phone_icon_id);
		phoneImage.setOnClickListener(this);
		qqImage = (ImageView) findViewById(R.id.qq_icon_id);
		qqImage.setOnClickListener(this);
		faqImag = (ImageView) findViewById(R.id.faq_image_id);
		faqImag.setOnClickListener(this);
		
		
		// Replaces the listener set just above, so phone taps open the call dialog and never reach
		// onClick, which has no case for this id.
		phoneImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showAlertDialog("", "",
						"4000000000");
			}
		});
		//message
		UiHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case ToastShow:
					Toast.makeText(activity, ToastString, Toast.LENGTH_SHORT).show();
					break;
				default:break;
				}
			}

		};
		// Network calls on the main thread are refused by the platform, so the first fetch starts
		// at once on a worker thread, giving it time to finish before the chat icon is tapped.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getData();
			}
		}).start();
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
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn_id:
				finish();
				break;
			case R.id.qq_icon_id:
				if(checkApkExist(this, "com.tencent.mobileqq")){
					// If the first fetch has not finished or has failed, qq is empty. This starts
					// a new fetch and shows a "loading" toast. Nothing reopens the dialog
					// afterwards, so the user must tap again.
					if(StringUtil.isEmpty(qq)){
						// the request must not run on the UI thread
						new Thread(new Runnable() {
							@Override
							public void run() {
								getData();
							}
						}).start();
						Toast.makeText(activity, "数据加载中……", Toast.LENGTH_SHORT).show();
					}else {
						showAlertDialog(qq);
					}
				}else {
					// Reached when checkApkExist finds no such package; the toast says the chat
					// app is not installed on the device.
					Toast.makeText(activity, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.faq_image_id:
				Intent intent = new Intent(activity, SaveQrCodeActivity.class);
				startActivity(intent);
				break;
			default:break;
		}
	}
	
	/**
	 * Returns false for a null or empty name. It returns false if the package manager throws
	 * NameNotFoundException, and true otherwise. GET_UNINSTALLED_PACKAGES also matches packages
	 * removed with their data kept.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Shows phoneNum in a dialog with Call and Cancel buttons. Call uses ACTION_CALL, which dials
	 * without the dialer's confirmation and needs the CALL_PHONE permission.
	 */
	private void showAlertDialog(String tip, String phoneName, final String phoneNum){
		View dialogView = LayoutInflater.from(context).inflate(R.layout.phone_alertdialog, null);
		
		//设置提示
		TextView titleText = (TextView) dialogView.findViewById(R.id.tip_text_id);
		TextView contentText = (TextView) dialogView.findViewById(R.id.content_text_id);
		TextView okText = (TextView) dialogView.findViewById(R.id.ok_id);
		
		titleText.setVisibility(View.GONE);
		contentText.setText(phoneNum);
		contentText.setTextSize(20);
		
		okText.setText("呼叫");
		okText.setTextColor(getResources().getColor(R.color.blue));
		
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setView(dialogView)
				.create();
		// Outside taps do not close the dialog, so it closes only through its buttons or the back
		// key.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		//OK
		okText.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				alertDialog.cancel();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		// Background turns lightwhite on press and white on release or cancel. Returning false
		// leaves the event unconsumed so the click listener still fires.
		okText.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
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
						default:break;
					}
					break;default:break;
				}
				return false;
			}
			
		});
		//取消
		TextView cancelText  = (TextView) dialogView.findViewById(R.id.cancel_text_id);
		cancelText.setText("取消");
		cancelText.setTextColor(getResources().getColor(R.color.blue));
		cancelText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				alertDialog.dismiss();
				Log.e(TAG, "cancelText, onClick");
			}
		});
		cancelText.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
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
						default:break;
					}
				break;default:break;	
				}
				return false;
			}
		});
	}
	/**
	 * Same press feedback as the dialog buttons, applied to the view with id check_update_layout.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.check_update_layout:
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					checkUpdate.setBackgroundColor(getResources().getColor(R.color.lightwhite));
					break;
				case MotionEvent.ACTION_UP:
					checkUpdate.setBackgroundColor(getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_CANCEL:
					checkUpdate.setBackgroundColor(getResources().getColor(R.color.white));
					break;
				default:break;
			}
		break;default:break;
		}
		return false;
	}
	
	/**
	 * Example: qq "111,222" gives s ["111","222"], and the list shows "客服1：111" and "客服2：222". The
	 * clone only supplies an array of the same length. onClick never calls this with an empty qq.
	 */
	private void showAlertDialog( String qq){
		final  String [] s =qq.split(",");
		String [] tempstr = s.clone();
		for (int i = 0; i < s.length; i++) {
			tempstr[i]="客服"+(i+1)+"："+s[i];
		}
		View dialogView = LayoutInflater.from(context).inflate(R.layout.qq_alertdialog, null);
		
		//设置提示
		TextView titleText = (TextView) dialogView.findViewById(R.id.tip_text_id);
		TextView contentText = (TextView) dialogView.findViewById(R.id.content_text_id);
		TextView okText = (TextView) dialogView.findViewById(R.id.ok_id);
		
		titleText.setVisibility(View.GONE);
		
		contentText.setTextSize(20);
		
		okText.setText("呼叫");
		okText.setTextColor(getResources().getColor(R.color.blue));
		
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setView(dialogView)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// The list is filled after show(), and its item clicks act on s, so each row opens a chat
		// with its own number.
		ListView listview = (ListView) dialogView.findViewById(R.id.listview_id);
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(this, R.layout.list_item_spinner,
				tempstr);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes s, the raw numbers, not the labelled strings in tempstr.
				Log.e(TAG, "onClick\t"+s[position]);
				alertDialog.cancel();
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW); 
		            // Builds the chat deep link with uin set to the tapped number; in the example,
		            // the second row gives uin=222.
		            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+s[position]+"&version=1";//uin是发送过去的qq号码 
		        intent.setData(Uri.parse(url));
		        startActivity(intent);
			}
		});
		//OK
		okText.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.cancel();
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW); 
		            // The OK button opens a chat with a fixed uin, independent of the list
		            // entries.
		            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+"10000001"+"&version=1";//uin是发送过去的qq号码 
		        intent.setData(Uri.parse(url));
		        startActivity(intent);
			}
		});
		okText.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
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
						default:break;
					}
					break;default:break;
				}
				return false;
			}
			
		});
		//取消
		TextView cancelText  = (TextView) dialogView.findViewById(R.id.cancel_text_id);
		cancelText.setText("取消");
		cancelText.setTextColor(getResources().getColor(R.color.blue));
		cancelText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		cancelText.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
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
						default:break;
					}
				break;default:break;
				}
				return false;
			}
		});
	}
	//获取客服Q
	private void getData() {
		String respCode;
		String respMsg,url;
		JSONObject jsonObj = null;
		HttpResponse newHttpResponse = null;
		HttpPost httpPost=null;
		url = "https://pay.example/payment-gate-app-web/appgateway/appReq";
		httpPost = PosApplication.getHttpPostInstance(url);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			// An empty object "{}" is encrypted as the payload; the command itself travels in the
			// cmdcode field.
			JSONObject data = new JSONObject();
			// If encryption or key wrapping throws, the data and aesKey fields may be missing, but
			// the request is still sent with the remaining fields.
			try {
				String encryptedDatas = AESCipher.aesEncryptString(data.toString() , CodingUtil.aesKey);	
				nvps.add(new BasicNameValuePair("data",encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey",RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			nvps.add(new BasicNameValuePair("cmdcode","serviceqqHandler"));
			nvps.add(new BasicNameValuePair("tokenId",PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId",PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version","1.0"));
			nvps.add(new BasicNameValuePair("terType","Android"));
			nvps.add(new BasicNameValuePair("packageName","com.android.shuashua.app"));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));  
			newHttpResponse = PosApplication.getNewHttpClient().execute(httpPost);	
			if (newHttpResponse.getStatusLine().getStatusCode() != 200) {
			} else {
				String receivedData = EntityUtils.toString(newHttpResponse.getEntity());
				Log.e(TAG, "receivedData length == " + receivedData.length());
				jsonObj = new JSONObject(receivedData);
				// tokenId is updated before respCode is checked, so even a failed call stores the
				// new token. getString throws if a key is absent, which the final catch absorbs.
				PosApplication.tokenId = jsonObj.getString("tokenId");
				respCode = jsonObj.getString("respCode");
				respMsg = jsonObj.getString("respMsg");
				// respMsg is stored here, but no ToastShow is sent on this path, so it appears
				// only if a later IOException path does not overwrite it first.
				ToastString = respMsg;
				if ("0000".equals(respCode)) {
					String encryptedData = jsonObj.getString("data");
					qq = AESCipher.aesDecryptString(encryptedData , CodingUtil.aesKey);
					Log.e(TAG, "getData == " + qq);
				} else if ("0001".equals(respCode)) {
					// On "0001", the app logs in again with the stored credentials. qq stays
					// unset, so the next chat tap fetches again.
					PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, CustomerServiceCenterActivity.this);
				}
			}
		} catch (IOException e) {
			// Only I/O failures, such as an unreachable host, reach the user, as the
			// network-unavailable string shown through UiHandler.
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);UiHandler.sendEmptyMessage(ToastShow);
		}catch (Exception e) {
		}  
	}
}
