/*
 * Shows a month of either sales orders or profit-share records for the merchant, with month totals
 * and, in profit mode, the account balance. The "type" intent extra picks the mode: 1 for orders,
 * 2 for profit share. Each query runs on a new thread and posts a URL-encoded form. Its JSON
 * payload is AES-encrypted with CodingUtil.aesKey, and that key is RSA-encrypted under
 * ApiSender.publicKey. Replies are decrypted, parsed into PosApplication.TradeListInfo rows and
 * applied on the UI thread through runOnUiThread or UiHandler message codes. The order path asks
 * for the month total and then the first page. The profit path runs profit total, balance and
 * first page in that order on one worker thread. Paging, filters, totals and rows live in static
 * fields, so they outlive an instance and are reset in onCreate, initbill and onDestroy.
 */
package com.android.shuashua.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the header views and its own PullDownView listener,
 * which gives the onMore paging callback.
 */
@TargetApi(16)
public class BillActivity extends Activity implements OnClickListener,OnTouchListener,OnItemClickListener,PullDownView.OnPullDownListener{
	/**
	 * Wraps tradeListView and reports pull and fetch-more events back through onMore and
	 * onRefresh.
	 */
	private PullDownView mPullDownView;

	/**
	 * Either "transaction" or "fenrun", set by initbill. onMore reads it to choose between
	 * tradeOrderQuery and fenRunQuery for the next page.
	 */
	private String queryType="transaction";

	
	/**
	 * Disabled state is cleared by several UiHandler cases once a load finishes.
	 */
	private TextView withdrawalText;
	/**
	 * Shown with the no_data_record text when a load finds no rows. Hidden as soon as rows arrive.
	 */
	private TextView tradeRecord;
	/**
	 * Label above the total, set per mode by initbill.
	 */
	private TextView totalTipText;
	/**
	 * Shows "￥" followed by tradeTotal or fenrunTotal. Blue in order mode, orange in profit mode.
	 */
	private TextView totalAmountText;
	/**
	 * Filled only by balanceQueryHandler.
	 */
	private TextView balanceText;
	private TextView selectText;
	/**
	 * Tapping it opens the month popup; it then shows the chosen "yyyy-MM" key.
	 */
	private TextView monthDaysText;
	
	private ImageButton backBtn;

	/**
	 * Reassigned before each startActivityForResult, so its value only matters at the moment of
	 * the call.
	 */
	private Intent intent;
	private static final String TAG = "AccountInformationActivity";

	/**
	 * Created lazily on the first showPop and kept for the activity's life.
	 */
	private PopupWindow popupWindow;
	private ListView dateListView;
	/**
	 * Twelve "yyyy-MM" keys, newest first, built in onCreate. Used both as the popup's items and
	 * as the lookup keys into dateMap.
	 */
	private List<String> dateList=new ArrayList<String>();

	private Context context;
	private ListView tradeListView;
	/**
	 * Message codes for UiHandler. WHAT_DID_LOAD_DATA and WHAT_DID_MORE are also passed as the
	 * type argument of the page queries, where WHAT_DID_MORE selects next-page handling and any
	 * other value first-page handling.
	 */
	private static final int WHAT_DID_LOAD_DATA=3;
	private static final int WHAT_DID_MORE=4;
	private static final int no_transaction_records=1;
	private static final int update_view=2;
	public static final int ToastShow= 5;
	private static final int update_list_view=6;
	private static final int update_trade_total=7;
	private static final int update_fenrun_total=8;
	/**
	 * Both adapters are bound to the same tradeListView in turn. Switching modes or reloading
	 * calls setAdapter to pick one.
	 */
	private TradeListAdapter tradeListAdapter;
	private FenrunListAdapter fenrunListAdapter;



	/**
	 * Formatted month totals kept as strings. Worker threads write them and the UI thread reads
	 * them. Reset to "0.00" on create, on mode setup and on destroy, because static values would
	 * otherwise carry over from an earlier screen.
	 */
	private static String tradeTotal="0.00";
	private static String fenrunTotal="0.00";

	private LinearLayout selectDateLayout;
	private LinearLayout withdrawalLayout;
	private TextView m_withdrawal_record;
	private TextView mtitle;
	private ImageButton mbillback;

	public static String agentNo="";	//代理商编号
	public static String realName="";	//实名
	public static String email="";	//邮箱
	public static String userName="";//姓名
	public static String phoneNo="";	//商户登录手机号码
	public static String respCode="";	//响应码
	public static String tradeNo="";	//交易唯一标识
	public static String bankCardNo="";	//银行卡号
	public static String tradeAmount="";//交易金额
	public static String tradeDate="";	//交易发生日期
	public static String batchNo="";	//交易批次号

	public static String posNo="";	//终端编号

	public static String autoCode="";	//授权号

	public static String tradeType="";	//交易类型

	public static String orderId="";	//订单号

	public static String tradeStatus="";	//交易状态

	private static String ToastString= "";

	public static String spOrderId="";  //商户订单号

	private static String tradeStartDate="";
	private static String tradeEndDate="";
	private static String fenrunStartDate="";
	private static String fenrunEndDate="";
	/**
	 * Filter values for the order query: productId goes out as productCode and orderState as
	 * orderState. showAlertDialog clears them when it opens and the option taps set them.
	 */
	public static String productId="";
	public static String orderState="";

	/**
	 * Offset of the last page the server answered, as a decimal string. "0" means the first page.
	 * The page queries write it after an HTTP 200, and getStartRecord adds 10 to it for the next
	 * page.
	 */
	private static String startRecord="0";

	public static String transType="";

	/**
	 * Raw balance string from the server and its formatted display form, written on the worker
	 * thread and read in the posted UI runnable.
	 */
	private static String balanceAmount="";
	private static String amountString="";

	private static String todayDate="";
	private static int days=0;
	/**
	 * Starts at the current year in onCreate and is only changed by the month loop there.
	 */
	public static int year=2017;
	public static int month = 0;
	/**
	 * Same twelve padded month keys as dateList, in the same order.
	 */
	private static String[] dates;

	//分页
	public static int pageNumber=0;
	public static int pageSize=10;
	public static int maxPageNum=0;
	/**
	 * Row count of the most recently parsed page, not a grand total. The page callbacks compare it
	 * with 10 to choose the footer text.
	 */
	private static int total=0;

	/**
	 * Gate for onMore: when false, a fetch-more request only sets the footer to "无更多数据". Set true
	 * when a load or page finishes, cleared before a fresh first load.
	 */
	private static boolean isDidLoadDada=false;
	/**
	 * True while a next-page request is in flight. The query methods read it to decide between the
	 * empty-list state and just updating the footer.
	 */
	private static boolean isLoadingMoreDada=false;
	/**
	 * Read when the UPDATE_TRADE_DATA_VIEW result comes back: true reloads the profit data, and
	 * the flag is reset to false either way.
	 */
	public static boolean isUpdateData=false;

	private static boolean isShowLog=true;//打印日志

	/**
	 * Maps each padded month key to that month's end date, built as key + "-" + day. If
	 * getPreviousMonthEndDay returns 28 for a February offset, "2017-02" maps to "2017-02-28".
	 */
	public static Map<String, String> dateMap;
	public static Map<Object, Object> date2;

	/**
	 * The "type" extra, defaulting to 0. Only 1 and 2 start a query in initbill. Any other value
	 * leaves initView's defaults and loads nothing.
	 */
	private int intExtra;

	/**
	 * Single static row list shared by both modes. The adapters get references to it rather than
	 * copies. Pages are appended only inside runOnUiThread, so adapters see changes on the UI
	 * thread.
	 */
	private static ArrayList<PosApplication.TradeListInfo> tradeInfoList=new ArrayList<PosApplication.TradeListInfo>();
	private static ArrayList<PosApplication.TradeListInfo> fenrunList=new ArrayList<PosApplication.TradeListInfo>();

	/**
	 * Extra keys read from the SELECT_TYPE_QUERY result in onActivityResult.
	 */
	public static final String spOrderIdKey="spOrderId";
	public static final String orderStateKey="orderState";
	public static final String tradeTypeKey="transType";
	public static final String productCodeKey="productCode";

	/**
	 * Points at the live instance between onCreate and onDestroy. Passed to the PosApplication
	 * dialog helpers so they know which screen's dialog to show or close.
	 */
	public static BillActivity tradeQueryActivity;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int SELECT_TYPE_QUERY=11;
	private static final int UPDATE_TRADE_LIST_VIEW=12;
	private static final int UPDATE_TRADE_DATA_VIEW=13;
	
	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the UI thread. Worker threads
	 * send it plain codes instead of touching views themselves.
	 */
	private Handler UiHandler;

