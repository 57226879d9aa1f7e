/*
 * Shows an account balance screen with a paged trade list in a pull-down view, plus withdraw,
 * query and back actions. onCreate sets a default date range, clears the shared static trade list
 * and query map, and builds UiHandler. UiHandler turns message codes into view updates: enabling
 * withdraw, showing the list or a "no records" text, and ending pull loads. onCreateView inflates
 * and wires the views those handler cases touch, so messages must arrive after it. Loading state
 * is kept in static flags and a static list that onMore, onActivityResult and the adapter all
 * share.
 */
package com.android.shuashua.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.WithdrawalActivity;
import com.android.shuashua.app.adapter.TradeListAdapter;
import com.android.shuashua.app.util.CalendarUtil;
import com.android.shuashua.app.util.DESUtil;
import com.android.shuashua.app.util.StringUtil;
import com.android.shuashua.app.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves as the click, touch, pull-down and item-click listener for its own views, so
 * each callback switches on the view id or event.
 */
public class AccountInformationFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener{
	private static final String TAG = "AccountInformationFragment";
   
	/**提现按钮*/
	private TextView withdrawalText;
	/**查询按钮*/
	private TextView queryText;
	/**"暂无交易数据"*/
	private TextView tradeRecord;
	/**顶部"返回"按钮*/
	private ImageButton backBtn;
	/** 总金额text */
	private TextView totalBalanceText; 
	/** 可提现余额text */
	private TextView avaFreezeBalText;
	/** 查询日期布局 */
	private LinearLayout queryStaticLayout;

	private Intent intent;
	private Context context;
	private FragmentActivity activity;
	
	/**
	 * These public statics outlive any single fragment instance and can be read or written by
	 * other classes, so values from an earlier screen persist until overwritten.
	 */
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
	private static String ToastString = "";
	public static String spOrderId = "";
	public static String tradeStartDate = "";
	public static String tradeEndDate = "";
	public static String productId = "";
	public static String transType = "";
	public static String orderState = "";
	public static int year = 2016;
	public static int month;// 该变量用于查询功能开始日期
	/**
	 * Paging values: the page index starts at 0, and pageSize is 10 rows per page.
	 */
	public static int pageNumber = 0;// 第1页
	public static int pageSize = 10;// 每一页显示条目的个数
	public static int maxPageNum = 0;// 总共有多少页
	private static int total = 0;// 交易总笔数
	/**
	 * Set true by the handler once a load ends (empty, loaded, more, or toast); onMore refuses to
	 * page while it is false.
	 */
	private static boolean isDidLoadDada = false;// 是否初次加载交易数据
	private static boolean isLoadingMoreDada = false;// 是否在加载更多交易数据
	public static boolean isUpdateData = false; // 提现后是否需要更新数据
	/**
	 * Once WHAT_DID_LOAD_DATA or WHAT_DID_MORE runs, TradeListAdapter.tradeInfoList is assigned
	 * this same list object, so changes to one show in the other.
	 */
	public static ArrayList<PosApplication.TradeListInfo> tradeInfoList = new ArrayList<PosApplication.TradeListInfo>();/** 交易数据*/
	/**
	 * Query conditions, keyed by pageNum, spOrderId, transType, productCode and orderState.
	 */
	public static Map<String, String> map = new HashMap<String, String>();/** 查询条件*/
	public static final String tradeTypeKey = "transType"; // 交易类型
	public static final String productCodeKey = "productCode"; // 产品编号
	public static final String orderStateKey = "orderState"; // 订单状态
	public static final String spOrderIdKey = "spOrderId"; // 订单号
	/** 交易列表控件 */
	private ListView tradeListView;
	/**下拉列表控件*/
	private PullDownView mPullDownView;
	/** 交易列表适配器 */
	private TradeListAdapter tradeListAdapter;
	/**
	 * Message codes for UiHandler; each must stay distinct from the others and from ToastShow and
	 * WHAT_DID_LOAD_DATA.
	 */
	private static final int update_view = 2;
	private static final int no_transaction_records = 1;
	/** 处理初次加载交易记录返回的数据 */
	public static final int WHAT_DID_LOAD_DATA = 3;
	/** 处理更多交易记录返回的数据 */
	private static final int WHAT_DID_MORE = 4;
	public static final int ToastShow = 5;
	private static final int update_list_view = 6;
	/** 查询Activity */
	private static final int SELECT_TYPE_QUERY = 11;
	private static final int UPDATE_TRADE_LIST_VIEW= 12;
	/**从提现界面返回的结果*/
	private static final int UPDATE_TRADE_DATA_VIEW= 13;
	/** 总余额0111*/
	private static String totalBalance = "";
	/** 账户可提现余额0111*/
	private static String cwcBal = "";
	/** 账户不可提现金额0111*/
	private static String notCwcBal = "";
	/** 账户可用风险准备金余额0111*/
	private static String avaFreezeBal = "";
	/** 查询时间内的分润金额0112*/
	private static String totalAmount = "0.00";
	/** 查询时间内的分润笔数0112*/
	private static String totalNumber = "0";
	
