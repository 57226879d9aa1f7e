/*
 * Shows one account's transaction orders with their monthly paid total, or its profit-share rows
 * with the month profit and balance, and two tabs switch between these modes. Each mode starts a
 * chain of requests on a worker thread. The transaction side asks for the month total and then the
 * first page of orders. The profit side asks for the month profit, then the balance, then the
 * first profit page. Pages of up to 10 rows are appended on the UI thread to one static list that
 * both adapters share, and PullDownView asks for later pages through onMore, which uses the offset
 * kept in startRecord.
 */
package com.android.shuashua.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.FenrunListAdapter;
import com.android.shuashua.app.adapter.TradeListAdapter;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CalendarUtil;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.DensityUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.view.PullDownView;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and item listener and its own PullDownView callback, so one
 * onClick and one onTouch tell views apart by id for every view bound in initView.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AccountInformationActivity extends Activity implements OnClickListener, OnTouchListener, OnItemClickListener,
	PullDownView.OnPullDownListener {

	/**
	 * These three are request codes for startActivityForResult, not handler messages.
	 * onActivityResult has cases for UPDATE_TRADE_DATA_VIEW and SELECT_TYPE_QUERY only, so a
	 * result from the withdrawal record screen, started with UPDATE_TRADE_LIST_VIEW, changes
	 * nothing.
	 */
	private static final int UPDATE_TRADE_DATA_VIEW = 13;
	private static final int SELECT_TYPE_QUERY = 11;
	private static final int UPDATE_TRADE_LIST_VIEW = 12;
	/**
	 * Static handle on the live instance: onCreate sets it and onDestroy sets it back to null.
	 * Worker threads pass it to the PosApplication loading-dialog helpers.
	 */
	public static AccountInformationActivity tradeQueryActivity;

	private ImageButton backBtn;
	
	private Context context;

	private Intent intent;

	/**
	 * Set from CalendarUtil.getLastDaysOfMonth in onCreate. The month loop declares its own local
	 * days, so that loop does not change this field.
	 */
	private static int days = 0;

	/**
	 * Message codes for UiHandler. One switch handles no_transaction_records 1, update_view 2,
	 * WHAT_DID_LOAD_DATA 3, WHAT_DID_MORE 4, ToastShow 5, update_list_view 6, update_trade_total 7
	 * and update_fenrun_total 8, so any new code must differ from all of them.
	 */
	private static final int update_view = 2;

	private ListView tradeListView;
	private View line1;
	private View line2;

	private ListView dateListView;
	
	/**
	 * Decides which request onMore makes for the next page: "transaction" calls tradeOrderQuery
	 * and any other value calls fenRunQuery. The two tabs set it to "transaction" or "fenrun".
	 */
	private String queryType = "transaction";
	private LinearLayout withdrawalLayout;
	private LinearLayout selectDateLayout;
	/**
	 * Month keys in the form year-MM, newest first. onCreate fills the list and the popup shows
	 * it, so a popup row position is also an index into this list.
	 */
	private List<String> dateList = new ArrayList<String>();
	private PopupWindow popupWindow;

	/**
	 * Formatted totals that are shown after a ￥ sign, with the empty string shown as ￥0.00. Both
	 * go back to "0.00" in onCreate, in onDestroy and on each tab switch.
	 */
	private static String tradeTotal = "0.00";
	private static String fenrunTotal = "0.00";
	
	public static String agentNo = "";
	public static String realName = "";
	public static String email = "";
	public static String userName = "";
	public static String phoneNo = "";
	public static String respCode = "";
	public static String tradeNo = "";
	public static String bankCardNo = "";
	public static String tradeAmount = "";
	public static String tradeDate = "";
	public static String batchNo = "";
	public static String posNo = "";
	public static String autoCode = "";
	public static String tradeType = "";
	public static String orderId = "";
	public static String tradeStatus = "";
	/**
	 * Text for the ToastShow message. It must be set before the message is sent, because the
	 * handler reads it only when the message runs.
	 */
	private static String ToastString = "";
	
	public static String spOrderId = "";
	/**
	 * Transaction date range as yyyy-MM-dd strings, which the month popup replaces. The profit
	 * range below is set once in onCreate, and the popup does not touch it.
	 */
	private static String tradeStartDate = "";
	private static String tradeEndDate = "";
	private static String fenrunStartDate = "";
	private static String fenrunEndDate = "";

	public static String productId = "";
	public static String orderState = "";
	/**
	 * Offset of the last page the server answered with status 200, kept as decimal text. Every
	 * fresh load sets it to "0" before its request, and onMore asks for this value plus 10.
	 */
	private static String startRecord = "0";
	public static String transType = "";

	/**
	 * Raw balance text from balanceQueryHandler. The UI runnable there parses it and builds
	 * amountString for the label.
	 */
	private static String balanceAmount = "";
	private static String amountString = "";
	
	private static String todayDate = "";

	@SuppressLint("UseSparseArrays")
	public static Map<Object, Object> date2;
	/**
	 * Maps each month key in dateList to that month's end date: the key, then "-", then the day
	 * from CalendarUtil.getPreviousMonthEndDay. The popup takes tradeEndDate from here.
	 */
	public static Map<String, String> dateMap;
	private static String[] dates;

	/**
	 * Public statics that the month loop in onCreate overwrites on each pass. After the loop they
	 * hold the year and month of the oldest entry.
	 */
	public static int year = 2017, month = 00;
	public static int pageNumber = 0;
	public static int pageSize = 10;
	public static int maxPageNum = 0;
	
	private PullDownView mPullDownView;
	/**
	 * Extra names that onActivityResult reads from the result Intent for SELECT_TYPE_QUERY.
	 */
	public static final String spOrderIdKey = "spOrderId";
	public static final String orderStateKey = "orderState";
	public static final String tradeTypeKey = "transType";
	public static final String productCodeKey = "productCode";
	private static final int update_trade_total = 7;
	private static final int update_fenrun_total = 8;

	private RelativeLayout gatheringLayout;
	private RelativeLayout settlementLayout;
	private RelativeLayout settingManagementLayout;
	private static final int update_list_view = 6;

	private TextView transactionText;
	private TextView fenrunText;
	private TextView withdrawalText;
	private TextView selectText;
	private TextView totalTipText;
	
	private TextView balanceText;
	private TextView totalAmountText;
	private TextView monthDaysText;

	private TextView withdrawalRecord;
	private TextView tradeRecord;
	private ImageView messageText;

	private Handler UiHandler;
	public static final int ToastShow = 5;
	private static final int no_transaction_records = 1;
	private static final int WHAT_DID_LOAD_DATA = 3;
	private static final int WHAT_DID_MORE = 4;
	private static final String TAG = "AccountInformationActivity";
	/**
	 * Row count of the most recent page. Each page reply sets it to 0 before counting, and a page
	 * of 10 or more makes the footer offer to load more.
	 */
	private static int total = 0; 

	/**
	 * Both adapters are fed the same static tradeInfoList. Whichever adapter is set on
	 * tradeListView decides how the rows are drawn.
	 */
	private TradeListAdapter tradeListAdapter;
	private FenrunListAdapter fenrunListAdapter;
	/**
	 * Gate for onMore. It is false while a first load is pending, so reaching the end of the list
	 * does not request a second page before the first has arrived. It turns true once a page, a
	 * toast or the empty state is shown.
	 */
	private static boolean isDidLoadDada = false;
	/**
	 * True from onMore until the page reply or networkFailure clears it. The reply code reads it
	 * to tell a further page from a first load.
	 */
	private static boolean isLoadingMoreDada = false;
	public static boolean isUpdateData = false;

	private static boolean isShowLog = false;// 是否记录日志
	/**
	 * Static, so the rows outlive an instance. onCreate and every fresh load clear it, and pages
	 * are added to it only inside runOnUiThread blocks.
	 */
	private static ArrayList<PosApplication.TradeListInfo> tradeInfoList = new ArrayList<PosApplication.TradeListInfo>();
	private static ArrayList<PosApplication.TradeListInfo> fenrunList = new ArrayList<PosApplication.TradeListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_balance_layout);
		// From here until onDestroy, tradeQueryActivity and PosApplication.activity both refer to
		// this instance.
		tradeQueryActivity = this;
		context = this;
		PosApplication.activity = tradeQueryActivity;
		// Statics keep their values from an earlier instance, so the offset and both totals are
		// reset before any request starts.
		startRecord = "0";
		tradeTotal = "0.00";
		fenrunTotal = "0.00";
		initView();

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		totalTipText = (TextView) findViewById(R.id.total_tip_text);
		totalAmountText = (TextView) findViewById(R.id.total_amount_id);
		balanceText = (TextView) findViewById(R.id.balance_id);
		selectText = (TextView) findViewById(R.id.select_text_id);
		selectText.setOnClickListener(this);
		
		
		intent = new Intent(context, WithdrawalActivity.class);
		
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_listview);
		mPullDownView.setOnPullDownListener(this);
		tradeListView = mPullDownView.getListView();
		
		// Setting the profit adapter second replaces the transaction adapter on the list. The
		// transaction adapter is set again when the first transaction page reaches the UI thread.
		tradeListAdapter = new TradeListAdapter(tradeQueryActivity);
		tradeListView.setAdapter(tradeListAdapter);

		fenrunListAdapter = new FenrunListAdapter(tradeQueryActivity);
		tradeListView.setAdapter(fenrunListAdapter);
		
		mPullDownView.enableAutoFetchMore(true, 1);

		tradeStartDate = "";
		tradeEndDate = "";
		// First and last day of the current month as CalendarUtil returns them. Both modes start
		// on this range.
		tradeStartDate = CalendarUtil.getFirstDayOfMonth();
		tradeEndDate = CalendarUtil.getLastDayOfMonth();
		Log.e(TAG, "onCreate(). tradeStartDate == " + tradeStartDate);
		Log.e(TAG, "onCreate(). tradeEndDate == " + tradeEndDate);
		
		fenrunStartDate = CalendarUtil.getFirstDayOfMonth();
		fenrunEndDate = CalendarUtil.getLastDayOfMonth();;		Log.e(TAG, "onCreate(). fenrunStartDate == " + fenrunStartDate);
		Log.e(TAG, "onCreate(). fenrunEndDate == " + fenrunEndDate);

		// Clears the static rows left by an earlier instance and the rows held by both adapters,
		// so the screen starts empty.
		tradeInfoList.clear();
		tradeListAdapter.clearDeviceList();
		fenrunListAdapter.clearDeviceList();
		// With the list empty, isDidLoadDada stays false until the first page or the empty state
		// arrives. monthTradeOrderTotalQuery then requests the first page after the total.
		if (tradeInfoList.size() == 0) {
			isDidLoadDada = false;
			monthTradeOrderTotalQuery(update_view, tradeStartDate,tradeEndDate);		
			} else {
			mPullDownView.notifyDidLoad();
		}
		// The loading dialog shown here closes on the update_view, WHAT_DID_LOAD_DATA,
		// WHAT_DID_MORE and no_transaction_records messages, or in networkFailure.
		PosApplication.dialogToast(tradeQueryActivity, "", "正在加载数据...");
		
		todayDate = CalendarUtil.getNowTime("yyyy-MM-dd");
		Log.e(TAG, "onCreate(). todayDate == " + todayDate);
		days = CalendarUtil.getLastDaysOfMonth();
		Log.e(TAG, "onCreate(). days == " + days);
		
		monthDaysText = (TextView) findViewById(R.id.month_days_text);				
		monthDaysText.setOnClickListener(this);
		
		// Each onCreate replaces these static maps, so they hold only the months listed by the
		// latest instance.
		dateMap = new HashMap<String, String>();
		date2 = new HashMap<Object, Object>();
		int thisYear = CalendarUtil.getYear(0);
		Log.e(TAG, "onCreate(). thisYear == " + thisYear);
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat firstSim = new SimpleDateFormat("yyyy-MM-dd");
		year = thisYear;
		// The loop makes exactly 12 entries, from the current month (i = 0) back to i = -11. The
		// counter j fills dates in the same order as dateList.
		dates = new String[12];
		int j = 0;
		for (int i = 0; i > -12; i--) {
			int thisMonth = CalendarUtil.getMonth(0);
			month = CalendarUtil.getMonth(i);
			// The year switches to CalendarUtil.getYear(-1) at the first entry whose month is 12,
			// unless the current month is 12, and stays switched for the rest of the loop. If the
			// months come back as 3, 2, 1, 12, 11 and so on, the first three keys use this year
			// and the others use the previous year.
			if (12 != thisMonth && 12 == month) {
				year = CalendarUtil.getYear(-1);
			}
			String startDate;
			// Months below 10 get a leading zero, so month 3 gives year-03 and month 11 gives
			// year-11. dateMap lookups and the "-01" start date need this form.
			if (10 > month) {
				startDate = year + "-0" + month;
			} else {
				startDate = year + "-" + month;
			}
			String s = year + "-" + month;
			dates[j] = startDate;
			j++;
			// The day number is appended as CalendarUtil returns it. A return of 30 for key
			// year-04 stores year-04-30 as that month's end date.
			int days = CalendarUtil.getPreviousMonthEndDay(i);
			String endDate = startDate + "-" + days;
			dateMap.put(startDate, endDate);
			dateList.add(startDate);
		}
		
				
		// The handler is created on the main thread, so its messages run there. It is assigned
		// after the first request thread has started, and that thread reaches it only after its
		// network call returns.
		UiHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				
				
				switch (msg.what) {
					case ToastShow:
						Log.e(TAG, "case ToastShow:");		
						// Setting isDidLoadDada true here means that a toast for a failed balance
						// request does not leave onMore blocked.
						isDidLoadDada = true;
						Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
						break;
					case update_list_view:
						Log.e(TAG, "case update_list_view:");					
						// An empty list puts the gate back to false. Otherwise PullDownView is
						// told the load has finished.
						if (tradeInfoList.size() == 0) {
								isDidLoadDada = false;	
						} else {
							mPullDownView.notifyDidLoad();							
						}
						break;
					case update_trade_total:
						Log.e(TAG, "case update_trade_total: tradeTotal == " + tradeTotal);
						// The trade and profit totals share totalAmountText, so whichever message
						// arrives last decides what is shown.
						if("".equals(tradeTotal)) {
							totalAmountText.setText("￥0.00");
						} else {
							totalAmountText.setText("￥" + tradeTotal);	
						}
						
						break;
					case update_fenrun_total:
						Log.e(TAG, "case update_fenrun_total: fenrunTotal == " + fenrunTotal);
						if("".equals(fenrunTotal)) {
							totalAmountText.setText("￥0.00");
						} else {
							totalAmountText.setText("￥" + fenrunTotal);		
						}	
						
						break;
					case update_view:
						Log.e(TAG, "case update_view:");	
						// A page handler sends this 100 ms after showing its rows. It ends
						// load-more, enables the withdrawal button and closes the loading dialog.
						isLoadingMoreDada = false;
						withdrawalText.setEnabled(true);
						PosApplication.dialogToastDismiss(tradeQueryActivity);
						break;
					case WHAT_DID_LOAD_DATA:
						// Points the adapter's static list at the shared rows and sets the
						// transaction adapter again, which moves the list back to its top.
						Log.e(TAG, "case WHAT_DID_LOAD_DATA: tradeInfoList.size() == " + tradeInfoList.size());
						withdrawalText.setEnabled(true);
						isLoadingMoreDada = false;
						tradeRecord.setVisibility(TextView.GONE);
						TradeListAdapter.tradeInfoList = tradeInfoList;
						tradeListView.setAdapter(tradeListAdapter);
						tradeListAdapter.notifyDataSetChanged();
						mPullDownView.setVisibility(TextView.VISIBLE);
						mPullDownView.notifyDidLoad();	
						isDidLoadDada = true;
						PosApplication.dialogToastDismiss(tradeQueryActivity);
						break;
					case WHAT_DID_MORE:
						Log.e(TAG, "case WHAT_DID_MORE: tradeInfoList.size() == " + tradeInfoList.size());
						Log.e(TAG, "case WHAT_DID_MORE: total == " + total);
						
							
							withdrawalText.setEnabled(true);
							
							TradeListAdapter.tradeInfoList = tradeInfoList;
							tradeRecord.setVisibility(TextView.GONE);
							mPullDownView.setVisibility(TextView.VISIBLE);
							tradeListAdapter.notifyDataSetChanged();
							
							// Worked case: with total 10 and 25 rows held, 10 > 25 is false and
							// the footer reads 无更多数据. The load-more text appears only while total
							// is larger than the number of rows held.
							String message = "无更多数据";
							if (total > tradeInfoList.size()) {
								message = getResources().getString(R.string.load_more);
							}
							
							mPullDownView.notifyDidMore(message);
							isDidLoadDada = true;
							isLoadingMoreDada = false;
							
							PosApplication.dialogToastDismiss(tradeQueryActivity);
						break;
					
					// Hides the list and shows the no-data text in tradeRecord. It ends load-more
					// and sets isDidLoadDada true, so onMore is allowed to run afterwards.
					case no_transaction_records:
						Log.e(TAG, "case no_transaction_records:");
						withdrawalText.setEnabled(true);
						mPullDownView.setVisibility(TextView.INVISIBLE);
						tradeRecord.setVisibility(TextView.VISIBLE);
						tradeRecord.setText(R.string.no_data_record);
						mPullDownView.notifyDidLoad();
						isLoadingMoreDada = false;
						isDidLoadDada = true;			
						PosApplication.dialogToastDismiss(tradeQueryActivity);
						break;
					default:
						break;
				}
			}
		};

		
	}

	/**
	 * Uses the ParsePosition overload, so text that does not match yyyy-MM-dd returns null instead
	 * of throwing. SimpleDateFormat's default lenient mode stays on, so a day of 32 rolls over
	 * into the next month.
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}
	
	/**
	 * Built once, on the first showPop, as a list of the month keys in dateList. The window is
	 * neither focusable nor outside-touchable. A touch on the activity window closes it through
	 * dispatchTouchEvent, and the dismiss listener sets the window alpha, which showPop lowered to
	 * 0.4, back to 1.
	 */
	private void initPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.account_information_pop, null);

		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1f; 
		        getWindow().setAttributes(lp);
			}
		});

		dateListView = (ListView) popView.findViewById(R.id.date_list_id);
		ArrayAdapter<String> list = new ArrayAdapter<String>(this, R.layout.list_item_spinner, dateList);
		dateListView.setAdapter(list);
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Log.e(TAG, "dateListView: onItemClick. position == " + position);
				tradeTotal = "0.00";
				dismissPop();
				String date = (String) dateListView.getItemAtPosition(position);
				Log.e(TAG, "dateListView: onItemClick. date 1 == " + date);
				
				String date1 = dateList.get(position);
				Log.e(TAG, "dateListView: onItemClick. date 2 == " + date1);
				
				monthDaysText.setText(date1);
				tradeStartDate = "";
				tradeEndDate = "";
				// Only the transaction range changes here. A key such as year-03 becomes the range
				// from year-03-01 to the end date stored in dateMap.
				tradeStartDate = date1 + "-01";
				tradeEndDate = dateMap.get(date1).toString();
				
				// Clearing before the request keeps the new month's rows from being appended after
				// the old month's rows. The offset goes back to "0", so the page request that
				// follows the total starts at row 0.
				tradeInfoList.clear();
				startRecord = "0";
				monthTradeOrderTotalQuery(update_view, tradeStartDate, tradeEndDate);
			}

		});
	}
	
	/**
	 * Does nothing once the activity is finishing, so no popup is attached to a closing window.
	 * The popup drops below selectDateLayout, shifted 20 dp right, and the activity dims to 40 %
	 * alpha. update() runs even when the popup is already showing.
	 */
	private void showPop() {
		if (!this.isFinishing()) {
			if (popupWindow == null) {
				initPopWindow();
			}

			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(selectDateLayout, DensityUtil.dip2px(this, 20), 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 0.4f; 
		        getWindow().setAttributes(lp);
			}
			popupWindow.update();
		}
	}

	/**
	 * 隐藏popWindow
	 * 
	 * @return 成功隐藏返回true 否者返回false
	 */
	private boolean dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
		    popupWindow.dismiss();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dismissPop()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Binds the views and sends their clicks to onClick. The touches of withdrawalRecord and the
	 * three bottom layouts go to onTouch. The screen starts in transaction mode, with the
	 * withdrawal layout hidden, the month selector shown and the message icon hidden.
	 */
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);

		withdrawalText = (TextView) findViewById(R.id.withdrawal_id);
		withdrawalText.setOnClickListener(this);

		withdrawalRecord = (TextView) findViewById(R.id.withdrawal_record_text_id);
		withdrawalRecord.setOnClickListener(this);
		withdrawalRecord.setOnTouchListener(this);
		
		tradeRecord = (TextView) findViewById(R.id.trade_record_id);
		tradeRecord.setOnClickListener(this);

		transactionText = (TextView) findViewById(R.id.transaction_text_id);
		transactionText.setOnClickListener(this);
		
		fenrunText = (TextView) findViewById(R.id.fenrun_text_id);
		fenrunText.setOnClickListener(this);
		
		line1 = (View) findViewById(R.id.line1_id);
		line2 = (View) findViewById(R.id.line2_id);
		
		withdrawalLayout = (LinearLayout) findViewById(R.id.withdrawal_layout_id);
		withdrawalLayout.setVisibility(View.GONE);

		selectDateLayout = (LinearLayout) findViewById(R.id.select_date_layout_id);
		selectDateLayout.setVisibility(View.VISIBLE);

		messageText = (ImageView) findViewById(R.id.message_id);
		messageText.setOnClickListener(this);
		messageText.setVisibility(ImageView.GONE);
		
		gatheringLayout = (RelativeLayout) findViewById(R.id.gathering_layout_id);
		gatheringLayout.setOnClickListener(this);
		gatheringLayout.setOnTouchListener(this);
		
		settlementLayout = (RelativeLayout) findViewById(R.id.settlement_layout_id);
		settlementLayout.setOnClickListener(this);
		settlementLayout.setOnTouchListener(this);
		
		settingManagementLayout = (RelativeLayout) findViewById(R.id.setting_management_layout);
		settingManagementLayout.setOnClickListener(this);
		settingManagementLayout.setOnTouchListener(this);
		

		
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume()");
	}

	/**
	 * Resets the static totals and clears the static instance reference, so a destroyed activity
	 * is not reached through it. The static rows stay and are cleared by the next onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "onDestroy()");
		tradeTotal = "0.00";
		fenrunTotal = "0.00";
		tradeQueryActivity = null;
		
		dismissPop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			this.finish();
			break;

		case R.id.settlement_layout_id:
			Log.e(TAG, "case R.id.settlement_layout_id:");
			startActivity(new Intent(this, ServiceActivity.class));
			finish();
			break;
			
		case R.id.setting_management_layout:
			Log.e(TAG, "case R.id.setting_management_layout:");
			startActivity(new Intent(this, SettingManagementActivity.class));
			finish();
			break;
			
		case R.id.message_id:
			Log.e(TAG, "case R.id.message_id:");
			messageText.setBackgroundResource(R.drawable.message_icon);
			startActivity(new Intent(this, MessageQueryActivity.class));
			break;
		case R.id.withdrawal_record_text_id:
			Log.e(TAG, "case R.id.withdrawal_record_text_id:");
			// Without PosApplication.isAuthentication, the toast text is set first and ToastShow
			// is sent second. This order is needed because the handler reads ToastString only when
			// the message runs.
			if (!PosApplication.isAuthentication) {
				ToastString = "您还没实名认证，请先实名认证！";
				UiHandler.sendEmptyMessage(ToastShow);
			} else {
				intent = new Intent(context, WithdrawalRecordQueryActivity.class);
				startActivityForResult(intent, UPDATE_TRADE_LIST_VIEW);
			}
			break;
		case R.id.transaction_text_id:
			// Switching tabs drops the other mode's rows. The shared list is cleared, the offset
			// goes back to 0 and the transaction adapter is set. The total and the first page are
			// then requested for the current tradeStartDate range, which keeps any month picked
			// earlier.
			totalTipText.setText("本月交易总额");
			tradeTotal = "0.00";
			fenrunTotal = "0.00";
			totalAmountText.setText("￥0.00");
			startRecord = "0";
			tradeInfoList.clear();
			// The adapter's static list is cleared and then pointed at the shared list, so
			// afterwards both names refer to one list.
			TradeListAdapter.tradeInfoList.clear();
			TradeListAdapter.tradeInfoList = tradeInfoList;
			tradeListAdapter.setDeviceList(tradeInfoList);
			tradeListView.setAdapter(tradeListAdapter);
			tradeListAdapter.notifyDataSetChanged();
			
			
			line1.setBackgroundColor(getResources().getColor(R.color.blue));
			line2.setBackgroundColor(getResources().getColor(R.color.gray));
			transactionText.setTextColor(getResources().getColor(R.color.blue));
			fenrunText.setTextColor(getResources().getColor(R.color.gray_2));
			

			queryType = "transaction";
			withdrawalLayout.setVisibility(View.GONE);
			selectDateLayout.setVisibility(View.VISIBLE);
			totalAmountText.setTextColor(getResources().getColor(R.color.blue));
			
			Log.e(TAG, "case R.id.transaction_text_id: tradeStartDate == " + tradeStartDate);
			Log.e(TAG, "case R.id.transaction_text_id: tradeEndDate == " + tradeEndDate);
			
			if(tradeInfoList.size() == 0) {
				isDidLoadDada = false;
				PosApplication.dialogToast(tradeQueryActivity, "", "正在加载数据...");	
				monthTradeOrderTotalQuery(update_view, tradeStartDate, tradeEndDate);
				} else {
				mPullDownView.notifyDidLoad();
			}
			break;
		case R.id.fenrun_text_id:
			// Profit mode uses the same shared list through FenrunListAdapter.dataList. It hides
			// the month selector, so the popup cannot change the profit range, and shows the
			// withdrawal layout. The requests run as monthProfitTotalQuery, then
			// balanceQueryHandler, then the first profit page, and this branch shows no loading
			// dialog.
			totalTipText.setText("本月分润总额");
			tradeTotal = "0.00";
			fenrunTotal = "0.00";
			totalAmountText.setText("￥0.00");
			startRecord = "0";
			
			tradeInfoList.clear();
			TradeListAdapter.tradeInfoList.clear();
			
			FenrunListAdapter.dataList.clear();
			FenrunListAdapter.dataList = tradeInfoList;
			fenrunListAdapter.setDeviceList(tradeInfoList);
			tradeListView.setAdapter(fenrunListAdapter);
			fenrunListAdapter.notifyDataSetChanged();
			
			line1.setBackgroundColor(getResources().getColor(R.color.gray));
			line2.setBackgroundColor(getResources().getColor(R.color.blue));
			fenrunText.setTextColor(getResources().getColor(R.color.blue));
			transactionText.setTextColor(getResources().getColor(R.color.gray_2));
			
			queryType = "fenrun";
			withdrawalLayout.setVisibility(View.VISIBLE);
			selectDateLayout.setVisibility(View.GONE);
			totalAmountText.setTextColor(getResources().getColor(R.color.orange));
			
			Log.e(TAG, "case R.id.transaction_text_id: fenrunStartDate == " + fenrunStartDate);
			Log.e(TAG, "case R.id.transaction_text_id: fenrunEndDate == " + fenrunEndDate);
			
			if(tradeInfoList.size() == 0) {
				isDidLoadDada = false;
				monthProfitTotalQuery(update_view, fenrunStartDate, fenrunEndDate);
				} else {
				mPullDownView.notifyDidLoad();
			}
			break;
		case R.id.month_days_text:			
			showPop();
			break;	
		
		case R.id.select_text_id:
			showAlertDialog();
			break;
		// A RESULT_OK from the withdrawal screen reloads the profit view in onActivityResult, but
		// only when that screen has set isUpdateData.
		case R.id.withdrawal_id:
			Log.e(TAG, "case R.id.withdrawal_id:");
			if (!PosApplication.isAuthentication) {
				ToastString = "您还没实名认证，请先实名认证！";
				UiHandler.sendEmptyMessage(ToastShow);
			} else {
				intent = new Intent(this, WithdrawalActivity.class);
				startActivityForResult(intent, UPDATE_TRADE_DATA_VIEW);
			}
			
			break;
		case R.id.gathering_layout_id:
			Log.e(TAG, "case R.id.gathering_layout_id:");
			startActivity(new Intent(this, MainMenuActivity.class));
			finish();
			break;
		}
	}
	
	/**
	 * Opens the filter dialog for order state and product. A tap on an option sets the live filter
	 * (orderState, productId) and the m-prefixed copy together. OK clears the rows and requests
	 * the first transaction page with the filter, and Cancel copies the m-prefixed values back.
	 * Opening the dialog resets the live filter to empty strings.
	 */
	private void showAlertDialog(){
		orderState = "";
		productId = "";
		Log.e(TAG, "showAlertDialog(), orderState == " + orderState);
		Log.e(TAG, "showAlertDialog(), productId == " + productId);
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View dialogView = layoutInflater.inflate(R.layout.query_type_alertdialog, null);
		
		TextView okText = (TextView) dialogView.findViewById(R.id.ok_id);
		TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel_text_id);
		
		TextView allStatus = (TextView) dialogView.findViewById(R.id.trade_all_id);
		TextView successStatus = (TextView) dialogView.findViewById(R.id.trade_success_id);
		TextView failStatus = (TextView) dialogView.findViewById(R.id.trade_fail_id);
		TextView waitStatus = (TextView) dialogView.findViewById(R.id.trade_waitpay_id);
		
		TextView allType = (TextView) dialogView.findViewById(R.id.all_type_id);
		TextView weixinType = (TextView) dialogView.findViewById(R.id.weixin_type_id);
		TextView alipayType = (TextView) dialogView.findViewById(R.id.alipay_type_id);	
		TextView unionpayQrCodeType = (TextView) dialogView.findViewById(R.id.unionpay_qr_code_type_id);
		
		TextView unionpayType = (TextView) dialogView.findViewById(R.id.unionpay_fast_id);
		TextView unionpayIntegralType = (TextView) dialogView.findViewById(R.id.unionpay_integral_id);
		
		Dialog alertDialog = new AlertDialog.Builder(context)
		.setView(dialogView)
		.create();	
		// A touch outside does not close the dialog. It closes through OK, Cancel or the back key,
		// and the back key leaves the live filter at whatever was last set.
		alertDialog.setCanceledOnTouchOutside(false);
		
		alertDialog.show();
			
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				// Only the order list is requested, and the month total is not asked for again.
				// Type update_view takes the first-load path, which sets the adapter and returns
				// the list to its top, for the current tradeStartDate and tradeEndDate.
				alertDialog.dismiss();	
				tradeInfoList.clear();
				startRecord = "0";
				tradeOrderQuery(update_view, tradeStartDate, tradeEndDate, orderState, productId, startRecord);
				
			}
		});
		
		okText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.cancel_text_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							okText.setTextColor(getResources().getColor(R.color.lightwhite));
							break;
						case MotionEvent.ACTION_UP:
							okText.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							okText.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
			
		
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The m-prefixed fields hold the last option tapped in any dialog. If the previous
				// choice was PAIED and FAILED is tapped before Cancel, orderState ends as FAILED.
				// With no tap, Cancel brings back PAIED in place of the empty reset.
				alertDialog.dismiss();	
				Log.e(TAG, "cancelText, onClick");
				orderState = mOrderState;
				productId = mProductId;
				Log.e(TAG, "cancelText, orderState == " + orderState);
				Log.e(TAG, "cancelText, productId == " + productId);
			}
		});
		
		cancelText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.ok_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							cancelText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
							break;
						case MotionEvent.ACTION_UP:
							cancelText.setBackgroundColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							cancelText.setBackgroundColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		allStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "allStatus, onClick");
				allStatus.setTextColor(getResources().getColor(R.color.blue));
				successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				waitStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				
				orderState = "";
				mOrderState = "";
			}
		});
		
		// These touch listeners only recolour the pressed option and return false, so the click
		// listener still runs after ACTION_UP and sets the final colour. Here ACTION_UP turns the
		// text ivory black and the click that follows turns it blue.
		allStatus.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.trade_all_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							allStatus.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
							break;
						case MotionEvent.ACTION_CANCEL:
							allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		successStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "successStatus, onClick");
				successStatus.setTextColor(getResources().getColor(R.color.blue));
				allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				waitStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				
				// "PAIED", "FAILED" and "READY" are sent as the orderState filter exactly as spelled
				// here, and an empty string means all states.
				orderState = "PAIED";
				mOrderState = "PAIED";
			}
		});	
		
		
		// ACTION_UP sets white and the click that follows sets blue. After an ACTION_CANCEL no
		// click runs, so the text stays white.
		successStatus.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.trade_success_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							successStatus.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							successStatus.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							successStatus.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		failStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "failStatus, onClick");
				failStatus.setTextColor(getResources().getColor(R.color.blue));
				successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				waitStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				
				orderState = "FAILED";			
				mOrderState = "FAILED";	
			}
		});
		
		waitStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "waitStatus, onClick");
				waitStatus.setTextColor(getResources().getColor(R.color.blue));
				successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				
				orderState = "READY";
				mOrderState = "READY";
			}
		});
		
		// ACTION_UP turns the text ivory black and the click that follows turns it blue. An
		// ACTION_CANCEL leaves it ivory black.
		failStatus.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.trade_fail_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							failStatus.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
							break;
						case MotionEvent.ACTION_CANCEL:
							failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		
		// An empty productId goes out as an empty productCode in tradeOrderQuery.
		allType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "allType, onClick");
				productId = "";			
				mProductId = "";
				allType.setTextColor(getResources().getColor(R.color.blue));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
			}
		});
		
		// Same press feedback as the status options: blue while pressed and white on release or
		// cancel, then blue again from the click.
		allType.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.all_type_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							allType.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							allType.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							allType.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		// The product codes set by the type options go out unchanged as productCode in
		// tradeOrderQuery. Each option paints itself blue and the other five ivory black.
		weixinType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "weixinType, onClick");
				weixinType.setTextColor(getResources().getColor(R.color.blue));
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
				
				productId = "0108";			
				mProductId = "0108";	
			}
		});
		
		
		weixinType.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.weixin_type_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							weixinType.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							weixinType.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							weixinType.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		alipayType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "alipayType, onClick");
				productId = "0119";				
				mProductId = "0119";
				alipayType.setTextColor(getResources().getColor(R.color.blue));
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
			}
		});
		
		// Press feedback only. Returning false lets the click listener above set productId and the
		// final colour.
		alipayType.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.alipay_type_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							alipayType.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							alipayType.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							alipayType.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		unionpayType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "unionpayType, onClick");
				productId = "0111";
				mProductId = "0111";
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.blue));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
			}
		});
		
		unionpayType.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.unionpay_fast_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							unionpayType.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							unionpayType.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							unionpayType.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});

		
		unionpayIntegralType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "unionpayIntegralType, onClick");
				productId = "0103";				
				mProductId = "0103";	
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.blue));
			}
		});
		
		unionpayIntegralType.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.unionpay_integral_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							unionpayType.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							unionpayType.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							unionpayType.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		
		unionpayQrCodeType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "unionpayQrCodeType, onClick");
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.blue));
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
				productId = "0123";						
				mProductId = "0123";
			}
		});
		
		
		// Press feedback only. Returning false lets the click listener above set productId and the
		// final colour.
		unionpayQrCodeType.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.unionpay_qr_code_type_id:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:							
							unionpayQrCodeType.setTextColor(getResources().getColor(R.color.blue));
							break;
						case MotionEvent.ACTION_UP:
							unionpayQrCodeType.setTextColor(getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
							unionpayQrCodeType.setTextColor(getResources().getColor(R.color.white));
							break;
					}
					break;
				}
				return false;
			}
		});
		
		
		
	}

	
	
	@Override
	public void onMore() {
		Log.e(TAG, "onMore(),isDidLoadDada ==" + isDidLoadDada);
		Log.e(TAG, "onMore(),total == " + total);
		Log.e(TAG, "onMore(),tradeInfoList.size() ==" + tradeInfoList.size());
		// 下拉到底部加载更多数据
		// isDidLoadDada默认是false 只有已经刷新完毕了才去加载更多
		
		if (true == isDidLoadDada) {
			// After the first page, startRecord is "0" and getStartRecord gives "10", so rows 10
			// to 19 are requested. Transaction mode also sends the month range and the filter,
			// while fenRunQuery puts only spId in its data, whatever its other arguments are.
			isLoadingMoreDada = true;
			
			if("transaction".equals(queryType)){
				tradeOrderQuery(WHAT_DID_MORE, tradeStartDate, tradeEndDate, orderState, productId, getStartRecord(startRecord));
			}else{
				fenRunQuery(WHAT_DID_MORE, tradeStartDate, tradeEndDate, orderState, productId, getStartRecord(startRecord));
			}
			Log.e(TAG, "onMore(), tradeOrderQuery();");
		}else {
			Log.e(TAG, "onMore(), else { }");
			// While a first load is pending, the footer gets the no-more text at once and no
			// request is made.
			mPullDownView.notifyDidMore("无更多数据");
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		Log.e(TAG, "onItemClick(). position == " + position);
	}

	@Override
	public void onRefresh() {
	    new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();        
	}

	
	// 筛选弹窗中选中的订单状态和产品类型，取消时恢复
	private String  mOrderState = "", mProductId = "";
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		switch (v.getId()) {		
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
			}
			break;
		case R.id.query_text_id: {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:							
					
					break;				
				case MotionEvent.ACTION_UP:
					
					break;
				case MotionEvent.ACTION_CANCEL:
					
					break;
			}
		}	
		break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Requests one page of up to 10 orders on a new thread and appends it to the shared list on
	 * the UI thread. The type chooses how the page is shown: WHAT_DID_MORE keeps the current
	 * adapter and scroll position, and any other value sets the adapter again. The parameters
	 * orderState, productId and startRecord hide the statics of the same names, which is why the
	 * offset is written back through the class name.
	 */
	private void tradeOrderQuery(final int type, final String createDateStart, final String createDateEnd,
			final String orderState, final String productId, final String startRecord) {
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), PosApplication.spId == " + PosApplication.spId);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), createDateStart == " + createDateStart);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), createDateEnd == " + createDateEnd);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), orderState == " + orderState);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), productId == " + productId);
		Log.e(TAG, "tradeOrderQuery(), startRecord == " + startRecord);		

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String postUrl = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(postUrl);
					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject data = new JSONObject();
					
					data.put("transDateStart", createDateStart);		// 起始日期
					data.put("transDateEnd", createDateEnd);			// 截至日期
					data.put("spId", PosApplication.spId);
					data.put("transType", "SALES");
					data.put("orderState", orderState);					// 订单状态 PAIED成功，FAILED失败
					data.put("productCode", productId);					// 产品类型
				
					// The filter travels AES-encrypted under CodingUtil.aesKey in the data field,
					// with that key RSA-encrypted under ApiSender.publicKey in aesKey. If an
					// encryption step throws, fields added before it stay, the rest are left out,
					// and the request is still sent.
					String encryptedDatas = "";
					try {
						encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
						nvps.add(new BasicNameValuePair("data", encryptedDatas));
						nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
					} catch (Exception e) {
						e.printStackTrace();
					}
									
					nvps.add(new BasicNameValuePair("cmdcode", "orderQueryHandler"));
					nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
					nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
					nvps.add(new BasicNameValuePair("version", "1.0"));
					nvps.add(new BasicNameValuePair("terType", "Android"));
					nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
					nvps.add(new BasicNameValuePair("startRecord", startRecord));
					// limitRecord 10 matches the step of 10 in getStartRecord, so offsets that
					// follow one another neither skip nor repeat rows.
					nvps.add(new BasicNameValuePair("limitRecord", "10"));			
	
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
					
					// The call blocks this worker thread until the server answers. An IOException
					// from it goes to networkFailure.
					HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
	
					Log.e(TAG, "tradeOrderQuery(), code == " + code);
					if (code == 200) {
						// Stores the offset of the page just answered in the shared static. The
						// next onMore call passes this value to getStartRecord, so a failed page
						// is asked for again.
						AccountInformationActivity.startRecord = startRecord;
						String receivedData = EntityUtils.toString(httpResponse.getEntity());
						if(isShowLog) Log.e(TAG, "tradeOrderQuery(), receivedData == " + receivedData);
						
						JSONObject jsonObj = new JSONObject(receivedData);
						// respCode is logged but not checked in this method, and the outcome
						// depends on whether data is present. A reply without respCode or respMsg
						// throws JSONException, which ends in the last catch and is only logged.
						String respCode = jsonObj.getString("respCode");
						String respMsg = jsonObj.getString("respMsg");
						
						Log.e(TAG, "tradeOrderQuery(), respCode == " + respCode);
						Log.e(TAG, "tradeOrderQuery(), respMsg == " + respMsg);				
						
						if(!jsonObj.isNull("data")) {
							String encryptedData = jsonObj.getString("data");				
							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);				
							if(isShowLog) Log.e(TAG, "tradeOrderQuery(), getData == " + getData);
							
							Log.e(TAG, "tradeOrderQuery(). isLoadingMoreDada == " + isLoadingMoreDada);
					
							// 重置本次返回的条数
							total = 0;
							
							if(null != getData && !"".equals(getData)) {
								JSONArray dataList = new JSONArray(getData);
								Log.e(TAG, "tradeOrderQuery(), dataList.length() == " + dataList.length());
								Log.e(TAG, "tradeOrderQuery(). isLoadingMoreDada == " + isLoadingMoreDada);
								if(dataList != null && dataList.length() > 0) {	
									total = dataList.length();
									// The page is built in a local list on this worker thread, and
									// the shared list changes only in the UI runnable, so the
									// adapter does not see a half-built page.
									final ArrayList<PosApplication.TradeListInfo> pageList = new ArrayList<PosApplication.TradeListInfo>();
									
									for(int index = 0; index < dataList.length(); index++) {
										PosApplication.TradeListInfo tradeListInfo = new PosApplication.TradeListInfo();
										JSONObject dataValue = dataList.getJSONObject(index);
										if (!dataValue.isNull("amount")) {
											// The amount arrives in minor units and is divided by
											// 100 before formatting, so 12345 becomes 123.45. A
											// key that is missing leaves that field of the row at
											// its initial value.
											tradeListInfo.tradeAmount = PosApplication.format(dataValue.getDouble("amount") / 100d);
										}
										
										
										if (!dataValue.isNull("createTime")) {
											tradeListInfo.createTime = PosApplication.timeFormatToHourMinuteSecond(dataValue.getLong("createTime"));
										}
										
										if (!dataValue.isNull("orderId")) {
											tradeListInfo.orderId = dataValue.getString("orderId");
										}
										
										if (!dataValue.isNull("orderState")) {
											tradeListInfo.orderState = dataValue.getString("orderState");
										}
										
										if (!dataValue.isNull("productId")) {
											tradeListInfo.productId = dataValue.getString("productId");
										}
										
										if (!dataValue.isNull("productName")) {
											tradeListInfo.productName = dataValue.getString("productName");
										}
										
										if (!dataValue.isNull("spCode")) {
											tradeListInfo.merNo = dataValue.getString("spCode");
										}
										
										if (!dataValue.isNull("spName")) {
											tradeListInfo.merName = dataValue.getString("spName");
										}
										
										if (!dataValue.isNull("spOrderId")) {
											tradeListInfo.spOrderId = dataValue.getString("spOrderId");
										}
										
										if (!dataValue.isNull("transType")) {
											tradeListInfo.tradeType = dataValue.getString("transType");
										}
										
										Log.e(TAG, "tradeOrderQuery(), tradeListInfo.orderState == " + tradeListInfo.orderState);
										pageList.add(tradeListInfo);
									}
								
									AccountInformationActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The page is added to the shared list here, on the
											// UI thread, before the adapter is notified.
											AccountInformationActivity.tradeInfoList.addAll(pageList);
											Log.e(TAG, "callBack(MyMsg myMessage). type == " + type);
											Log.e(TAG, "callBack(MyMsg myMessage). total == " + total);
											Log.e(TAG, "callBack(MyMsg myMessage). tradeInfoList.size() == " + tradeInfoList.size());
											
											// On a load-more, the existing
											// adapter is only notified, so the scroll position is
											// kept. A first load sets the adapter again, which
											// returns the list to the top.
											if (type == WHAT_DID_MORE) {							
												tradeRecord.setVisibility(TextView.GONE);
												mPullDownView.setVisibility(TextView.VISIBLE);
												
												TradeListAdapter.tradeInfoList = tradeInfoList;
												tradeListAdapter.setDeviceList(tradeInfoList);
												tradeListAdapter.notifyDataSetChanged();
												
												String message = "已无更多数据";
												// total is the size of this page. A full page of 10
												// means more may follow.
												if (total >= 10) {
													message = getResources().getString(R.string.load_more);
												}
												
												mPullDownView.notifyDidMore(message);
												isDidLoadDada = true;
												isLoadingMoreDada = false;
											} else {

												isLoadingMoreDada = false;
												tradeRecord.setVisibility(TextView.GONE);
												mPullDownView.setVisibility(TextView.VISIBLE);
												
												TradeListAdapter.tradeInfoList = tradeInfoList;
												tradeListAdapter.setDeviceList(tradeInfoList);
												tradeListView.setAdapter(tradeListAdapter);
												tradeListAdapter.notifyDataSetChanged();
												
												mPullDownView.notifyDidLoad();
												isDidLoadDada = true;
											}
											
											// Sent 100 ms later, after the rows are on screen: it
											// clears load-more, enables withdrawal and closes the
											// loading dialog.
											UiHandler.sendEmptyMessageDelayed(update_view, 100);
										}
									});
	
									Log.e(TAG, "tradeOrderQuery(). isLoadingMoreDada == " + isLoadingMoreDada);
									if (isLoadingMoreDada == false && total == 0 && tradeInfoList.size() == 0) {
										Log.e(TAG, "tradeOrderQuery(). no_transaction_records 1 ");
										UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
									} else {
										if (true == isLoadingMoreDada) {
											String message = "已无更多数据";
											if (total >= 10) {
												message = getResources().getString(R.string.load_more);
											}
											mPullDownView.notifyDidMore(message);
											isDidLoadDada = true;
											isLoadingMoreDada = false;
										}
									}
									
									
								} else if(isLoadingMoreDada == false && tradeInfoList.size() == 0) {
									Log.e(TAG, "tradeOrderQuery(), dataList 2 is " + dataList);
									// An empty array on a first load with no rows held shows the
									// empty state after one second. During a load-more the else
									// branch ends the loading state with the no-more text, because
									// total was just reset to 0.
									UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
								} else {
									if (true == isLoadingMoreDada) {
										Log.e(TAG, "tradeOrderQuery(), dataList 3 is " + dataList);
										String message = "已无更多数据";
										if (0 != total) {
											message = getResources().getString(R.string.load_more);
										}
										mPullDownView.notifyDidMore(message);
										isDidLoadDada = true;
										isLoadingMoreDada = false;
									}
								}
								
							} else {
								// A decrypted payload that is null or empty shows the empty state
								// after one second, but only when no load-more is running and no
								// rows are held.
								if(isLoadingMoreDada == false && tradeInfoList.size() == 0) {
									Log.e(TAG, "tradeOrderQuery(), dataList is null ");
									UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
								}
								
							}
							
						} else {
							Log.e(TAG, "tradeOrderQuery(), data is null !");
							// A reply whose data is null, including an error reply, shows the
							// empty state after one second, whether or not rows from earlier pages
							// are held.
							UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
						}
					} else {
						// Other statuses end the loading state: a first load shows the empty state, a
						// further page keeps the rows and offers that page again.
						if (type == WHAT_DID_MORE) {
							mPullDownView.notifyDidMore(getResources().getString(R.string.load_more));
						}
						UiHandler.sendEmptyMessage(type == WHAT_DID_MORE ? update_view : no_transaction_records);
					} 
				} catch (IOException e) {
					Log.e(TAG, "tradeOrderQuery(),IOException e == " + e);
					networkFailure(type);
				} catch (Exception e) {
					// Other exceptions, such as a JSON parse failure, are only logged. No message
					// is sent, so the loading flags and the dialog stay as they were.
					Log.e(TAG, "tradeOrderQuery(),Exception e == " + e);
				}
			}
		}).start();		
	}
	
	/**
	 * Clears the shown total on the UI thread at once, then on a new thread asks for the paid
	 * total of the range. After any reply with status 200 it requests the first page with
	 * tradeOrderQuery. The type is passed on to that page request, and the range parameters are
	 * used only for the total.
	 */
	private void monthTradeOrderTotalQuery(final int type, final String createDateStart, final String createDateEnd) {
		if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), PosApplication.spId == " + PosApplication.spId);
		if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), createDateStart == " + createDateStart);
		if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), createDateEnd == " + createDateEnd);
				
		AccountInformationActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tradeTotal = "0.00";
				Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == " + tradeTotal);
				totalAmountText.setText("￥" + tradeTotal);			
			}
		});
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String postUrl = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(postUrl);
					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject data = new JSONObject();
					
					data.put("transDateStart", createDateStart);		// 起始日期
					data.put("transDateEnd", createDateEnd);			// 截至日期
					data.put("spId", PosApplication.spId);				// 商户ID
					data.put("orderState", "PAIED");					// 订单状态 PAIED成功
				
					String encryptedDatas = "";
					try {
						encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
						nvps.add(new BasicNameValuePair("data", encryptedDatas));
						nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					nvps.add(new BasicNameValuePair("cmdcode", "monthOrderTotalHandler"));
					nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
					nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
					nvps.add(new BasicNameValuePair("version", "1.0"));
					nvps.add(new BasicNameValuePair("terType", "Android"));
					nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));		
					
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
						
					HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
	
					Log.e(TAG, "monthTradeOrderTotalQuery(), code == " + code);
					if (code == 200) {
						String receivedData = EntityUtils.toString(httpResponse.getEntity());
						if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), receivedData == " + receivedData);
						
						JSONObject jsonObj = new JSONObject(receivedData);
						String respCode = jsonObj.getString("respCode");
						String respMsg = jsonObj.getString("respMsg");
						
						Log.e(TAG, "monthTradeOrderTotalQuery(), respCode == " + respCode);
						Log.e(TAG, "monthTradeOrderTotalQuery(), respMsg == " + respMsg);				
						
						// A 0000 reply with data shows monthAmount divided by 100, so 250000
						// becomes 2500.0 before PosApplication.format. A 0000 reply without data,
						// or any code other than 0000 and 0001, shows ￥0.00.
						if("0000".equals(respCode)) {
							
							if(!jsonObj.isNull("data") ) {
								String encryptedData = jsonObj.getString("data");				
								if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), encryptedData == " + encryptedData);
								
								
								String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);				
								if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), getData == " + getData);
								
								
								JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));	
								
								if(!dataJSONObject.isNull("monthAmount")) {
									double amount = dataJSONObject.getDouble("monthAmount");
									if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), get amount == " + amount);
														
									tradeTotal = PosApplication.format(amount / 100d);	
									if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), get tradeTotal == " + tradeTotal);							
										
									AccountInformationActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == " + tradeTotal);
											if("".equals(tradeTotal)) {
												totalAmountText.setText("￥0.00");
											} else {
												totalAmountText.setText("￥" + tradeTotal);		
											}						
										}
									});	
								}	
							} else {
								Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null 1");
								
								AccountInformationActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == " + tradeTotal);
										totalAmountText.setText("￥0.00");
									}
								});	
							}
						} else if("0001".equals(respCode)) {
							// 重新登录
							PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, context);
						} else {	
							Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null 2");
							AccountInformationActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == " + tradeTotal);
									totalAmountText.setText("￥0.00");
								}
							});	
						}										
	
						// Chains the list request after the total request, whatever the respCode
						// was. It is skipped when the status is not 200, which shows the empty
						// state, or when an exception is caught, and then the loading dialog stays
						// up.
						tradeOrderQuery(type, tradeStartDate, tradeEndDate, orderState, productId, startRecord);
					} else {
						// A status other than 200 shows the empty state at once, and no page
						// request follows.
						UiHandler.sendEmptyMessage(no_transaction_records);
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG, "monthTradeOrderTotalQuery(),ClientProtocolException e == " + e);
				} catch (IOException e) {
					Log.e(TAG, "monthTradeOrderTotalQuery(),IOException e == " + e);
				} catch (Exception e) {
					Log.e(TAG, "monthTradeOrderTotalQuery(),Exception e == " + e);
				}
			}
		}).start();		
	}
	
	/**
	 * Runs the profit requests on one new thread: the month profit total, then balanceQueryHandler
	 * on the same thread, which in turn requests the first profit page.
	 */
	private void monthProfitTotalQuery(final int type, final String createDateStart, final String createDateEnd) {
		Log.e(TAG, "monthProfitTotalQuery(), createDateStart == " + createDateStart);
		Log.e(TAG, "monthProfitTotalQuery(), createDateEnd == " + createDateEnd);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String postUrl = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(postUrl);
					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject data = new JSONObject();
					
					data.put("spId", PosApplication.spId);
					data.put("transDateStart", createDateStart);		// 起始日期
					data.put("transDateEnd", createDateEnd);			// 截至日期			

					String encryptedDatas = "";
					try {
						encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
						nvps.add(new BasicNameValuePair("data", encryptedDatas));
						nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
					} catch (Exception e) {
						e.printStackTrace();
					}
									
					nvps.add(new BasicNameValuePair("cmdcode", "monthProfitHandler"));
					nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
					nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
					nvps.add(new BasicNameValuePair("version", "1.0"));
					nvps.add(new BasicNameValuePair("terType", "Android"));
					nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));				

					httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
						
					HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					
					Log.e(TAG, "monthProfitTotalQuery(), code == " + code);
					if (code == 200) {
						String receivedData = EntityUtils.toString(httpResponse.getEntity());
						if(isShowLog) Log.e(TAG, "monthProfitTotalQuery(), receivedData == " + receivedData);
						
						JSONObject jsonObj = new JSONObject(receivedData);
						String respCode = jsonObj.getString("respCode");
						String respMsg = jsonObj.getString("respMsg");
						
						Log.e(TAG, "monthProfitTotalQuery(), respCode == " + respCode);	
						Log.e(TAG, "monthProfitTotalQuery(), respMsg == " + respMsg);	
						
						// Only a 0000 reply that has a monthBonusCost value changes fenrunTotal.
						// Any other reply with status 200 leaves the value that onCreate and the
						// tab switch reset to "0.00".
						if("0000".equals(respCode)) {
							if(!jsonObj.isNull("data") ) {
								String encryptedData = jsonObj.getString("data");				
								String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);				
								if(isShowLog) Log.e(TAG, "monthProfitTotalQuery(), getData == " + getData);
								
								if(null != getData && !"".equals(getData)) {
	
									JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));	
									if(isShowLog) Log.e(TAG, "monthProfitTotalQuery(), encryptedData == " + encryptedData);						
									if(!dataJSONObject.isNull("monthBonusCost")) {
										double amount = dataJSONObject.getDouble("monthBonusCost");
										Log.e(TAG, "monthProfitTotalQuery(), get amount == " + amount);
										fenrunTotal = PosApplication.format(amount / 100d);							
										Log.e(TAG, "monthProfitTotalQuery(), get fenrunTotal == " + fenrunTotal);									
									}	
								}
							} else {
								Log.e(TAG, "monthTradeOrderTotalQuery(), getData 1 is null ");
							}
														
						} else if("0001".equals(respCode)) {
							// 重新登录
							PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
						} else {				
							Log.e(TAG, "monthTradeOrderTotalQuery(), getData 2 is null ");
						}
						
						// Sent for every reply with status 200, so the total label is refreshed
						// from fenrunTotal even when the value did not change.
						UiHandler.sendEmptyMessage(update_fenrun_total);
					}
	
					// This call sits outside the status check, so the balance and first page are
					// requested even after a reply other than 200. An exception thrown before this
					// line skips them.
					balanceQueryHandler();	
					
				} catch (ClientProtocolException e) {
					Log.e(TAG, "monthProfitTotalQuery(),ClientProtocolException e == " + e);
				} catch (IOException e) {
					Log.e(TAG, "monthProfitTotalQuery(),IOException e == " + e);
				} catch (Exception e) {
					Log.e(TAG, "monthProfitTotalQuery(),Exception e == " + e);
				}
			}
		}).start();		
	}
	
	/**
	 * Requests one page of up to 10 profit rows from startRecord on a new thread. Only spId goes
	 * into the encrypted data, so the date, state and product arguments do not change the reply.
	 * Rows reach the shared list on the UI thread as in tradeOrderQuery.
	 */
	private void fenRunQuery(final int type, final String createDateStart, final String createDateEnd,
			final String orderState, final String productId, final String startRecord) {
		Log.e(TAG, "fenRunQuery(), type == " + type);		
		Log.e(TAG, "fenRunQuery(), startRecord == " + startRecord);
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String postUrl = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(postUrl);
					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject data = new JSONObject();
										
					data.put("spId", PosApplication.spId);			
				
					String encryptedDatas = "";
					try {
						encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
						nvps.add(new BasicNameValuePair("data", encryptedDatas));
						nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
					} catch (Exception e) {
						e.printStackTrace();
					}
								
					nvps.add(new BasicNameValuePair("cmdcode", "profitHandler"));
					nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
					nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
					nvps.add(new BasicNameValuePair("version", "1.0"));
					nvps.add(new BasicNameValuePair("terType", "Android"));
					nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
					nvps.add(new BasicNameValuePair("startRecord", startRecord));
					nvps.add(new BasicNameValuePair("limitRecord", "10"));		

					httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

					HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					
					Log.e(TAG, "fenRunQuery(), code == " + code);
					if (code == 200) {
						// Same offset bookkeeping as in tradeOrderQuery: the offset is written
						// through the class name because the parameter hides the static.
						AccountInformationActivity.startRecord = startRecord;
						String receivedData = EntityUtils.toString(httpResponse.getEntity());
						if(isShowLog) Log.e(TAG, "fenRunQuery(), receivedData == " + receivedData);
										
						JSONObject jsonObj = new JSONObject(receivedData);
						String respCode = jsonObj.getString("respCode");
						String respMsg = jsonObj.getString("respMsg");
						
						Log.e(TAG, "fenRunQuery(), respCode == " + respCode);
						Log.e(TAG, "fenRunQuery(), respMsg == " + respMsg);				
						
						if(!jsonObj.isNull("data") ) {
							
							String encryptedData = jsonObj.getString("data");
							if(isShowLog) Log.e(TAG, "balanceQueryHandler(), encryptedData == " + encryptedData);

							String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);				
							if(isShowLog) Log.e(TAG, "fenRunQuery(), getData == " + getData);
							
							
							// 重置本次返回的条数
							total = 0;
							if(null != getData && !"".equals(getData)) {
								JSONArray dataList = new JSONArray(getData);
								if(isShowLog) Log.e(TAG, "fenRunQuery(), dataList is " + dataList);
								
								if(dataList != null && dataList.length() > 0) {
									total = dataList.length();
									final ArrayList<PosApplication.TradeListInfo> pageList = new ArrayList<PosApplication.TradeListInfo>();
									Log.e(TAG, "fenRunQuery(), dataList.length() == " + dataList.length());
									
									for(int i = 0; i < dataList.length(); i++) {
										PosApplication.TradeListInfo tradeListInfo  = new PosApplication.TradeListInfo();		
										JSONObject dataValue = dataList.getJSONObject(i);
										
										if(!dataValue.isNull("transAmount")) {
											double amount = dataValue.getDouble("transAmount");
											Log.e(TAG, "fenRunQuery(), get amount == " + amount);
											// transAmount and bonusCost are divided by 100 before
											// formatting, so 880 becomes 8.8 ahead of
											// PosApplication.format.
											amount = amount/100;
											Log.e(TAG, "fenRunQuery(), get amount == " + amount);
											tradeListInfo.tradeAmount = PosApplication.format(amount);	
										}
										
										if(!dataValue.isNull("bonusCost")) {
											double bonusCostAmount = dataValue.getDouble("bonusCost");		// 分润金额
											Log.e(TAG, "fenRunQuery(), get bonusCostAmount == " + bonusCostAmount); 
									
											bonusCostAmount = bonusCostAmount/100;	
											Log.e(TAG, "fenRunQuery(), get amount == " + bonusCostAmount); 
											tradeListInfo.fenrunAmount = PosApplication.format(bonusCostAmount);	
										}
										
										// 分润时间
										if(!dataValue.isNull("modifyTime")) {
											tradeListInfo.fenrunTime = dataValue.getString("modifyTime");
											// Keeps at most the first 19 characters of modifyTime.
											// A shorter string is kept whole.
											if(19 <= tradeListInfo.fenrunTime.length()) {
												tradeListInfo.fenrunTime = tradeListInfo.fenrunTime.substring(0, 19);
											}
											
										}
										
										// 商品名称
										if(!dataValue.isNull("productName")) {
											tradeListInfo.productName = dataValue.getString("productName");
										}
										
										// 交易状态
										if(!dataValue.isNull("orderState")) {
											tradeListInfo.orderState = dataValue.getString("orderState");
										}
										
										// 商品编号
										if(!dataValue.isNull("productCode")) {
											tradeListInfo.productCode = dataValue.getString("productCode");
										}	
										
										// 商户编号
										if(!dataValue.isNull("spCode")) {
											tradeListInfo.merNo = dataValue.getString("spCode");
										}	
										
										// 商户名称
										if(!dataValue.isNull("spName")) {
											tradeListInfo.merName = dataValue.getString("spName");
										}	
										
										// 商户流水
										if(!dataValue.isNull("spOrderId")) {
											tradeListInfo.spOrderId = dataValue.getString("spOrderId");
										}			
										
										// 交易类型
										if(!dataValue.isNull("transType")) {
											tradeListInfo.tradeType = dataValue.getString("transType");
										}
										
										Log.e(TAG, "fenRunQuery(), tradeListInfo.merName == " + tradeListInfo.merName);
										pageList.add(tradeListInfo);
									}									
									
									Log.e(TAG, "fenRunQuery(), type " + type);
									Log.e(TAG, "fenRunQuery(), total " + total);
									Log.e(TAG, "fenRunQuery(), isLoadingMoreDada " + isLoadingMoreDada);
									Log.e(TAG, "fenRunQuery(), tradeInfoList.size() " + tradeInfoList.size());
									
									AccountInformationActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tradeInfoList.addAll(pageList);
											// The same split as in
											// tradeOrderQuery. On a load-more, the existing profit
											// adapter is only notified.
											if (type == WHAT_DID_MORE) {									
												tradeRecord.setVisibility(TextView.GONE);																		
												mPullDownView.setVisibility(TextView.VISIBLE);
												
												FenrunListAdapter.dataList = tradeInfoList;
												fenrunListAdapter.setDeviceList(tradeInfoList);
												fenrunListAdapter.notifyDataSetChanged();
												
												String message = "已无更多数据";
												if (total >= 10) {
													message = getResources().getString(R.string.load_more);
												}
												
												mPullDownView.notifyDidMore(message);
												isDidLoadDada = true;
												isLoadingMoreDada = false;
											} else {
												isLoadingMoreDada = false;
												tradeRecord.setVisibility(TextView.GONE);
												mPullDownView.setVisibility(TextView.VISIBLE);
												
												FenrunListAdapter.dataList = tradeInfoList;
												fenrunListAdapter.setDeviceList(tradeInfoList);
												tradeListView.setAdapter(fenrunListAdapter);
												fenrunListAdapter.notifyDataSetChanged();
												
												mPullDownView.notifyDidLoad();
												isDidLoadDada = true;
											}
											
											UiHandler.sendEmptyMessageDelayed(update_view, 100);
										}
									});
									
									if (isLoadingMoreDada == false && total == 0 && tradeInfoList.size() == 0) {
										Log.e(TAG, "fenRunQuery(), UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);");
										UiHandler.sendEmptyMessage(no_transaction_records);
									} else {
										if (true == isLoadingMoreDada) {
											String message = "已无更多数据";
											if (total >= 10) {
												message = getResources().getString(R.string.load_more);
											}
											mPullDownView.notifyDidMore(message);
											isDidLoadDada = true;
											isLoadingMoreDada = false;
										}
									}
								} else { 
									if(isLoadingMoreDada == false && tradeInfoList.size() == 0) {
										Log.e(TAG, "fenRunQuery(), dataList 2 is " + dataList);
										UiHandler.sendEmptyMessage(no_transaction_records);
									} else {
										if(true == isLoadingMoreDada) {
											Log.e(TAG, "fenRunQuery(), dataList 3 is " + dataList);
											String message = "已无更多数据";
											if (0 != total) {
												message = getResources().getString(R.string.load_more);
											}
											mPullDownView.notifyDidMore(message);
											isDidLoadDada = true;
											isLoadingMoreDada = false;
										}
									}
								}
							} else {
								if(isLoadingMoreDada == false && tradeInfoList.size() == 0) {
									Log.e(TAG, "fenRunQuery(), total 2 is " + total);
									UiHandler.sendEmptyMessage(no_transaction_records);
								}
							}			
						} else {
							Log.e(TAG, "fenRunQuery(), data is null !");
							UiHandler.sendEmptyMessage(no_transaction_records);
						}

					} else {
						// A status other than 200 shows the empty state at once, on a first load
						// and on a load-more alike.
						Log.e(TAG, "fenRunQuery(), code is " + code);
						UiHandler.sendEmptyMessage(no_transaction_records);
					}
					
				} catch (IOException e) {
					Log.e(TAG, "fenRunQuery(), IOException e == " + e);
					networkFailure(type);
				} catch (Exception e) {
					Log.e(TAG, "fenRunQuery(), Exception e == " + e);
				}
			}
		}).start();		
	}
	
	/**
	 * Ends the loading state after a page request failed on the network: the footer offers the
	 * page again, the loading dialog closes and the user is told.
	 */
	private void networkFailure(final int type) {
		// Called from worker threads, so all view work is posted to the UI thread. isDidLoadDada
		// is not changed here: after a failed first load it stays false, and onMore answers with
		// the no-more text until a later load succeeds.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isLoadingMoreDada = false;
				if (type == WHAT_DID_MORE) {
					mPullDownView.notifyDidMore(getResources().getString(R.string.load_more));
				} else {
					mPullDownView.notifyDidLoad();
				}
				PosApplication.dialogToastDismiss(tradeQueryActivity);
				Toast.makeText(AccountInformationActivity.this, getResources().getString(R.string.network_connection_is_unavailabl), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Runs on the calling worker thread rather than a new one, and blocks it. It asks for the
	 * account balance, stores the new tokenId, shows the balance, and then requests the first
	 * profit page from the current startRecord with empty dates.
	 */
	private void balanceQueryHandler() {
		String postUrl = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost = PosApplication.getHttpPostInstance(postUrl);
		
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			JSONObject data = new JSONObject();
			data.put("accountId", PosApplication.spId);
			
			String encryptedDatas = "";
			try {
				encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e) {
				e.printStackTrace();
			}
							
			nvps.add(new BasicNameValuePair("cmdcode", "balanceQueryHandler"));	
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			
			HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);

			int code = httpResponse.getStatusLine().getStatusCode();
			
			Log.e(TAG, "balanceQueryHandler(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if(isShowLog) Log.e(TAG, "balanceQueryHandler(), receivedData == " + receivedData);
				
				JSONObject jsonObj = new JSONObject(receivedData);
				
				String respCode = jsonObj.getString("respCode");
				Log.e(TAG, "balanceQueryHandler(), respCode == " + respCode);
				if("0000".equals(respCode)) {
					// A 0000 reply replaces PosApplication.tokenId, which the requests in this
					// class send. If that reply lacks tokenId, getString throws, the last catch
					// logs it, and fenRunQuery is not called.
					PosApplication.tokenId = jsonObj.getString("tokenId");
					if(isShowLog) Log.e(TAG, "balanceQueryHandler(), PosApplication.tokenId == " + PosApplication.tokenId);		
				} 
				
				if(respCode.equals("0000")) {
					if (!jsonObj.isNull("data")) {
						String encryptedData = jsonObj.getString("data");
						if(isShowLog) Log.e(TAG, "balanceQueryHandler(), encryptedData == " + encryptedData);
						
						String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
						if(isShowLog) Log.e(TAG, "balanceQueryHandler(), getData == " + getData);
						
						JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
						if(dataJSONObject != null) {
							balanceAmount = dataJSONObject.getString("balanceAmount");
							Log.e(TAG, "balanceQueryHandler(), balanceAmount == " + balanceAmount);
							
							
							AccountInformationActivity.this.runOnUiThread(new Runnable() {			
								@Override
								public void run() {
									// The label shows balanceAmount divided by 100 through
									// PosApplication.format, so 5000 gives 50.0 before formatting.
									// The whole-number amountString set first is replaced a few
									// lines later.
									double amount = Double.valueOf(balanceAmount);
									Log.e(TAG, "balanceQueryHandler(). amount == " + amount);
									
									amountString = String.valueOf((int)(amount / 100d));
									Log.e(TAG, "balanceQueryHandler(). amountString == " + amountString);
									try {
										amount = dataJSONObject.getDouble("balanceAmount");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									amount = amount / 100d;
									Log.e(TAG, "balanceQueryHandler(), get amount == " + amount);
									amountString = PosApplication.format(amount);
									Log.e(TAG, "balanceQueryHandler(). amountString == " + amountString);
									if("".equals(amountString)) {
										balanceText.setText("￥0.00");
									} else {
										balanceText.setText("￥" + amountString);
									}
									
								}
							});
						}
						
					} else {
						Log.e(TAG, "balanceQueryHandler(). data is null ! ");
					}
				} else if("0001".equals(respCode)) {
					// 重新登录
					PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
				} 
			}
			
			// Reached after any reply that does not throw. Both paths into this chain, the profit
			// tab and onActivityResult, set startRecord to "0", so this requests the first page,
			// shown with the adapter set again.
			fenRunQuery(WHAT_DID_LOAD_DATA, "", "", orderState, productId, startRecord);
			
		} catch (IOException e) {
			Log.e(TAG, "balanceQueryHandler(), IOException e == " + e);
			// Shows the message and still requests the first profit page.
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
			fenRunQuery(WHAT_DID_LOAD_DATA, "", "", orderState, productId, startRecord);
		} catch (Exception e) {
			Log.e(TAG, "balanceQueryHandler(),Exception e == " + e);
		}
	}
	
	
	/**
	 * Returns the offset of the next page: "0" gives "10" and "20" gives "30". Text that is not a
	 * decimal int, such as the empty string, logs the exception and gives "0", which restarts
	 * paging at the first row.
	 */
	private String getStartRecord(String str) {
		Log.e(TAG, "getStartRecord(). str == " + str);
		String next = "0"; 
		try {
			next = String.valueOf(Integer.parseInt(str) + 10);
			Log.e(TAG, "getStartRecord(). i == " + next);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, "getStartRecord(). i == " + next);
		return next;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown()");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dismissPop()) {
				return true;
			}

			Intent i = new Intent(Intent.ACTION_MAIN);  
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            i.addCategory(Intent.CATEGORY_HOME);  
            startActivity(i); 
			
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e(TAG, "onActivityResult(), requestCode == " + requestCode);
		Log.e(TAG, "onActivityResult(), resultCode == " + resultCode);
		Log.e(TAG, "onActivityResult(), data == " + data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case UPDATE_TRADE_DATA_VIEW: 
					
					// isUpdateData is a public static flag. When the withdrawal screen has set it,
					// the rows are cleared here and the profit share is loaded again.
					if (isUpdateData) {
						tradeInfoList.clear();
						// The shared list is cleared and the profit adapter notified before the
						// request, so the old rows go away while the reload runs. The profit
						// requests then set the adapter again when the first page arrives.
						fenrunListAdapter.notifyDataSetChanged();
						startRecord = "0";
						isDidLoadDada = false;
						PosApplication.dialogToast(tradeQueryActivity, "", "正在加载数据...");
						monthProfitTotalQuery(update_view, fenrunStartDate, fenrunEndDate);
					}
					
					// Cleared on every RESULT_OK for this request, so one return from the
					// withdrawal screen triggers at most one reload.
					isUpdateData = false;
					
					break;
				
				case SELECT_TYPE_QUERY:
					Log.e(TAG, "onActivityResult(),case SELECT_TYPE_QUERY:");
					data.getExtras().getString(spOrderIdKey);
					data.getExtras().getString(orderStateKey);
					data.getExtras().getString(tradeTypeKey);
					data.getExtras().getString(productCodeKey);					
					// Setting isDidLoadDada false blocks onMore until the next load finishes.
					isDidLoadDada = false;
					break;
			}
		}
	}
}
