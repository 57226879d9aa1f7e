/*
 * Starts LaunchActivity in a new task when a boot-completed broadcast arrives, so the app opens
 * after the device starts.
 */
package com.android.shuashua.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 開機廣播啟動類
 * 
 */
public class BootBroadcastReceiver extends BroadcastReceiver {  
	private final String ACTION = "android.intent.action.BOOT_COMPLETED";
	private final static String TAG = "BootBroadcastReceiver";
	@Override  
    public void onReceive(Context context, Intent intent) {  
		Log.e(TAG, "BootReceiver.onReceive: " + intent.getAction());
		// Any other action that reaches this receiver is only logged above.
		if (intent.getAction().equals(ACTION)) {  
			System.out.println("自启动程序即将执行");
			Intent mBootIntent = new Intent(context, LaunchActivity.class);  
			//Intent中含有Context.的Flag。由於Intent需要描述app要啟動的Activity要存在那個“task”，所以，首次啟動Activity，一定要給予它一個新的task  
			mBootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
			context.startActivity(mBootIntent);
		}  
    }  
}
