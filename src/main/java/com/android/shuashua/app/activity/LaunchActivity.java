/*
 * Splash screen that resets shared app state, records the device id, and after a 1.5 second delay
 * decides where to go. The delayed task reads the saved account, password and login flag from
 * private preferences. On the first run, when the guide flag is missing, it opens LoginActivity
 * and stores the flag as false. On later runs it starts PosApplication.loginThread when full
 * credentials and the login flag are saved, and otherwise opens LoginActivity. Many public static
 * fields let other screens reach this instance and the loaded values.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.shuashua.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity{
	
	// Debugging
    private static final String TAG = "LaunchActivity";
    
    private static final boolean DBG = true;
    
	/**
	 * Set in onCreate so loginThread and other code can reach this activity and its context.
	 */
	public static LaunchActivity launchActivity;
	
	public static Context context;
		
	/**
	 * Preference keys for the saved account, password and login flag.
	 */
	public static  String UserAccountKey = "UserAccount", UserPasswordKey = "UserPassword", LoginKey = "Login_Key";
 	
 	public static SharedPreferences firstPrefers;
 	
 	public static SharedPreferences.Editor firstEditor;
 	
 	/**
 	 * isInitNull ends true on a normal launch and false on the first-run path.
 	 */
 	public static boolean isInitNull = true, isLogout = false;
 	
 	/**
 	 * Name of the preferences file; in getSharedPreferences(SharedPreferences, ...) the name
 	 * resolves to this string, while in type positions it still names the Android type.
 	 */
 	private static final String SharedPreferences = "yizhanggui";
	
	public static final String deviceAddressKey = "deviceAddressKey";

	// Intent request codes
    public static final int REQUEST_DEVICE_LIST = 2;
    
    public static final int REQUEST_ENABLE_BT = 1;
    
    private static final String guidePageTag = "Guide_Page_Tag";
    
    public static final String ActivityFlag = "ActivityFlag";
    
    public static String userAccount = "", userPassword = "";
    
	public static String thisYear, thisMonth, todayDayOfMonth;
			
	public static int dayOfWeek, todayDay;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if (DBG) Log.d(TAG, "LaunchActivity onCreate().");
		
		setContentView(R.layout.first_activity_layout);
		
		launchActivity = this;
		
		context = this;
		
		PosApplication.isQueryVersionInformation = true;
		
		PosApplication.shareUrl = "";
		
		// Reads the device id into PosApplication.szImei for use elsewhere.
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
        PosApplication.szImei = TelephonyMgr.getDeviceId(); 
        
        // Only a device id of exactly "0" is changed, to "user-0"; every other value, including
        // null, is stored as returned.
        if("0".equals(PosApplication.szImei)){
        	
        	PosApplication.szImei = "user-" + PosApplication.szImei;
        }       
        
        Log.e(TAG, "onCreate(). PosApplication.szImei == " + PosApplication.szImei);
        
        // The timer task runs on the Timer's thread, not the main thread, and cancels the timer
        // first so that thread ends after this single run.
        final Timer launchTimer = new Timer();
        
        launchTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				launchTimer.cancel();
				
				firstPrefers = getSharedPreferences(SharedPreferences, MODE_PRIVATE);
				
				firstEditor = firstPrefers.edit();	
				
				userAccount = firstPrefers.getString(UserAccountKey, "");
				userPassword = firstPrefers.getString(UserPasswordKey, "");
				// Copies the saved password into PosApplication so later re-logins, such as
				// merchantShare's, can reuse it.
				PosApplication.password = userPassword;
				PosApplication.isLogin = firstPrefers.getBoolean(LoginKey, false);

				Log.e(TAG, "onCreate(), PosApplication.isLogin == " + PosApplication.isLogin);
				
				if(DBG) {
					
					Log.e(TAG, "onCreate(), PosApplication.isLogin == " + PosApplication.isLogin);
					Log.e(TAG, "onCreate(), firstPrefers.getBoolean(guidePageTag, true) == " + firstPrefers.getBoolean(guidePageTag, true));
				}          
	        						
	            // Default true means a missing key counts as the first run.
	            if(!firstPrefers.getBoolean(guidePageTag, true)){
					
					// Auto-login needs all three: a non-empty account, a non-empty password and
					// the saved login flag. This branch passes the activity to loginThread and
					// does not call finish itself.
					if(userAccount != null && !"".equals(userAccount) && userPassword != null && !"".equals(userPassword) && PosApplication.isLogin){
						
						PosApplication.loginThread(userAccount, userPassword, PosApplication.loginHandler, true, launchActivity, context);
					
					}else {       					
						              			   	   
						startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
						
		            	finish();
					}
					
					isInitNull = true;
					
				}else {
					
					startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
																				            
				 	// commit writes synchronously, so the next launch takes the other branch even
				 	// if the process dies right after.
				 	firstEditor.putBoolean(guidePageTag, false);
				 
				 	firstEditor.commit();
					 
				 	isInitNull = false;
				 	
					finish();
				}
			}
		}, 1500);      
	}
	
	@Override 
	protected void onResume() { 
		
		super.onResume();
		
		Log.e(TAG, "onResume()");		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.e(TAG, "onActivityResult(), requestCode is " + requestCode + "; resultCode is " + resultCode);
				
		// Both request codes only log the result; super is called after the switch in every case.
		switch (requestCode) {
		
        case REQUEST_ENABLE_BT:
        	
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled
					                
            	 if (DBG) Log.d(TAG, "open buletooth successful！");
            	
            } else {
                // User did not enable Bluetooth or an error occurred
            	
            	Log.e(TAG, "onActivityResult(), open buletooth fail！");
            } 
            
            break;
            
        case REQUEST_DEVICE_LIST:
        	
        	 Log.i(TAG, "onActivityResult(), resultCode == " + resultCode);
        	            	
        	break;
    	}
		
		super.onActivityResult(requestCode, resultCode, data);
	}		
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		Log.e(TAG, "onDestroy()");			
	}
}
