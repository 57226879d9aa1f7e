/*
 * Hands the APK at a fixed path on external storage to the system through a view intent with the
 * package-archive MIME type, so the package installer opens it; the activity sets no layout.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/** 升级软件的Activity */
public class InstallAppActivity extends Activity {
	
	private static final String TAG = "InstallAppActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate()");
		Intent notify_Intent = new Intent(Intent.ACTION_VIEW);
		notify_Intent.setDataAndType(Uri.fromFile(new File("/sdcard/mpos_app/MPOS.apk")), "application/vnd.android.package-archive");
		startActivity(notify_Intent);
	}
	
}
