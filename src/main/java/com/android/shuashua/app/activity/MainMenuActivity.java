/*
 * Hosts the app's main menu screen. onCreate builds a one-page ScrollViewPager, registers a
 * receiver for "ReceiverNewMessage" broadcasts, starts location updates, fills the static
 * response-code table, schedules a one-shot update check, starts NotificationService and creates
 * UiHandler, the main-thread Handler that other code uses to post toast, update and new-message
 * signals. Much state is static (the activity, its context, coordinates, address, product flags
 * and rates), so other classes read and write it directly. Each resume, if
 * PosApplication.isAuthentication is set, queryProductHandler runs on a new thread, sends an
 * encrypted form request and applies the decrypted reply on the UI thread. onStop removes location
 * updates, onRestart requests them again, and onDestroy stops the service and unregisters the
 * receiver.
 */
package com.android.shuashua.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.common.UpdateManager;
import com.android.shuashua.app.fragment.GatheringMenuFragment;
import com.android.shuashua.app.fragment.TradeMenuFragment;
import com.android.shuashua.app.message.notification.NotificationService;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.view.ScrollViewPager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主菜单activity
 */
public class MainMenuActivity extends FragmentActivity implements View.OnClickListener,View.OnTouchListener{
	private static final String TAG = "MainMenuActivity";
	/**
	 * UiHandler message code: dismisses dialogToast, then shows ToastString as a short toast, so
	 * senders must set ToastString before sending it.
	 */
	public final static int ToastShow = 1;
	public static Context mainContext;
	/**
	 * Shared text for the ToastShow message; background threads write it before they post to
	 * UiHandler.
	 */
	public static String ToastString = "";
	/**
	 * Set at the start of onCreate; the worker thread and the update timer use it to reach this
	 * instance, for example through runOnUiThread.
	 */
	public static MainMenuActivity mainMenuActivity;
	/**
	 * Created at the end of onCreate on the main thread, so it is bound to the main looper and
	 * lets background threads update views.
	 */
	public static Handler UiHandler;
	/**
	 * Only UpdateAppToast1 and MessageDialog have cases in UiHandler; UpdateAppToast2 reaches the
	 * empty default branch.
	 */
	public final static int UpdateAppToast1 = 3,UpdateAppToast2 = 4,MessageDialog = 5;
	private UpdateManager manager;
	private ImageView messageText,menu1,menu2,menu3,menu4;
	private TextView titleText,queryText,gatheringText,accountOrderText,settingManagementText;
	public static ScrollViewPager mViewPager;
	private FragmentPagerAdapter  viewPagerAdapter;
	/**
	 * Filled by initViewPager with a single GatheringMenuFragment, so the pager adapter reports
	 * one page.
	 */
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	private RelativeLayout gatheringLayout,accountOrderLayout,settlementLayout,settingManagementLayout;
	private RelativeLayout transactionQueryMenu;
	private ImageButton backBtn;
	private LinearLayout bottomLayout;
	private PosApplication.PosMessage massege = new PosApplication.PosMessage();
	private AlertDialog dialogToast;
	/**
	 * Stays at this default until a geocoded address is built from an accepted fix.
	 */
	public static String locationAddress = "中国";
	/**
	 * Empty strings until the first fix that isBetterLocation accepts.
	 */
	public static String longitude = "",latitude = "";//经度，纬度
	private LocationManager locationManager;
	private static Timer time1;//更新app
	/**
	 * Best fix accepted so far; each incoming fix is compared against it and replaces it when
	 * accepted.
	 */
	private Location myLocation = null;
	public static boolean  isCancelTrade=false;//判断交易是否取消
	public static ArrayList<String> titleList = new ArrayList<String>(),contentList = new ArrayList<String>(),
			dateList = new ArrayList<String>(), statusList = new ArrayList<String>()
			,typeList = new ArrayList<String>(),amountList = new ArrayList<String>()
			,spOrderIdList = new ArrayList<String>();//消息管理列表
	/**交易应答码对照表**/
	public static Map<Object, Object> tradeDictionaryData;
	/**
	 * Loaded in onCreate from the private "config" preferences file.
	 */
	public static SharedPreferences connectedModeConfig = null;
	protected static Intent notificationServiceIntent;
	public static String messageContent;
	/**
	 * Formats fix times with milliseconds and a zone offset; these are used only in the location
	 * log line.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	public static SharedPreferences.Editor M60A_editor;
	/**
	 * The two rate strings are filled from "0103_rate" and "0111_rate" in the product query reply.
	 */
	public static String d0Flag = "D0",unionpayQuickPayRate = "",unionpayAuthenticationPayRate = "";
	/**
	 * Default "0"; queryProductHandler overwrites them from the reply keys "0111" and "0103" when
	 * those keys are present and not null.
	 */
	public static String isUnionpayCertificationPayOpen = "0",isUnionFastPayOpen = "0";
	/**
	 * 120000 ms, the window isBetterLocation uses to decide whether a fix is clearly newer or
	 * clearly older.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Receiver for new-message broadcasts; it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver newMessageBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // The filter only admits "ReceiverNewMessage", so action is non-null when this runs.
            String action = intent.getAction();  
            if (action.equals("ReceiverNewMessage")) {  
                messageContent = intent.getStringExtra("newMessage");  
                 Log.e(TAG,"onReceive(). 收到新的消息. messageContent == "+messageContent); 
                 // The same extra is also copied into TradeMenuFragment's static content field so
                 // that fragment can read it.
                 TradeMenuFragment.content = intent.getStringExtra("newMessage");
                 Log.e(TAG,"onReceive(). 收到新的消息. TradeMenuFragment.content == "+TradeMenuFragment.content); 
                 // Code 2 has no case in UiHandler and falls to the empty default branch;
                 // MessageDialog is the message that swaps the icon.
                 UiHandler.sendEmptyMessage(2); 
                 UiHandler.sendEmptyMessage(MessageDialog);//更换为新消息图标
            }  
        } 
    };
	/**
	 * One listener receives fixes from both the GPS and network providers; isBetterLocation
	 * decides which fix is kept.
	 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.e(TAG, "onLocationChanged(Location location)");
			// Rejected fixes change nothing, so latitude, longitude and the address keep their
			// earlier values.
			if (isBetterLocation(location, myLocation)) {
				// 纬度
				double lat = location.getLatitude();
				latitude = String.valueOf(lat);
				// 经度
				double lon = location.getLongitude();
				longitude = String.valueOf(lon);
				// 服务商
				String provider = location.getProvider();
				// 准确性
				float accuracy = location.getAccuracy();
				// 海拔
				double altitude = location.getAltitude();
				// 方向
				float bearing = location.getBearing();
				// 速度
				float speed = location.getSpeed();
				// 时间
				String locationTime = sdf.format(new Date(location.getTime()));

				// Captures the previous fix's time before myLocation is replaced; it stays null on
				// the very first fix.
				String currentTime = null;
				if (myLocation != null) {
					currentTime = sdf.format(new Date(myLocation.getTime()));
					myLocation = location;
				} else {
					myLocation = location;
				}

				// After the branch above myLocation always holds the new fix, so the geocoding
				// below runs for every accepted fix.
				StringBuffer addressSb = new StringBuffer();
				if (myLocation != null) {
					Geocoder gc = new Geocoder(MainMenuActivity.mainContext);
					List<Address> addresses = null;
					try {
						// Asks for at most one address. An IOException leaves addresses null,
						// which keeps the previous locationAddress.
						addresses = gc.getFromLocation(
								myLocation.getLatitude(),
								myLocation.getLongitude(), 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						// 国家
						String CountryName = address.getCountryName();
						// 省级行政区
						String adminArea = address.getAdminArea();
						// 市级
						String Locality = address.getLocality();
						// 街道
						String thoroughfare = address.getThoroughfare();
						// Joins the non-null parts without separators. For example, country "中国",
						// province "广东省", null locality and street "X路" give "中国广东省X路". If all
						// four are null, locationAddress becomes an empty string.
						for (String part : new String[] {CountryName, adminArea, Locality, thoroughfare}) {
							if (part != null) {
								addressSb.append(part);
							}
						}
						locationAddress = addressSb.toString();
					}
				}

				Log.e(TAG,
						"LocationListener：" + "经度：" + lon + "\n" + "纬度：" + lat
								+ "\n" + "服务商：" + provider + "\n" + "准确性："
								+ accuracy + 
								"\n" + "高度：" + altitude + "\n" + "方向角："
								+ bearing + "\n" + "速度：" + speed + "\n"
								+ "上次上报时间：" + currentTime + "\n" + "最新上报时间："
								+ locationTime + "\n" + "您所在的城市："+ addressSb.toString());
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("tag", "onStatusChanged: provider == " + provider);
		}
	    @Override  
	    public void onProviderEnabled(String provider) {  
	        Log.i("tag", "onProviderEnabled: provider == " + provider);
	    }  
	    @Override  
	    public void onProviderDisabled(String provider) {  
	        Log.i("tag", "onProviderDisabled: provider == " + provider);
	    } 
	}; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate().");
		setContentView(R.layout.home_fragment);
		// These static references are set first because UpdateManager, the location code and later
		// handlers read mainMenuActivity or mainContext.
		mainMenuActivity = this;
		mainContext = this;
	 	PosApplication.activity = mainMenuActivity;
	 	 PosApplication.isSocketClosed = false;//可以关闭
       	 PosApplication.isCloseSocket = false;//可以关闭
		 manager = new UpdateManager(this);
		initViewPager();
		// Must be loaded before other code reads connectedModeConfig through this static field.
		connectedModeConfig = mainMenuActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The receiver is registered before UiHandler is assigned. This works because onReceive
		// runs on the main thread and cannot run until onCreate returns.
		registerBoradcastReceiver();
		/** 定位 start**/
		locationManager = (LocationManager) MainMenuActivity.mainContext.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
		criteria.setAltitudeRequired(false);// 是否需要海拔信息
		criteria.setBearingRequired(false);// 是否需要方向信息  
		criteria.setCostAllowed(true);// 是否允许付费
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
		// With enabledOnly set to true, getBestProvider returns null when no matching provider is
		// enabled, hence the guard.
		String provider = locationManager.getBestProvider(criteria, true); 
		if (provider != null) {
			locationManager.getLastKnownLocation(provider);
		}
		// This is the first registration; onRestart repeats it after onStop has removed the
		// updates.
		requestLocationUpdates();
		/** 定位end**/
		
