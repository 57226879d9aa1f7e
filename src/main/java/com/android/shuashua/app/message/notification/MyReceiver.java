/*
 * Receives JPush broadcasts and routes each one by its action. Registration, rich-push and
 * connection-change broadcasts are only logged. A received notification updates flags and the
 * message list kept as static fields on PosApplication, saves a Record through PosApplication.dbh,
 * and asks MainActivity to refresh if it exists. An opened notification starts the message detail
 * screen. A custom message either logs this device out when another session logs in, or shows the
 * trade success screen for a paid order. All of this runs inside onReceive's catch-all, so a parse
 * failure ends that broadcast with no further action.
 */
package com.android.shuashua.app.message.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.shuashua.app.activity.AccountInformationActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.MainMenuActivity;
import com.android.shuashua.app.activity.MessageDetailsActivity;
import com.android.shuashua.app.activity.MessageQueryActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.SettingManagementActivity;
import com.android.shuashua.app.activity.TradeSuccessActivity;
import com.android.shuashua.app.db.Record;
import com.android.shuashua.app.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Log tag shared by every log call in this receiver.
	 */
	private static final String TAG = "JIGUANG-Example";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception thrown below, including a JSONException from the helper methods, is caught
		// by the empty handler at the end, so one bad broadcast never reaches the system.
		try {
			Bundle bundle = intent.getExtras();
			// printBundle runs for every broadcast before dispatch, so each incoming extra is
			// logged whatever its action.
			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
					+ printBundle(bundle));
			// Each branch compares the action with one JPush constant, and the first match wins;
			// actions not listed fall to the final branch and are only logged.
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
						+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
				processCustomMessage(context, bundle);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				// The notification id is read only for the log line; nothing else uses it.
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				receivingNotification(context,bundle);
				
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
				openNotification(context,bundle);
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
						+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			} 
		}catch (Exception e){
			
		}
	}
	
	/**
	 * Handles a displayed notification. It parses the extras JSON, updates the static state in
	 * PosApplication, appends the message to the in-memory list, persists it as a Record, and then
	 * refreshes MainActivity. Invalid extras JSON throws before any state is changed.
	 */
	private void receivingNotification(Context context,Bundle bundle) throws JSONException {

		String extras =bundle.getString(JPushInterface.EXTRA_EXTRA);
		
		JSONObject extrasJson = new JSONObject(extras);
		// optString returns an empty string for a missing key, so a notification without
		// contentType or auditState falls past both checks below.
		String contentType = extrasJson.optString("contentType");
		String auditState = extrasJson.optString("auditState");
		
		// An MSG_AUTH_REMOVE notification only clears the authentication flag, and any auditState
		// it carries is ignored; other types store a non-empty auditState.
		if(contentType != null && "MSG_AUTH_REMOVE".equals(contentType)){
			PosApplication.isAuthentication = false;
		}else if(!StringUtil.isEmpty(auditState)){
			PosApplication.uploadPictureAuditState = auditState;
		}
		PosApplication.PosMessage massege = new PosApplication.PosMessage();
		massege.title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		massege.date = extrasJson.optString("date");
		massege.content = bundle.getString(JPushInterface.EXTRA_ALERT);
		
		// Joins title and content with two spaces, for example "Paid" and "12.50" become "Paid
		// 12.50". The same text goes onto the shared messageIntent.
		PosApplication.notificationMessage = massege.title + "  " +  massege.content;
		PosApplication.isNewMessage = true;
		PosApplication.messageIntent.putExtra("newMessage", PosApplication.notificationMessage);
		
		PosApplication.messageList.add(massege);
		Record record = new Record();
	    // The record key is the current millisecond count followed by a non-negative random int.
	    // For example, 1000 followed by 42 gives "100042". This keeps two notifications arriving
	    // in the same millisecond from sharing a key in most cases.
	    String dataTag = String.valueOf(System.currentTimeMillis()) +  String.valueOf(Math.abs(new Random().nextInt()));
	    Log.e("JIGUANG-Example", "showNotification(), dataTag == " + dataTag);
		record.setDataTag(dataTag);
		// Ties the record to the current account by joining the phone number and the spId.
		record.setUserTag(PosApplication.phoneNumber + PosApplication.spId);
		record.setTradeTitle(massege.title);
		record.setContent(massege.content);
		// If the push carries no date, the record gets the local time at receipt in the form
		// yyyy-MM-dd HH:mm:ss.
		if(StringUtil.isEmpty(massege.date)){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			record.setDate(df.format(new Date()));
		}else{
			record.setDate(massege.date);
		}
		record.setUpdateDataCount(1);
		PosApplication.dbh.addDataToTheDatabase(record);
		// MainActivity.mainActivity is null when that screen is not alive, so its message
		// indicator is refreshed only while it exists.
		if(MainActivity.mainActivity != null){
			MainActivity.mainActivity.setMsg();
		}
		
	}

	/**
	 * Opens MessageDetailsActivity for a tapped notification. Title and content come from the
	 * bundle, and the date comes from the extras JSON or falls back to the current time. If the
	 * extras are not valid JSON, it logs and returns without opening anything.
	 */
	private void openNotification(Context context, Bundle bundle){
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		
		String date;
		try {
			JSONObject extrasJson = new JSONObject(extras);
			date = extrasJson.optString("date");
		} catch (Exception e) {
		    Log.w(TAG, "Unexpected: extras is not a valid json", e);
		    return;
		}
		if(StringUtil.isEmpty(date)){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date=df.format(new Date());
		}
		Intent messageIntent = new Intent(context,MessageDetailsActivity.class);
		// A receiver has no activity task of its own, so NEW_TASK is needed to start an activity
		// here. CLEAR_TOP brings back an existing detail screen instead of stacking another one.
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		messageIntent.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		messageIntent.putExtra("date", date);
		messageIntent.putExtra("content",  bundle.getString(JPushInterface.EXTRA_ALERT));
    	context.startActivity(messageIntent);
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// Empty extras add no line at all; only an info log notes that they are missing.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Malformed extras JSON is logged and skipped, so the rest of the bundle is
					// still printed.
					Log.e(TAG, "Get message extra JSON error!");
				}
				
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 处理收到的自定义消息
	 * @param context
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) throws JSONException {
		// Unlike receivingNotification, the content type here comes from the bundle's own
		// EXTRA_CONTENT_TYPE and not from the extras JSON.
		String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String msg = null;
		// The extras must parse as JSON before either branch runs; otherwise the JSONException
		// ends the method.
		JSONObject extrasJson = new JSONObject(extras);
		String date= extrasJson.optString("date");
		if(contentType != null && "MSG_REPEAT_LOGIN".equals(contentType)){
			String token = extrasJson.optString("token");
			long time = extrasJson.optLong("time");
			// Logout happens only when another session's token arrives after the recorded login
			// time; a loginTime of 0 means not logged in, and an empty tokenId means this device's
			// own login is still running, so the message is skipped.
			if(token != null && !StringUtil.isEmpty(PosApplication.tokenId) && !token.equals(PosApplication.tokenId) && PosApplication.loginTime != 0 && time > PosApplication.loginTime){
				// Removes this device's push alias, so pushes for the account stop reaching it
				// after the forced logout.
				JPushInterface.deleteAlias(context, 3);
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("isShowLogoutDialog", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// The login screen is started from the activity stored in PosApplication and not
				// from the receiver context. isShowLogoutDialog tells it to show the logout
				// dialog.
				PosApplication.activity.startActivity(intent);
				
				// Each screen is closed only if its static reference is non-null, so screens that
				// are not alive are skipped and the login screen stays on top.
				if(MainActivity.mainActivity != null){
					MainActivity.mainActivity.finish();
				}
				if(MessageDetailsActivity.messageDetailsActivity != null){
					MessageDetailsActivity.messageDetailsActivity.finish();
				}
				if(MessageQueryActivity.activity != null){
					MessageQueryActivity.activity.finish();
				}
				if(MainMenuActivity.mainMenuActivity != null){
					MainMenuActivity.mainMenuActivity.finish();
				}
				if(AccountInformationActivity.tradeQueryActivity != null){
					AccountInformationActivity.tradeQueryActivity.finish();
				}
				if(SettingManagementActivity.activity != null){
					SettingManagementActivity.activity.finish();
				}
			}
		}else if(contentType != null && "MSG_ORDER".equals(contentType)){
			msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// The order details come from the message body and not from the extras. getString and
			// getDouble throw if desc, orderId, amount or orderStatus is missing, and that ends
			// processing.
			JSONObject object = new JSONObject(msg);
			String transType = object.getString("desc");
			String spOrderId = object.getString("orderId");
			// The amount arrives in cents and is divided by 100 as a double. For example, 1250
			// becomes "12.5" and 100 becomes "1.0".
			String amount = String.valueOf(object.getDouble("amount")/100);
			String orderState = object.getString("orderStatus");
			// Only the PAIED and FINISHED states open the success screen; any other state is
			// ignored.
			if("PAIED".equals(orderState) || "FINISHED".equals(orderState)){
				Intent intent = new Intent(context, TradeSuccessActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("orderId",spOrderId);
				intent.putExtra("amount",amount);
				intent.putExtra("transType",transType);
				intent.putExtra("date",date);
				// transactionId is optional, so it is added only when the message carries it.
				if(object.has("transactionId")){
					intent.putExtra("transactionId",object.getString("transactionId"));
				}
				PosApplication.activity.startActivity(intent);
			}
			
		}
		
	}

}
