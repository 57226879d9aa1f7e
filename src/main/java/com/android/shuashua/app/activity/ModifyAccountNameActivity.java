/*
 * Lets the user edit the account name and submit it to a remote endpoint. onCreate fills the edit
 * box from LoginActivity.accountName and builds the static UiHandler. Tapping the finish view
 * calls tradeFunctionRegister, which posts the credentials from PosApplication plus the new name
 * from a background thread. The worker parses the JSON reply and sends a ToastShow message
 * carrying the result text to UiHandler, which shows it as a toast. Only on the success code does
 * it also write the new name back to LoginActivity.accountName; onTouch just tints the finish text
 * while it is pressed.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;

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
import org.json.JSONObject;

public class ModifyAccountNameActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "ModifyAccountNameActivity";

	/**
	 * Message what-code handled by UiHandler; the message's obj must be the String to display,
	 * because handleMessage casts it.
	 */
	public static final int ToastShow = 1;

	/**
	 * Set in onCreate to the application context so the static handler can build toasts.
	 */
	private static Context context;
	
	private ImageButton backBtn;
	private EditText accountNameEdit;
	private TextView finish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_account_name_layout);
		
		context = getApplicationContext();

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(this);
		accountNameEdit = (EditText)findViewById(R.id.account_name_edit_id);
		accountNameEdit.setText(LoginActivity.accountName);
		finish = (TextView) findViewById(R.id.finish_id);
		finish.setOnClickListener(this);
		finish.setOnTouchListener(this);

		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so messages sent from the worker thread show their toasts on the UI thread.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(ModifyAccountNameActivity.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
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
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns true as soon as the thread starts, before any network result exists, so callers
	 * learn the outcome only through the toasts sent to UiHandler.
	 */
	private boolean tradeFunctionRegister (String accountName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = "https://pos.example/mpos/api/transmgr/transfunctionregister";
				HttpPost request = new HttpPost(url);
				try {
		            List <NameValuePair> nvps = new ArrayList<NameValuePair>();
		            // userName and phoneNo both carry the same PosApplication.phoneNumber value.
		            nvps.add(new BasicNameValuePair("userName", PosApplication.phoneNumber));
		            nvps.add(new BasicNameValuePair("phoneNo", PosApplication.phoneNumber));
		            nvps.add(new BasicNameValuePair("passWord", PosApplication.password));
		            nvps.add(new BasicNameValuePair("accountName", accountName));
		            // The form body is encoded as UTF-8 so that non-ASCII account names reach the
		            // server intact.
		            request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		            HttpResponse response = PosApplication.getNewHttpClient().execute(request);
		            int code = response.getStatusLine().getStatusCode();
		            Log.i(TAG, "tradeFunctionRegister(),code == " + code);
		            // A status other than 200 shows the failure text alone.
		            if (code == 200){
		            	String receivedData = EntityUtils.toString(response.getEntity());
			            JSONObject jsonObj = new JSONObject(receivedData);
			            // getString throws JSONException when either key is missing, and that
			            // falls to the generic Exception catch, which shows the plain failure
			            // text.
			            String respCode = jsonObj.getString("respCode");
			            String respDesc = jsonObj.getString("respDesc");
			            Log.i(TAG, "tradeFunctionRegister(),respCode == " + respCode);
			            // "0000" is the only response code that changes the shared account name.
			            if (respCode.equals("0000")){
			            	LoginActivity.accountName = accountName;
			            	UiHandler.sendMessage(UiHandler.obtainMessage(ToastShow, "\u66f4\u6539\u6210\u529f\uff0c" + respDesc));
			            } else if (respCode.equals("0010")) {
			            	// For "0010" the server's description is shown alone after a 1000 ms
			            	// delay, while any other code gets a failure prefix in front of it.
			            	UiHandler.sendMessageDelayed(UiHandler.obtainMessage(ToastShow, respDesc), 1000);
			            } else {//注册其它失败
			            	UiHandler.sendMessage(UiHandler.obtainMessage(ToastShow, "\u66f4\u6539\u5931\u8d25\uff0c" + respDesc));
			            }
		            } else {
		            	UiHandler.sendMessage(UiHandler.obtainMessage(ToastShow, "\u66f4\u6539\u5931\u8d25"));
		            }
                } catch (ClientProtocolException e) {
                    Log.e(TAG, "updateMerchantinfo(),ClientProtocolException e == " + e);
                    // Protocol and I/O errors both show the network-unavailable string resource
                    // instead of any server text.
                    UiHandler.sendMessage(UiHandler.obtainMessage(ToastShow, getResources().getString(R.string.network_connection_is_unavailabl)));
                } catch (IOException e) {
                    Log.e(TAG, "updateMerchantinfo(),IOException e == " + e);
                    UiHandler.sendMessage(UiHandler.obtainMessage(ToastShow, getResources().getString(R.string.network_connection_is_unavailabl)));
                } catch (Exception e){
					Log.e(TAG, "updateMerchantinfo(),Exception e == " + e);
					UiHandler.sendMessage(UiHandler.obtainMessage(ToastShow, "\u66f4\u6539\u5931\u8d25"));
				}
			}
		}).start();
		return true;
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		case R.id.back_btn_id:
			this.finish();
			break;
		case R.id.finish_id:
			// The shared account name is updated only after the server accepts the new name.
			tradeFunctionRegister(accountNameEdit.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.finish_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The text turns gray on ACTION_DOWN, and either UP or CANCEL restores white, so
				// dragging off the view does not leave it gray.
				finish.setTextColor(getResources().getColor(R.color.gray));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				finish.setTextColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the same touch still reaches the click
		// listener and onClick runs.
		return false;
	}

	/**
	 * Static, so every instance shares one handler, and each onCreate replaces it with a new one.
	 */
	private static Handler UiHandler;
}