	/**
	 * Binds views, resets the static paging and total state, builds the twelve-month lookup and
	 * the UI handler, then starts the first query through initbill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_layout);
		// Set before anything that passes tradeQueryActivity to PosApplication helpers.
		tradeQueryActivity = this;
		context = this;
		
		PosApplication.activity=tradeQueryActivity;

		// Statics survive the previous instance, so paging and totals are reset before any query
		// can read them.
		startRecord="0";
		tradeTotal="0.00";
		fenrunTotal="0.00";
		
		// initView must run first: it looks up mtitle, m_withdrawal_record and the two layouts
		// that initbill uses.
		initView();

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		totalTipText=(TextView) findViewById(R.id.total_tip_text);

		totalAmountText=(TextView) findViewById(R.id.total_amount_id);
		balanceText=(TextView) findViewById(R.id.balance_id);
		selectText=(TextView) findViewById(R.id.select_text_id);
		selectText.setOnClickListener(this);

		intent = new Intent(context,WithdrawalActivity.class);

		mPullDownView=(PullDownView) findViewById(R.id.pull_down_listview);
		mPullDownView.setOnPullDownListener(this);
		tradeListView=mPullDownView.getListView();
		// Both adapters are created here. The profit adapter is attached last, so the list holds
		// it until initbill or a page callback calls setAdapter again.
		tradeListAdapter=new TradeListAdapter(tradeQueryActivity);
		tradeListView.setAdapter(tradeListAdapter);
		fenrunListAdapter=new FenrunListAdapter(tradeQueryActivity);
		tradeListView.setAdapter(fenrunListAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);

		tradeStartDate="";
		tradeEndDate="";
		// Both date ranges default to the current month as given by CalendarUtil. They are strings
		// and are sent to the server as they are.
		tradeStartDate = CalendarUtil.getFirstDayOfMonth();
		tradeEndDate=CalendarUtil.getLastDayOfMonth();
		Log.e(TAG, "onCreate(). tradeStartDate == "+ tradeStartDate);
		Log.e(TAG, "onCreate(). tradeEndDate == "+ tradeEndDate);

		fenrunStartDate =  CalendarUtil.getFirstDayOfMonth();
		fenrunEndDate = CalendarUtil.getLastDayOfMonth();
		Log.e(TAG, "onCreate(). fenrunStartDate == "+ fenrunStartDate);
		Log.e(TAG, "onCreate(). fenrunEndDate == "+ fenrunEndDate);

		// Drops rows left in the static list by an earlier instance before the first page arrives.
		tradeInfoList.clear();
		tradeListAdapter.clearDeviceList();

		fenrunListAdapter.clearDeviceList();

		todayDate=CalendarUtil.getNowTime("yyyy-MM-dd");
		Log.e(TAG, "onCreate(). todayDate == "+ todayDate);

		days=CalendarUtil.getLastDaysOfMonth();
		Log.e(TAG, "onCreate(). days == "+ days);

		monthDaysText=(TextView) findViewById(R.id.month_days_text);
		monthDaysText.setOnClickListener(this);

		//将生成的日历放入HashMap中，用来向服务器传日期
		dateMap=new HashMap<String, String>();
		date2=new HashMap<Object, Object>();

		//获取当前年份
		int thisYear= CalendarUtil.getYear(0);
		Log.e(TAG, "onCreate(). thisYear == "+ thisYear);
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// year starts at the current year and can only move back one year during the loop.
		year = thisYear;
		dates=new String[12];

		int k=0;



		// Walks twelve month offsets, 0 down to -11, building one key per month, newest first. If
		// getMonth(i) gives the month i months from now, a March 2017 start yields "2017-03",
		// "2017-02", "2017-01", then "2016-12" down to "2016-04".
		for(int i = 0; i > -12; i--){
			String month1= "";
			String month2= "";
			//获取当前月份
			int thisMonth = CalendarUtil.getMonth(0);
			month = CalendarUtil.getMonth(i);
			// In December all twelve months back stay in the current year, so the year only
			// switches when the current month is not December and the walk reaches month 12. After
			// that switch, the remaining older months keep the previous year.
			if(12 != thisMonth){
				if(12 == month){
					year = CalendarUtil.getYear(-1);
				}
			}
			// Pads single-digit months so the keys sort and parse as "yyyy-MM": month 3 gives
			// "2017-03", month 11 gives "2017-11".
			if(10 > month){
				month1= year +"-0" + month;
			}else{
				month1= year +"-" + month;
			}
			month2= year +"-" + month;
			dates[k]= month1;
			k++;

			String endDay="";
			// Last day of the month at offset i. It becomes the end date for that month's query
			// range.
			int day = CalendarUtil.getPreviousMonthEndDay(i);
			endDay = month1+ "-" + day;
			// The key is the same padded string shown in the popup, so the popup's item click can
			// look up the end date directly.
			dateMap.put(month1, endDay);
			dateList.add(month1);
		}
		UiHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Empty state: hides the list, shows the no-data text and ends the pull-down load.
				// It sets isDidLoadDada so later fetch-more calls may still run. The "loaded"
				// toast only shows in order mode.
				case no_transaction_records:
					Log.e(TAG, "case no_transaction_records:");
					withdrawalText.setEnabled(true);
					mPullDownView.setVisibility(View.INVISIBLE);
					tradeRecord.setVisibility(View.VISIBLE);
					tradeRecord.setText(R.string.no_data_record);

					mPullDownView.notifyDidLoad();

					isLoadingMoreDada=false;
					isDidLoadDada=true;
					if(intExtra==1){
						Toast.makeText(BillActivity.this, "数据加载完成!", Toast.LENGTH_SHORT).show();
					}
					PosApplication.dialogToastDismiss(tradeQueryActivity);
					break;
				// Sent about 100 ms after a page is applied, and after a failed next-page
				// response. It ends the loading flag, re-enables the withdrawal button and closes
				// the loading dialog.
				case update_view:
					Log.e(TAG, "case update_view:");
					isLoadingMoreDada=false;
					withdrawalText.setEnabled(true);
					PosApplication.dialogToastDismiss(tradeQueryActivity);
					
					break;
				// Points the order adapter's static list at the shared rows, rebinds that adapter,
				// shows the list and ends the pull-down load.
				case WHAT_DID_LOAD_DATA:
					Log.e(TAG, "case WHAT_DID_LOAD_DATA: tradeInfoList.size() == " + tradeInfoList.size());
					withdrawalText.setEnabled(true);
					isLoadingMoreDada=false;
					tradeRecord.setVisibility(View.GONE);
					TradeListAdapter.tradeInfoList = tradeInfoList;

					tradeListView.setAdapter(tradeListAdapter);
					tradeListAdapter.notifyDataSetChanged();
					mPullDownView.setVisibility(View.VISIBLE);

					mPullDownView.notifyDidLoad();
					isDidLoadDada=true;
					PosApplication.dialogToastDismiss(tradeQueryActivity);

					break;
				// Refreshes the order list after a further page. The footer offers load_more while
				// total is larger than the rows held and shows "无更多数据" otherwise.
				case WHAT_DID_MORE:
					Log.e(TAG, "case WHAT_DID_MORE: tradeInfoList.size() == " + tradeInfoList.size());
					Log.e(TAG, "case WHAT_DID_MORE: total == " + total);
					withdrawalText.setEnabled(true);
					TradeListAdapter.tradeInfoList = tradeInfoList;
					tradeRecord.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.VISIBLE);
					tradeListAdapter.notifyDataSetChanged();
					String str = "无更多数据";
					if(total > tradeInfoList.size()){
						str = getResources().getString(R.string.load_more);
					}
					mPullDownView.notifyDidMore(str);
					isDidLoadDada=true;
					isLoadingMoreDada=false;
					PosApplication.dialogToastDismiss(tradeQueryActivity);
					
					break;
				// Shows whatever was last put in ToastString. The sender writes ToastString before
				// sending this code.
				case ToastShow:
					Log.e(TAG, "case ToastShow:");
					isDidLoadDada=true;
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				// With no rows, it clears isDidLoadDada so onMore will not request a next page.
				// Otherwise it ends the pull-down load.
				case update_list_view:
					Log.e(TAG, "case update_list_view:");
					if(tradeInfoList.size() == 0){
						isDidLoadDada=false;
					}else{
						mPullDownView.notifyDidLoad();
					}

					break;
				// An empty total string falls back to "￥0.00". Otherwise the formatted total is
				// shown as it is.
				case update_trade_total:
					Log.e(TAG, "case update_trade_total: tradeTotal == " + tradeTotal);
					if("".equals(tradeTotal)){
						totalAmountText.setText("￥0.00");
					}else{
						totalAmountText.setText("￥"+tradeTotal);
					}
					
					break;
				// Shows fenrunTotal, which monthProfitTotalQuery writes on its worker thread just
				// before sending this code.
				case update_fenrun_total:
					Log.e(TAG, "case update_fenrun_total: fenrunTotal == " + fenrunTotal);
					if("".equals(fenrunTotal)){
						totalAmountText.setText("￥0.00");
					}else{
						totalAmountText.setText("￥"+fenrunTotal);
					}
					
					break;
				}
			}
		};
		// Runs last because its queries send messages to UiHandler and touch every view looked up
		// above.
		initbill();
	}

	/**
	 * Sets up the screen for the mode in the "type" extra. It clears the shared rows, binds the
	 * matching adapter and starts that mode's chain of queries.
	 */
	private void initbill() {
		intExtra = getIntent().getIntExtra("type", 0);
		if(intExtra==1){
			totalTipText.setText("本月交易总额");
			mtitle.setText("账单");
			tradeTotal = "0.00";
			fenrunTotal = "0.00";
			totalAmountText.setText("￥0.00");
			m_withdrawal_record.setVisibility(View.GONE);
			startRecord = "0";
			// Clears both the shared list and the adapter's static list, then points the adapter
			// at the shared list. Later addAll calls on tradeInfoList then show through this
			// adapter.
			tradeInfoList.clear();
			TradeListAdapter.tradeInfoList.clear();
			TradeListAdapter.tradeInfoList = tradeInfoList;
			tradeListAdapter.setDeviceList(tradeInfoList);
			tradeListView.setAdapter(tradeListAdapter);
			tradeListAdapter.notifyDataSetChanged();
			queryType = "transaction";
			withdrawalLayout.setVisibility(View.GONE);
			selectDateLayout.setVisibility(View.VISIBLE);
			totalAmountText.setTextColor(getResources().getColor(R.color.blue));
			Log.e(TAG, "case R.id.transaction_text_id: tradeStartDate == "+tradeStartDate);
			Log.e(TAG, "case R.id.transaction_text_id: tradeEndDate == "+tradeEndDate);
			// The list was cleared a few lines above on this same thread, so this takes the query
			// branch.
			if(tradeInfoList.size() == 0){
				isDidLoadDada=false;
				// This dialog is closed by the handler cases or by networkFailure when the chain
				// ends.
				PosApplication.dialogToast(tradeQueryActivity, "", "正在加载数据...");
				// Month total first; that query then requests the first order page with the
				// current filters and offset.
				monthTradeOrderTotalQuery(update_view,tradeStartDate,tradeEndDate);
			}else{
				mPullDownView.notifyDidLoad();
			}
		}else if(intExtra==2){
			totalTipText.setText("本月分润总额");
			mtitle.setText("分润");
			tradeTotal = "0.00";
			fenrunTotal = "0.00";
			totalAmountText.setText("￥0.00");
			m_withdrawal_record.setVisibility(View.VISIBLE);
			startRecord = "0";
			tradeInfoList.clear();
			TradeListAdapter.tradeInfoList.clear();
			// Same reset for the profit adapter, whose static dataList is pointed at the shared
			// rows.
			FenrunListAdapter.dataList.clear();
			FenrunListAdapter.dataList = tradeInfoList;
			fenrunListAdapter.setDeviceList(tradeInfoList);
			tradeListView.setAdapter(fenrunListAdapter);
			queryType = "fenrun";
			withdrawalLayout.setVisibility(View.VISIBLE);
			selectDateLayout.setVisibility(View.GONE);
			totalAmountText.setTextColor(getResources().getColor(R.color.orange));
			Log.e(TAG, "case R.id.transaction_text_id: fenrunStartDate == "+fenrunStartDate);
			Log.e(TAG, "case R.id.transaction_text_id: fenrunEndDate == "+fenrunEndDate);
			if(tradeInfoList.size() == 0){
				isDidLoadDada=false;
				// Starts the chain of profit total, balance and first profit page. No loading
				// dialog is shown in this mode.
				monthProfitTotalQuery(update_view,fenrunStartDate,fenrunEndDate);
			}else{
				mPullDownView.notifyDidLoad();
			}
		}
	}