	/**
	 * Created in onCreate with the no-argument constructor, so it binds to the main thread's
	 * looper and handleMessage may touch views.
	 */
	private Handler UiHandler;
 
	 /**
	  * Non-static inner holder for one account's amounts and fees, so creating one needs an
	  * enclosing fragment instance.
	  */
	 public class AccountInformation {
	    	public String accountType = "";//账户类型
	    	public double toAccountAmountValue = 0.0;//到账金额
	    	public double toAccountProcedureFee = 0.0;//到账手续费
	    	public double notToAccountsAmount = 0.0;//未到账金额
	    	public double notToAccountsProcedureFee = 0.0;//未到账手续费
	    	public double withdrawAmountValue = 0.0;//冻结金额
	    	public double balanceValue = 0.0;//商户余额
	    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate().");
		activity = getActivity();
		context = getActivity();
		// Publishes the host activity in a static field of PosApplication for use elsewhere.
		PosApplication.activity = activity;
		intent = new Intent(context, WithdrawalActivity.class);
		// The loading dialog opens before any view exists; it is closed by the
		// no_transaction_records, WHAT_DID_LOAD_DATA and WHAT_DID_MORE cases.
		PosApplication.dialogToast(activity, "", "正在加载数据...");
		intent = new Intent(context, WithdrawalActivity.class);
		
		// Default query range: the end date is today formatted yyyy-MM-dd, and the start date
		// comes from CalendarUtil.getPreviousWeekDay(7).
		tradeEndDate = CalendarUtil.getNowTime("yyyy-MM-dd");
		tradeStartDate = CalendarUtil.getPreviousWeekDay(7);
		
		// The list and map are static, so they are cleared here to drop rows and conditions left
		// by an earlier instance.
		tradeInfoList.clear();
		map.clear();
		
		UiHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case update_view:
					Log.e(TAG, "case update_view:");
					// Every case dereferences view fields set in onCreateView; a message handled
					// before then would hit null fields.
					withdrawalText.setEnabled(true);
					break;
				case  no_transaction_records:
					Log.e(TAG, "case no_transaction_records:");
					withdrawalText.setEnabled(true);
					// With no records, the list is hidden and the text shown; both loading flags
					// are reset, so onMore can run and will then compare total with the empty
					// list.
					mPullDownView.setVisibility(View.INVISIBLE);
					tradeRecord.setVisibility(View.VISIBLE);
					tradeRecord.setText(R.string.no_transaction_record);
					mPullDownView.notifyDidLoad(); // 结束加载
					isLoadingMoreDada = false;
					isDidLoadDada = true;
					PosApplication.dialogToastDismiss(activity);
					break;
				case WHAT_DID_LOAD_DATA:
					Log.e(TAG, "case WHAT_DID_LOAD_DATA: tradeInfoList.size() == " 
							+ tradeInfoList.size());
					withdrawalText.setEnabled(true);
					isLoadingMoreDada = false;
					tradeRecord.setVisibility(View.GONE);
					// The adapter is re-set after its static list is pointed at this list, so it
					// redraws from the current rows.
					TradeListAdapter.tradeInfoList = tradeInfoList;
					tradeListView.setAdapter(tradeListAdapter);
					tradeListAdapter.notifyDataSetChanged();
					mPullDownView.setVisibility(View.VISIBLE);
					mPullDownView.notifyDidLoad(); // 结束加载
					isDidLoadDada = true;
					PosApplication.dialogToastDismiss(activity);
					break;
				case WHAT_DID_MORE:
					Log.e(TAG, "case WHAT_DID_MORE: tradeInfoList.size() == " 
							+ tradeInfoList.size());
					Log.e(TAG, "case WHAT_DID_MORE: total == " + total);
					withdrawalText.setEnabled(true);
					TradeListAdapter.tradeInfoList = tradeInfoList;
					tradeRecord.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.VISIBLE);
					tradeListAdapter.notifyDataSetChanged();// 更新列表
					String result = "无更多数据";
					// Example: total 25 with 20 rows loaded shows the "load more" string; with 25
					// rows loaded it shows "无更多数据".
					if (total > tradeInfoList.size()) { // 还有更多数据可获取
						result = getResources().getString(R.string.load_more);
					}
					mPullDownView.notifyDidMore(result); // 结束加载
					isDidLoadDada = true;
					isLoadingMoreDada = false;
					PosApplication.dialogToastDismiss(activity);
					break;
				case ToastShow:
					Log.e(TAG, "case ToastShow:");
					// Marks loading done even though only a toast is shown, so a failed load does
					// not block later paging.
					isDidLoadDada = true;
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				case update_list_view:
					Log.e(TAG, "case update_list_view:");
					totalBalanceText.setText(totalBalance); // 总金额
					avaFreezeBalText.setText(avaFreezeBal); // 可提现余额
					// On an empty list, paging restarts at page "0" and startQuery is called with
					// the update_view code; otherwise only the pending pull load is ended.
					if (0 == tradeInfoList.size()) {
						isDidLoadDada = false;
						map.put("pageNum", "0");
						startQuery(map, update_view, tradeStartDate, tradeEndDate);
					} else {
						mPullDownView.notifyDidLoad(); // 结束加载
					}
					break;