		tradeDictionaryData = new HashMap<Object, Object>();
		tradeDictionaryData.put("00","交易成功");
		tradeDictionaryData.put("01","请持卡人与发卡银行联系");
		tradeDictionaryData.put("03","无效商户");
		tradeDictionaryData.put("04","此卡被没收");
		tradeDictionaryData.put("05","不予承兑");
		tradeDictionaryData.put("10","交易成功");
		tradeDictionaryData.put("11","成功，VIP客户");
		tradeDictionaryData.put("12","无效交易");
		tradeDictionaryData.put("13","无效金额");
		tradeDictionaryData.put("14","无效卡号");
		tradeDictionaryData.put("15","此卡无对应发卡方");
		
		tradeDictionaryData.put("21","该卡未初始化或睡眠卡");
		tradeDictionaryData.put("22","操作有误，或超出交易允许天数");
		tradeDictionaryData.put("25","没有原始交易，请联系发卡方");
		tradeDictionaryData.put("30","请重试");
		tradeDictionaryData.put("34","作弊卡,吞卡");
		tradeDictionaryData.put("38","密码错误次数超限，请与发卡方联系");
		tradeDictionaryData.put("40","发卡方不支持的交易类型");
		tradeDictionaryData.put("41","挂失卡，请没收（POS）");
		tradeDictionaryData.put("43","被窃卡，请没收");
		