	/**
	 * Parses "yyyy-MM-dd" with a ParsePosition, so unparseable input returns null instead of
	 * throwing, and trailing text after a valid date is ignored. For example, "2017-03-05x" gives
	 * March 5, 2017.
	 */
	public static  Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * Builds the month popup. It is neither focusable nor outside-touchable, so closing it on an
	 * outside tap is left to dispatchTouchEvent.
	 */
	private void initPopWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取LayoutInflater实例
		View popView = mLayoutInflater.inflate(R.layout.account_information_pop, null);
		popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow是否能响应外部点击事件
		popupWindow.setOutsideTouchable(false);
		// 设置PopupWindow是否能获取焦点
		popupWindow.setFocusable(false);	

		// Restores full window alpha, undoing the 0.4 dimming that showPop applies.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
		dateListView = (ListView) popView.findViewById(R.id.date_list_id);
		// Backed by dateList itself, so the item at a position is exactly the key used in dateMap.
		ArrayAdapter<String> list = new ArrayAdapter<String>(this, R.layout.list_item_spinner, dateList);  
		dateListView.setAdapter(list);  
		
		dateListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "dateListView: onItemClick. position == "+position);
				// Picking a month resets the displayed total, closes the popup and sets the range
				// from the first of the month to dateMap's end date. Then it reloads. For example,
				// "2017-03" gives "2017-03-01" to the mapped end date.
				tradeTotal = "0.00";
				dismissPop();
				String date = (String) dateListView.getItemAtPosition(position);
				Log.e(TAG, "dateListView: onItemClick. date 1 == "+date);
				String date1 = dateList.get(position);
				Log.e(TAG, "dateListView: onItemClick. date 2 == "+date1);
				monthDaysText.setText(date1);
				tradeStartDate = date1+ "-01";
				// Every popup item comes from dateList, whose entries were all put into dateMap in
				// onCreate, so the lookup finds a value.
				tradeEndDate = dateMap.get(date1).toString();
				// Clears rows and resets the offset so the new month starts from its first page.
				// monthTradeOrderTotalQuery then fetches the total and that page.
				tradeInfoList.clear();
				startRecord = "0";
				monthTradeOrderTotalQuery(update_view,tradeStartDate,tradeEndDate);
			}
		});
	}

	/**
	 * Shows the month popup under the date row and dims the window behind it. Once finish has been
	 * called, nothing is created or shown.
	 */
	private void showPop() {
		if(isFinishing()){
			return;
		}
		if(popupWindow==null){
			initPopWindow();
		}
		if (!popupWindow.isShowing()) {
			//设置位置
			popupWindow.showAsDropDown(selectDateLayout, DensityUtil.dip2px(this, 20), 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
		}
		// Called even when the popup is already showing, to refresh its layout.
		popupWindow.update();
	}

	/**
	 * Returns true only when it actually closed a visible popup. dispatchTouchEvent relies on
	 * that.
	 */
	private boolean dismissPop(){
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} 
		return false;
	}
	
	/**
	 * While the popup is open, a touch on the activity window closes it and is consumed, so the
	 * view under the finger does not react to that tap. Touches inside the popup go to the popup's
	 * own window.
	 */
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		if(dismissPop()){
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Looks up the header views and registers this activity as their click listener. Defaults to
	 * the order layout: withdrawal row hidden, date row shown.
	 */
	private void initView() {
		mtitle = (TextView)findViewById(R.id.title_id);
		backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		withdrawalText=(TextView) findViewById(R.id.withdrawal_id);
		withdrawalText.setOnClickListener(this);
		tradeRecord=(TextView) findViewById(R.id.trade_record_id);
		tradeRecord.setOnClickListener(this);

		m_withdrawal_record = (TextView)findViewById(R.id.withdrawal_record_text_id);
		m_withdrawal_record.setOnClickListener(this);

		withdrawalLayout = (LinearLayout)findViewById(R.id.withdrawal_layout_id);
		withdrawalLayout.setVisibility(View.GONE);

		selectDateLayout = (LinearLayout)findViewById(R.id.select_date_layout_id);
		selectDateLayout.setVisibility(View.VISIBLE);
		
		mbillback = (ImageButton)findViewById(R.id.bill_back_btn_id);
		mbillback.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
	}

	/**
	 * Clears the static totals and the static instance reference so later code does not reach this
	 * destroyed screen. Closes the popup so its window is not left attached. The static row list
	 * is not cleared here; onCreate clears it.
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

	/**
	 * Back buttons finish the screen. The two withdrawal actions need
	 * PosApplication.isAuthentication. Otherwise ToastString is set and a ToastShow message is
	 * posted, so the toast appears after this click returns.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.withdrawal_record_text_id:
			Log.e(TAG, "case R.id.withdrawal_record_text_id:");
			if(PosApplication.isAuthentication){
				intent = new Intent(context,WithdrawalRecordQueryActivity.class);
				// The result for this request code is matched in onActivityResult, but only the
				// UPDATE_TRADE_DATA_VIEW and SELECT_TYPE_QUERY codes have branches there.
				startActivityForResult(intent, UPDATE_TRADE_LIST_VIEW);
			}else{
				ToastString = "您还没实名认证，请先实名认证！";
				UiHandler.sendEmptyMessage(ToastShow);
			}

			break;
		case R.id.month_days_text:
			showPop();
			break;
		case R.id.select_text_id:
			showAlertDialog();
			break;
		case R.id.withdrawal_id:
			Log.e(TAG, "case R.id.withdrawal_id:");
			if(PosApplication.isAuthentication){
				intent = new Intent(BillActivity.this,WithdrawalActivity.class);
				// When this screen returns RESULT_OK, onActivityResult reloads the profit data if
				// isUpdateData is set.
				startActivityForResult(intent, UPDATE_TRADE_DATA_VIEW);
			}else{
				ToastString = "您还没实名认证，请先实名认证！";
				UiHandler.sendEmptyMessage(ToastShow);
			}
			
			break;
		case R.id.bill_back_btn_id:
			finish();
			break;

		default:
			break;
		}		
	}

	/**
	 * Last option tapped in any filter dialog of this instance. Cancel copies them back into the
	 * static filters that showAlertDialog cleared when it opened.
	 */
	private String mOrderState="";
	private String mProductId="";

	/**
	 * Filter dialog for the order list. Option taps recolour the group and set the static
	 * orderState and productId. OK reloads page one with them; cancel restores the remembered
	 * values. Tapping outside does not close it.
	 */
	private void showAlertDialog() {
		orderState="";
		productId="";
		Log.e(TAG, "showAlertDialog(), orderState == "+orderState);
		Log.e(TAG, "showAlertDialog(), productId == "+productId);

		LayoutInflater layoutInflater=LayoutInflater.from(context);
		View view=layoutInflater.inflate(R.layout.query_type_alertdialog, null);
		final TextView okText=(TextView)view.findViewById(R.id.ok_id);
		final TextView cancelText=(TextView)view.findViewById(R.id.cancel_text_id);

		final TextView allStatus=(TextView)view.findViewById(R.id.trade_all_id);
		final TextView successStatus=(TextView)view.findViewById(R.id.trade_success_id);
		final TextView failStatus=(TextView)view.findViewById(R.id.trade_fail_id);
		final TextView allType=(TextView)view.findViewById(R.id.all_type_id);
		final TextView waitType=(TextView)view.findViewById(R.id.trade_waitpay_id);
		final TextView weixinType=(TextView)view.findViewById(R.id.weixin_type_id);
		final TextView alipayType=(TextView)view.findViewById(R.id.alipay_type_id);
		final TextView unionpayQrCodeType=(TextView)view.findViewById(R.id.unionpay_qr_code_type_id);
		final TextView unionpayType=(TextView)view.findViewById(R.id.unionpay_fast_id);
		final TextView unionpayIntegralType=(TextView)view.findViewById(R.id.unionpay_integral_id);

		final Dialog alertDialog = new AlertDialog.Builder(context).setView(view).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		okText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				alertDialog.dismiss();
				// OK drops the current rows and resets the offset to "0" on the UI thread. The new
				// first page is appended later by the posted callback.
				tradeInfoList.clear();
				startRecord = "0";
				// update_view is not WHAT_DID_MORE, so the reply takes the first-page branch. That
				// branch rebinds the order adapter and ends the pull-down load.
				tradeOrderQuery(update_view,tradeStartDate,tradeEndDate,orderState,productId,startRecord);
			}
		});
		okText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.cancel_text_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						okText.setTextColor(getResources().getColor(
								R.color.lightwhite));
						break;
					case MotionEvent.ACTION_UP:
						okText.setTextColor(getResources().getColor(
								R.color.white));
						break;
					case MotionEvent.ACTION_CANCEL:
						okText.setTextColor(getResources().getColor(
								R.color.white));
						break;			
					}
					break;
				}
				return false;
			}
		});
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Log.e(TAG, "cancelText, onClick");
				orderState = mOrderState;
				productId = mProductId;
				Log.e(TAG, "cancelText, orderState == "+orderState);
				Log.e(TAG, "cancelText, productId == "+productId);
			}
		});
		cancelText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.ok_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						cancelText.setBackgroundColor(getResources().getColor(
								R.color.lightwhite));
						break;
					case MotionEvent.ACTION_UP:
						cancelText.setBackgroundColor(getResources().getColor(
								R.color.white));
						break;
					case MotionEvent.ACTION_CANCEL:
						cancelText.setBackgroundColor(getResources().getColor(
								R.color.white));
						break;			
					}
					break;
				}
				return false;
			}
		});

		// Status options form one group: the tapped one turns blue and the other three
		// ivory_black. "All" clears the filter to an empty string, and the others set their quoted
		// state strings.
		allStatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "allStatus, onClick");
				allStatus.setTextColor(getResources().getColor(R.color.blue));
				successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				waitType.setTextColor(getResources().getColor(R.color.ivory_black));
				orderState="";
				mOrderState="";
			}
		});
		// Recolours while pressed. It returns false so the view still handles the touch. The click
		// then runs after ACTION_UP and leaves the chosen option blue.
		allStatus.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.trade_all_id:
					switch(event.getAction()){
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
		successStatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "successStatus, onClick");
				successStatus.setTextColor(getResources().getColor(R.color.blue));
				allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				waitType.setTextColor(getResources().getColor(R.color.ivory_black));
				// Written to both the static filter and the remembered copy, so a later cancel
				// keeps this choice.
				orderState="PAIED";
				mOrderState="PAIED";
			}
		});
		successStatus.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.trade_success_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						successStatus.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
						break;
					case MotionEvent.ACTION_CANCEL:
						successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
						break;			
					}
					break;
				}
				return false;
			}

		});
		failStatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "failStatus, onClick");
				failStatus.setTextColor(getResources().getColor(R.color.blue));
				successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				waitType.setTextColor(getResources().getColor(R.color.ivory_black));
				orderState="FAILED";
				mOrderState="FAILED";

			}
		});
		failStatus.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.trade_fail_id:
					switch(event.getAction()){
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
		waitType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "waitType, onClick");
				waitType.setTextColor(getResources().getColor(R.color.blue));
				successStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				allStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				failStatus.setTextColor(getResources().getColor(R.color.ivory_black));
				orderState="READY";
				mOrderState="READY";

			}

		});

		// Product options form a second group. Each tap sets productId to the code string tied to
		// that option, and "all" clears it to an empty string. The other five options in the group
		// turn ivory_black.
		allType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "allType, onClick");
				productId="";
				mProductId="";
				allType.setTextColor(getResources().getColor(R.color.blue));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
			}

		});
		allType.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.all_type_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						allType.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						allType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;
					case MotionEvent.ACTION_CANCEL:
						allType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;			
					}
					break;
				}
				return false;
			}
		});
		weixinType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "weixinType, onClick");
				weixinType.setTextColor(getResources().getColor(R.color.blue));
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
				productId="0108";
				mProductId="0108";
			}

		});
		weixinType.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.weixin_type_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						weixinType.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;
					case MotionEvent.ACTION_CANCEL:
						weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;			
					}
					break;
				}
				return false;
			}
		});
		alipayType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "alipayType, onClick");
				productId="0119";
				mProductId="0119";
				alipayType.setTextColor(getResources().getColor(R.color.blue));
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
			}

		});
		alipayType.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.alipay_type_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						alipayType.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;
					case MotionEvent.ACTION_CANCEL:
						alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;			
					}
					break;
				}
				return false;
			}
		});
		unionpayType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "unionpayType, onClick");
				productId="0111";
				mProductId="0111";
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
				switch(v.getId()){
				case R.id.unionpay_fast_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						unionpayType.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;
					case MotionEvent.ACTION_CANCEL:
						unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;			
					}
					break;
				}
				return false;
			}
		});
		unionpayIntegralType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "unionpayIntegralType, onClick");
				productId="0103";
				mProductId="0103";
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
				switch(v.getId()){
				case R.id.unionpay_integral_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						unionpayIntegralType.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;
					case MotionEvent.ACTION_CANCEL:
						unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;			
					}
					break;
				}
				return false;
			}
		});
		unionpayQrCodeType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "unionpayQrCodeType, onClick");
				unionpayQrCodeType.setTextColor(getResources().getColor(R.color.blue));
				allType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayType.setTextColor(getResources().getColor(R.color.ivory_black));
				alipayType.setTextColor(getResources().getColor(R.color.ivory_black));
				weixinType.setTextColor(getResources().getColor(R.color.ivory_black));
				unionpayIntegralType.setTextColor(getResources().getColor(R.color.ivory_black));
				productId="0123";
				mProductId="0123";
			}

		});
		unionpayQrCodeType.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(v.getId()){
				case R.id.unionpay_qr_code_type_id:
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						unionpayQrCodeType.setTextColor(getResources().getColor(R.color.blue));
						break;
					case MotionEvent.ACTION_UP:
						unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;
					case MotionEvent.ACTION_CANCEL:
						unionpayQrCodeType.setTextColor(getResources().getColor(R.color.ivory_black));
						break;			
					}
					break;
				}
				return false;
			}
		});


	}

	/**
	 * Called by PullDownView when more rows are wanted. Only requests the next page after a load
	 * has finished; otherwise it sets the footer to "无更多数据". The offset moves by 10: a stored "10"
	 * requests "20".
	 */
	@Override
	public void onMore() {
		Log.e(TAG, "onMore(),isDidLoadDada =="+isDidLoadDada);
		Log.e(TAG, "onMore(),total == "+total);
		Log.e(TAG, "onMore(),tradeInfoList.size() =="+tradeInfoList.size());
		if(true == isDidLoadDada){
			// Set before the request so the query method treats an empty reply as the end of the
			// list, not as an empty screen.
			isLoadingMoreDada = true;

			if("transaction".equals(queryType)){
				tradeOrderQuery(WHAT_DID_MORE,tradeStartDate,tradeEndDate,orderState,productId,getStartRecord(startRecord));
			}else{
				// Profit mode pages through fenRunQuery with the same offset rule.
				fenRunQuery(WHAT_DID_MORE,tradeStartDate,tradeEndDate,orderState,productId,getStartRecord(startRecord));
			}
			Log.e(TAG, "onMore(), tradeOrderQuery();");
		}else{
			Log.e(TAG, "onMore(), else { }");
			mPullDownView.notifyDidMore("无更多数据");
		}
	}

	/**
	 * Only logs the position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(TAG, "onItemClick(). position == "+position);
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.query_text_id:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_CANCEL:

				break;			
			}
			break;
		}
		return false;
	}


	/**
	 * Fetches one page of up to 10 sales orders for the range and filters, and appends it to the
	 * shared rows. type picks the handling: WHAT_DID_MORE updates the footer, any other value
	 * rebinds the adapter and ends the pull-down load. Runs on a new thread each call.
	 */
	private void tradeOrderQuery(final int type,final String createDateStart,final String createDateEnd,final String orderState,
			final String productId,final String startRecord){
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), PosApplication.spId == "+PosApplication.spId);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), createDateStart == "+createDateStart);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), createDateEnd == "+createDateEnd);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), orderState == "+orderState);
		if(isShowLog) Log.e(TAG, "tradeOrderQuery(), productId == "+productId);
		Log.e(TAG, "tradeOrderQuery(), startRecord == "+startRecord);
		


		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";

					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);

					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						// Payload fields: date range, spId, fixed transType "SALES" and the two
						// filter values. Empty filter strings are sent as they are.
						JSONObject data=new JSONObject();
						data.put("transDateStart", createDateStart);
						data.put("transDateEnd", createDateEnd);
						data.put("spId", PosApplication.spId);
						data.put("transType", "SALES");
						data.put("orderState", orderState);
						data.put("productCode", productId);

						String encryptedDatas;
						// If encryption throws, only the stack trace is printed. Whatever fields
						// were not yet added are left out, and the request is still sent.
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
						// Page size 10. It matches getStartRecord's step and the total >= 10 test
						// that decides whether to offer more.
						nvps.add(new BasicNameValuePair("limitRecord", "10"));

						httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

						// Blocks this worker thread until the server answers or an IOException is
						// thrown.
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);

						//状态码
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "tradeOrderQuery(), code == "+code);
						if (code == HttpStatus.SC_OK){
							// Writes the static offset, so the next getStartRecord call counts from
							// the page just answered.
							BillActivity.startRecord=startRecord;
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if(isShowLog) Log.e(TAG, "tradeOrderQuery(), receivedData == "+receivedData);


							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "tradeOrderQuery(), respCode == "+respCode);
							Log.e(TAG, "tradeOrderQuery(), respMsg == "+respMsg);
							// A reply without a data field shows the empty state after 1 s,
							// whether this was a first load or a further page.
							if(!jsonObj.isNull("data")){
								String encryptedData = jsonObj.getString("data");
								String getData=AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
								if(isShowLog) Log.e(TAG, "tradeOrderQuery(), getData == "+getData);

								Log.e(TAG, "tradeOrderQuery(). isLoadingMoreDada == "+isLoadingMoreDada);
								// Holds the size of the page just parsed, not a grand total. A full
								// page of 10 means more may follow.
								total = 0;
								// An empty decrypted string skips parsing and falls to the branch
								// that shows the empty state if no rows are held.
								if(getData != null && !"".equals(getData)){
									JSONArray dataList=new JSONArray(getData);
									Log.e(TAG, "tradeOrderQuery(), dataList.length() == "+dataList.length());
									Log.e(TAG, "tradeOrderQuery(). isLoadingMoreDada == "+isLoadingMoreDada);
									if(dataList != null && dataList.length() > 0){

										// Set here on the worker thread and read later by the
										// posted UI runnable to choose the footer text.
										total = dataList.length();
										final ArrayList<PosApplication.TradeListInfo> pageList=new ArrayList<PosApplication.TradeListInfo>();
										for(int i=0;i<dataList.length();i++)
										{

											PosApplication.TradeListInfo tradeListInfo =new PosApplication.TradeListInfo();
											JSONObject dataValue=dataList.getJSONObject(i);

											if(!dataValue.isNull("amount")){
												// Amount is divided by 100 before
												// PosApplication.format. For example, 12345 becomes
												// 123.45.
												tradeListInfo.tradeAmount=PosApplication.format(dataValue.getDouble("amount")/100);
											}
											//交易时间
											if(!dataValue.isNull("createTime")){
												// createTime is read as a long and turned into a
												// display string by PosApplication.
												tradeListInfo.createTime=PosApplication.timeFormatToHourMinuteSecond(dataValue.getLong("createTime"));
											}
											if(!dataValue.isNull("orderId")){
												tradeListInfo.orderId=dataValue.getString("orderId");
											}
											if(!dataValue.isNull("orderState")){
												tradeListInfo.orderState=dataValue.getString("orderState");
											}
											if(!dataValue.isNull("productId")){
												tradeListInfo.productId=dataValue.getString("productId");
											}
											if(!dataValue.isNull("productName")){
												tradeListInfo.productName=dataValue.getString("productName");
											}
											if(!dataValue.isNull("spCode")){
												// Server fields spCode and spName are stored as
												// merNo and merName on the row.
												tradeListInfo.merNo=dataValue.getString("spCode");
											}
											if(!dataValue.isNull("spName")){
												tradeListInfo.merName=dataValue.getString("spName");
											}
											if(!dataValue.isNull("spOrderId")){
												tradeListInfo.spOrderId=dataValue.getString("spOrderId");
											}
											if(!dataValue.isNull("transType")){
												tradeListInfo.tradeType=dataValue.getString("transType");
											}
											Log.e(TAG, "tradeOrderQuery(), tradeListInfo.orderState == "+tradeListInfo.orderState);

											// Collected on the worker thread. The rows are added to
											// the shared list on the UI thread before the adapters are notified.
											pageList.add(tradeListInfo);
										}
										// All view and list changes for this page happen here on
										// the UI thread, in one step, after parsing finished on
										// the worker.
										runOnUiThread(new Runnable(){
											public void run() {
												tradeInfoList.addAll(pageList);
												Log.e(TAG, "callBack(MyMsg myMessage). type == "+type);
												Log.e(TAG, "callBack(MyMsg myMessage). total == "+total);
												Log.e(TAG, "callBack(MyMsg myMessage). tradeInfoList.size() == "+tradeInfoList.size());

												if(type == WHAT_DID_MORE){
													tradeRecord.setVisibility(View.GONE);
													mPullDownView.setVisibility(View.VISIBLE);
													TradeListAdapter.tradeInfoList = tradeInfoList;
													tradeListAdapter.setDeviceList(tradeInfoList);
													tradeListAdapter.notifyDataSetChanged();
													String str = "已无更多数据";
													// A full page of 10 suggests more may follow, so the
													// footer offers load_more. A short page, such as 7
													// rows, shows "已无更多数据".
													if(total >= 10){
														str = getResources().getString(R.string.load_more);
													}
													mPullDownView.notifyDidMore(str);
													isDidLoadDada=true;
													isLoadingMoreDada=false;
												}else{
													isLoadingMoreDada=false;
													tradeRecord.setVisibility(View.GONE);
													mPullDownView.setVisibility(View.VISIBLE);
													TradeListAdapter.tradeInfoList = tradeInfoList;
													tradeListAdapter.setDeviceList(tradeInfoList);
													// Rebinding is needed on a first page because the
													// list may still hold the profit adapter attached in
													// onCreate.
													tradeListView.setAdapter(tradeListAdapter);
													tradeListAdapter.notifyDataSetChanged();
													mPullDownView.notifyDidLoad();
													isDidLoadDada=true;
												}
												// Delayed update_view closes the loading dialog and
												// re-enables the withdrawal button after the list
												// has been updated.
												UiHandler.sendEmptyMessageDelayed(update_view,100);
											}
										});

										Log.e(TAG, "tradeOrderQuery(). isLoadingMoreDada == "+isLoadingMoreDada);
										if(false == isLoadingMoreDada && total == 0 && tradeInfoList.size() == 0){
											Log.e(TAG, "tradeOrderQuery(). no_transaction_records 1 ");
											UiHandler.sendEmptyMessageDelayed(no_transaction_records,1000);
										}else if(true == isLoadingMoreDada){
											String str = "已无更多数据";
											if(total >= 10){
												str = getResources().getString(R.string.load_more);
											}								
											mPullDownView.notifyDidMore(str);
											isDidLoadDada=true;
											isLoadingMoreDada=false;
										}
									}else if(false == isLoadingMoreDada && tradeInfoList.size() == 0){
										Log.e(TAG, "tradeOrderQuery(), dataList 2 is "+dataList);
										UiHandler.sendEmptyMessageDelayed(no_transaction_records,1000);
									}else if(true == isLoadingMoreDada){
										Log.e(TAG, "tradeOrderQuery(), dataList 3 is "+dataList);
										String str = "已无更多数据";
										if(total > 0){
											str = getResources().getString(R.string.load_more);
										}	
										mPullDownView.notifyDidMore(str);
										isDidLoadDada=true;
										isLoadingMoreDada=false;
									}
								}else if(false == isLoadingMoreDada && tradeInfoList.size() == 0){
									Log.e(TAG, "tradeOrderQuery(), dataList is null ");
									UiHandler.sendEmptyMessageDelayed(no_transaction_records,1000);
								}
							}else{
								Log.e(TAG, "tradeOrderQuery(), data is null !");
								UiHandler.sendEmptyMessageDelayed(no_transaction_records,1000);

							}
						} else {
							// Non-200 responses end the loading state set by the caller: a first load
							// shows the empty state, a further page keeps the rows and offers that page
							// again.
							if(type == WHAT_DID_MORE){
								mPullDownView.notifyDidMore(getResources().getString(R.string.load_more));
							}
							UiHandler.sendEmptyMessage(type == WHAT_DID_MORE ? update_view : no_transaction_records);
						}

					}catch (IOException e)
					{
						// Network failure ends the loading state and tells the user. The rows
						// already shown stay as they are.
						networkFailure(type);
						Log.e(TAG, "tradeOrderQuery(),IOException e == "+e);
					}catch (Exception e) {
						Log.e(TAG, "tradeOrderQuery(),Exception e == "+e);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches the month's sales total, with orderState fixed to "PAIED", and shows it. After any
	 * HTTP 200 reply it requests the first order page. type is passed on to that page request.
	 */
	private void monthTradeOrderTotalQuery(final int type,final String createDateStart,final String createDateEnd){
		Log.e("TAG", "monthTradeOrderTotalQuery===");
		if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), PosApplication.spId == "+PosApplication.spId);
		if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), createDateStart == "+createDateStart);
		if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), createDateEnd == "+createDateEnd);

		// The shown total goes to ￥0.00 before the request, so the previous month's figure is not
		// left on screen while loading.
		runOnUiThread(new Runnable(){
			public void run() {
				tradeTotal = "0.00";
				Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == "+tradeTotal);
				totalAmountText.setText("￥"+tradeTotal);
			}
		});


		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";

					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);

					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data=new JSONObject();
						data.put("transDateStart", createDateStart);
						data.put("transDateEnd", createDateEnd);
						data.put("spId", PosApplication.spId);
						data.put("orderState", "PAIED");

						String encryptedDatas;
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

						//状态码
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "monthTradeOrderTotalQuery(), code == "+code);
						if (code == HttpStatus.SC_OK){
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), receivedData == "+receivedData);

							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "monthTradeOrderTotalQuery(), respCode == "+respCode);
							Log.e(TAG, "monthTradeOrderTotalQuery(), respMsg == "+respMsg);

							// "0000" parses the total. "0001" calls PosApplication.loginThread
							// with the stored credentials. Any other code shows ￥0.00.
							if("0000".equals(respCode)){
								if(!jsonObj.isNull("data")){
									String encryptedData = jsonObj.getString("data");
									if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), encryptedData == "+encryptedData);
									String getData=AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), getData == "+getData);

									// The data field is decrypted again here and parsed as a JSON
									// object holding monthAmount.
									JSONObject dataJSONObject =new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
									if(!dataJSONObject.isNull("monthAmount")){
										double amount = dataJSONObject.getDouble("monthAmount");
										if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), get amount == "+amount);
										// monthAmount is divided by 100 before formatting. For
										// example, 250000 becomes 2500.0.
										tradeTotal = PosApplication.format(amount/100);
										if(isShowLog) Log.e(TAG, "monthTradeOrderTotalQuery(), get tradeTotal == "+tradeTotal);
										runOnUiThread(new Runnable(){
											public void run() {
												Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == "+tradeTotal);
												if("".equals(tradeTotal)){
													totalAmountText.setText("￥0.00");
												}else{
													totalAmountText.setText("￥"+tradeTotal);
												}
											}
										});										
									}
								}else{
									Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null 1");
									runOnUiThread(new Runnable(){
										public void run() {
											Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == "+tradeTotal);
											totalAmountText.setText("￥0.00");
										}
									});									

								}
							}else if("0001".equals(respCode)){
								PosApplication.loginThread(PosApplication.userName,PosApplication.password,"loginHandler",false,null,context);
							}else{
								Log.e(TAG, "monthTradeOrderTotalQuery(), getData is null 2");
								runOnUiThread(new Runnable(){
									public void run() {
										Log.e(TAG, "monthTradeOrderTotalQuery(), tradeTotal == "+tradeTotal);
										totalAmountText.setText("￥0.00");
									}
								});									
							}

							// Runs for every code on an HTTP 200, including after the login call.
							// It uses the static dates, filters and offset, which callers set
							// before calling this method. tradeOrderQuery starts its own thread.
							tradeOrderQuery(type,tradeStartDate,tradeEndDate,orderState,productId,startRecord);
						} else {
							// A non-200 reply shows the empty state, and no order page is
							// requested.
							UiHandler.sendEmptyMessage(no_transaction_records);
						}

					}catch (IOException e)
					{
						// A network failure here ends the pull-down load, closes the dialog and
						// shows a toast. No order page follows.
						runOnUiThread(new Runnable(){
							public void run()
							{
								mPullDownView.notifyDidLoad();
								PosApplication.dialogToastDismiss(tradeQueryActivity);
								Toast.makeText(BillActivity.this, getResources().getString(R.string.network_connection_is_unavailabl), Toast.LENGTH_SHORT).show();
							}
						});
						Log.e(TAG, "monthTradeOrderTotalQuery(),IOException e == "+e);
					}catch (Exception e) {
						Log.e(TAG, "monthTradeOrderTotalQuery(),Exception e == "+e);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Ends the loading state after a page request failed on the network: the footer offers the
	 * page again, the loading dialog closes and the user is told.
	 */
	private void networkFailure(final int type){
		runOnUiThread(new Runnable(){
			public void run()
			{
				// Cleared on the UI thread, where onMore and the page callbacks also read it.
				isLoadingMoreDada=false;
				if(type == WHAT_DID_MORE){
					mPullDownView.notifyDidMore(getResources().getString(R.string.load_more));
				}else{
					mPullDownView.notifyDidLoad();
				}
				PosApplication.dialogToastDismiss(tradeQueryActivity);
				Toast.makeText(BillActivity.this, getResources().getString(R.string.network_connection_is_unavailabl), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 月度分润查询
	 */
	private void monthProfitTotalQuery(final int type,final String createDateStart,final String createDateEnd){
		Log.e(TAG, "monthProfitTotalQuery(), createDateStart == "+createDateStart);
		Log.e(TAG, "monthProfitTotalQuery(), createDateEnd == "+createDateEnd);


		// Profit total, balance and first profit page run in order on this one thread. A failure
		// at any step logs and stops the remaining steps, except that a network failure in the
		// balance step still requests the first page.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";

					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);

					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data=new JSONObject();
						// Payload holds spId and the month range.
						data.put("spId", PosApplication.spId);
						data.put("transDateStart", createDateStart);
						data.put("transDateEnd", createDateEnd);

						String encryptedDatas;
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

						//状态码
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "monthProfitTotalQuery(), code == "+code);
						if (code == HttpStatus.SC_OK){
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if(isShowLog) Log.e(TAG, "monthProfitTotalQuery(), receivedData == "+receivedData);

							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "monthProfitTotalQuery(), respCode == "+respCode);
							Log.e(TAG, "monthProfitTotalQuery(), respMsg == "+respMsg);

							if("0000".equals(respCode)){
								if(!jsonObj.isNull("data")){
									String encryptedData = jsonObj.getString("data");
									String getData=AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
									if(isShowLog) Log.e(TAG, "monthProfitTotalQuery(), getData == "+getData);
									if(getData != null && !"".equals(getData)){
										JSONObject dataJSONObject =new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
										if(isShowLog) Log.e(TAG, "monthProfitTotalQuery(), encryptedData == "+encryptedData);
										// monthBonusCost is divided by 100 before formatting. For
										// example, 5050 becomes 50.5.
										if(!dataJSONObject.isNull("monthBonusCost")){
											double amount = dataJSONObject.getDouble("monthBonusCost");
											Log.e(TAG, "monthProfitTotalQuery(), get amount == "+amount);
											fenrunTotal = PosApplication.format(amount/100);
											Log.e(TAG, "monthProfitTotalQuery(), get fenrunTotal == "+fenrunTotal);
										}

									}

								}else{
									Log.e(TAG, "monthTradeOrderTotalQuery(), getData 1 is null ");

								}
							}else if("0001".equals(respCode)){
								// "0001" calls PosApplication.loginThread, the same call the order
								// total query makes.
								PosApplication.loginThread(PosApplication.userName,PosApplication.password,PosApplication.loginHandler,false,null,context);
							}else{
								Log.e(TAG, "monthTradeOrderTotalQuery(), getData 2 is null ");
							}
							// Sent after every HTTP 200. Without a parsed value it shows whatever
							// fenrunTotal held, which initbill reset to "0.00".
							UiHandler.sendEmptyMessage(update_fenrun_total);
						}
						// Balance runs next on this same thread, whatever status code came back.
						// It then requests the first profit page itself.
						balanceQueryHandler();


					}catch (IOException e)
					{
						// A network failure here stops the chain: no balance or profit page is
						// requested.
						runOnUiThread(new Runnable(){
							public void run()
							{
								mPullDownView.notifyDidLoad();
								Toast.makeText(BillActivity.this, getResources().getString(R.string.network_connection_is_unavailabl), Toast.LENGTH_SHORT).show();
							}
						});
						Log.e(TAG, "monthProfitTotalQuery(),IOException e == "+e);
					}catch (Exception e) {
						Log.e(TAG, "monthProfitTotalQuery(),Exception e == "+e);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches one page of up to 10 profit-share records and appends it to the shared rows. type
	 * has the same first-page or next-page meaning as in tradeOrderQuery. The payload carries only
	 * spId; paging comes from startRecord and limitRecord.
	 */
	private void fenRunQuery(final int type,final String createDateStart,final String createDateEnd,final String orderState,
			final String productId,final String startRecord){
		Log.e(TAG, "fenRunQuery(), type == "+type);
		
		Log.e(TAG, "fenRunQuery(), startRecord == "+startRecord);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						JSONObject data=new JSONObject();
						data.put("spId", PosApplication.spId);

						String encryptedDatas;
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

						//状态码
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "fenRunQuery(), code == "+code);
						if (code == HttpStatus.SC_OK){
							// Stores the offset just answered, so the next getStartRecord call
							// counts from it.
							BillActivity.startRecord=startRecord;
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if(isShowLog) Log.e(TAG, "fenRunQuery(), receivedData == "+receivedData);


							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "fenRunQuery(), respCode == "+respCode);
							Log.e(TAG, "fenRunQuery(), respMsg == "+respMsg);
							if(!jsonObj.isNull("data")){
								String encryptedData = jsonObj.getString("data");
								if(isShowLog) Log.e(TAG, "balanceQueryHandler(), encryptedData == "+encryptedData);
								String getData=AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
								if(isShowLog) Log.e(TAG, "fenRunQuery(), getData == "+getData);

								// Same meaning as in tradeOrderQuery: the row count of this page
								// only.
								total = 0;
								if(getData != null && !"".equals(getData)){
									JSONArray dataList=new JSONArray(getData);
									if(isShowLog) Log.e(TAG, "fenRunQuery(), dataList is "+dataList);
									if(dataList != null && dataList.length() > 0){
										total = dataList.length();
										final ArrayList<PosApplication.TradeListInfo> pageList=new ArrayList<PosApplication.TradeListInfo>();
										Log.e(TAG, "fenRunQuery(), dataList.length() == "+dataList.length());
										for(int i=0;i<dataList.length();i++){
											PosApplication.TradeListInfo fenrunListInfo =new PosApplication.TradeListInfo();
											JSONObject dataValue=dataList.getJSONObject(i);
											//交易金额
											if(!dataValue.isNull("transAmount")){
												double amount = dataValue.getDouble("transAmount");
												Log.e(TAG, "fenRunQuery(), get amount == "+amount);
												amount = amount/100;
												Log.e(TAG, "fenRunQuery(), get amount == "+amount);
												fenrunListInfo.tradeAmount = PosApplication.format(amount);
											}
											//分润金额(分)
											if(!dataValue.isNull("bonusCost")){
												double bonusCostAmount = dataValue.getDouble("bonusCost");
												Log.e(TAG, "fenRunQuery(), get bonusCostAmount == "+bonusCostAmount);
												bonusCostAmount = bonusCostAmount/100;
												Log.e(TAG, "fenRunQuery(), get amount == "+bonusCostAmount);
												fenrunListInfo.fenrunAmount = PosApplication.format(bonusCostAmount);
											}
											//分润日期
											if(!dataValue.isNull("modifyTime")){
												fenrunListInfo.fenrunTime=dataValue.getString("modifyTime");
												// Long timestamps are cut to their first 19
												// characters, for example "2017-03-05 14:22:10.0" to
												// "2017-03-05 14:22:10". Shorter strings are kept as
												// they are.
												if(19 <= fenrunListInfo.fenrunTime.length()){
													fenrunListInfo.fenrunTime=fenrunListInfo.fenrunTime.substring(0, 19);
												}
												
											}
											//产品类型
											if(!dataValue.isNull("productName")){
												fenrunListInfo.productName=dataValue.getString("productName");
											}
											//订单状态
											if(!dataValue.isNull("orderState")){
												fenrunListInfo.orderState=dataValue.getString("orderState");
											}
											//产品代码
											if(!dataValue.isNull("productCode")){
												fenrunListInfo.productCode=dataValue.getString("productCode");
											}
											//商户号
											if(!dataValue.isNull("spCode")){
												fenrunListInfo.merNo=dataValue.getString("spCode");
											}
											//商户名称
											if(!dataValue.isNull("spName")){
												fenrunListInfo.merName=dataValue.getString("spName");
											}
											//商户订单号
											if(!dataValue.isNull("spOrderId")){
												fenrunListInfo.spOrderId=dataValue.getString("spOrderId");
											}
											//商户订单类型
											if(!dataValue.isNull("transType")){
												fenrunListInfo.tradeType=dataValue.getString("transType");
											}
											Log.e(TAG, "fenRunQuery(), tradeListInfo.merName == "+fenrunListInfo.merName);
											//分润账单
											pageList.add(fenrunListInfo);
										}
										Log.e(TAG, "fenRunQuery(), type "+type);
										Log.e(TAG, "fenRunQuery(), total "+total);
										Log.e(TAG, "fenRunQuery(), isLoadingMoreDada "+isLoadingMoreDada);
										Log.e(TAG, "fenRunQuery(), tradeInfoList.size() "+tradeInfoList.size());

										// Same UI step as the order page, but with the profit
										// adapter sharing the rows.
										runOnUiThread(new Runnable(){
											public void run() {
												tradeInfoList.addAll(pageList);
												if(type == WHAT_DID_MORE){

													tradeRecord.setVisibility(View.GONE);
													mPullDownView.setVisibility(View.VISIBLE);
													FenrunListAdapter.dataList = tradeInfoList;
													fenrunListAdapter.setDeviceList(tradeInfoList);
													fenrunListAdapter.notifyDataSetChanged();
													String str = "已无更多数据";
													if(total >= 10){
														str = getResources().getString(R.string.load_more);
													}
													mPullDownView.notifyDidMore(str);
													isDidLoadDada=true;
													isLoadingMoreDada=false;
												}else{
													isLoadingMoreDada=false;
													tradeRecord.setVisibility(View.GONE);
													mPullDownView.setVisibility(View.VISIBLE);
													FenrunListAdapter.dataList = tradeInfoList;
													fenrunListAdapter.setDeviceList(tradeInfoList);
													// A first page rebinds the profit adapter in case
													// the order adapter was attached.
													tradeListView.setAdapter(fenrunListAdapter);
													fenrunListAdapter.notifyDataSetChanged();
													mPullDownView.notifyDidLoad();
													isDidLoadDada=true;
												}
												UiHandler.sendEmptyMessageDelayed(update_view,100);
												
											}
										});

										if(false == isLoadingMoreDada && total == 0 && tradeInfoList.size() == 0){
											Log.e(TAG, "fenRunQuery(), UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);");
											UiHandler.sendEmptyMessage(no_transaction_records);
										}else if(true == isLoadingMoreDada){
											String str = "已无更多数据";
											if(total >= 10){
												str = getResources().getString(R.string.load_more);
											}	
											mPullDownView.notifyDidMore(str);

											isDidLoadDada=true;
											isLoadingMoreDada=false;
										}
									}else if(false == isLoadingMoreDada && tradeInfoList.size() == 0){
										Log.e(TAG, "fenRunQuery(), dataList 2 is "+dataList);
										// Unlike the order page, this path sends the empty-state
										// message without a delay.
										UiHandler.sendEmptyMessage(no_transaction_records);
									}else if(true == isLoadingMoreDada){
										Log.e(TAG, "fenRunQuery(), dataList 3 is "+dataList);
										String str = "已无更多数据";
										if(total > 0){
											str = getResources().getString(R.string.load_more);
										}	
										mPullDownView.notifyDidMore(str);
										isDidLoadDada=true;
										isLoadingMoreDada=false;
									}
								}else if(false == isLoadingMoreDada && tradeInfoList.size() == 0){
									Log.e(TAG, "fenRunQuery(), total 2 is "+total);
									UiHandler.sendEmptyMessage(no_transaction_records);
								}
							}else{
								Log.e(TAG, "fenRunQuery(), data is null !");
								UiHandler.sendEmptyMessage(no_transaction_records);
							}
							
						}else{
							Log.e(TAG, "fenRunQuery(), code is "+code);
							UiHandler.sendEmptyMessage(no_transaction_records);
						}


					}catch (IOException e)
					{
						// A network failure ends the loading state and shows the message; rows
						// already shown stay.
						networkFailure(type);
						Log.e(TAG, "fenRunQuery(), IOException e == "+e);
					}catch (Exception e) {
						Log.e(TAG, "fenRunQuery(), Exception e == "+e);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 账户余额查询
	 */
	private void balanceQueryHandler(){
		// Runs synchronously on the caller's worker thread, which is monthProfitTotalQuery's. It
		// fetches the balance for the account that spId identifies, then requests the first profit
		// page.
		String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";

		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);

		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject data=new JSONObject();
			data.put("accountId", PosApplication.spId);

			String encryptedDatas;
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

			//状态码
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "balanceQueryHandler(), code == "+code);
			if (code == HttpStatus.SC_OK){
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				if(isShowLog) Log.e(TAG, "balanceQueryHandler(), receivedData == "+receivedData);


				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode1 = jsonObj.getString("respCode");
				Log.e(TAG, "balanceQueryHandler(), respCode == "+respCode1);
				// On "0000" the session token is replaced from the reply, and later requests send
				// the new one. getString throws if tokenId is absent. That lands in the final
				// catch, which only logs and skips the profit page request.
				if("0000".equals(respCode1)){
					PosApplication.tokenId = jsonObj.getString("tokenId");
					if(isShowLog) Log.e(TAG, "balanceQueryHandler(), PosApplication.tokenId updated");
				}

				if(respCode1.equals("0000")){
					if(!jsonObj.isNull("data")){
						String encryptedData = jsonObj.getString("data");
						if(isShowLog) Log.e(TAG, "balanceQueryHandler(), encryptedData == "+encryptedData);
						String getData=AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
						if(isShowLog) Log.e(TAG, "balanceQueryHandler(), getData == "+getData);

						// A missing balanceAmount field also throws here and ends in the same
						// catch.
						final JSONObject dataJSONObject =new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
						if(dataJSONObject != null){
							balanceAmount=dataJSONObject.getString("balanceAmount");
							Log.e(TAG, "balanceQueryHandler(), balanceAmount == "+balanceAmount);

							// The balance is re-read as a double and divided by 100 before
							// formatting. For example, "123456" becomes 1234.56. The integer
							// string built first is overwritten before display.
							runOnUiThread(new Runnable(){
								public void run() {
									double amount=Double.valueOf(balanceAmount);
									Log.e(TAG, "balanceQueryHandler(). amount == "+amount);

									amountString=String.valueOf((int)(amount/100));
									Log.e(TAG, "balanceQueryHandler(). amountString == "+amountString);

									try {
										amount = dataJSONObject.getDouble("balanceAmount");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									amount = amount / 100;
									Log.e(TAG, "balanceQueryHandler(), get amount == " + amount);
									amountString = PosApplication.format(amount);
									Log.e(TAG, "balanceQueryHandler(). amountString == "+amountString);
									if("".equals(amountString)){
										balanceText.setText("￥0.00");
									}else{
										balanceText.setText("￥"+amountString);
									}
								}
							});
						}


					}else{
						Log.e(TAG, "balanceQueryHandler(). data is null ! ");
					}

				}else if("0001".equals(respCode1)){
					// Same login call as the total queries. The profit page below is still
					// requested.
					PosApplication.loginThread(PosApplication.userName,PosApplication.password,PosApplication.loginHandler,false,null,context);
				}

			}
			// Requested after every HTTP reply. It uses empty date strings and WHAT_DID_LOAD_DATA
			// as the type, so the first-page branch handles the result. Filters and offset are the
			// current static values.
			fenRunQuery(WHAT_DID_LOAD_DATA,"","",orderState,productId,startRecord);


		}catch (IOException e)
		{
			Log.e(TAG, "balanceQueryHandler(), IOException e == "+e);
			// Shows the message and still requests the first profit page.
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			runOnUiThread(new Runnable(){
				public void run()
				{
					Toast.makeText(BillActivity.this, getResources().getString(R.string.network_connection_is_unavailabl), Toast.LENGTH_SHORT).show();
				}
			});
			fenRunQuery(WHAT_DID_LOAD_DATA,"","",orderState,productId,startRecord);
		}catch (Exception e) {
			Log.e(TAG, "balanceQueryHandler(),Exception e == "+e);
		}
	}

	/**
	 * Next offset, 10 rows past the given one: "0" gives "10" and "20" gives "30". Text that is
	 * not a number gives "0", which restarts from the first page.
	 */
	private String getStartRecord(String str) {
		Log.e(TAG, "getStartRecord(). str == "+str);
		String next = "0";
		try {
			next=String.valueOf(Integer.parseInt(str)+10);
			Log.e(TAG, "getStartRecord(). i == "+next);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "getStartRecord(). i == "+next);
		return next;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult(), requestCode == "+requestCode);
		Log.e(TAG, "onActivityResult(), resultCode == "+resultCode);
		Log.e(TAG, "onActivityResult(), data == "+data);

		// Results other than RESULT_OK are ignored.
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
			case UPDATE_TRADE_DATA_VIEW:
				// Only when isUpdateData was set does this clear the rows and load the profit
				// share again. The flag is then reset either way.
				if(isUpdateData){
					tradeInfoList.clear();
					// The profit adapter shares tradeInfoList, so this notify shows the now-empty
					// list before the reload arrives.
					fenrunListAdapter.notifyDataSetChanged();
					startRecord = "0";
					isDidLoadDada=false;
					// Closed by the update_view or empty-state message at the end of the reload
					// chain.
					PosApplication.dialogToast(tradeQueryActivity, "", "正在加载数据...2");
					monthProfitTotalQuery(update_view,fenrunStartDate,fenrunEndDate);
				}
				isUpdateData=false;
				break;
			case SELECT_TYPE_QUERY:
				Log.e(TAG, "onActivityResult(),case SELECT_TYPE_QUERY:");
				// The four extras are read and not kept. The step that matters is clearing
				// isDidLoadDada, which stops onMore from requesting pages until the next load
				// completes.
				data.getExtras().getString(spOrderIdKey);
				data.getExtras().getString(orderStateKey);
				data.getExtras().getString(tradeTypeKey);
				data.getExtras().getString(productCodeKey);
				isDidLoadDada=false;
				break;
			}
		}
	}

}
