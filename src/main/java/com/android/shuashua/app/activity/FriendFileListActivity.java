/*
 * Fetches the friend file list from the server gateway on a background thread, shows it in a
 * ListView through FriendListAdapter, and opens BrowserActivity with the tapped item's title,
 * description and URL. The request's data field is AES-encrypted with CodingUtil.aesKey, which is
 * sent alongside it encrypted with the RSA public key. The reply's data is decrypted with that
 * same AES key and parsed into FriendList objects. The worker thread writes list and ToastString,
 * then hands UI work back through runOnUiThread or the static UiHandler, so onCreate must build
 * UiHandler before calling getData.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.FriendListAdapter;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.bean.FriendList;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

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

public class FriendFileListActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "FriendFileListActivity";
	private static boolean isShowLog = false;
	/**
	 * Assigned only on the worker thread, when a reply carries respCode "0000"; the item click and
	 * the adapter refresh both read it.
	 */
	private List<FriendList> list;
	private FriendListAdapter listAdapter;
	private FriendFileListActivity activity;
	private static final int ToastShow = 1;
	/**
	 * Created on the main thread in onCreate, so its messages are handled on that thread; set to
	 * null in onDestroy.
	 */
	private static Handler UiHandler;
	/**
	 * Written by the worker thread just before it sends ToastShow, and read by handleMessage as
	 * the toast text.
	 */
	private static String ToastString = "";
	private Context context;
	
	private ImageButton backBtn;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_file_layout);
		activity = this;
		context = this;
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_id);
		listAdapter = new FriendListAdapter(activity);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(FriendFileListActivity.this, BrowserActivity.class);
				it.putExtra("title", list.get(position).getFileTitle());
				it.putExtra("description", list.get(position).getFileDescribe());
				it.putExtra("codeUrl", list.get(position).getFileUrl());
				startActivity(it);
			}
			
		});
		
		UiHandler = new Handler(){

        	@Override
    		public void handleMessage(Message msg) {
    			switch(msg.what){
    			case ToastShow:
    				Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
    				PosApplication.dialogToastDismiss(activity);
    				break;
    			}
    		}
        	
        };
		
		getData();
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn_id:	//返回
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops queued toast messages so none is handled after the activity is gone; clearing the
		// static field also drops its hold on a handler created by this instance.
		if(UiHandler != null){
			UiHandler.removeCallbacksAndMessages(null);
			UiHandler = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 相关服务后台获取数据
	 */
	private void getData(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
					try{
						List <NameValuePair> nvps = new ArrayList <NameValuePair>();
						// The payload is an empty JSON object, so the encrypted data is just "{}";
						// the server call itself is chosen by the cmdcode field.
						JSONObject data = new JSONObject();
						try{
							String enData = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data",enData));
							nvps.add(new BasicNameValuePair("aesKey",RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						}catch(Exception e){
							// If encryption fails, the error is only printed and the request goes
							// out without the data and aesKey fields.
							e.printStackTrace();
						}
						
						
						nvps.add(new BasicNameValuePair("cmdcode", "appFriendFileListHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						
						httpPost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
						
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG,"getData(), code == "+code);
						// Any status other than 200 ends the thread quietly, with no toast and no
						// list refresh.
						if(code == 200){
							String rev = EntityUtils.toString(httpResponse.getEntity());
							JSONObject jsonObj = new JSONObject(rev);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG,"getData(), respCode == "+respCode);
							Log.e(TAG,"getData(), respMsg == "+respMsg);
							ToastString = respMsg;
							
							// On "0000" the data field is decrypted with the same AES key the
							// request sent and parsed as a JSON array; any other code leaves list
							// unchanged and shows respMsg as a toast.
							if("0000".equals(respCode)){
								String encryptedData = jsonObj.getString("data");
								String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
								Log.e(TAG, "getData(), getData == "+getData);
								list = JSON.parseArray(getData, FriendList.class);

							}else{
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}
							
							// Runs after both branches, so a failed reply still rebinds the
							// adapter to whatever list already held.
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									listAdapter.setDeviceList(list);
									listView.setAdapter(listAdapter);
					            	listAdapter.notifyDataSetChanged();
								}
								
							});
							
						}
					}catch (IOException e) {
						// Network failures show the unavailable-network toast; other failures,
						// such as a reply missing respCode, are only logged.
						Log.e(TAG, "getData(), IOException e == "+e);
						ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
						UiHandler.sendEmptyMessage(ToastShow);
					}catch (Exception e) {
						Log.e(TAG, "getData(), Exception e == "+e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}).start();
	}
	
}
