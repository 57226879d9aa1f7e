/*
 * Shows the trading menu: payment rows (Alipay, WeChat, bank card), query rows and a notification
 * line. onCreateView wires each row to both click and touch listeners. onClick sends a user who is
 * not logged in (PosApplication.isLogin false) to LoginActivity; for a logged-in user the payment
 * rows set PosApplication.tradeType and open EnterAmountActivity. onTouch only tints the pressed
 * row. The static UiHandler, created in onCreate, carries UpdateNotification messages from the
 * broadcast receiver and from onResume. It writes the static content into the notification text
 * and the merchant label, so onCreateView must have run before such a message is handled.
 */
package com.android.shuashua.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AccountInformationActivity;
import com.android.shuashua.app.activity.EnterAmountActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.MainMenuActivity;
import com.android.shuashua.app.activity.PosApplication;

public class TradeMenuFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "TradeMenuFragment";
	private RelativeLayout settingManageMenu;	// 签到菜单
	private RelativeLayout gatheringMenu;		// 支付宝菜单
	private RelativeLayout weChatPaymentMenu;	// 微信菜单
	private RelativeLayout bankCardPaymentMenu;	// 银行卡菜单
	private RelativeLayout transactionQueryMenu;	// 交易查询
	private RelativeLayout quickPaymentLayout;	// 快捷支付
	private RelativeLayout withdrawalRecordLayout;//提现记录
	private RelativeLayout settlementQueryLayout;// 结算查询
	private RelativeLayout accountBalanceLayout;	// 帐户余额
	
	/**
	 * These location fields are public static, so every instance and any other class share one
	 * copy; they start as empty strings, not null.
	 */
	public static String locationAddress = "";
	public static String longitude = "";
	public static String latitude = "";
	
	/**
	 * The handler reads this when the ToastShow message is delivered, not when it is sent, so it
	 * must be set before posting ToastShow.
	 */
	public static String ToastString;	//Toast发送到主线程的内容
	/**
	 * Static, so each call to onCreate replaces it and later posts from the receiver or onResume
	 * go to the newest fragment's handler.
	 */
	public static Handler UiHandler;	// Ui线程Handler
	private static final int ToastShow = 1;	//Toast提示发送到主线程的标志
	/**
	 * Public so other classes can post a notification refresh through UiHandler with this code.
	 */
	public static final int UpdateNotification = 2;// 刷新通知栏
	
	/**
	 * Written by the receiver and read by the handler; it stays null until the first broadcast
	 * arrives.
	 */
	public static String content;// 广播接收的新消息内容
	private TextView notificationText;// 通知栏
	private TextView merchantText;// 收银员未登录控件
	/**
	 * Set by registerBoradcastReceiver and cleared in onDestroy, so unregisterReceiver is only
	 * called for a registration that happened; Android throws IllegalArgumentException when
	 * unregistering a receiver that is not registered.
	 */
	private boolean receiverRegistered;
	
	/**
	 * 接收新消息广播后，刷新通知栏
	 */
	private BroadcastReceiver newMessageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter built in registerBoradcastReceiver admits only this action; the check
			// keeps the update from firing for anything else.
			if (action.equals("ReceiverNewMessage")) {
				content = intent.getStringExtra("newMessage");
				Log.e(TAG, "onReceive(). 收到新的消息. content == " + content);
				// The view is not touched here; the update goes through UiHandler, which changes
				// the text on the thread that created the handler.
				UiHandler.sendEmptyMessage(UpdateNotification);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView()");
		// 显示view_pager_1_layout布局内容
		View view = inflater
				.inflate(R.layout.view_pager_1_layout, container, false);

		// Every row gets both listeners: onTouch returns false, so after the tint change the same
		// touch still produces a click that reaches onClick.
		gatheringMenu = (RelativeLayout) view.findViewById(R.id.alipay_layout_id);
		gatheringMenu.setOnClickListener(this);
		gatheringMenu.setOnTouchListener(this);
		
		weChatPaymentMenu = (RelativeLayout) view.findViewById(R.id.weChat_payment_layout_id);
		weChatPaymentMenu.setOnClickListener(this);
		weChatPaymentMenu.setOnTouchListener(this);
		

		bankCardPaymentMenu = (RelativeLayout) view
				.findViewById(R.id.bankcard_payment_layout_id);
		bankCardPaymentMenu.setOnClickListener(this);
		bankCardPaymentMenu.setOnTouchListener(this);

		transactionQueryMenu = (RelativeLayout) view
				.findViewById(R.id.transaction_query_menu_layout);
		transactionQueryMenu.setOnClickListener(this);
		transactionQueryMenu.setOnTouchListener(this);

		settlementQueryLayout = (RelativeLayout) view
				.findViewById(R.id.settlement_query_layout);
		settlementQueryLayout.setOnClickListener(this);
		settlementQueryLayout.setOnTouchListener(this);

		quickPaymentLayout = (RelativeLayout) view
				.findViewById(R.id.quick_payment_layout);
		quickPaymentLayout.setOnClickListener(this);
		quickPaymentLayout.setOnTouchListener(this);

		accountBalanceLayout = (RelativeLayout) view
				.findViewById(R.id.account_balance_layout);
		accountBalanceLayout.setOnClickListener(this);
		accountBalanceLayout.setOnTouchListener(this);

		// 消息通知栏
		notificationText = (TextView) view.findViewById(R.id.notification_text_id);

		// 收银员未登陆
		merchantText = (TextView) view.findViewById(R.id.merchant_text_id);
		// This default stays until an UpdateNotification message finds a non-empty
		// PosApplication.merchantName.
		merchantText.setText("收银员未登录");

		// 签到管理
		settingManageMenu = (RelativeLayout) view.findViewById(R.id.setting_management_layout);
		settingManageMenu.setOnClickListener(this);
		settingManageMenu.setOnTouchListener(this);

		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");

		// A Handler built with no Looper argument binds to the calling thread's looper, which here
		// is the main thread running onCreate, so handleMessage can update views.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(getActivity(), ToastString,
							Toast.LENGTH_SHORT).show();
					break;
				case UpdateNotification:
					// notificationText is assigned in onCreateView, so this case relies on that
					// having run before the message is handled.
					notificationText.setText(content);
					
					notificationText.setHorizontallyScrolling(true);
					notificationText.setFocusable(true);// 这两个条件要同时具备
					
					// Written as "".equals(...) so a null merchantName does not throw here; for
					// example, userId "1001" and merchantName "Shop" give the label "1001@Shop".
					if (!"".equals(PosApplication.merchantName)) {
						merchantText.setText(PosApplication.userId + "@"
								+ PosApplication.merchantName);
					}
					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");

		// Each resume schedules a refresh 2000 ms later, which rewrites the notification with
		// whatever content currently holds and updates the merchant label after login.
		UiHandler.sendEmptyMessageDelayed(UpdateNotification, 2000);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
	}

	@Override
	public void onDestroy() {
		// Only unregisters when registerBoradcastReceiver ran; the flag is reset so a second pass
		// through this code does not unregister again.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(newMessageBroadcastReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 签到管理
		case R.id.setting_management_layout:
			Log.i(TAG, "case R.id.setting_management_layout:" );
			// 跳转到系统设置页面
			MainMenuActivity.mViewPager.setCurrentItem(2);
			break;
		
		// 支付宝
		case R.id.alipay_layout_id:
			// Not logged in: the user goes to LoginActivity and tradeType is left unchanged.
			if (!PosApplication.isLogin) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// tradeType is set before EnterAmountActivity starts so the value is already in
				// place when that screen opens: 1 for this row, 2 for WeChat, 3 for bank card.
				PosApplication.tradeType = 1;
				startActivity(new Intent(getActivity(), EnterAmountActivity.class));
			}
			break;
		// 微信
		case R.id.weChat_payment_layout_id:
			if (!PosApplication.isLogin) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				PosApplication.tradeType = 2;
				startActivity(new Intent(getActivity(), EnterAmountActivity.class));
				
			}
			break;
		// 银行卡
		case R.id.bankcard_payment_layout_id:
			if (!PosApplication.isLogin) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				PosApplication.tradeType = 3;
				Intent bankcardpayIntent = new Intent(getActivity(),
						EnterAmountActivity.class);
				startActivity(bankcardpayIntent);
			}
			break;

		// 交易流水
		case R.id.transaction_query_menu_layout:
			if (!PosApplication.isLogin) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				if (!PosApplication.isLogin) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					// 跳转到交易流水查询界面
					Intent transactionSerialIntent = new Intent(getActivity(),
							AccountInformationActivity.class);
					startActivity(transactionSerialIntent);
				}
			}
			break;
		// 结算查询
		case R.id.settlement_query_layout:
			// Only the not-logged-in branch acts; a logged-in user's tap does nothing here.
			if (!PosApplication.isLogin) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		// 快捷支付
		case R.id.quick_payment_layout:
			if (!PosApplication.isLogin) {
				// A logged-in user gets a toast and no activity starts.
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// 目前暂无此功能
				Toast.makeText(getActivity(), "此功能暂停使用", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each row follows the same pattern: ACTION_DOWN tints it lightwhite, while ACTION_UP
		// (finger lifted inside) and ACTION_CANCEL (gesture moved out or was taken over) restore
		// white, so the tint lasts only while pressed.
		switch (v.getId()) {
		// 签到管理
		case R.id.setting_management_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				settingManageMenu.setBackgroundColor(getResources().getColor(
						R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				settingManageMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				settingManageMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			default:
				break;
			}
			break;
			
		
		// 提现记录
		case R.id.withdrawal_record_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				withdrawalRecordLayout.setBackgroundColor(getResources().getColor(
						R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				withdrawalRecordLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				withdrawalRecordLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			default:
				break;
			}
			break;
		
		

		// 支付宝支付
		case R.id.alipay_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				gatheringMenu.setBackgroundColor(getResources().getColor(
						R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内

				gatheringMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				gatheringMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			default:
				break;
			}
			break;
		// 微信支付
		case R.id.weChat_payment_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				weChatPaymentMenu.setBackgroundColor(getResources().getColor(
						R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				weChatPaymentMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				weChatPaymentMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			default:
				break;
			}
			break;
		// 银行卡支付
		case R.id.bankcard_payment_layout_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bankCardPaymentMenu.setBackgroundColor(getResources().getColor(
						R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				bankCardPaymentMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				bankCardPaymentMenu.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			default:
				break;
			}
			break;
		// 交易查询
		case R.id.transaction_query_menu_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				transactionQueryMenu.setBackgroundColor(getResources()
						.getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				transactionQueryMenu.setBackgroundColor(getResources()
						.getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				transactionQueryMenu.setBackgroundColor(getResources()
						.getColor(R.color.white));
				break;
			default:
				break;
			}
			break;
		// 结算查询
		case R.id.settlement_query_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				settlementQueryLayout.setBackgroundColor(getResources()
						.getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				settlementQueryLayout.setBackgroundColor(getResources()
						.getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				settlementQueryLayout.setBackgroundColor(getResources()
						.getColor(R.color.white));
				break;
			default:
				break;
			}
			break;
		// 快捷支付
		case R.id.quick_payment_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				quickPaymentLayout.setBackgroundColor(getResources().getColor(
						R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				quickPaymentLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				quickPaymentLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				break;
			default:
				break;
			}
			break;
		// 我的账户
		case R.id.account_balance_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				accountBalanceLayout.setBackgroundColor(getResources()
						.getColor(R.color.lightwhite));
				break;
			case MotionEvent.ACTION_UP: // 触摸点抬到了按钮边界区域内
				accountBalanceLayout.setBackgroundColor(getResources()
						.getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL: // 触摸点抬到了按钮边界区域外
				accountBalanceLayout.setBackgroundColor(getResources()
						.getColor(R.color.white));
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click detection still
		// runs and onClick fires after ACTION_UP.
		return false;
	}

	/**
	 * 注册新消息广播
	 */
	public void registerBoradcastReceiver() {
		// The filter matches only the "ReceiverNewMessage" action that onReceive checks for.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ReceiverNewMessage");
		// 注册广播
		getActivity().registerReceiver(newMessageBroadcastReceiver,
				myIntentFilter);
		// Marks the registration so onDestroy knows to unregister; getActivity() above must be
		// non-null, so this needs the fragment to be attached.
		receiverRegistered = true;
	}
}
