/*
 * Runs a background Android service that keeps an MPush push-client connection open and turns each
 * pushed JSON message into something the user sees. onCreate starts a thread that builds and
 * starts the client with a Listener; the Listener schedules periodic health checks after each
 * handshake and passes every push payload to showNotification. showNotification branches on the
 * msgType field: it posts system notifications, adds entries to the application-wide message list
 * and database, opens the trade-success screen for paid orders, or, on a repeat-login message,
 * reports the logout to a gateway in the background and closes open screens. Static fields set in
 * onCreate (context, componentName, notificatioManager) are read by the static notification
 * methods, so those methods depend on onCreate having run first.
 */
package com.android.shuashua.app.message.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AccountInformationActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.MainMenuActivity;
import com.android.shuashua.app.activity.MessageDetailsActivity;
import com.android.shuashua.app.activity.MessageQueryActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.SettingManagementActivity;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.db.Record;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.client.ClientConfig;
import com.mpush.util.DefaultLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Suppresses lint's new-API warnings for the whole class, which covers calls such as
 * Notification.Builder; most state is static so that the static showNotification path, called from
 * Listener callbacks, can reach the running service.
 */
@SuppressLint("NewApi")
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	public static final String ACTION = "notification.service";
	/**
	 * Set to the running service in onCreate and used as the Context by the static notification
	 * methods; calling them before onCreate throws a NullPointerException.
	 */
	private static NotificationService context;
	/**
	 * Target of the tap intent built by both initNotifiManager overloads, so every notification
	 * opens MessageDetailsActivity.
	 */
	private static ComponentName componentName;
	
	/**
	 * Passed to the MPush config as its allot server.
	 */
	private static final String allocServer = "http://push.example:1111/";
	/**
	 * Passed unchanged to ClientConfig.setPublicKey when the client is built.
	 */
	private static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB";
	/**
	 * Written true in Listener.onConnected and false in Listener.onDisConnected.
	 */
	private static boolean connectFlag = false;
	/**
	 * Each initNotifiManager call replaces this with a fresh random value before using it, so the
	 * increment after notify does not carry over to the next notification's id.
	 */
	private static int messageNotificationID = 0;
	
	private static NotificationManager notificatioManager = null;
	/**
	 * Each pass of the startup loop assigns it, so it points at the most recently started client,
	 * and onDestroy destroys only that one.
	 */
	public static Client client = null;
	/**
	 * Given to setServerHost together with port 3000.
	 */
	private String serverHost = "push.example";
	/**
	 * Each index i gets its own tag ("tag-" + i) and its own session directory suffix, and the
	 * startup thread sleeps after starting each client.
	 */
	private int count = 1;     // 启动的推送客户端数量
	/**
	 * Milliseconds to pause after each client.start(); with count 1 the startup thread waits 5
	 * seconds once and then ends.
	 */
	private int sleep = 5000;
	/**
	 * Assigned from the startup thread and shut down in onDestroy; if onDestroy runs before that
	 * assignment, it is still null and no scheduler is stopped.
	 */
	private ScheduledExecutorService heartbeatExecutor = null;

	/**
	 * Returns null, so binding to this service gives callers no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "NotificationService onBind().");
		return null;
	}
	
	/**
	 * Stores the static context and component and gets the notification manager before starting
	 * the client thread, because push callbacks on that thread can reach initNotifiManager, which
	 * needs both.
	 */
	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate()");
		context = this;
		componentName = new ComponentName(context, MessageDetailsActivity.class);
		
		notificatioManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// Client setup runs off the main thread because each loop pass blocks in Thread.sleep.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One single-thread scheduler shared by every client's Listener runs all heartbeat
				// tasks; keeping it in heartbeatExecutor lets onDestroy stop them.
				final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
				heartbeatExecutor = scheduledExecutor;
		        // A single Listener serves every client, so its heartbeatFuture tracks only the
		        // latest handshake across all of them.
		        final Listener listener = new Listener(scheduledExecutor);
		        // The index is appended to this path, so the first client stores its session under
		        // ".../MPushClient0".
		        String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MPushClient";

		        for(int i = 0; i < count; i++) {
		        	Log.e(TAG, "i == " + i);
		        	// The device id is phone number and IMEI joined by "|", and the user id is the
		        	// IMEI, both read from PosApplication; if they are still null here, string
		        	// concatenation makes the device id "null|null".
		        	client = ClientConfig.build()
            		.setPublicKey(publicKey)          
                    .setAllotServer(allocServer)
                    .setServerHost(serverHost)
                    .setServerPort(3000)
					  .setDeviceId(PosApplication.phoneNumber + "|" + PosApplication.szImei)
                    .setOsName("android")
                    .setOsVersion("6.0")
                    .setClientVersion("2.0")
                    .setUserId(PosApplication.szImei)
                    .setTags("tag-" + i)
                    .setSessionStorageDir(cacheDir + i)
                    .setLogger(new com.mpush.util.DefaultLogger())
                    .setLogEnabled(true)
                    .setEnableHttpProxy(true)
                    .setClientListener(listener)
                    .create();
		        
		        	// Connection, handshake and push events arrive afterwards through the listener
		        	// callbacks.
		        	client.start();

                    Log.e(TAG, "serverHost == " + serverHost);
                    Log.e(TAG, "setDeviceId == " + PosApplication.phoneNumber + "|" + PosApplication.szImei);
                    Log.e(TAG, "client.start(). i == " + i);

                    // An interrupt only prints its trace; the loop goes on to the next client.
                    try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
			}
		}).start();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "NotificationService onStart(Intent intent, int startId)");
	}
	
	/**
	 * The default implementation calls onStart above and returns a sticky mode, so the system may
	 * recreate the service after killing it, which runs onCreate again and starts a new client.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand(Intent intent, int startId)");
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "NotificationService onUnbind(Intent intent)");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.e(TAG, "onRebind(Intent intent)");
	}
	
	/**
	 * Destroys the client first, then shutdownNow cancels the periodic health-check task; the
	 * static fields still refer to this instance afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "NotificationService is onDestroy().");
		if (client != null) {
			client.destroy();
		}
		if (heartbeatExecutor != null) {
			heartbeatExecutor.shutdownNow();
		}
	}

	/**
	 * Posts an order notification titled with transType; all six values travel as extras to
	 * MessageDetailsActivity, and orderStatus is otherwise only logged.
	 */
	private static void initNotifiManager(String title, String spOrderId, String amount, String orderStatus, String transType, String content) {
		Log.e(TAG, "initNotifiManager()");
		Log.e(TAG, "initNotifiManager(). orderStatus == " + orderStatus);

		Notification messageNotification = new Notification.Builder(context)
				.setContentTitle(transType)
				.setContentText(content)
				.setSmallIcon(R.drawable.mpos_icon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.mpos_icon))
				.setAutoCancel(true)
				.build();

		// OR-ing adds sound and lights to whatever defaults build() set instead of replacing them.
		messageNotification.defaults = messageNotification.defaults | Notification.DEFAULT_SOUND;
		messageNotification.defaults = messageNotification.defaults | Notification.DEFAULT_LIGHTS;
		messageNotification.tickerText = content;

		// A new random id per call makes each notification separate rather than replacing the
		// previous one; the same id is the PendingIntent request code and the "_id" extra.
		messageNotificationID = Math.abs(new Random().nextInt());
		Log.e(TAG, "initNotifiManager(). messageNotificationID == " + messageNotificationID);
		// 需要启动的Intent
		Intent messageIntent = new Intent(Intent.ACTION_MAIN);
		messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		messageIntent.setComponent(componentName);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from outside any
		// existing task, here from a notification.
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		messageIntent.putExtra("title", title);
		messageIntent.putExtra("spOrderId", spOrderId);
		messageIntent.putExtra("amount", amount);
		messageIntent.putExtra("orderStatus", orderStatus);
		messageIntent.putExtra("transType", transType);
		messageIntent.putExtra("content", content);
		Bundle messageBundle = new Bundle();
		messageBundle.putInt("_id", messageNotificationID);
		messageIntent.putExtras(messageBundle);
		// PendingIntent对Intent包装
		PendingIntent messagePendingIntent = PendingIntent.getActivity(context, messageNotificationID, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The request code is the random id and FLAG_CANCEL_CURRENT drops any earlier
		// PendingIntent matching it, so each notification carries its own extras;
		// setLatestEventInfo below then replaces the content view, showing the app name as title
		// and content as text.
		messageNotification.contentIntent = messagePendingIntent;

		messageNotification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), content, messagePendingIntent);
		// 发出通知
		notificatioManager.notify(messageNotificationID, messageNotification);
		messageNotificationID++;
		Log.e(TAG, "initNotifiManager(). messageNotificationID == " + messageNotificationID);
	}

	/**
	 * Same flow as the order overload, but title becomes the builder's title and only title, date
	 * and content go as extras; the system, base and one-to-one branches of showNotification call
	 * it.
	 */
	private static void initNotifiManager(String title, String date, String content) {
		Log.e(TAG, "initNotifiManager()");
		Notification messageNotification = new Notification.Builder(context)
		                               .setContentTitle(title)
		                               .setContentText(content)
		                               .setSmallIcon(R.drawable.mpos_icon)
		                               .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.mpos_icon))
		                               .setAutoCancel(true)
		                               .build();
		
		messageNotification.defaults = messageNotification.defaults | Notification.DEFAULT_SOUND;
		messageNotification.defaults = messageNotification.defaults | Notification.DEFAULT_LIGHTS;
		messageNotification.tickerText = content;
		
		messageNotificationID = Math.abs(new Random().nextInt());
		Log.e(TAG, "initNotifiManager(). messageNotificationID == " + messageNotificationID);
	    // 需要启动的Intent
        Intent messageIntent = new Intent(Intent.ACTION_MAIN);
        messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        messageIntent.setComponent(componentName);
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        messageIntent.putExtra("title", title);
        messageIntent.putExtra("date", date);
        messageIntent.putExtra("content", content);
        Bundle messageBundle = new Bundle();
        messageBundle.putInt("_id", messageNotificationID);
        messageIntent.putExtras(messageBundle);
         // PendingIntent对Intent包装
        PendingIntent messagePendingIntent = PendingIntent.getActivity(context, messageNotificationID, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        messageNotification.contentIntent = messagePendingIntent;

        messageNotification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), content, messagePendingIntent);
        // 发出通知
        notificatioManager.notify(messageNotificationID, messageNotification);
        messageNotificationID++;
        Log.e(TAG, "initNotifiManager(). messageNotificationID == " + messageNotificationID);
	}
	
	/**
	 * Parses one push payload as JSON; a missing or null msgType or content becomes an empty
	 * string, and date is set only when present. Any exception, such as malformed JSON or a
	 * missing required field in a nested object, is caught and logged here, so it never reaches
	 * the listener, and work done before the exception, such as a posted notification, stays done.
	 */
	public static void showNotification(String message) {
		Log.e(TAG, "showNotification(). message = " + message);

		try {
			JSONObject jsonObj = new JSONObject(message);
			String msgType = "";
			String content = "";
			if(!jsonObj.isNull("msgType")) {
				msgType = jsonObj.getString("msgType");
			}
			Log.e(TAG, "showNotification(), msgType == " + msgType);
			if(!jsonObj.isNull("content")) {
				content = jsonObj.getString("content");
			}
			Log.e(TAG, "showNotification(), content == " + content);
			
			// The title starts as msgType and each branch replaces it; an unknown msgType matches
			// no branch and only logging happens.
			PosApplication.PosMessage posMessage = new PosApplication.PosMessage();
			posMessage.title = msgType;
			if(!jsonObj.isNull("date")) {
				posMessage.date = jsonObj.getString("date");
			}
			Log.e(TAG, "showNotification(), massege.date == " + posMessage.date);
			// content is used as it arrives, as the notification text and the stored content.
			if ("MSG_SYS".equals(msgType)) {              //系统消息
				posMessage.title = "系统消息";
				initNotifiManager(posMessage.title, posMessage.date, content);
				
				posMessage.content = content;
				// The summary is title, two spaces, then content; for title "Notice" and content
				// "Hi" it is "Notice  Hi".
				PosApplication.notificationMessage = posMessage.title + "  " +posMessage.content;
				PosApplication.isNewMessage = true;
	            PosApplication.messageIntent.putExtra("newMessage", PosApplication.notificationMessage);
	            PosApplication.messageList.add(posMessage);
	         // 将日志存入到数据库中
				Record mRecord = new Record();
        		// The tag is the current millis followed by a non-negative random int; for millis
        		// 1000 and random 42 it is "100042", so two records saved in the same millisecond
        		// differ only in the random part.
        		String dataTag = String.valueOf(System.currentTimeMillis()) + Math.abs(new Random().nextInt());
				Log.e(TAG, "showNotification(), dataTag == " + dataTag);
				mRecord.setDataTag(dataTag);
				// Phone number and spId are joined with no separator.
				mRecord.setUserTag(PosApplication.phoneNumber + PosApplication.spId);
				mRecord.setTradeTitle(posMessage.title);
				mRecord.setContent(posMessage.content);
				mRecord.setDate(posMessage.date);
				mRecord.setUpdateDataCount(1); //表明该数据的有无更新的1表示有更新， 0 表示无更新
				PosApplication.dbh.addDataToTheDatabase(mRecord);
	            
				// Only refreshes the main screen when one exists; the message is listed and stored
				// either way.
				if(MainActivity.mainActivity != null) {
					MainActivity.mainActivity.setMsg();
				}
			} else if("MSG_ORDER".equals(msgType)) {    
				posMessage.title = "交易消息";
				JSONObject contentJSONObject = new JSONObject(content);
				String transType = "";
				if(!contentJSONObject.isNull("desc")) {
					transType = contentJSONObject.getString("desc");
					Log.e(TAG, "showNotification(), transType == " + transType);
				}
				// The value is discarded, so this line's only effect is to throw when spCode is
				// absent.
				contentJSONObject.getString("spCode");
				String spOrderId = contentJSONObject.getString("orderId");
				// The number is divided by 100 as a double, so 1234 becomes "12.34" and 100
				// becomes "1.0".
				String amount = String.valueOf(contentJSONObject.getDouble("amount") / 100);
				String orderState = contentJSONObject.getString("orderStatus");
				String abResult = "金额：￥"+amount+transType+"  "+orderState;
					
				// Only the states PAIED and FINISHED open TradeSuccessActivity; it is started
				// through PosApplication.activity, and if that is null the exception ends here in
				// the outer catch.
				if ("PAIED".equals(orderState) || "FINISHED".equals(orderState)) {          //交易成功
					Intent intent = new Intent();
					Log.e(TAG, "showNotification(). context.getPackageName() == " +context.getPackageName());
					intent.setClassName(context.getPackageName(), "com.android.shuashua.app.activity.TradeSuccessActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra("orderId", spOrderId);
					intent.putExtra("amount", amount);
					intent.putExtra("transType", transType);
					intent.putExtra("date", posMessage.date);
					if (contentJSONObject.has("transactionId")) {
						intent.putExtra("transactionId", contentJSONObject.getString("transactionId"));
					}
					PosApplication.activity.startActivity(intent);
				}
			} else if ("MSG_REPEAT_LOGIN".equals(msgType)) {   //推送消息 重复登录时的信息通知
				Log.e(TAG, "showNotification(), 请先重新登录 ");  
				
				mpushLogoutHandler();
				
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), "com.android.shuashua.app.activity.LoginActivity");
				intent.putExtra("isShowLogoutDialog", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				PosApplication.activity.startActivity(intent);
				
				if(MainActivity.mainActivity != null) {
					MainActivity.mainActivity.finish();
				}
				if(MessageDetailsActivity.messageDetailsActivity != null) {
					MessageDetailsActivity.messageDetailsActivity.finish();
				}
				if(MessageQueryActivity.activity != null) {
					MessageQueryActivity.activity.finish();
				}
				if(MainMenuActivity.mainMenuActivity != null) {
					MainMenuActivity.mainMenuActivity.finish();
				}
				if(AccountInformationActivity.tradeQueryActivity != null) {
					AccountInformationActivity.tradeQueryActivity.finish();
				}
				if(SettingManagementActivity.activity != null) {
					SettingManagementActivity.activity.finish();
				}
				
			} else if("MSG_BASE".equals(msgType)) {    
				// content holds JSON with optional msgTitle and body; without msgTitle the title
				// stays "MSG_BASE", and a notification is posted only when body exists, but the
				// message is listed and stored either way.
				JSONObject contentJSONObject = new JSONObject(content);
				if(!contentJSONObject.isNull("msgTitle")) {
					posMessage.title = contentJSONObject.getString("msgTitle");
					Log.e(TAG, "showNotification(),  massege.title == " +posMessage.title);
				}
				if(!contentJSONObject.isNull("body")) {
					posMessage.content = contentJSONObject.getString("body");
					Log.e(TAG, "showNotification(),  massege.content == " +posMessage.content);
					initNotifiManager(posMessage.title, posMessage.date, posMessage.content);
				}

				PosApplication.notificationMessage = posMessage.title + "  " +posMessage.content;
				PosApplication.isNewMessage = true;
	            PosApplication.messageIntent.putExtra("newMessage", PosApplication.notificationMessage);
	            PosApplication.messageList.add(posMessage);

				//将日志存入到数据库中
				Record mRecord = new Record();
        		String dataTag = String.valueOf(System.currentTimeMillis()) + Math.abs(new Random().nextInt());
				Log.e(TAG, "showNotification(), dataTag == " + dataTag);
				mRecord.setDataTag(dataTag);
				mRecord.setUserTag(PosApplication.phoneNumber + PosApplication.spId);
				mRecord.setTradeTitle(posMessage.title);
				mRecord.setContent(posMessage.content);
				mRecord.setDate(posMessage.date);
				mRecord.setUpdateDataCount(1); //表明该数据的有无更新的1表示有更新， 0 表示无更新
				PosApplication.dbh.addDataToTheDatabase(mRecord);

				if(MainActivity.mainActivity != null) {
					MainActivity.mainActivity.setMsg();
				}
			} else if("MSG_ONETOONE".equals(msgType)) {    
				// body is itself a nested JSON string: its childrenType updates application-wide
				// audit and authentication state, and its childrenBody becomes the notification
				// text.
				JSONObject contentJSONObject = new JSONObject(content);
				if(!contentJSONObject.isNull("msgTitle")) {
					posMessage.title = contentJSONObject.getString("msgTitle");
					Log.e(TAG, "showNotification(),  MSG_ONETOONE: massege.title == " +posMessage.title);
				}
				if(!contentJSONObject.isNull("body")) {
					String body = contentJSONObject.getString("body");
					Log.e(TAG, "showNotification(),  MSG_ONETOONE: body == " +body);
					JSONObject bodyJsonObj = new JSONObject(body);
                    if(!bodyJsonObj.isNull("childrenType")) {
                    	// Every childrenType value is stored in uploadPictureAuditState, including
                    	// values other than the two audit ones.
                    	PosApplication.uploadPictureAuditState = bodyJsonObj.getString("childrenType");
                    	if("AUDIT_ADOPT".equals(bodyJsonObj.getString("childrenType"))) {
                    		PosApplication.uploadPictureAuditState = bodyJsonObj.getString("childrenType");
                    	} else if("AUDIT_REFUSE".equals(bodyJsonObj.getString("childrenType"))) {
                    		PosApplication.uploadPictureAuditState = bodyJsonObj.getString("childrenType");
                    	}
                    	Log.e(TAG, "showNotification(),  MSG_ONETOONE: PosApplication.uploadPictureAuditState == " +PosApplication.uploadPictureAuditState);

                    	// AUTH_REMOVE additionally clears isAuthentication; no branch here sets it
                    	// back to true.
                    	if("AUTH_REMOVE".equals(bodyJsonObj.getString("childrenType"))) {
                    		PosApplication.isAuthentication = false;
                    	}
                    	Log.e(TAG, "showNotification(),  MSG_ONETOONE: PosApplication.isAuthentication == " +PosApplication.isAuthentication);
                    }
                    if(!bodyJsonObj.isNull("childrenBody")) {
				          posMessage.content = bodyJsonObj.getString("childrenBody");
				          Log.e(TAG, "showNotification(),  massege.content == " +posMessage.content);
					      initNotifiManager(posMessage.title, posMessage.date, posMessage.content);
					}
				}

				// Runs whether or not body or childrenBody was present, so a message without them
				// is still listed and stored.
				PosApplication.notificationMessage = posMessage.title + "  " +posMessage.content;
				PosApplication.isNewMessage = true;
	            PosApplication.messageIntent.putExtra("newMessage", PosApplication.notificationMessage);
	            PosApplication.messageList.add(posMessage);

				//将日志存入到数据库中
				Record mRecord = new Record();
        		String dataTag = String.valueOf(System.currentTimeMillis()) + Math.abs(new Random().nextInt());
				Log.e(TAG, "showNotification(), dataTag == " + dataTag);
				mRecord.setDataTag(dataTag);
				mRecord.setUserTag(PosApplication.phoneNumber + PosApplication.spId);
				mRecord.setTradeTitle(posMessage.title);
				mRecord.setContent(posMessage.content);
				mRecord.setDate(posMessage.date);
				mRecord.setUpdateDataCount(1); //表明该数据的有无更新的1表示有更新， 0 表示无更新
				PosApplication.dbh.addDataToTheDatabase(mRecord);

				if(MainActivity.mainActivity != null) {
					MainActivity.mainActivity.setMsg();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "showNotification(), catch(Exception e). message == " +message);
		}
	}

	/**
	 * Reports the logout to the gateway on a background thread; the caller goes on at once, and
	 * the result is only logged.
	 */
	private static void mpushLogoutHandler() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String uri="https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = new HttpPost(uri);
					try {

						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data = new JSONObject();
						try {
							// The business data is an empty JSON object encrypted with the shared
							// AES key, and that key is then RSA-encrypted with ApiSender's public
							// key; if either step throws, the request is sent without both fields.
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas)); //加密后的业务参数
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey,  "RSA/ECB/PKCS1Padding"))); //AESKey用RSA加密
						} catch (Exception e) {
							e.printStackTrace();
						}
						String cmdcode ="mpushLogoutHandler";  //注意：Key用小写“c”,值不变、
						nvps.add(new BasicNameValuePair("cmdcode", cmdcode));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei)); //硬件设备ID
						nvps.add(new BasicNameValuePair("version", "1.0")); //版本号
						nvps.add(new BasicNameValuePair("terType", "Android")); //类型: Ios  Android
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app")); //包名
						// Form fields are URL-encoded as UTF-8.
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "mpushLogoutHandler(), code == " + code);
	                    // Only an HTTP 200 body is read; a missing respCode or respMsg throws a
	                    // JSONException, which the generic catch below logs.
	                    if(code == 200) {
	                    	String httpResponseStr = EntityUtils.toString(httpResponse.getEntity());
	                    	Log.e(TAG, "mpushLogoutHandler(), receivedData == " + httpResponseStr);
	                    	
	                    	JSONObject jsonObj = new JSONObject(httpResponseStr);
	            			String respCode = jsonObj.getString("respCode");
	                        String respMsg = jsonObj.getString("respMsg");
	            			Log.e(TAG, "mpushLogoutHandler(), respCode == " + respCode);
	            			Log.e(TAG, "mpushLogoutHandler(), respMsg == " + respMsg);

							// Neither response code triggers any action beyond the logging above.
							if("0000".equals(respCode)) {
								
	                    	} else if("0001".equals(respCode)) {
	                    		Log.e(TAG, "mpushLogoutHandler(), respCode is 0001");
	                    		
	                    	}
	                    }

					} catch (ClientProtocolException e) {
						Log.e(TAG, "mpushLogoutHandler(),ClientProtocolException e == " + e);
					} catch (IOException e) {
						Log.e(TAG, "mpushLogoutHandler(),IOException e == " + e);
					} catch (Exception e) {
						Log.e(TAG, "mpushLogoutHandler(),Exception e == " + e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Handles MPush client callbacks: it tracks connection state, keeps one periodic health check
	 * per handshake and passes push payloads to showNotification.
	 */
	public static class Listener implements ClientListener {

        private final ScheduledExecutorService scheduledExecutor;
        /**
         * The latest periodic health-check task, replaced on each handshake.
         */
        private ScheduledFuture<?> heartbeatFuture;

        public Listener(ScheduledExecutorService scheduledExecutor) {
        	System.out.println("Listener(ScheduledExecutorService scheduledExecutor). 1");
        	Log.e(TAG, "Listener(ScheduledExecutorService scheduledExecutor). test 1.........");
            this.scheduledExecutor = scheduledExecutor;
        }

        @Override
        public void onConnected(Client client) {
        	System.out.println("onConnected(Client client). 2");
        	Log.e(TAG, "onConnected(Client client). test 2. " + "已连接消息通知服务.");
        	connectFlag = true;
        }
        
        public void onDisConnected(Client client) {
        	System.out.println("onDisConnected(Client client). 3");
        	Log.e(TAG, "onDisConnected(Client client). test 3.........");
        	connectFlag = false;
        }
        
        /**
         * Cancels any earlier heartbeat without interrupting a running check before scheduling the
         * next, so repeated handshakes never stack tasks; checks run every 10 seconds after a
         * 10-second delay, without using the heartbeat argument.
         */
        public void onHandshakeOk(final Client client, final int heartbeat) {
        	System.out.println("onHandshakeOk(final Client client, final int heartbeat). 4");
        	Log.e(TAG, "onHandshakeOk(). test 4.........");
        	//握手成功，发送心跳
            if (heartbeatFuture != null) {
                heartbeatFuture.cancel(false);
            }
            heartbeatFuture = scheduledExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    client.healthCheck();
                }
            }, 10, 10, TimeUnit.SECONDS);
        }

        @Override
        public void onReceivePush(Client client, byte[] content, int messageId) {
        	// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        	System.out.println("onReceivePush(Client client, byte[] content, int messageId). 5. " + new String(content));
        	Log.e(TAG, "onReceivePush(). test 5. content == " + new String(content));
        	showNotification(new String(content));
        	
            // Only positive message ids are acknowledged. The ack is sent after showNotification
            // returns, and since that method catches its own exceptions, a payload that failed to
            // parse is still acknowledged.
            if (messageId > 0) {
                client.ack(messageId);
            }
        }
        
        /**
         * Only logs; connectFlag and the heartbeat are left as they are.
         */
        public void onKickUser(String deviceId, String userId) {
        	System.out.println("onKickUser(String deviceId, String userId). 6");

        	Log.e(TAG, "onKickUser(). test 6.........");
        }

        @Override
        public void onBind(boolean success, String userId) {
        	System.out.println("onBind(boolean success, String userId). 7");
        	Log.e(TAG, "onBind(). test 7.........");
        }

        @Override
        public void onUnbind(boolean success, String userId) {
        	System.out.println("onUnbind(boolean success, String userId). 8");
        	Log.e(TAG, "onUnbind(). test 8.........");
        }
    }
}
