/*
 * Runs the home screen of a card-payment terminal app: it builds a one-page view pager with a
 * bottom menu, starts location tracking, fills a table of trade response codes, schedules a single
 * update check and starts the notification service. Other classes reach its state through public
 * static fields: the activity instance, its context, the UI handler, the latest latitude,
 * longitude and address strings, and the response-code table. A broadcast receiver registered in
 * onCreate stores each new message and posts to UiHandler, which swaps the message icon on the
 * main thread. Location updates are removed in onStop and requested again in onRestart, and
 * onDestroy stops the service and unregisters the receiver.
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.common.UpdateManager;
import com.android.shuashua.app.fragment.GatheringMenuFragment;
import com.android.shuashua.app.fragment.TradeMenuFragment;
import com.android.shuashua.app.message.notification.NotificationService;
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

/**
 * 主页面
 *
 */
public class BackupsMainActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Log tag used by every log call in this activity, including the ones inside the anonymous
	 * listeners and the timer task.
	 */
	private static final String TAG = "MainMenuActivity";
	/**
	 * Set to this instance in onCreate; onCreate reads it for the shared preferences, and the
	 * update timer passes it to UpdateManager.clientUpdateHandler.
	 */
	public static BackupsMainActivity mainMenuActivity;
	/**
	 * Codes for UiHandler's message.what: ToastShow shows ToastString, UpdateAppToast1 runs
	 * checkUpdate(1), and MessageDialog sets the new-message icon; UpdateAppToast2 has no case in
	 * the handler.
	 */
	public static final int ToastShow = 1;
	public static final int UpdateAppToast1 = 3;
	public static final int UpdateAppToast2 = 4;
	public static final int MessageDialog = 5;
	/**
	 * Text for the ToastShow case, so a caller must set it before sending that message.
	 */
	public static String ToastString = "";
	private ImageButton backBtn;
	/**
	 * Static so the anonymous listeners can clear its isScroll flag; no code in this class sets
	 * isScroll to true.
	 */
	public static ScrollViewPager mViewPager;
	private FragmentPagerAdapter viewPagerAdapter;
	private ImageView menu1;
	private ImageView menu2;
	private ImageView menu3;
	private ImageView menu4;
	private TextView titleText;
	private TextView queryText;
	private TextView gatheringText;
	private TextView accountOrderText;
	private TextView settingManagementText;
	private ImageView messageText;
	private LinearLayout bottomLayout;
	private RelativeLayout transactionQueryMenu;
	private RelativeLayout gatheringLayout;
	private RelativeLayout accountOrderLayout;
	private RelativeLayout settlementLayout;
	private RelativeLayout settingManagementLayout;
	/**
	 * Context for the Toast in UiHandler and for the Geocoder in onLocationChanged.
	 */
	public static Context mainContext;
	private AlertDialog dialogToast;
	/**
	 * Pages of the pager; initView fills it before the adapter is built, and it holds only a
	 * GatheringMenuFragment, so getCount returns 1.
	 */
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	private PosApplication.PosMessage massege = new PosApplication.PosMessage();
	/**
	 * Default address text until onLocationChanged replaces it with the joined geocoder parts.
	 */
	public static String locationAddress = "中国";
	/**  服务**/
	protected static Intent notificationServiceIntent ;
	/**
	 * Created at the end of onCreate; the receiver sends to it, and so can any class that reads
	 * the static field.
	 */
	public static Handler UiHandler;
	private UpdateManager manager;
	/**
	 * 120,000 ms; isBetterLocation counts a fix as much newer or much older only beyond this gap.
	 */
	private final static int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Latitude and longitude as text, both empty until the first fix that isBetterLocation
	 * accepts.
	 */
	public static String longitude = "";
	public static String latitude = "";
	/**
	 * Best fix kept so far; it is null until the first accepted update, and that null makes
	 * isBetterLocation accept the first fix.
	 */
	private Location myLocation = null;
	public static boolean isCancelTrade = false;
	public static ArrayList<String> titleList = new ArrayList<String>();
	public static ArrayList<String> contentList = new ArrayList<String>();
	public static ArrayList<String> dateList = new ArrayList<String>();
	public static ArrayList<String> statusList = new ArrayList<String>();
	public static ArrayList<String> typeList = new ArrayList<String>();
	public static ArrayList<String> amountList = new ArrayList<String>();
	public static ArrayList<String> spOrderIdList = new ArrayList<String>();
	/**
	 * Assigned in onCreate to the private "config" preferences.
	 */
	public static SharedPreferences connectedModeConfig = null;
	public static SharedPreferences.Editor editor = null;
	public static String messageContent;
	/**
	 * Static one-shot timer; its task cancels it after it runs once.
	 */
	private static Timer updateTimer;
	/**
	 * Maps a two-character response code to its message text, for example "51" to the
	 * insufficient-balance text; it is built again on every onCreate.
	 */
	public static Map<Object, Object> tradeDictionaryData;

	/**
	 * Order matters here: setContentView must come before initViewPager looks up views, and
	 * mainMenuActivity must be set before it is used for getSharedPreferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.e(TAG, "onCreate().");

		this.setContentView(R.layout.main_menu_layout);
		
		mainMenuActivity = this;
		mainContext = this;
		// Registers this instance with PosApplication and clears its two socket flags for this
		// session.
		PosApplication.activity = mainMenuActivity;
		PosApplication.isSocketClosed = false;
		PosApplication.isCloseSocket = false;

		manager = new UpdateManager(this);

		initViewPager();
		connectedModeConfig = mainMenuActivity.getSharedPreferences("config", Context.MODE_PRIVATE);

		registerBoradcastReceiver();

		// 获取LocationManager对象，注意context这个 参数
		locationManager = (LocationManager) mainContext.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();// 创建Criteria 对象
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置精度
		criteria.setAltitudeRequired(false);// 设置是否需要返回海拔信息
		criteria.setBearingRequired(false);// 设置是否需要返回 方位信息
		criteria.setCostAllowed(true);// 设置是否允许付费服务
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置 电量要求
		// 获取最好的服务提供商
		String provider = locationManager.getBestProvider(criteria, true);
		// With enabledOnly true, getBestProvider returns null when no enabled provider fits the
		// criteria, so the lookup is skipped in that case.
		if (provider != null) {
			// The returned location is not stored, so myLocation stays null until the listener
			// receives a fix.
			locationManager.getLastKnownLocation(provider);// 通过该提供商获取最近位置
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60 * 60 * 24, 10000, locationListener); // 设置监听器，自动更新的最小时间间隔为一天，最小位移变化为10000米
		// GPS and network both feed the same listener, and isBetterLocation decides which fix
		// wins.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60 * 60 * 24, 10000, locationListener);

		// 添加错误验证字典
		tradeDictionaryData = new HashMap<Object, Object>();

		// Several codes share a text: "00" and "10" both mean success, and "A2", "A4", "A5" and
		// "A6" share one text.
		tradeDictionaryData.put("00", "交易成功");
		tradeDictionaryData.put("01", "请持卡人与发卡银行联系");
		tradeDictionaryData.put("03", "无效商户");
		tradeDictionaryData.put("04", "此卡被没收");
		tradeDictionaryData.put("05", "不予承兑");
		tradeDictionaryData.put("10", "交易成功");
		tradeDictionaryData.put("11", "成功，VIP客户");
		tradeDictionaryData.put("12", "无效交易");
		tradeDictionaryData.put("13", "无效金额");
		tradeDictionaryData.put("14", "无效卡号");
		tradeDictionaryData.put("15", "此卡无对应发卡方");
		tradeDictionaryData.put("21", "该卡未初始化或睡眠卡");
		tradeDictionaryData.put("22", "操作有误，或超出交易允许天数");
		tradeDictionaryData.put("25", "没有原始交易，请联系发卡方");
		tradeDictionaryData.put("30", "请重试");
		tradeDictionaryData.put("34", "作弊卡,吞卡");
		tradeDictionaryData.put("38", "密码错误次数超限，请与发卡方联系");
		tradeDictionaryData.put("40", "发卡方不支持的交易类型");
		tradeDictionaryData.put("41", "挂失卡，请没收（POS）");
		tradeDictionaryData.put("43", "被窃卡，请没收");
		tradeDictionaryData.put("51", "可用余额不足");
		tradeDictionaryData.put("54", "该卡已过期");
		tradeDictionaryData.put("55", "密码错");
		tradeDictionaryData.put("57", "不允许此卡交易");
		tradeDictionaryData.put("58", "发卡方不允许该卡在本终端进行此交易");
		tradeDictionaryData.put("59", "卡片校验错");
		tradeDictionaryData.put("61", "交易金额超限");
		tradeDictionaryData.put("62", "受限制的卡");
		tradeDictionaryData.put("64", "交易金额与原交易不匹配");
		tradeDictionaryData.put("65", "超出消费次数限制");
		tradeDictionaryData.put("68", "交易超时，请重试");
		tradeDictionaryData.put("75", "密码错误次数超限");
		tradeDictionaryData.put("90", "系统日切，请稍后重试");
		tradeDictionaryData.put("91", "发卡方状态不正常，请稍后重试");
		tradeDictionaryData.put("92", "发卡方线路异常，请稍后重试");
		tradeDictionaryData.put("94", "拒绝，重复交易，请稍后重试");
		tradeDictionaryData.put("96", "拒绝，交换中心异常，请稍后重试");
		tradeDictionaryData.put("97", "终端未登记");
		tradeDictionaryData.put("98", "发卡方超时");
		tradeDictionaryData.put("99", "PIN格式错，请重新签到");
		tradeDictionaryData.put("A0", "MAC校验错，请重新签到");
		tradeDictionaryData.put("A1", "转账货币不一致");
		tradeDictionaryData.put("A2", "交易成功，请向发卡行确认");
		tradeDictionaryData.put("A3", "账户不正确");
		tradeDictionaryData.put("A4", "交易成功，请向发卡行确认");
		tradeDictionaryData.put("A5", "交易成功，请向发卡行确认");
		tradeDictionaryData.put("A6", "交易成功，请向发卡行确认");
		tradeDictionaryData.put("A7", "拒绝，交换中心异常，请稍后重试");

		// Runs after manager is assigned, because the timer task calls manager about 100 ms later
		// on the timer's own thread.
		updateAppThread();

		//服务 
		notificationServiceIntent = new Intent();
		// The same static intent is reused in onDestroy to stop the service.
		notificationServiceIntent.setClass(this, NotificationService.class);
		startService(notificationServiceIntent);

		// Created but not shown here; the ToastShow case dismisses it before it shows the toast.
		dialogToast = new AlertDialog.Builder(this).create();

		// The no-argument Handler binds to the looper of the current thread, the main thread here,
		// so handleMessage may touch views. The receiver registered above also runs on the main
		// thread, so it cannot fire before this assignment finishes.
		UiHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageDialog:
					// 消息图标显示
					messageText.setBackgroundResource(R.drawable.new_message_icon);
					break;
				
				case ToastShow:
					dialogToast.dismiss();
					dialogToast.cancel();
					Toast.makeText(mainContext, ToastString, Toast.LENGTH_SHORT).show();
					break;
				case UpdateAppToast1:
					// Runs on the main thread, since the handler is bound to it.
					manager.checkUpdate(1);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "onStart().");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume(). PosApplication.isQueryVersionInformation == " + PosApplication.isQueryVersionInformation);
		
		// Registers this instance with PosApplication again, so it is current again whenever the
		// user comes back from another activity.
		PosApplication.activity = mainMenuActivity;
	}

	/**
	 * Looks up the pager, lets initView fill fragmentsList, then builds the adapter over that list
	 * and attaches the touch and page listeners.
	 */
	private void initViewPager() {
		mViewPager = (ScrollViewPager) findViewById(R.id.view_pager_id);
		// Replaces the UpdateManager created just before this call in onCreate; later calls use
		// this instance.
		manager = new UpdateManager(BackupsMainActivity.this);

		initView();
		initTabLine();

		// 初始化Fragment适配器
		viewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				Log.i(TAG, "getCount(). fragmentsList.size() == " + fragmentsList.size());
				return fragmentsList.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the fragment already created in fragmentsList; position runs from 0 to
				// getCount() - 1.
				return fragmentsList.get(position);
			}
		};

		// Each case clears isScroll. Only ACTION_DOWN returns true; MOVE, CANCEL and UP fall
		// through to default and return false, so the pager still handles them.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i(TAG, "onTouch()");
				boolean touch = false;
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					Log.i(TAG, "mViewPager.setOnTouchListener, case MotionEvent.ACTION_DOWN:");
					mViewPager.isScroll = false;
					touch = true;
					break;
				case MotionEvent.ACTION_MOVE:
					mViewPager.isScroll = false;
				case MotionEvent.ACTION_CANCEL:
					mViewPager.isScroll = false;
				case MotionEvent.ACTION_UP:
					mViewPager.isScroll = false;
				default:
					break;
				}
				return touch;
			}
		});

		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(viewPagerAdapter);
		// onPageSelected updates the title, icons and text colours for the selected page. Page 0
		// shows the bottom bar and hides the back button; page 1 shows the back button.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				Log.i(TAG, "onPageScrollStateChanged(int state)");
				mViewPager.isScroll = false;
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				Log.i(TAG, "onPageSelected(int position), position == " + position);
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
					mViewPager.isScroll = false;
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
					mViewPager.isScroll = false;
					backBtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Each menu layout gets both listeners: onTouch tints its background and onClick acts on the
	 * tap.
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.title_text_id);
		
		// 查询按钮
		queryText = (TextView) findViewById(R.id.query_text_id);
		queryText.setOnClickListener(this);
		queryText.setOnTouchListener(this);
		
		gatheringText = (TextView) findViewById(R.id.cashier_shift_text);

		
		settingManagementText = (TextView) findViewById(R.id.setting_management_text);

		menu1 = (ImageView) findViewById(R.id.gathering_icon_id);

		
		menu4 = (ImageView) findViewById(R.id.setting_icon_id);

		messageText = (ImageView) findViewById(R.id.message_id);
		messageText.setOnClickListener(this);
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		// Hidden at first; page 1 shows it, and its click returns the pager to page 0.
		backBtn.setVisibility(View.GONE);
				
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_id);

		gatheringLayout = (RelativeLayout) findViewById(R.id.gathering_layout_id);
		gatheringLayout.setOnClickListener(this);
		gatheringLayout.setOnTouchListener(this);

		accountOrderLayout = (RelativeLayout) findViewById(R.id.account_order_layout_id);
		accountOrderLayout.setOnClickListener(this);
		accountOrderLayout.setOnTouchListener(this);

		
		settlementLayout = (RelativeLayout) findViewById(R.id.settlement_layout_id);
		settlementLayout.setOnClickListener(this);
		settlementLayout.setOnTouchListener(this);

		
		settingManagementLayout = (RelativeLayout) findViewById(R.id.setting_management_layout);
		settingManagementLayout.setOnClickListener(this);
		settingManagementLayout.setOnTouchListener(this);

		GatheringMenuFragment fragment1 = new GatheringMenuFragment();
		// Only fragment added, so the pager has a single page.
		fragmentsList.add(fragment1);
	}

	private void initTabLine() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	}
	
	// 延时100毫秒执行一次应用更新检查
	private void updateAppThread(){
		// java.util.Timer runs its task on a background thread, after a delay of 100 ms.
		updateTimer = new Timer();
		updateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG, "updateAppThread()...PosApplication.isQueryVersionInformation == " + PosApplication.isQueryVersionInformation);
			
				// The update check runs on the timer thread, not the main thread.
				manager.clientUpdateHandler(1, mainMenuActivity);
				// Cancelling the timer ends its thread; cancel() then marks the task done, so it
				// runs exactly once.
				updateTimer.cancel();
				cancel();
				Log.e(TAG, "updateAppThread(),cancel();");
			}
		}, 100);
	}

	/**
	 * Dispatches on view id: back and gathering return the pager to page 0, and the other items
	 * start their own activities.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.account_order_layout_id:
			Log.e(TAG, "case R.id.account_order_layout_id: mViewPager.getCurrentItem() == " + mViewPager.getCurrentItem());

			startActivity(new Intent(this, AccountInformationActivity.class));
			break;
		case R.id.settlement_layout_id:
			Log.e(TAG, "case R.id.settlement_layout_id: mViewPager.getCurrentItem() == " + mViewPager.getCurrentItem());

			startActivity(new Intent(this, ServiceActivity.class));
			break;
		case R.id.setting_management_layout:
			Log.e(TAG, "case R.id.setting_management_id: mViewPager.getCurrentItem() == " + mViewPager.getCurrentItem());

			startActivity(new Intent(this, SettingManagementActivity.class));
			break;
		case R.id.message_id:
			Log.e(TAG, "case R.id.message_id:");
			// Resets the icon that the MessageDialog case set, before the message list opens.
			messageText.setBackgroundResource(R.drawable.message_icon);
			startActivity(new Intent(this, MessageQueryActivity.class));
			break;
		case R.id.gathering_layout_id:
			Log.e(TAG, "case R.id.gathering_layout_id: mViewPager.getCurrentItem() == " + mViewPager.getCurrentItem());
			mViewPager.setCurrentItem(0);
			break;
		case R.id.query_text_id:
			startActivity(new Intent(this, BankCardInformationAuthenticationActivity.class));
			break;
		}
	}

	/**
	 * Only background colours change here; returning false lets the click listener still receive
	 * the tap. On CANCEL each layout goes back to white.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		
		case R.id.account_order_layout_id:
			// Tinting is skipped while page 1 is showing.
			if (1 != mViewPager.getCurrentItem()) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					accountOrderLayout.setBackgroundColor(this.getResources().getColor(R.color.lightwhite));
					break;
				case MotionEvent.ACTION_UP:
					accountOrderLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_CANCEL:
					// No break here, so CANCEL falls into default, which only breaks.
					accountOrderLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
				default:
					break;
				}
			}
			break;
		case R.id.settlement_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				settlementLayout.setBackgroundColor(this.getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				settlementLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				settlementLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
			default:
				break;
			}
			break;
		case R.id.setting_management_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				settingManagementLayout.setBackgroundColor(this.getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				settingManagementLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				settingManagementLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
			default:
				break;
			}
			break;
		case R.id.gathering_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				gatheringLayout.setBackgroundColor(this.getResources().getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP:
				gatheringLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				gatheringLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
			default:
				break;
			}
			break;
		case R.id.transaction_query_menu_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				transactionQueryMenu.setBackgroundColor(this.getResources().getColor(R.color.light_grey));
				break;
			case MotionEvent.ACTION_UP:
				transactionQueryMenu.setBackgroundColor(this.getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				transactionQueryMenu.setBackgroundColor(this.getResources().getColor(R.color.white));
			default:
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Instead of finishing, the back key starts the launcher with a home intent and returns
	 * without calling super. This sends the task to the background while the activity stays alive.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown()");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return false;
		} 

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.e(TAG, "onBackPressed()");
	}

	/**
	 * Pairs with removeUpdates in onStop, using the same one-day and 10,000 m limits as onCreate.
	 * A first start does not pass through onRestart, so the request in onCreate covers that case.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60 * 60 * 24, 10000, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60 * 60 * 24, 10000, locationListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop()");
		// Updates stop here and are requested again in onRestart.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
		PosApplication.isLoadKeys = false;
		
		if(NotificationService.client != null){
			NotificationService.client.destroy();
		}
		notificationServiceIntent.setClass(this, NotificationService.class);
		stopService(notificationServiceIntent);
		Log.e(TAG, "onDestroy(). stopService.........");
		
		// The receiver field is set where it is declared, so this check passes and the
		// registration from onCreate is undone.
		if(newMessageBroadcastReceiver != null){
			unregisterReceiver(newMessageBroadcastReceiver);
		}
	}
	
	// 从其他位置获取的 Location 位置是否比当前位置好
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		// Returns true when there is no current fix. A fix more than two minutes older returns
		// false at once. Otherwise it is accepted if it is more accurate, newer and no less
		// accurate, or newer from the same provider and at most 200 m less accurate.
		boolean isBetterLocation = false;
		if (currentBestLocation == null) {
			isBetterLocation = true;
		} else {
			// 位置是不是新上报的
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Example: a new fix 30 s newer with accuracy 50 m against a current 20 m gives
			// accuracyDelta 30. It is less accurate but not by more than 200 m, so it is accepted
			// only if both fixes come from the same provider.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// 判断时间差是否超过阈值
			if (isSignificantlyNewer) {
				// The method goes on after this, but the later branches only set true, so a fix
				// that is much newer is always accepted.
				isBetterLocation = true;
			} else if (isSignificantlyOlder) {
				return false;
			}

			// 判断精度
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			// The int cast truncates toward zero, so accuracy radii within 1 m of each other give
			// 0, and the fix counts as neither more nor less accurate.
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

			// Determine location quality using a combination of timeliness and accuracy
			if (isMoreAccurate) {
				isBetterLocation = true;
			} else if (isNewer && !isLessAccurate) {
				isBetterLocation = true;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				isBetterLocation = true;
			}
		}

		return isBetterLocation;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Null-safe equality: two null providers count as the same, and one null counts as
		// different.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	//心跳包线程 
	class HeartHandlerThread extends HandlerThread implements Handler.Callback {
		
		/**
		 * handleMessage returns false for every message, so a Handler using this callback falls
		 * through to its own handleMessage.
		 */
		public HeartHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}

	};

	/**
	 * Assigned in onCreate; onRestart and onStop use it.
	 */
	private LocationManager locationManager;
	/**
	 * Used only to format fix times for the log line.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	/**
	 * The three status callbacks only log; onLocationChanged updates the static coordinates and
	 * the address.
	 */
	LocationListener locationListener = new LocationListener() {

		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("tag", "onStatusChanged: provider == " + provider);
		}

		// Provider被enable时触发此函数，比如GPS被打开
		public void onProviderEnabled(String provider) {
			Log.i("tag", "onProviderEnabled: provider == " + provider);
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		public void onProviderDisabled(String provider) {
			Log.i("tag", "onProviderDisabled: provider == " + provider);
		}

		public void onLocationChanged(Location location) {
			Log.e(TAG, "onLocationChanged(Location location)");
			// Only fixes that isBetterLocation accepts change the static fields; the others are
			// ignored.
			if (isBetterLocation(location, myLocation)) {
				double lat = location.getLatitude(); // 纬度
				latitude = String.valueOf(lat);
				double lon = location.getLongitude(); // 经度
				longitude = String.valueOf(lon);
				String provider = location.getProvider();// 服务商
				float acc = location.getAccuracy(); // 精确性
				double alt = location.getAltitude(); // 高度
				float bea = location.getBearing(); // 方向角
				float spe = location.getSpeed(); // 速度
				String nowTime = sdf.format(new Date(location.getTime()));
				String time = null; // 上次位置信息的更新时间

				// The previous fix's time is read before myLocation is replaced, so the log can
				// show both times; both branches end with myLocation set to the new fix.
				if (myLocation != null) {
					time = sdf.format(new Date(myLocation.getTime()));
					myLocation = location; // 存储最好的 Location
				} else {
					myLocation = location;
				}

				StringBuffer addr = new StringBuffer();
				if (myLocation != null) {
					Geocoder gc = new Geocoder(mainContext);
					List<Address> addrList = null;
					try {
						// Asks for at most one address. An IOException leaves addrList null, so
						// locationAddress keeps its previous value.
						addrList = gc.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (null != addrList && addrList.size() > 0) {
						Address address = addrList.get(0);
						// Joins country, admin area, locality and thoroughfare with no separator
						// and skips null parts. If all four are null, locationAddress becomes an
						// empty string.
						for (String part : new String[] {address.getCountryName(), address.getAdminArea(), address.getLocality(), address.getThoroughfare()}) {
							if (part != null) {
								addr.append(part);
							}
						}
						locationAddress = addr.toString();

					}
				}

				// Log only; nothing else reads these local values.
				Log.e(TAG, "LocationListener：经度：" + lon + "\n纬度：" + lat + "\n服务商：" + provider + "\n准确性：" + acc + "\n高度：" + alt + "\n方向角：" + bea + "\n速度：" + spe + "\n上次上报时间："
						+ time + "\n最新上报时间：" + nowTime + "\n您所在的城市：" + addr.toString());
			}
		}
	};

	/** 用于接收新消息广播 */
	private BroadcastReceiver newMessageBroadcastReceiver = new BroadcastReceiver() {
		// For the "ReceiverNewMessage" action, it copies the "newMessage" extra into
		// messageContent and TradeMenuFragment.content, then asks UiHandler to show the
		// new-message icon.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ReceiverNewMessage")) {
				// getStringExtra returns null when the extra is missing, so both fields can be set
				// to null.
				messageContent = intent.getStringExtra("newMessage");
				Log.e(TAG, "onReceive(). 收到新的消息. messageContent == " + messageContent);
				TradeMenuFragment.content = intent.getStringExtra("newMessage");
				Log.e(TAG, "onReceive(). 收到新的消息. TradeMenuFragment.content == " + TradeMenuFragment.content);
				// No case in UiHandler matches what 2, so only the MessageDialog message that
				// follows changes the icon.
				UiHandler.sendEmptyMessage(2);
				UiHandler.sendEmptyMessage(MessageDialog);
			}
		}
	};

	/** 注册广播接收器 */
	public void registerBoradcastReceiver() {
		// Registers the receiver for the single "ReceiverNewMessage" action; onCreate calls this
		// once, and onDestroy unregisters it.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ReceiverNewMessage");
		registerReceiver(newMessageBroadcastReceiver, myIntentFilter);
	}
}