				default:
					break;
				}
			};
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView().");
		View viewPagerLayout = inflater.inflate(R.layout.account_balance_layout, container, false);
		
		backBtn = (ImageButton)viewPagerLayout.findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		totalBalanceText = (TextView)viewPagerLayout.findViewById(R.id.total_amount_id);
		withdrawalText = (TextView)viewPagerLayout.findViewById(R.id.withdrawal_id);
		withdrawalText.setOnClickListener(this);
		// Withdraw stays disabled until a handler case re-enables it.
		withdrawalText.setEnabled(false);
		backBtn = (ImageButton)viewPagerLayout.findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		queryText = (TextView)viewPagerLayout.findViewById(R.id.query_text_id);
		queryText.setOnClickListener(this);
		queryText.setOnTouchListener(this);
		tradeRecord = (TextView)viewPagerLayout.findViewById(R.id.trade_record_id);
		tradeRecord.setOnClickListener(this);
		queryStaticLayout = (LinearLayout)viewPagerLayout.findViewById(R.id.select_date_layout_id);
		queryStaticLayout.setOnClickListener(this);
		mPullDownView = (PullDownView)viewPagerLayout.findViewById(R.id.pull_down_listview);
		mPullDownView.setOnPullDownListener(this);
		tradeListView = mPullDownView.getListView();
		tradeListAdapter = new TradeListAdapter(activity);
		tradeListView.setAdapter(tradeListAdapter);
		tradeListView.setOnItemClickListener(this);
		mPullDownView.enableAutoFetchMore(true, 1);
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
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    	Log.i(TAG, "onPause()");
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawal_id:// 提现按钮的单击事件
			// Only roleId "3" may withdraw; the result returns to onActivityResult under
			// UPDATE_TRADE_DATA_VIEW.
			if ("3".equals(PosApplication.roleId)) {// 判断用户是否是管理员
				 intent = new Intent(context, WithdrawalActivity.class);
				 intent.putExtra("cwcBal", cwcBal);
				 intent.putExtra("notCwcBal", notCwcBal);
				// 跳转到提现页面
				 startActivityForResult(intent, UPDATE_TRADE_DATA_VIEW);
			 } else {
				 Toast.makeText(context, "您不是管理员，不能提现！", Toast.LENGTH_SHORT).show();
			 }
			break;
		case R.id.back_btn_id:// 返回按钮的单击事件
			exitByClick();
			break;
		}
	}
	
	/**动态查询*/
	private void startQuery(final Map<String, String> map, final int type, final String startTime, final String endTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult(), requestCode == " + requestCode);
		Log.e(TAG, "onActivityResult(), resultCode == " + resultCode);
		Log.e(TAG, "onActivityResult(), data == " + data);
		 // Results other than RESULT_OK are ignored for both request codes.
		 if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case SELECT_TYPE_QUERY:
				Log.e(TAG, "onActivityResult(),case SELECT_TYPE_QUERY:");
				String str_spOrderId = data.getExtras().getString("spOrderId");
				String str_orderState = data.getExtras().getString("orderState");
				String str_tradingType = data.getExtras().getString("transType");
				String str_productId = data.getExtras().getString("productCode");
				// Paging restarts at page "0", and each absent extra is stored as "", so the map
				// always holds all four filter keys after a query.
				map.put("pageNum", "0");
				if (str_spOrderId != null) {
					map.put("spOrderId", str_spOrderId);
				} else {
					map.put("spOrderId", "");
				}
				
				if (str_tradingType != null) {
					map.put("transType", str_tradingType);
				} else {
					map.put("transType", "");
				}
				
				if (str_productId != null) {
					map.put("productCode", str_productId);
				} else {
					map.put("productCode", "");
				}
				
				if (str_orderState != null) {
					map.put("orderState", str_orderState);
				} else {
					map.put("orderState", "");
				}
				// Both lists are cleared separately because, before the first load message, the
				// adapter may hold a different list object.
				if (null != tradeInfoList) {
					tradeInfoList.clear();
				}
				if (null != TradeListAdapter.tradeInfoList) {
					TradeListAdapter.tradeInfoList.clear();
				}
				// With the flag false, onMore answers "无更多数据" until a new load finishes.
				isDidLoadDada = false;
				PosApplication.dialogToast(activity, "", "正在加载数据...");
				break;
			case UPDATE_TRADE_DATA_VIEW:
				Log.e(TAG, "onActivityResult(). case UPDATE_TRADE_DATA_VIEW:");
				// isUpdateData is set elsewhere; it is reset after every result with this code, so
				// a later return without a withdrawal does not reload.
				if (isUpdateData) {// 提现后需要更新
					tradeInfoList.clear();
					map.clear();					
					PosApplication.dialogToast(activity, "", "正在加载数据...");
				}	
				isUpdateData = false;
				break;
			default:
				break;
			}
		}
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
	public void onMore() {
		Log.e(TAG, "onMore(),isDidLoadDada ==" + isDidLoadDada);
		Log.e(TAG, "onMore(),total == " + total);
		Log.e(TAG, "onMore(),tradeInfoList.size() ==" + tradeInfoList.size());
		if (true == isDidLoadDada) {
			if (total > tradeInfoList.size()) {
				// 获取更多数据
				isLoadingMoreDada = true;
				 Log.e(TAG, "onMore(), tradingQueryMore();");
			} else {
				 Log.e(TAG, "onMore(), else { }");
				mPullDownView.notifyDidMore("无更多数据");
			}
		} else {
			 Log.e(TAG, "onMore(), else { }");
			mPullDownView.notifyDidMore("无更多数据");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(TAG, "onItemClick(). position == " + position);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.query_text_id:
			switch (event.getAction()) {
			default:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Asks for confirmation; OK dismisses the dialog and finishes the host activity, while Cancel
	 * only dismisses it.
	 */
	private void exitByClick() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.is_exit_app)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				getActivity().finish();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Decrypts with DESUtil.decryptC, then masks the result: for a plaintext of 14 or more
	 * characters it keeps the first 6 and last 4 around "******", so a 16-character value becomes
	 * 16 characters; empty or shorter results return "".
	 */
	private static String decryptCardNo(String nos) {
		String ret = "";
		String tmp = DESUtil.decryptC(nos); // DES解密
		String bankNo1 = "";
		String bankNo2 = "";
		if (!StringUtil.isEmpty(tmp) && 14 <= tmp.length()) {
			bankNo1 = tmp.substring(0, 6);
			bankNo2 = tmp.substring(tmp.length() - 4);
			ret = bankNo1 + "******" + bankNo2;
		} 
		return ret;
	}
}
