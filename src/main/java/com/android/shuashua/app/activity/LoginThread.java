/*
 * Runs a login as an HTTP GET with basic credentials on whatever thread executes it, and posts the
 * response body to the caller's Handler. The constructor stores the credentials and device
 * identifiers and reads the package name, version name and locale language; getUrl joins these
 * into the query string. Status 401, status 200 and connection failures also push a toast text
 * through LoginActivity's static UiHandler. The context is static, so every instance reads the
 * context passed to the most recent constructor.
 */
package com.android.shuashua.app.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.shuashua.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** 登录*/ 
public class LoginThread implements Runnable {
	public static final int LOGINSTATE = 100993006;
	private final static String Tag = "LoginThread";
	/**
	 * Static and overwritten by each constructor; getDate reads string resources through it.
	 */
	private static Context LoginContext;
	private  Handler LoginHandler;

	private String PackgeName = "";
	private String versionName = "";
	private String MID = "";
	private String DEVICE_ID = "";
	private String LANGUAGE = "";
	private String BYTYPE = "ANDROID";

	private String username = "";
	private String password = "";
	
	public LoginThread(String username,String password,String DEVICE_ID,String MID,Context context,Handler handler)
	{
		Log.v(Tag,"LoginThread");
		LoginContext = context;
		this.username = username;
		this.password = password;
		this.DEVICE_ID = DEVICE_ID;
		this.MID = MID;
		this.LoginHandler = handler;
		getPackge();
	}
	
	/**
	 * On any failure the fields keep their "" defaults, and getUrl still builds the address with
	 * empty values.
	 */
	public void getPackge(){
		try {
			PackgeName = LoginContext.getPackageName();
			versionName = LoginContext.getPackageManager().getPackageInfo(
					PackgeName, 0).versionName;
			LANGUAGE= Locale.getDefault().getLanguage(); 
			Log.e(Tag, "PackgeName == "+PackgeName);
			Log.e(Tag, "versionName == "+versionName);
			Log.e(Tag, "LANGUAGE == "+LANGUAGE);
		} catch (Exception e) {
			e.getMessage().toString();
		}
	}
	public String getUrl(){
		return "https://login.example/v1/user/login?os_type="+BYTYPE+"&lang="+LANGUAGE+"&device_id="+DEVICE_ID+"&app_identifier="+PackgeName+"&os_version="+versionName+"&msg_srv=APNS&mid="+MID;
	}


	@Override
	public void run() {
		Log.e(Tag, "run()");
		Looper.prepare();
		// obj holds the response body, or "" when no body was read. arg1 carries LOGINSTATE so the
		// handler can recognise the login result.
		Message mess = new Message();
		mess.obj = getDate();
		mess.arg1 = LOGINSTATE;
		LoginHandler.sendMessage(mess);
		Looper.myLooper().quit();
		Looper.loop();
	}

	public 	String getDate(){
		String receivedData="";
		HttpGet httpRequest = new HttpGet(getUrl());
		
		try {
			DefaultHttpClient httpClient = (DefaultHttpClient) PosApplication.getNewHttpClient();		
			Credentials creds = new UsernamePasswordCredentials(username,password);
			// The credentials apply to any host and port, so whichever server sends an auth
			// challenge receives them.
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT), creds);
			HttpResponse httpResponse=httpClient.execute(httpRequest); 
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(Tag, "userLogin(),code == "+code);
			// A 401 only sets the toast; the body is still read and returned below.
			if(401 == code){
				LoginActivity.toastString = LoginContext.getResources().getString(R.string.account_or_password_is_not_correct);
				LoginActivity.UiHandler.sendEmptyMessage(LoginActivity.ToastShow);
			}
			InputStream in = httpResponse.getEntity().getContent();
			Log.e(Tag, "userLogin(),in == "+in);
			String responseBody = readString(in);
			receivedData = responseBody;
			Log.e(Tag, "userLogin(),responseBody == "+responseBody);
			if(200 == code){
				LoginActivity.toastString = LoginContext.getResources().getString(R.string.login_successful);
				LoginActivity.UiHandler.sendEmptyMessage(LoginActivity.ToastShow);
			} else{
				Log.e(Tag, "Http Response: "+httpResponse.getStatusLine().toString());
			}		
		} catch (IOException e) {
			Log.e(Tag, "IOException e "+e.getMessage().toString());
			LoginActivity.toastString = LoginContext.getResources().getString(R.string.unable_to_connect_to_the_server);
			LoginActivity.UiHandler.sendEmptyMessage(LoginActivity.ToastShow);
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return receivedData;
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at once
	 * as UTF-8, so a multibyte character split across chunks still decodes correctly.
	 */
	public static String readString(InputStream in) throws Exception {
	    byte[] data = new byte[1024];
	    int len = 0;
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    while((len = in.read(data)) != -1){
	        bout.write(data, 0, len);
	    }
	    return new String(bout.toByteArray(), "UTF-8"); 
	}
	
}
