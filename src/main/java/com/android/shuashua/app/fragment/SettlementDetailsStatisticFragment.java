/*
 * Shows one month of settlement statistics (total, settled and unsettled amounts) above a
 * pull-down list of settlement rows, with buttons to step back and forth by month. Most state
 * lives in static fields, so the row list, request map, month offsets and load flags outlive any
 * one fragment instance and are shared with SettlementDetailsStatisticListAdapter. A month change
 * or a filter result clears the list and starts a query through startQuery. Background threads
 * post message codes to UiHandler, which updates the views on the main thread. The isDidLoadDada
 * and isLoadingMoreDada flags keep the pull-down view from asking for another page while one is
 * pending.
 */
package com.android.shuashua.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.adapter.SettlementDetailsStatisticListAdapter;
import com.android.shuashua.app.adapter.TradeListAdapter;
import com.android.shuashua.app.util.CalendarUtil;
import com.android.shuashua.app.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettlementDetailsStatisticFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettlementDetailsStatisticFragment";
	private SettlementDetailsStatisticListAdapter settlementQueryListAdapter;
	private TextView settlementTimeText;
	public static String agentNo = "";
	public static String realName = "";
	public static String email = "";
	public static String userName = "";
	public static String phoneNo = "";
	public static String respCode = "";
	public static String tradeNo = "";
	public static String settleDate = "";
	public static String batchNo = "";
	public static String posNo = "";
	public static String tradeType = "transType";
	public static String settlementAmount = "";
	public static String noSettlementAmount = "";
	public static String feeTotal = "";
	public static String totalAmount = "";
	public static String totalNumber = "";
	public static String tradeStartDate = "";
	public static String tradeEndDate = "";
	public static String todayDate = "";
	public static String productId = "";
	public static String transType = "";
	public static String orderState = "";
	public static int year = 2016;
	public static int month = 0;
	/**
	 * Offsets in years and months from the current month: 0/0 means the current month, and each
	 * step back lowers them.
	 */
	public static int yearTag = 0;
	public static int monthTag = 0;
	private static int lastMonthDays = 0;
	public static int pageNumber = 0;
	public static int pageSize = 10;
	public static int maxPageNum = 0;
	private static int total = 0;
	/**
	 * True once a load has finished, so onMore may ask for the next page; set false while a query
	 * is pending.
	 */
	private static boolean isDidLoadDada = true;
	public static boolean isLoadingMoreDada = false;
	// 存储查询结算返回的数据的集合
	public static ArrayList<PosApplication.SettlementDetails> settlementInforList = new ArrayList<PosApplication.SettlementDetails>();

	public static final String settlementStatusKey = "state";
	public static String settleStartTimeKey = "settleDateStart";
	public static String settleEndTimeKey = "settleDateEnd";
	/**
	 * Request parameters for startQuery, such as "pageNum" and the settlement status under
	 * settlementStatusKey; cleared before each fresh first-page query.
	 */
	public static Map<String, String> map = new HashMap<String, String>();

	public static String terNoKey = "terNo";
	public static String batchNoKey = "batchNo";
	private Context context;
	/**
	 * Message codes for UiHandler; they are distinct from no_transaction_records (1) and
	 * update_view (2) so each switch case is reached only by its own message.
	 */
	private static final int WHAT_DID_LOAD_DATA = 3;
	private static final int WHAT_DID_MORE = 4;
	private static final int WHAT_DID_REFRESH = 5;
	// 查询结算状态
	private static final int SETTLEMENT_TYPE_QUERY = 6;
	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int SETTLEMENT_QUERY_INFOR = 7;
	private static final int no_transaction_records = 1;
	private static final int update_view = 2;
	private TextView noSettlementAmountText, settledAmountText;
	private TextView titleText;
	private ImageButton backBtn;
	private FragmentActivity activity;
	private Handler UiHandler;
	private PullDownView mPullDownView;
	private ListView settleListView;
	private TextView queryText;
	public static String ToastString;
	private static int days = 0;
	private TextView tradeRecord;
	private TextView totalAmountText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate().");
		activity = getActivity();
		context = getActivity();
		// The list is static, so a recreated fragment may find rows already loaded; only an empty
		// list starts a new first-page query.
		isDidLoadDada = true;
		map.clear();
		if (settlementInforList.size() == 0) {
			map.put("pageNum", "0");
			startQuery(map, WHAT_DID_LOAD_DATA, year, month, days, "", "", "");
		} else {
			// 通知PullDownView数据加载完毕;
			if (mPullDownView != null) {
				mPullDownView.notifyDidLoad();
			}
		}
		// Built without a Looper argument, so it binds to the thread running onCreate, the main
		// thread, and background threads can safely post view updates through it.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case no_transaction_records:
					PosApplication.dialogToastDismiss(activity);
					mPullDownView.setVisibility(View.GONE);
					tradeRecord.setVisibility(View.VISIBLE);
					tradeRecord.setText(R.string.no_transaction_record);
					// 通知PullDownView数据加载完毕;
					mPullDownView.notifyDidLoad();
					isDidLoadDada = true;
					isLoadingMoreDada = false;
					break;
				// Copies the static amount strings into the three summary views; the month buttons
				// set them to "0" before sending this, so old totals are not shown while the new
				// month loads.
				case update_view:
					totalAmountText.setText(totalAmount);
					settledAmountText.setText(settlementAmount);
					noSettlementAmountText.setText(noSettlementAmount);
					break;
				case WHAT_DID_LOAD_DATA:
					Log.e(TAG, "case WHAT_DID_LOAD_DATA: settlementInforList.size() == "
							+ settlementInforList.size());
					Log.e(TAG, "case WHAT_DID_LOAD_DATA: total == " + total);
					PosApplication.dialogToastDismiss(activity);
					isLoadingMoreDada = false;
					// When the list is empty the "no record" text stays as it was and the list
					// view is not shown.
					if (settlementInforList != null && settlementInforList.size() > 0) {
						tradeRecord.setVisibility(View.GONE);
						mPullDownView.setVisibility(View.VISIBLE);
					}
					SettlementDetailsStatisticListAdapter.settlementDetailsList = settlementInforList;
					settleListView.setAdapter(settlementQueryListAdapter);
					settlementQueryListAdapter.notifyDataSetChanged();
					// 通知PullDownView数据加载完毕;
					mPullDownView.notifyDidLoad();
					isDidLoadDada = true;
					break;
				case WHAT_DID_MORE:
					Log.e(TAG, "case WHAT_DID_MORE: settlementInforList.size() == "
							+ settlementInforList.size());
					Log.e(TAG, "case WHAT_DID_MORE: total == " + total);
					PosApplication.dialogToastDismiss(activity);
					if (settlementInforList != null && settlementInforList.size() > 0) {
						tradeRecord.setVisibility(View.GONE);
						mPullDownView.setVisibility(View.VISIBLE);
						SettlementDetailsStatisticListAdapter.settlementDetailsList = settlementInforList;
						settlementQueryListAdapter.notifyDataSetChanged();
					}
					isDidLoadDada = true;
					String message = "无更多数据";
					// Decides the footer text: with total 25 and 20 rows loaded, more pages remain
					// and the load_more text is shown; with 25 of 25 the "no more data" text is
					// used.
					if (total > settlementInforList.size()) {
						message = getResources().getString(R.string.load_more);
					}
					Log.e(TAG, "case WHAT_DID_MORE: message == " + message);
					mPullDownView.notifyDidMore(message);
					isLoadingMoreDada = false;
					break;
				case WHAT_DID_REFRESH:
					Log.e(TAG, "case WHAT_DID_REFRESH:");
					SettlementDetailsStatisticListAdapter.settlementDetailsList = settlementInforList;
					settlementQueryListAdapter.notifyDataSetChanged();
					// 通知PullDownView数据刷新完毕;
					mPullDownView.notifyDidRefresh();
					isLoadingMoreDada = false;
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
		View viewPagerLayout = inflater.inflate(R.layout.settle_statistic_query_layout, container, false);
		backBtn = (ImageButton) viewPagerLayout.findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		titleText = (TextView) viewPagerLayout.findViewById(R.id.title_id);
		titleText.setText(R.string.settlement_statistics);
		backBtn = (ImageButton) viewPagerLayout.findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		viewPagerLayout.findViewById(R.id.last_month_id).setOnClickListener(this);
		viewPagerLayout.findViewById(R.id.next_month_id).setOnClickListener(this);
		queryText = (TextView) viewPagerLayout.findViewById(R.id.query_text_id);
		queryText.setOnClickListener(this);
		queryText.setOnTouchListener(this);
		queryText.setVisibility(View.GONE);
		tradeRecord = (TextView) viewPagerLayout.findViewById(R.id.trade_record_id);
		tradeRecord.setOnClickListener(this);
		// 每次进入时都默认查询本月
		yearTag = 0;
		monthTag = 0;
		year = CalendarUtil.getYear();
		month = CalendarUtil.getMonth();
		todayDate = CalendarUtil.getNowTime("dd");
		Log.e(TAG, "onCreateView(). year == " + year);
		Log.e(TAG, "onCreateView(). month == " + month);
		Log.e(TAG, "onCreateView(). todayDate == " + todayDate);
		// Special case: on the first day of January the month is set to 12.
		if ("01".equals(todayDate)) {
			Log.e(TAG, "onCreateView(). CalendarUtil.getNowTime(MM) == " + CalendarUtil.getNowTime("MM"));
			if ("01".equals(CalendarUtil.getNowTime("MM"))) {
				month = 12;
			}
		}
		days = CalendarUtil.getLastDaysOfMonth();
		Log.e(TAG, "onCreateView(). days == " + days);
		tradeStartDate = year + "-" + month + "-1";
		tradeEndDate = year + "-" + month + "-" + days;
		Log.e(TAG, "onCreateView(). tradeStartDate == " + tradeStartDate);
		Log.e(TAG, "onCreateView(). tradeEndDate == " + tradeEndDate);
		settlementTimeText = (TextView) viewPagerLayout.findViewById(R.id.time_text_id);
		// The displayed range runs from the first of the current month to today, built from the
		// yyyy-MM and yyyy-MM-dd strings.
		tradeStartDate = CalendarUtil.getNowTime("yyyy-MM");
		tradeEndDate = CalendarUtil.getNowTime("yyyy-MM-dd");
		settlementTimeText.setText(tradeStartDate + "-1" + " - " + tradeEndDate);
		totalAmountText = (TextView) viewPagerLayout.findViewById(R.id.total_amount_id);
		settledAmountText = (TextView) viewPagerLayout.findViewById(R.id.settled_amount_id);
		noSettlementAmountText = (TextView) viewPagerLayout.findViewById(R.id.no_settlement_amount_id);
		mPullDownView = (PullDownView) viewPagerLayout.findViewById(R.id.pull_down_listview);
		mPullDownView.setOnPullDownListener(this);
		settleListView = mPullDownView.getListView();
		settlementQueryListAdapter = new SettlementDetailsStatisticListAdapter(activity);
		settleListView.setOnItemClickListener(this);
		settleListView.setAdapter(settlementQueryListAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		if (settlementInforList.size() > 0) {
			// 通知PullDownView数据加载完毕;
			mPullDownView.notifyDidLoad();
		}
		return viewPagerLayout;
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
		isLoadingMoreDada = false;
		// Clears pull-down state left over from before the fragment was paused, so a new pull or
		// load-more is not blocked.
		mPullDownView.isOnMove = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			activity.finish();
			break;
		case R.id.last_month_id:
			Log.e(TAG, "case R.id.last_month_id: monthTag == " + monthTag);
			// Reads the month for the offset before stepping back; if that month is 1, the step
			// crosses into the previous year and yearTag drops by one.
			month = CalendarUtil.getMonth(monthTag);
			Log.e(TAG, "case R.id.last_month_id: month == " + month);
			if (-12 < month) {
				monthTag--;
				Log.e(TAG, "case R.id.last_month_id: monthTag == " + monthTag);
				if (1 == month) {
					yearTag--;
				}
				year = CalendarUtil.getYear(yearTag);
				Log.e(TAG, "case R.id.last_month_id: yearTag == " + yearTag);
				Log.e(TAG, "case R.id.last_month_id: month 1 == " + month);
				month = CalendarUtil.getMonth(monthTag);
				// The day count of the newly chosen month is kept in days and used later by
				// updateView for the query.
				lastMonthDays = CalendarUtil.getPreviousMonthEndDay(monthTag);
				SettlementDetailsStatisticFragment.days = lastMonthDays;
				settlementAmount = "0";
				totalAmount = "0";
				noSettlementAmount = "0";
				totalNumber = "0";
				UiHandler.sendEmptyMessage(update_view);
				// Converts a negative month back into the range: -12 becomes 12, and anything
				// below -12 becomes 12 + yearTag, e.g. 11 when yearTag is -1.
				if (-12 == month) {
					month = Math.abs(month);
				} else if (-12 >= month) {
					month = 12 + yearTag;
				}
				Log.e(TAG, "case R.id.last_month_id: month 3 == " + month);
				Log.e(TAG, "case R.id.last_month_id: lastMonthDays == " + lastMonthDays);
				updateView();
			}
			break;
		case R.id.next_month_id:
			Log.e(TAG, "case R.id.next_month_id: monthTag == " + monthTag);
			Log.e(TAG, "case R.id.next_month_id: yearTag == " + yearTag);
			// At offset 0/0 the current month is shown already, so later months cannot be chosen.
			if (0 == monthTag && 0 == yearTag) {
				return;
			}
			monthTag++;
			month = CalendarUtil.getMonth(monthTag);
			Log.e(TAG, "case R.id.next_month_id: month == " + month);
			// Here the month is read after stepping forward, so reaching month 1 means a new year
			// has begun and yearTag rises by one; this mirrors the check in the last-month branch.
			if (1 == month) {
				yearTag++;
			}
			year = CalendarUtil.getYear(yearTag);
			month = CalendarUtil.getMonth(monthTag);
			lastMonthDays = CalendarUtil.getPreviousMonthEndDay(monthTag);
			SettlementDetailsStatisticFragment.days = lastMonthDays;
			settlementAmount = "0";
			totalAmount = "0";
			noSettlementAmount = "0";
			totalNumber = "0";
			UiHandler.sendEmptyMessage(update_view);
			Log.e(TAG, "case R.id.next_month_id: month 2 == " + month);
			if (-12 == month) {
				month = Math.abs(month);
			}
			Log.e(TAG, "case R.id.next_month_id: month 3 == " + month);
			Log.e(TAG, "case R.id.next_month_id: lastMonthDays == " + lastMonthDays);
			updateView();
			break;
		}
	}

	/**
	 * Shows a loading dialog, empties the shared row lists, resets the list view and starts a
	 * first-page query for the chosen year, month and days. It runs on the UI thread because it
	 * changes views.
	 */
	private void updateView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					PosApplication.dialogToast(activity, "", "正在加载数据...");
					Log.e(TAG, "updateView(), settlementInforList.size() 1== " + settlementInforList.size());
					settlementInforList.clear();
					if (TradeListAdapter.tradeInfoList != null) {
						TradeListAdapter.tradeInfoList.clear();
					}
					SettlementDetailsStatisticListAdapter.settlementDetailsList = settlementInforList;
					tradeRecord.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.VISIBLE);
					settleListView = mPullDownView.getListView();
					mPullDownView.notifyLoadingDataView();
					mPullDownView.enableAutoFetchMore(true, 1);
					settleListView.setAdapter(settlementQueryListAdapter);
					Log.e(TAG, "updateView(), settlementInforList.size() 2== " + settlementInforList.size());
					settleListView.setAdapter(settlementQueryListAdapter);
					settlementQueryListAdapter.notifyDataSetChanged();

					map.clear();
					// The list was cleared just above, so this starts a page-0 query and marks a
					// load as pending.
					if (settlementInforList.size() == 0) {
						isDidLoadDada = false;
						map.put("pageNum", "0");
						startQuery(map, WHAT_DID_LOAD_DATA, year, month, days, tradeStartDate, tradeEndDate, orderState);
					} else {
						mPullDownView.notifyDidLoad();
					}
				} catch (WindowManager.BadTokenException e) {
					System.out.println(e.getMessage());
				}
			}
		});
	}

	/**
	 * The parameters are final so the background Runnable can capture their values as they were at
	 * the time of the call.
	 */
	private void startQuery(final Map<String, String> map, final int type, final int year, final int month,
			final int days, final String tradeStartDate, final String tradeEndDate, final String orderState) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "startQuery(). run(). year == " + year);
				Log.i(TAG, "startQuery(). run(). month == " + month);
			}
		}).start();
	}

	@Override
	public void onMore() {
		Log.e(TAG, "onMore(),isDidLoadDada ==" + isDidLoadDada);
		Log.i(TAG, "onMore(),total ==" + total);
		Log.i(TAG, "onMore(),tradeInfoList.size() ==" + settlementInforList.size());
		// A next page is requested only if the previous load has finished and total is above the
		// rows held; otherwise the footer is set to "no more data" at once.
		if (true == isDidLoadDada && total > settlementInforList.size()) {
			// Both flags flip together so a second onMore cannot start before WHAT_DID_MORE resets
			// them.
			isLoadingMoreDada = true;
			isDidLoadDada = false;
			Log.e(TAG, "onMore(),querySettleList();");
		} else {
			Log.e(TAG, "onMore(),else { }");
			mPullDownView.notifyDidMore("无更多数据");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		Log.e(TAG, "onItemClick(), orderState == " + orderState);
	}

	@Override
	public void onRefresh() {
		// Waits two seconds off the main thread, then ends the refresh through WHAT_DID_REFRESH;
		// obtainMessage targets UiHandler, so sendToTarget delivers the message on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				{// 更新完后调用该方法结束刷新
					Message msg = UiHandler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = "After refresh " + System.currentTimeMillis();
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult(). resultCode == " + resultCode);
		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
			case SETTLEMENT_TYPE_QUERY:
				Log.e(TAG, "onActivityResult(), case SETTLEMENT_TYPE_QUERY:");
				Bundle extras = data.getExtras();
				// A null status is sent as an empty string in the map, and orderState keeps its
				// old value; a non-null status is stored in both.
				String settlementStatus = extras.getString(settlementStatusKey);
				Log.e(TAG, "onActivityResult(). settlementStatus is " + settlementStatus);
				if (settlementStatus != null) {
					map.put(settlementStatusKey, settlementStatus);
					orderState = settlementStatus;
					Log.e(TAG, "onActivityResult(), map.put(settlementStatusKey, settlementStatus);");
				} else {
					map.put(settlementStatusKey, "");
					Log.e(TAG, "onActivityResult(), settlementStatus is " + settlementStatus);
				}
				if (settlementInforList != null) {
					settlementInforList.clear();
				}
				if (SettlementDetailsStatisticListAdapter.settlementDetailsList != null) {
					SettlementDetailsStatisticListAdapter.settlementDetailsList.clear();
				}
				// Marks a load as pending so onMore does not request more pages for the old filter
				// while the new query runs.
				isDidLoadDada = false;
				PosApplication.dialogToast(activity, "", "正在加载数据...");
				startQuery(map, WHAT_DID_LOAD_DATA, year, month, days, tradeStartDate, tradeEndDate, settlementStatus);
				break;
			case SETTLEMENT_QUERY_INFOR:
				Log.e(TAG, "onActivityResult(), case SETTLEMENT_QUERY_INFOR:");
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives press feedback on the query text: gray while pressed, white again on release or
		// cancel.
		switch (v.getId()) {
		case R.id.query_text_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				queryText.setTextColor(getResources().getColor(R.color.gray));
				break;
			case MotionEvent.ACTION_UP:
				queryText.setTextColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_CANCEL:
				queryText.setTextColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own handling runs and onClick
		// still fires for the same text.
		return false;
	}
}