		tradeDictionaryData.put("51","可用余额不足");
		tradeDictionaryData.put("54","该卡已过期");
		tradeDictionaryData.put("55","密码错");
		tradeDictionaryData.put("57","不允许此卡交易");
		tradeDictionaryData.put("58","发卡方不允许该卡在本终端进行此交易");
		tradeDictionaryData.put("59","卡片校验错");
		
		tradeDictionaryData.put("61","交易金额超限");
		tradeDictionaryData.put("62","受限制的卡");
		tradeDictionaryData.put("64","交易金额与原交易不匹配");
		tradeDictionaryData.put("65","超出消费次数限制");
		tradeDictionaryData.put("68","交易超时，请重试");
		tradeDictionaryData.put("75","密码错误次数超限");
		
		tradeDictionaryData.put("90","系统日切，请稍后重试");
		tradeDictionaryData.put("91","发卡方状态不正常，请稍后重试");
		tradeDictionaryData.put("92","发卡方线路异常，请稍后重试");
		tradeDictionaryData.put("94","拒绝，重复交易，请稍后重试");
		tradeDictionaryData.put("96","拒绝，交换中心异常，请稍后重试");
		tradeDictionaryData.put("97","终端未登记");
		tradeDictionaryData.put("98","发卡方超时");
		tradeDictionaryData.put("99","PIN格式错，请重新签到");
		tradeDictionaryData.put("A0","MAC校验错，请重新签到");
		tradeDictionaryData.put("A1","转账货币不一致");
		tradeDictionaryData.put("A2","交易成功，请向发卡行确认");
		tradeDictionaryData.put("A3","账户不正确");
		tradeDictionaryData.put("A4","交易成功，请向发卡行确认");
		tradeDictionaryData.put("A5","交易成功，请向发卡行确认");
		tradeDictionaryData.put("A6","交易成功，请向发卡行确认");
		tradeDictionaryData.put("A7","拒绝，交换中心异常，请稍后重试");
		// Schedules a single update check 100 ms from now on a Timer thread.
		updateAppThread();
		// Kept in a static field so onDestroy can stop the same service it started here.
		notificationServiceIntent = new Intent();    
		notificationServiceIntent.setClass(this, NotificationService.class);    
		startService(notificationServiceIntent);//打开NotificationService
		// ToastShow dismisses and cancels this dialog before it shows the toast.
		dialogToast = new AlertDialog.Builder(this).create();
		
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageDialog://收到新消息，更换消息图标
					// Guards the icon change so it is skipped when messageText is null.
					if (messageText != null) {
						messageText.setBackgroundResource(R.drawable.new_message_icon);
					}
				break;	
				case ToastShow:
					dialogToast.dismiss();
					dialogToast.cancel();
					Toast.makeText(mainContext, ToastString, Toast.LENGTH_SHORT)
						.show();
					break;
				case UpdateAppToast1:
					// Sent by other code to trigger an update check with argument 1.
					manager.checkUpdate(1);
					break;
				default:
					break;
				}
			}
		};
		
	}				

	@Override
	protected void onRestart() {
		super.onRestart();
		// Needed because onStop removed the updates; the first start is already covered by
		// onCreate.
		requestLocationUpdates();
	}

	/** Asks GPS and the network for location updates; onStop removes them. */
	private void requestLocationUpdates() {
		// minTime is 86,400,000 ms (24 hours) and minDistance is 10000 m, for both GPS and
		// network, each delivering to the same listener.
		locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 
                1000 * 60 * 60 * 24,    10000,  
                locationListener);
		locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 
                1000 * 60 * 60 * 24, 10000,  
                locationListener);
	}
	@Override
	protected void onStart() {
		super.onStart();
		 Log.e(TAG, "onStart().");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume(). PosApplication.isQueryVersionInformation == "+PosApplication.isQueryVersionInformation);
		// Re-points PosApplication.activity at this instance on every resume, in case another
		// screen replaced it.
		PosApplication.activity = mainMenuActivity;
		// Starts a new thread on each resume, so repeated resumes can send overlapping queries.
		if (PosApplication.isAuthentication){
			new Thread(queryProductHandler).start();
		}

	}
	/**
	 * 接口描述：相关产品开通成功信息查询-商户下发支付通道. 
	 */
	private Runnable queryProductHandler = new Runnable() {		 
		@Override
		public void run() {
			try{
				String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
				HttpPost httpPost = new HttpPost(uri);
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// The payload holds only spId. It is AES-encrypted with CodingUtil.aesKey, and
					// that key is RSA-encrypted with ApiSender.publicKey using PKCS1 padding. If
					// encryption throws, the data and aesKey fields are left out but the request
					// is still sent.
					JSONObject data = new JSONObject();
					data.put("spId",PosApplication.spId);	
					try {
						nvps.add(new BasicNameValuePair("data",AESCipher.aesEncryptString(data.toString(),CodingUtil.aesKey)));
						nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					nvps.add(new BasicNameValuePair("cmdcode", "queryProductHandler"));
					nvps.add(new BasicNameValuePair("tokenId",PosApplication.tokenId));
					nvps.add(new BasicNameValuePair("driverId",PosApplication.szImei));
					nvps.add(new BasicNameValuePair("version","1.0"));
					nvps.add(new BasicNameValuePair("terType","Android"));
					nvps.add(new BasicNameValuePair("packageName","com.android.shuashua.app"));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
					HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					Log.e(TAG, "queryProductHandler(), code == "+code);
					// Any other HTTP status falls through with no toast and no state change.
					if (code == 200) {
						// 获取返回数据
						String receivedData = EntityUtils.toString(httpResponse.getEntity());
						JSONObject jsonObj = new JSONObject(receivedData);
						// getString throws JSONException when the key is missing; the generic
						// catch below only logs it.
						String respCode = jsonObj.getString("respCode");
						String respMsg = jsonObj.getString("respMsg");
						// Set on every reply, but it is only shown on the non-"0000", non-"0001"
						// branch.
						ToastString = respMsg;
						Log.e(TAG, "queryProductHandler(), respCode == "+respCode);
						Log.e(TAG, "queryProductHandler(), respMsg == "+respMsg);
						// On success, the data field is decrypted with the same AES key. The
						// results are applied inside runOnUiThread, so the static flags and rates
						// are written on the main thread.
						if ("0000".equals(respCode)) {
							String encryptedData = jsonObj.getString("data");
							final JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData,CodingUtil.aesKey));
							mainMenuActivity.runOnUiThread(new Runnable() {
								@Override
								public void run(){								
									try {
									    // isNull is true for a missing key or a JSON null, and
									    // either case leaves the related field unchanged. The
									    // values for "0119", "0108" and "0123" are only logged.
									    if(!dataJSONObject.isNull("0119")){
										    	String isAlipayPayOpen = dataJSONObject.getString("0119");
												Log.e(TAG, "queryProductHandler(), isAlipayPayOpen == "+isAlipayPayOpen);
												if("0".equals(isAlipayPayOpen)){
												}
											}
										if(!dataJSONObject.isNull("0108")){
												String isWeixinPayOpen = dataJSONObject.getString("0108");
												Log.e(TAG, "queryProductHandler(), isWeixinPayOpen == "+isWeixinPayOpen);
												if("0".equals(isWeixinPayOpen)){
												}
											}
										if(!dataJSONObject.isNull("0123")){
												String isUnionQrcodePayOpen = dataJSONObject.getString("0123");
												Log.e(TAG, "queryProductHandler(), isUnionQrcodePayOpen == "+isUnionQrcodePayOpen);
												if("0".equals(isUnionQrcodePayOpen)){
												}
											}
										if(!dataJSONObject.isNull("0103")){
												// Stored into the static flag so other screens can
												// read it after this query.
												isUnionFastPayOpen = dataJSONObject.getString("0103");
												Log.e(TAG, "queryProductHandler(), isUnionFastPayOpen == "+isUnionFastPayOpen);
												if("0".equals(isUnionFastPayOpen)){
													
												}
											}
										if(!dataJSONObject.isNull("0111")){
											isUnionpayCertificationPayOpen = dataJSONObject.getString("0111");
												Log.e(TAG, "queryProductHandler(), isUnionpayCertificationPayOpen == "+isUnionpayCertificationPayOpen);
												if("0".equals(isUnionpayCertificationPayOpen)){
												}
										}
										if(!"1".equals(isUnionFastPayOpen)&&"1".equals(isUnionpayCertificationPayOpen)){
										}
										// Each rate is copied only when its key is present and not
										// null; otherwise the previous value, initially "",
										// remains.
										if(!dataJSONObject.isNull("0103_rate")){
											unionpayQuickPayRate = dataJSONObject.getString("0103_rate");
											Log.e(TAG, "queryProductHandler(), unionpayAuthenticationPayRate == "+unionpayAuthenticationPayRate);										
										}
										if(!dataJSONObject.isNull("0111_rate")){
											unionpayAuthenticationPayRate = dataJSONObject.getString("0111_rate");
											Log.e(TAG, "queryProductHandler(), unionpayQuickPayRate == "+unionpayQuickPayRate);										
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							
						} else if ("0001".equals(respCode)) {
							Log.e(TAG,"queryProductHandler(), respCode is 0001");
							PosApplication.loginThread(PosApplication.userName,PosApplication.password,PosApplication.loginHandler,false,null,mainContext);
						} else{
							ToastString = respMsg;
							UiHandler.sendEmptyMessage(ToastShow);
						}
					}
				} catch (IOException e) {
					// Network failures show the network-unavailable string as a toast. JSON and
					// decryption errors reach the next catch and are only logged.
					Log.e(TAG, "queryProductHandler(), IOException e == "+e);
					ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
					UiHandler.sendEmptyMessage(ToastShow);
				} catch (Exception e) {
					Log.e(TAG, "feedback(),Exception e == "+e);
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	};
	
	/**
	 * initControl 初始化控件,联动
	 */
	private void initViewPager() {
		// 左右滑动控件
		 mViewPager = (ScrollViewPager) findViewById(R.id.view_pager_id);
		 // Replaces the UpdateManager created in onCreate; the later steps use whichever instance
		 // is assigned last.
		 manager = new UpdateManager(this);
		 // initView binds the payment entry layouts before the pager gets its adapter.
		 initView();
		 fragmentsList.add(new GatheringMenuFragment());
		 initTabLine();
		 // The adapter reads fragmentsList each time it is called, so getCount follows the list's
		 // current size.
		 viewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				Log.i(TAG, "getCount(). fragmentsList.size() == "+fragmentsList.size());
				return fragmentsList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentsList.get(position);
			}
		};
		
		// Clears ScrollViewPager.isScroll on every action. Returning true consumes ACTION_DOWN, so
		// the pager's own onTouchEvent does not receive that event.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i(TAG, "onTouch()");
				boolean returnStatus = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.i(TAG, "mViewPager.setOnTouchListener, case MotionEvent.ACTION_DOWN:");
					ScrollViewPager.isScroll = false;
					returnStatus = true;
					break;
				}
				// UP and MOVE fall through into CANCEL; all three clear the flag and return false.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					ScrollViewPager.isScroll = false;
				case MotionEvent.ACTION_CANCEL:
					ScrollViewPager.isScroll = false;
					break;
				}
				return returnStatus;
			}
		});
		// This is called before setAdapter; the adapter then starts on its first page.
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "onPageSelected(int position), position == " + position);				
				// Position 0 restores the home title, default icons and text colours, and hides
				// the back button; position 1 switches to the user title and the selected setting
				// icon.
				switch (position) {
				case 0:
					bottomLayout.setVisibility(View.VISIBLE);
					titleText.setText("收款");
					queryText.setVisibility(View.GONE);
					menu1.setBackgroundResource(R.drawable.phone_gathering_press_icon);
					menu2.setBackgroundResource(R.drawable.account_order_icon1);
					menu3.setBackgroundResource(R.drawable.settlement_icon1);
					menu4.setBackgroundResource(R.drawable.setting_icon);
					gatheringText.setTextColor(getResources().getColor(R.color.ivory_black));
					accountOrderText.setTextColor(getResources().getColor(R.color.ivory_black));
					settingManagementText.setTextColor(getResources().getColor(R.color.ivory_black));
					ScrollViewPager.isScroll = false;
					messageText.setBackgroundResource(R.drawable.message_icon);
					backBtn.setVisibility(View.GONE);
				break;
				case 1:
					titleText.setText("用户");
					queryText.setVisibility(View.GONE);
					menu2.setBackgroundResource(R.drawable.account_order_icon1);
					menu3.setBackgroundResource(R.drawable.settlement_icon1);
					menu4.setBackgroundResource(R.drawable.setting_selected_icon);
					gatheringText.setTextColor(getResources().getColor(R.color.ivory_black));
					accountOrderText.setTextColor(getResources().getColor(R.color.ivory_black));
					settingManagementText.setTextColor(getResources().getColor(R.color.ivory_black));
					ScrollViewPager.isScroll = false;
					backBtn.setVisibility(View.VISIBLE);
				break;	
				
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.i(TAG, "onPageScrollStateChanged(int state)");
				ScrollViewPager.isScroll = false;
			}
		});
	}
	/**
	 * initView 初始化所有控件
	 */
	private void initView() {
		// Routes taps on the three payment entry layouts to this activity's onClick.
		LinearLayout scanPayLayout = (LinearLayout) findViewById(R.id.scan_pay_layout_id);
		LinearLayout qrcodePayLayout = (LinearLayout) findViewById(R.id.qrcode_pay_layout_id);
		LinearLayout unionQuickPaymentLayout = (LinearLayout) findViewById(R.id.union_quick_pay_layout_id);		
		scanPayLayout.setOnClickListener(this);
		qrcodePayLayout.setOnClickListener(this);
		unionQuickPaymentLayout.setOnClickListener(this);
	}
	
	private void initTabLine() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	}
	/**
	 * updateAppThread 更新应用程序
	 */
	private void updateAppThread() {
		// Runs the task once, 100 ms later. The task cancels the Timer afterwards so its thread
		// can end.
		time1 = new Timer();
		final TimerTask task1 = new TimerTask() {
			public void run() {
			    Log.e(TAG, "updateAppThread()...PosApplication.isQueryVersionInformation == "+PosApplication.isQueryVersionInformation);
				// Runs on the Timer's background thread, not on the main thread.
				manager.clientUpdateHandler(1, mainMenuActivity);
				time1.cancel();
				this.cancel();
				Log.e(TAG, "updateAppThread(),cancel();");
			}
		};
		time1.schedule(task1, 100);
	}
	@Override
	public void onClick(View v) {
		// Each scan, QR code and quick-pay entry opens GatheringQRCodeActivity and passes "type"
		// 1, 2 or 3 to select the mode.
		switch (v.getId()) {
		case R.id.back_btn_id:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.account_order_layout_id:
			Log.e(TAG, "case R.id.account_order_layout_id: mViewPager.getCurrentItem() == "+mViewPager.getCurrentItem());
			Intent it = new Intent(this,AccountInformationActivity.class);
			startActivity(it);
			break;
		case R.id.settlement_layout_id:			
			Intent settlementIntent = new Intent(this,ServiceActivity.class);
			startActivity(settlementIntent);
			break;	
		case R.id.setting_management_layout:
			Log.e(TAG, "case R.id.setting_management_id: mViewPager.getCurrentItem() == "+mViewPager.getCurrentItem());
			Intent setting = new Intent(this,SettingManagementActivity.class);
			startActivity(setting);
			break;	
		case R.id.message_id:
			Log.e(TAG, "case R.id.message_id:");
			messageText.setBackgroundResource(R.drawable.message_icon);
			Intent it0 = new Intent(this,MessageQueryActivity.class);
			startActivity(it0);
			break;	
		case R.id.gathering_layout_id:
			Log.e(TAG, "case R.id.gathering_layout_id: mViewPager.getCurrentItem() == "+mViewPager.getCurrentItem());
			mViewPager.setCurrentItem(0);
			break;
		case R.id.scan_pay_layout_id:
			Intent scanPaylIntent = new Intent(this,GatheringQRCodeActivity.class);
			scanPaylIntent.putExtra("type", 1);
			startActivity(scanPaylIntent);
			break;
		case R.id.qrcode_pay_layout_id:
			Intent qrcodeIntent = new Intent(this,GatheringQRCodeActivity.class);
			qrcodeIntent.putExtra("type", 2);
			startActivity(qrcodeIntent);
			break;
		case R.id.union_quick_pay_layout_id:
			Intent unionPayIntent = new Intent(this,GatheringQRCodeActivity.class);
			unionPayIntent.putExtra("type", 3);
			startActivity(unionPayIntent);
			break;
		case R.id.query_text_id:
			Intent queryIntent = new Intent(this,BankCardInformationAuthenticationActivity.class);			
			startActivity(queryIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * 触摸时切换菜单背景色
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows a pressed highlight: lightwhite on DOWN (light_grey for the transaction query
		// menu) and white on UP or CANCEL. The method always returns false so the click listener
		// still fires.
		switch (v.getId()) {
		case R.id.account_order_layout_id:
			// The account-order highlight is skipped while the pager shows page 1.
			if(1!=mViewPager.getCurrentItem()){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					accountOrderLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
				break;	
				case MotionEvent.ACTION_UP:
					accountOrderLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;	
				case MotionEvent.ACTION_CANCEL:
					accountOrderLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;	
				default:
				break;
				}
			}			
			break;
		case R.id.settlement_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				settlementLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
			break;	
			case MotionEvent.ACTION_UP:
				settlementLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			case MotionEvent.ACTION_CANCEL:
				settlementLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			default:
			break;
			}
			break;
		case R.id.setting_management_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				settingManagementLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
			break;	
			case MotionEvent.ACTION_UP:
				settingManagementLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			case MotionEvent.ACTION_CANCEL:
				settingManagementLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			default:
			break;
			}
			break;
		case R.id.gathering_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				gatheringLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
			break;	
			case MotionEvent.ACTION_UP:
				gatheringLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			case MotionEvent.ACTION_CANCEL:
				gatheringLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			default:
			break;
			}
			break;
		case R.id.transaction_query_menu_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				transactionQueryMenu.setBackgroundColor(getResources().getColor(R.color.light_grey));
			break;	
			case MotionEvent.ACTION_UP:
				transactionQueryMenu.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			case MotionEvent.ACTION_CANCEL:
				transactionQueryMenu.setBackgroundColor(getResources().getColor(R.color.white));
			break;	
			default:
			break;
			}
			break;	
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown()");
		
		// 返回键回到桌面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.e(TAG, "onBackPressed()");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop()");
		// Stops both providers' updates while the screen is stopped; onRestart requests them
		// again.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
		// Steps run in order: clear the key-loaded flag, destroy the notification client if it
		// exists, stop the service started in onCreate, then unregister the receiver.
		PosApplication.isLoadKeys = false;
		if(null!=NotificationService.client){
			NotificationService.client.destroy();
		}
		 notificationServiceIntent.setClass(this, NotificationService.class);    
         stopService(notificationServiceIntent);
         Log.e(TAG, "onDestroy(). stopService.........");
		if (newMessageBroadcastReceiver != null) {
		    unregisterReceiver(newMessageBroadcastReceiver);
		}
	}
	
	/**
	 * 判断获取的新的信息是否最佳
	 */
	protected boolean isBetterLocation(Location location,Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;
		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}
		// The cast truncates toward zero, so 20.7 against 20.2 gives 0 and the two are treated as
		// equally accurate.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}
	/**
	 * 服务商是否是同一个
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		// Null-safe comparison: two null providers count as the same, and a single null counts as
		// different.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	/**
	 * Acts both as a HandlerThread and as a Handler.Callback. Its callback returns false for every
	 * message, so a Handler using it passes each message on to its own handleMessage.
	 */
	class HeartHandlerThread extends HandlerThread implements Handler.Callback{
	     public HeartHandlerThread(String name) {
	         super(name);
	     }
	     
	     @Override
	     public boolean handleMessage(Message msg) {
	         return false;
	     }
	  }
	/**注册广播
	 * 
	 */
	public void registerBoradcastReceiver(){  
        // Listens only for "ReceiverNewMessage"; onDestroy unregisters the same receiver.
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("ReceiverNewMessage");  
        //注册广播    
        registerReceiver(newMessageBroadcastReceiver, myIntentFilter);  
    } 
}
