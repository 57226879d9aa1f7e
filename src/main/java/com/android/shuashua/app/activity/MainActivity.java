/*
 * Runs the app's main screen: four bottom menu layouts switch between four fragments in the
 * main_fl container, and the title bar changes its title, back button, message, phone and setting
 * icons to match. onCreate binds the views, opens the gathering entry, clears two PosApplication
 * socket flags and schedules a one-shot update check on a Timer. Later UI work arrives through the
 * static UiHandler. A counter stored under "msg" in PosApplication's preferences drives the tv_num
 * badge: setMsg raises it, and opening the message screen resets it to zero. Back must be pressed
 * twice within two seconds to finish the activity.
 */
package com.android.shuashua.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.common.UpdateManager;
import com.android.shuashua.app.fragment.JourneyFragment;
import com.android.shuashua.app.fragment.MyFragment;
import com.android.shuashua.app.fragment.ServiceFragment;
import com.android.shuashua.app.fragment.ShareFragment;
import com.android.shuashua.app.fragment.TradeMenuFragment;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener, JourneyFragment.FragmentInteraction {
	private FragmentManager fragmentmanager;
	private Intent notificationServiceIntent;
	private JourneyFragment fragment_home;
	private ServiceFragment fragment_service;
	private ShareFragment fragment_share;
	private MyFragment fragment_my;
	private RelativeLayout Rlayout_gathering, Rlayout_account_order, Rlayout_settingmanagement;
	private ImageView img_home, img_settlement, img_share, img_gathering, img_setting, img_phone;
	private ImageView img_message;
	private ImageButton img_back;
	/**
	 * Static, so code outside the activity can post to it; each onCreate replaces it with a
	 * handler bound to the main thread that created it.
	 */
	public static Handler UiHandler;
	private TextView tx_title, tv_num;
	private Context context;
	/**
	 * Set in onCreate and not reset in onDestroy, so it keeps pointing at the last created
	 * instance.
	 */
	public static MainActivity mainActivity = null;
	private UpdateManager manager;
	/**
	 * Static and recreated on every updateAppThread call; the scheduled task cancels it after its
	 * single run.
	 */
	private static Timer time1;
	private String messageContent;

	private static final String TAG = "MainActivity";
	/**
	 * Message codes for UiHandler; a what value not listed here, such as the 2 the receiver sends,
	 * reaches the default branch and does nothing.
	 */
	public static final int ToastShow = 1;
	public static final int UpdateAppToast1 = 3;
	public static final int UpdateAppToast2 = 4;
	public static final int MessageDialog = 5;
	/**
	 * Private and not reassigned in this class, so ToastShow displays exactly this text.
	 */
	private String ToastString = "";
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always exceed the 2000 ms window.
	 */
	private long mPressedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Must run before ClickMenu, which needs fragmentmanager and the icon fields that initView
		// assigns.
		initView();
		context = this;
		mainActivity = this;
		PosApplication.activity = this;
		// Passes the gathering layout view itself, so its id selects the home icons and
		// JourneyFragment at start-up.
		ClickMenu(findViewById(R.id.gathering_layout_id));

		PosApplication.isSocketClosed = false;
		PosApplication.isCloseSocket = false;

		manager = new UpdateManager(this);
		// Scheduled after manager is created because the timer task calls into it.
		updateAppThread();

		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ToastShow:
						Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
						break;

					case UpdateAppToast1:
						// Skips the update check once the activity is finishing, so no update UI
						// starts on a closing screen.
						if (!isFinishing()) {
							manager.checkUpdate(1);
						}
						break;

					case UpdateAppToast2:
						break;

					case MessageDialog:
						img_message.setBackgroundResource(R.drawable.new_message_icon);
						break;

					default:
						break;
				}
			};
		};
	}

	/**
	 * Builds one transaction from the clicked view's id: it first updates icons and title, then
	 * hides every fragment created so far, then adds or shows the chosen one. Hiding everything
	 * before showing leaves exactly one fragment visible after commit. For example, a first click
	 * on the settlement layout hides JourneyFragment, then adds and shows a new ShareFragment.
	 */
	private void ClickMenu(View v) {
		FragmentTransaction transaction = fragmentmanager.beginTransaction();
		int id = v.getId();
		setMenutype(id);
		hideFragemnt(transaction);
		serFragment(v, transaction);
		transaction.commit();
	}

	/**
	 * Field names and view ids differ: img_share holds settlement_icon_id and img_gathering holds
	 * my_icon_id. setMenutype goes by the fields, so keep this mapping in step with it.
	 */
	private void initView() {
		fragmentmanager = getSupportFragmentManager();
		img_home = (ImageView) findViewById(R.id.gathering_icon_id);
		img_settlement = (ImageView) findViewById(R.id.account_order_icon_id);
		img_share = (ImageView) findViewById(R.id.settlement_icon_id);
		img_gathering = (ImageView) findViewById(R.id.my_icon_id);
		img_message = (ImageView) findViewById(R.id.message_id);
		img_phone = (ImageView) findViewById(R.id.phone_icon_id);
		img_setting = (ImageView) findViewById(R.id.setting_icon_id);
		img_back = (ImageButton) findViewById(R.id.back_btn_id);
		tx_title = (TextView) findViewById(R.id.history_title);
		Rlayout_gathering = (RelativeLayout) findViewById(R.id.gathering_layout_id);
		Rlayout_account_order = (RelativeLayout) findViewById(R.id.account_order_layout_id);
		Rlayout_settingmanagement = (RelativeLayout) findViewById(R.id.setting_management_layout);

		Rlayout_gathering.setOnClickListener(this);
		Rlayout_account_order.setOnClickListener(this);
		Rlayout_settingmanagement.setOnClickListener(this);
		findViewById(R.id.settlement_layout_id).setOnClickListener(this);
		img_setting.setOnClickListener(this);
		img_message.setOnClickListener(this);
		img_back.setOnClickListener(this);
		img_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAlertDialog("4000000000");
			}
		});
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_num.setOnClickListener(this);
	}

	/**
	 * Inflates phone_alertdialog as a custom AlertDialog view. It hides the title, shows the
	 * number at 20sp and labels the two buttons "呼叫" and "取消". Touching outside the dialog does
	 * not close it, so it ends only through one of the two buttons.
	 */
	private void showAlertDialog(final String phone) {
		/* 加载自定义对话框布局文件 **/
		View dialog_view = LayoutInflater.from(context).inflate(R.layout.phone_alertdialog, null);
		/* 对对话框中的控件进行实例化操作 **/
		TextView tv_title = (TextView) dialog_view.findViewById(R.id.tip_text_id);
		TextView tv_content = (TextView) dialog_view.findViewById(R.id.content_text_id);
		final TextView tv_ok = (TextView) dialog_view.findViewById(R.id.ok_id);
		tv_title.setVisibility(View.GONE);
		tv_content.setText(phone);
		tv_content.setTextSize(20f);
		tv_ok.setText("呼叫");
		tv_ok.setTextColor(getResources().getColor(R.color.blue));

		final Dialog alertDialog = new AlertDialog.Builder(context).setView(dialog_view).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		// 为ok 添加点击事件
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog before leaving. ACTION_CALL places the call directly instead
				// of opening the dialer, which Android allows only with the CALL_PHONE permission.
				alertDialog.cancel();

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
				startActivity(intent);
			}
		});

		// Gives pressed-state feedback by swapping background colours. Returning false lets the
		// event go on, so the click listener above still fires.
		tv_ok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.ok_id:
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								tv_ok.setBackgroundColor(getResources().getColor(R.color.lightwhite));
								break;
							case MotionEvent.ACTION_UP:
								tv_ok.setBackgroundColor(getResources().getColor(R.color.white));
								break;

							case MotionEvent.ACTION_CANCEL:
								tv_ok.setBackgroundColor(getResources().getColor(R.color.white));
								break;
						}
						break;
				}
				return false;
			}
		});

		// 为取消键添加点击监听
		final TextView tv_cancel = (TextView) dialog_view.findViewById(R.id.cancel_text_id);
		tv_cancel.setText("取消");
		tv_cancel.setTextColor(getResources().getColor(R.color.blue));
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// Same pressed feedback for the cancel button; returning false keeps its click listener
		// working.
		tv_cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.cancel_text_id:
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								tv_cancel.setBackgroundColor(getResources().getColor(R.color.lightwhite));
								break;
							case MotionEvent.ACTION_UP:
								tv_cancel.setBackgroundColor(getResources().getColor(R.color.white));
								break;

							case MotionEvent.ACTION_CANCEL:
								tv_cancel.setBackgroundColor(getResources().getColor(R.color.white));
								break;
						}
						break;
				}

				return false;
			}
		});
	}

	/**
	 * Creates each fragment on its first selection and adds it to main_fl; later selections only
	 * show the existing instance. The fields keep the instances so that hideFragemnt can hide them
	 * on the next switch.
	 */
	private void serFragment(View v, FragmentTransaction transaction) {
		switch (v.getId()) {
			case R.id.gathering_layout_id:
				if (fragment_home == null) {
					fragment_home = new JourneyFragment();
					transaction.add(R.id.main_fl, fragment_home);
				}
				transaction.show(fragment_home);

				break;

			case R.id.settlement_layout_id:
				if (fragment_share == null) {
					fragment_share = new ShareFragment();
					transaction.add(R.id.main_fl, fragment_share);
				}
				transaction.show(fragment_share);

				break;

			case R.id.account_order_layout_id:
				if (fragment_service == null) {
					fragment_service = new ServiceFragment();
					transaction.add(R.id.main_fl, fragment_service);
				}
				transaction.show(fragment_service);
				break;

			case R.id.setting_management_layout:
				if (fragment_my == null) {
					fragment_my = new MyFragment();
					transaction.add(R.id.main_fl, fragment_my);
				}
				transaction.show(fragment_my);
				break;

			default:
				break;
		}

	}

	/**
	 * Hides only fragments that already exist; a null field means the fragment was never added, so
	 * there is nothing to hide.
	 */
	private void hideFragemnt(FragmentTransaction transaction) {
		if (fragment_home != null) {
			transaction.hide(fragment_home);
		}
		if (fragment_service != null) {
			transaction.hide(fragment_service);
		}
		if (fragment_share != null) {
			transaction.hide(fragment_share);
		}
		if (fragment_my != null) {
			transaction.hide(fragment_my);
		}

	}

	/**
	 * Highlights the chosen menu icon, resets the other three and sets the title. Only the
	 * setting_management entry shows the message, phone and setting icons; the others hide all
	 * title-bar extras. On the home entry the back button reappears only if fragment_home already
	 * exists and its isCanGoBack returns true.
	 */
	private void setMenutype(int id) {
		if (id == R.id.gathering_layout_id) {
			img_home.setImageDrawable(getResources().getDrawable(R.drawable.home_press_icon));
			img_settlement.setImageDrawable(getResources().getDrawable(R.drawable.settlement_icon1));
			img_share.setImageDrawable(getResources().getDrawable(R.drawable.buttom_share_icon));
			img_gathering.setImageDrawable(getResources().getDrawable(R.drawable.merchant_icon));
			img_message.setVisibility(View.GONE);
			tv_num.setVisibility(View.GONE);
			img_phone.setVisibility(View.GONE);
			img_setting.setVisibility(View.GONE);

			img_back.setVisibility(View.GONE);
			tx_title.setText(getResources().getString(R.string.shouye));
			if (fragment_home != null) {
				if (fragment_home.isCanGoBack()) {
					img_back.setVisibility(View.VISIBLE);
				} else {
					img_back.setVisibility(View.GONE);
				}
			}
		} else if (id == R.id.account_order_layout_id) {
			img_home.setImageDrawable(getResources().getDrawable(R.drawable.home_icon));
			img_settlement.setImageDrawable(getResources().getDrawable(R.drawable.settlement_icon2));
			img_share.setImageDrawable(getResources().getDrawable(R.drawable.buttom_share_icon));
			img_gathering.setImageDrawable(getResources().getDrawable(R.drawable.merchant_icon));
			img_message.setVisibility(View.GONE);
			tv_num.setVisibility(View.GONE);
			img_phone.setVisibility(View.GONE);
			img_setting.setVisibility(View.GONE);
			img_back.setVisibility(View.GONE);
			tx_title.setText(getResources().getString(R.string.fuwu));
		} else if (id == R.id.settlement_layout_id) {
			img_home.setImageDrawable(getResources().getDrawable(R.drawable.home_icon));
			img_settlement.setImageDrawable(getResources().getDrawable(R.drawable.settlement_icon1));
			img_share.setImageDrawable(getResources().getDrawable(R.drawable.buttom_share_press_icon));
			img_gathering.setImageDrawable(getResources().getDrawable(R.drawable.merchant_icon));
			img_message.setVisibility(View.GONE);
			tv_num.setVisibility(View.GONE);
			img_phone.setVisibility(View.GONE);
			img_setting.setVisibility(View.GONE);
			img_back.setVisibility(View.GONE);
			tx_title.setText("分享资料");
		} else if (id == R.id.setting_management_layout) {
			img_home.setImageDrawable(getResources().getDrawable(R.drawable.home_icon));
			img_settlement.setImageDrawable(getResources().getDrawable(R.drawable.settlement_icon1));
			img_share.setImageDrawable(getResources().getDrawable(R.drawable.buttom_share_icon));
			img_gathering.setImageDrawable(getResources().getDrawable(R.drawable.merchant_selected_icon));
			img_message.setVisibility(View.VISIBLE);
			// The badge appears only while the stored unread count is above zero.
			if (PosApplication.mainPrefers.getInt("msg", 0) > 0) {

				tv_num.setVisibility(View.VISIBLE);
			} else {
				tv_num.setVisibility(View.GONE);
			}
			img_phone.setVisibility(View.VISIBLE);
			img_setting.setVisibility(View.VISIBLE);
			img_back.setVisibility(View.GONE);
			tx_title.setText(getResources().getString(R.string.wode));
		}

	}

	/**
	 * A back press shows the exit hint and records its time unless it comes within 2000 ms of the
	 * last hint; then the activity finishes. Example: a hint at 10000 ms and a press at 11500 ms
	 * gives a gap of 1500 ≤ 2000, so it finishes; a press at 12500 ms gives 2500 and shows the
	 * hint again. Back returns false; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long mNowTime = System.currentTimeMillis();
			if (mNowTime - mPressedTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mPressedTime = mNowTime;
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn_id:
				// Acts only while the home fragment exists and is not hidden. It calls canGoBack
				// and hides the back button when that returns false, or when isCanGoBack then
				// reports false.
				if (fragment_home != null && !fragment_home.isHidden()) {
					if (fragment_home.canGoBack()) {
						if (!fragment_home.isCanGoBack()) {
							img_back.setVisibility(View.GONE);
						}
					} else {
						img_back.setVisibility(View.GONE);
					}
				}

				break;
			case R.id.setting_icon_id:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case R.id.message_id:
			case R.id.tv_num:
				startActivity(new Intent(this, MessageQueryActivity.class));
				// Opening the message list resets the unread counter; commit writes it
				// synchronously, so onResume reads 0 on return.
				PosApplication.mainEditor.putInt("msg", 0);
				PosApplication.mainEditor.commit();
				break;

			default:
				// The four menu layouts reach this branch and switch fragments.
				ClickMenu(v);
				break;
		}
	}

	@Override
	public void setUi() {
		img_back.setVisibility(View.VISIBLE);

	}

	/**
	 * 注册接收新消息广播接收者
	 */
	public void registerBoradcastReceiver() {
		// The filter matches only the "ReceiverNewMessage" action; the receiver is registered on
		// this activity's context.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ReceiverNewMessage");
		// 注册广播
		registerReceiver(newMessageBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 接收到新消息广播接收者
	 */
	private BroadcastReceiver newMessageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ReceiverNewMessage")) {
				// Stores the extra both in this activity and in the static
				// TradeMenuFragment.content, where other screens can read it.
				messageContent = intent.getStringExtra("newMessage");
				Log.e(TAG, "onReceive(). 收到新的消息. messageContent == " + messageContent);
				TradeMenuFragment.content = intent.getStringExtra("newMessage");
				Log.e(TAG, "onReceive(). 收到新的消息. TradeMenuFragment.content == " + TradeMenuFragment.content);
				UiHandler.sendEmptyMessage(2);
				// MessageDialog switches the message icon to the new-message image through the
				// handler.
				UiHandler.sendEmptyMessage(MessageDialog);

				// The isexit extra defaults to false; when it is true, the broadcast also closes
				// this activity.
				boolean isexit = intent.getBooleanExtra("isexit", false);
				if (isexit) {
					MainActivity.this.finish();
				}
			}

		}
	};

	/**
	 * Runs once, 100 ms later, on the Timer's own background thread, so clientUpdateHandler is not
	 * called on the UI thread. After the call, the task cancels both the Timer, which ends its
	 * thread, and itself.
	 */
	private void updateAppThread() {
		time1 = new Timer();
		time1.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG, "updateAppThread()...PosApplication.isQueryVersionInformation == " + PosApplication.isQueryVersionInformation);
				manager.clientUpdateHandler(1, MainActivity.this);
				time1.cancel();
				cancel();
				Log.e(TAG, "updateAppThread(),cancel();");
			}
		}, 100);
		Log.e("TAG", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("TAG", "onResume");
		// Refreshes the badge text from the stored counter, since it may have changed while
		// another screen was in front.
		tv_num.setText(PosApplication.mainPrefers.getInt("msg", 0) + "");
		// The badge is shown only when the count is above zero and the setting_management fragment
		// is visible; it is hidden when the count is zero. If the count is positive but that
		// fragment is not visible, the badge is left as it was.
		if (PosApplication.mainPrefers.getInt("msg", 0) > 0) {
			if (fragment_my != null && fragment_my.isVisible()) {
				tv_num.setVisibility(View.VISIBLE);
			}
		} else {
			tv_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one to the stored unread count and commits it, then updates the badge through
	 * runOnUiThread, so callers need not be on the main thread. Example: a stored 2 becomes 3, and
	 * the badge shows "3" if the setting_management fragment is visible.
	 */
	public void setMsg() {
		int count = PosApplication.mainPrefers.getInt("msg", 0);
		PosApplication.mainEditor.putInt("msg", count + 1);
		PosApplication.mainEditor.commit();
		// The counter is still incremented when the activity is finishing; only the badge update
		// is skipped.
		if (!isFinishing())
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_num.setText(PosApplication.mainPrefers.getInt("msg", 0) + "");
					if (fragment_my != null && fragment_my.isVisible()) {
						tv_num.setVisibility(View.VISIBLE);
					}
				}
			});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the PosApplication isLoadKeys flag when the main screen is destroyed.
		PosApplication.isLoadKeys = false;
	}
}
