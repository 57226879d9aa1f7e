/*
 * Shows a paged list of withdrawal records fetched from a payment gateway. onCreate wires the
 * PullDownView list, empties the static record list and filter map, and starts the first query.
 * withdrawalRecordQuery posts an AES-encrypted JSON body on a background thread, decrypts the
 * reply into BankCardInformation rows, and appends them to recordList on the UI thread. onMore
 * pages forward ten rows at a time from the last successful offset, while finishLoad ends any load
 * that failed or came back empty. Static flags (isDidLoadDada, isLoadingMoreDada) and UiHandler
 * messages coordinate the loading dialog, the pull-down footer text and the "no records" view.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.TradeStatisticListAdapter;
import com.android.shuashua.app.adapter.WithdrawalListAdapter;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.view.PullDownView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录查询
 */
public class WithdrawalRecordQueryActivity extends Activity implements View.OnClickListener, View.OnTouchListener, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener{

	private static final String TAG = "WithdrawalRecordQueryActivity";

	/**
	 * Request code that onActivityResult answers by rebuilding the filter map from the returned
	 * extras and clearing the shown rows.
	 */
	private static final int SELECT_TYPE_QUERY = 11;

	/** 更新交易列表视图 */
	private static final int UPDATE_TRADE_LIST_VIEW = 12;

	/** 更新交易数据和视图 */
	private static final int UPDATE_TRADE_DATA_VIEW = 13;

	public static int month;
	public static int year = 2016;

	public static String agentNo = "";
	public static String realName = "";
	public static String email = "";
	public static String userName = "";
	public static String phoneNo = "";

	/** 返回码 */
	public static String respCode = "";

	/** 交易流水号 */
	public static String tradeNo = "";

	/** 银行卡号 */
	public static String bankCardNo = "";

	/** 交易金额 */
	public static String tradeAmount = "";

	/**
	 * 交易日期
	 */
	public static String tradeDate = "";

	/** 批次号 */
	public static String batchNo = "";

	/** 终端号 */
	public static String posNo = "";

	/** 终端流水号 */
	public static String autoCode = "";

	/** 交易类型 */
	public static String tradeType = "";

	/** 交易订单 */
	public static String orderId = "";

	/** 交易状态 */
	public static String tradeStatus = "";

	/**
	 * Text shown by the ToastShow handler case; being static, it is shared by every instance of
	 * this screen.
	 */
	private static String ToastString = "";

	/** 第三方商户订单号 */
	public static String spOrderId = "";

	/** 交易开始日期 */
	public static String tradeStartDate = "";

	/** 交易结束日期 */
	public static String tradeEndDate = "";

	/** 产品id */
	public static String productId = "";

	/** 交易类型 */
	public static String transType = "";

	/** 订单状态 */
	public static String orderState = "";

	/** 交易记录开始的index值 */
	private static String startRecord = "0";

	/** 页数 */
	public static int pageNumber = 0;

	/** 每一页显示的条数 */
	public static int pageSize = 10;

	/** 最大页数 */
	public static int maxPageNum = 0;

	/** 第三方订单号 */
	public static final String spOrderIdKey = "spOrderId";

	/** 订单状态 */
	public static final String orderStateKey = "orderState";

	/** 交易类型 */
	public static final String tradeTypeKey = "transType";

	/** 产品id */
	public static final String productCodeKey = "productCode";

	/** 本次查询返回的记录条数 */
	private static int total = 0;

	/** 是否加载过数据
	 * <br><code>true</code> is loaded<br>
	 * <code>false</code> is not loaded
	 * */
	private static boolean isDidLoadDada = false;

	/** 是否正在加载更多数据 */
	private static boolean isLoadingMoreDada = false;

	/** 是否更新数据列表，刷新视图
	 * <br><code>true</code> 表示需要更新数据列表
	 * */
	public static boolean isUpdateData = false;

	/** 是否显示日志
	 * <br><code>true</code> is show
	 * */
	private static boolean isShowLog = false;

	/** 提现记录列表 */
	public static ArrayList<PosApplication.BankCardInformation> recordList = new ArrayList<PosApplication.BankCardInformation>();

	/** 查询条件集合 */
	public static Map<String, String> map = new HashMap<String, String>();

	private Context context;

	/** 可以实现下拉刷新和上推查看更多数据的组件 */
	private PullDownView mPullDownView;

	/** PullDownView中的ListView */
	private ListView listView;

	/** 返回键 */
	private ImageButton backBtn;

	/** 交易流水文字提示 */
	private TextView tradeRecord;

	/** 提示 */
	private LinearLayout promptLayout;

	/** 订单号编辑 */
	private EditText orderNoEdit;

	/** 查询图标 */
	private ImageView searchIcon;

	/** 交易类型*/
	private RelativeLayout typeLayout;

	private Intent intent;

	/**
	 * Self-reference passed to PosApplication's dialog helpers; onDestroy sets it to null.
	 */
	private WithdrawalRecordQueryActivity activity;

	/** 提现记录列表Adapter */
	private WithdrawalListAdapter recordListAdapter;

	/**
	 * Order matters here: views and listeners are bound first, then the shared static state is
	 * reset, the loading dialog is shown and the first page is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		setContentView(R.layout.withdrawal_record_list_layout);

		activity = this;
		context = this;

		// Publishes this instance to the application-wide static field.
		PosApplication.activity = activity;

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);

		tradeRecord = (TextView) findViewById(R.id.trade_record_id);
		intent = new Intent(context, WithdrawalActivity.class);

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_listview);
		mPullDownView.setOnPullDownListener(this);

		// The adapter and click listener go on the ListView inside the PullDownView, not on the
		// PullDownView itself.
		listView = mPullDownView.getListView();
		recordListAdapter = new WithdrawalListAdapter(activity);
		listView.setAdapter(recordListAdapter);
		listView.setOnItemClickListener(this);

		// 开启自动加载更多
		mPullDownView.enableAutoFetchMore(true, 1);

		// recordList and map are static and outlive any single activity, so a new instance must
		// empty them or it would show rows left by an earlier one.
		recordList.clear();
		map.clear();

		// 通知加载完毕
		mPullDownView.notifyDidLoad();

		// This dialog is closed by the update_view or no_transaction_records handler cases, or by
		// finishLoad.
		PosApplication.dialogToast(activity, "", "正在加载数据...");

		// The list was cleared just above, so this first branch is the one taken.
		if (recordList.size() == 0) { // 第一次加载数据或页面重走生命周期加载数据或页面没有数据

			isDidLoadDada = false;
			map.put("pageNum", "0");
			// Offset "0" asks for the first page of ten; type 2 is not WHAT_DID_MORE, so the reply
			// ends with notifyDidLoad.
			withdrawalRecordQuery(2, tradeStartDate, tradeEndDate, "", "", "0");

		} else {

			// 提示已经加载完毕
			mPullDownView.notifyDidLoad();
		}

		// 更新UI界面消息 Handler
		UiHandler = new Handler() {

			// The Handler is created on the UI thread, so every case here runs on the main thread
			// and may touch views.
			public void handleMessage(Message msg) {

				switch (msg.what) {

					// 没有交易记录
					case no_transaction_records:

						Log.e(TAG, "case no_transaction_records:");

						// Hides the list and shows the text view in its place when nothing was
						// found.
						mPullDownView.setVisibility(View.INVISIBLE);
						tradeRecord.setVisibility(View.VISIBLE);
						tradeRecord.setText("您还没有提现记录");

						mPullDownView.notifyDidLoad();

						isLoadingMoreDada = false;
						isDidLoadDada = true;

						PosApplication.dialogToastDismiss(activity);
						break;

					// 加载数据
					case WHAT_DID_LOAD_DATA:

						Log.e(TAG, "case WHAT_DID_LOAD_DATA: recordList.size() == " + recordList.size());
						isLoadingMoreDada = false;
						tradeRecord.setVisibility(View.GONE);
						// The adapter is pointed at the static list before notifyDataSetChanged so
						// that it draws the current rows.
						recordListAdapter.withdrawalList = recordList;
						listView.setAdapter(recordListAdapter);
						recordListAdapter.notifyDataSetChanged();
						mPullDownView.setVisibility(View.VISIBLE);
						mPullDownView.notifyDidLoad();

						isDidLoadDada = true;

						PosApplication.dialogToastDismiss(activity);
						break;

					// 更多
					case WHAT_DID_MORE:

						Log.e(TAG, "case WHAT_DID_MORE: recordList.size() == " + recordList.size());
						Log.e(TAG, "case WHAT_DID_MORE: total == " + total);

						recordListAdapter.withdrawalList = recordList;
						tradeRecord.setVisibility(View.GONE);
						mPullDownView.setVisibility(View.VISIBLE);
						recordListAdapter.notifyDataSetChanged();
						String msg1;
						// Compares the last page's row count with the size of the whole
						// accumulated list.
						if (total > recordList.size()) {

							msg1 = getResources().getString(R.string.load_more);
						} else {

							msg1 = "无更多数据";
						}

						// 通知更多数据加载完毕.
						mPullDownView.notifyDidMore(msg1);

						isDidLoadDada = true;
						isLoadingMoreDada = false;

						PosApplication.dialogToastDismiss(activity);
						break;

					// 更新UI
					case update_view:

						Log.e(TAG, "case update_view:");

						PosApplication.dialogToastDismiss(activity);
						break;

					case ToastShow:

						Log.e(TAG, "case ToastShow:");

						// Marks data as loaded so that a later onMore may page forward.
						isDidLoadDada = true;
						Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();

						break;

					// 更新ListView
					case update_list_view:

						Log.e(TAG, "case update_list_view:");

						break;

					default:
						break;

				}
			}

		};
	}

	@Override
	protected void onResume() {

		super.onResume();

		Log.i(TAG, "onResume()");

		// With this flag cleared, a reply that arrives later takes the first-load or no-records
		// branches in withdrawalRecordQuery, not the paging branch.
		isLoadingMoreDada = false;
		isUpdateData = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");

		// 清除Activity对象的引用
		activity = null;
	}

	@Override
	public void onClick(View v) {

		Toast toast;

		switch (v.getId()) {

			case R.id.back_btn_id:

				this.finish();
				break;

				// 查询按钮
			case R.id.search_icon_id:

				String orderNumber = orderNoEdit.getText().toString();

				// Empty text and the placeholder prompt both count as no input.
				if (orderNumber != null && !"".equals(orderNumber) && !"请输入订单号".equals(orderNumber)) {

					PosApplication.dialogToast(activity, "", "交易订单查询中...");

					// While this is false, onMore answers "无更多数据" instead of requesting another
					// page.
					isDidLoadDada = false;

					recordList.clear();
					map.put("pageNum", "0");
					map.put("spOrderId", orderNumber);
				} else {

					toast = Toast.makeText(context, "输入的订单号不能为空！", Toast.LENGTH_SHORT);
					toast.show();
				}

				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.e(TAG, "onActivityResult(), requestCode == " + requestCode);
		Log.e(TAG, "onActivityResult(), resultCode == " + resultCode);
		Log.e(TAG, "onActivityResult(), data == " + data);

		// Any other result code leaves the filters and the shown list unchanged.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

				case SELECT_TYPE_QUERY:

					Log.e(TAG, "onActivityResult()," + "case SELECT_TYPE_QUERY:");

					String spOrderId = data.getExtras().getString(spOrderIdKey);
					String orderStateValue = data.getExtras().getString(orderStateKey);
					String tradeType = data.getExtras().getString(tradeTypeKey);
					String productId = data.getExtras().getString(productCodeKey);

					// A missing extra is stored as "", so after this branch the map always holds
					// all four filter keys.
					map.put("pageNum", "0");

					if (spOrderId != null) {
						map.put("spOrderId", spOrderId);
					} else {
						map.put("spOrderId", "");
					}
					if (tradeType != null) {
						map.put("transType", tradeType);
					} else {
						map.put("transType", "");
					}
					if (productId != null) {
						map.put("productCode", productId);
					} else {
						map.put("productCode", "");
					}
					if (orderStateValue != null) {
						map.put("orderState", orderStateValue);
					} else {
						map.put("orderState", "");
					}

					if (recordList != null) {

						recordList.clear();
					}

					// The trade statistics adapter's static list is shared with another screen and
					// is emptied here as well.
					if (TradeStatisticListAdapter.tradeInfoList != null) {

						TradeStatisticListAdapter.tradeInfoList.clear();
					}

					// Paging stays blocked until the next load sets this back to true.
					isDidLoadDada = false;

					PosApplication.dialogToast(activity, "", "正在加载数据...");
					break;

				case UPDATE_TRADE_DATA_VIEW:

					Log.e(TAG, "onActivityResult()" + ". " + "case UPDATE_TRADE_DATA_VIEW:");

					// isUpdateData is public and static, so another screen sets it; it is reset
					// afterwards, so a second result does not clear the list again.
					if (isUpdateData) {

						recordList.clear();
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

	/**
	 * 加载更多数据
	 */
	@Override
	public void onMore() {

		// Paging trace: after a successful first page at "0", getStartRecord gives "10"; once that
		// succeeds it gives "20". A failed page leaves startRecord unchanged, so the next pull
		// asks for the same offset again.
		Log.e(TAG, "onMore(), isDidLoadDada ==" + isDidLoadDada);
		Log.e(TAG, "onMore(), total == " + total);
		Log.e(TAG, "onMore(), recordList.size() ==" + recordList.size());

		if (true == isDidLoadDada) {

			// Set before the request so that the background thread chooses the paging branches
			// when it handles the reply.
			isLoadingMoreDada = true;
			// WHAT_DID_MORE makes the response append to the list and report through notifyDidMore.
			// Any other type, such as the 2 used in onCreate, is handled as a first load.
			withdrawalRecordQuery(WHAT_DID_MORE, tradeStartDate, tradeEndDate, "", "", getStartRecord(startRecord));
			Log.e(TAG, "onMore(), startQuery();");
		} else {

			// Reached before the first load has finished or after a filter reset; the footer is
			// closed at once.
			Log.e(TAG, "onMore(), else { }");
			// 通知更多数据加载完毕
			mPullDownView.notifyDidMore("无更多数据");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Item taps are only logged.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		String orderNo;

		switch (v.getId()) {

			// Touching the field while it shows the placeholder clears the placeholder first. The
			// text colour turns gray while pressed and back to ivory black on release or cancel.
			case R.id.order_edit_id:

				orderNo = orderNoEdit.getText().toString();

				if (orderNo.equals(getResources().getString(R.string.enter_order_number))) {

					orderNoEdit.setText("");
					orderNoEdit.setTextColor(getResources().getColor(R.color.ivory_black));
				}

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:

						orderNoEdit.setTextColor(getResources().getColor(R.color.gray));
						break;

					case MotionEvent.ACTION_UP:

						orderNoEdit.setTextColor(getResources().getColor(R.color.ivory_black));
						break;

					case MotionEvent.ACTION_CANCEL:

						orderNoEdit.setTextColor(getResources().getColor(R.color.ivory_black));
						break;

					default:
						break;

				}

				break;

			default:
				break;
		}

		// Returning false leaves the event to the EditText's own handling, so focus and cursor
		// placement still happen.
		return false;

	}

	/** 更新UI界面消息提示 Handler */
	private Handler UiHandler;

	/** 更多加载完成 */
	private static final int WHAT_DID_MORE = 4;

	/** 加载数据完成 */
	public static final int WHAT_DID_LOAD_DATA = 3;

	/** 显示Toast */
	public static final int ToastShow = 5;

	/** 更新视图 */
	private static final int update_view = 2;

	/** 更新ListView视图 */
	private static final int update_list_view = 6;

	/**
	 * The message codes 1 to 6 are distinct within UiHandler. WHAT_DID_MORE is also passed to
	 * withdrawalRecordQuery and finishLoad as the paging type.
	 */
	private static final int no_transaction_records = 1;

	/**
	 * 提现记录查询
	 *
	 * @param type int
	 * @param createDateStart String
	 * @param createDateEnd String
	 * @param accountId String
	 * @param productId String
	 * @param startRecord String
	 */
	private void withdrawalRecordQuery(final int type, final String createDateStart,
									   final String createDateEnd, final String accountId,
									   final String productId, final String startRecord) {

		if (isShowLog) {
			Log.e(TAG, "withdrawalRecordQueryQuery(), PosApplication.spId == " + PosApplication.spId);
		}
		if (isShowLog) {
			Log.e(TAG, "withdrawalRecordQueryQuery(), orderState == " + orderState);
		}
		if (isShowLog) {
			Log.e(TAG, "withdrawalRecordQueryQuery(), productId == " + productId);
		}
		Log.e(TAG, "withdrawalRecordQueryQuery(), startRecord == " + startRecord);

		// HttpClient客户端请求
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The request runs off the main thread because Android does not allow network I/O
				// on the UI thread.
				try {

					String httpPostUrl = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(httpPostUrl);

					try {

						List<NameValuePair> nvps = new ArrayList<NameValuePair>();

						// Both accountId and spId are taken from PosApplication.spId, and
						// productCode is fixed. The dates are sent as given and are empty when the
						// static date fields were never set.
						JSONObject data = new JSONObject();
						data.put("accountId", PosApplication.spId);
						data.put("productCode", "0209");
						data.put("createDateStart", createDateStart);
						data.put("createDateEnd", createDateEnd);
						data.put("spId", PosApplication.spId);

						try {
							// The JSON body is encrypted with CodingUtil.aesKey, and that key is
							// itself RSA-encrypted with ApiSender.publicKey under PKCS#1 padding
							// so the server can recover it. The same AES key decrypts the reply
							// further down.
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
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
						// The fixed limit of 10 matches getStartRecord's step and the 10-row
						// threshold that decides whether to offer "load more".
						nvps.add(new BasicNameValuePair("startRecord", startRecord));
						nvps.add(new BasicNameValuePair("limitRecord", "10"));

						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

						// 请求HttpClient，执行上面的httpPost
						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);

						// 取得响应状态码
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "withdrawalRecordQueryQuery(), code == " + code);

						// Any status other than 200 goes straight to finishLoad with the "load
						// more" text.
						if (code == 200) {

							// 读取服务器响应的数据
							String receivedData = EntityUtils.toString(httpResponse.getEntity());
							if (isShowLog) {
								Log.e(TAG, "withdrawalRecordQueryQuery(), receivedData == " + receivedData);
							}

							JSONObject jsonObj;
							String respCode;
							String respMsg;

							// getString throws if respCode or respMsg is missing; the general
							// Exception catch below then calls finishLoad.
							jsonObj = new JSONObject(receivedData);
							respCode = jsonObj.getString("respCode");
							respMsg = jsonObj.getString("respMsg");

							if (isShowLog) {
								Log.e(TAG, "withdrawalRecordQueryQuery(), respCode == " + respCode);
							}
							if (isShowLog) {
								Log.e(TAG, "withdrawalRecordQueryQuery(), respMsg == " + respMsg);
							}

							// Reset before parsing, so a failed or empty reply leaves total at 0.
							total = 0;

							if ("0000".equals(respCode)) {

								// The offset is kept in a static field so that onMore can page
								// forward from it. It is written only on a successful response,
								// so a failed request leaves it where it was.
								WithdrawalRecordQueryActivity.startRecord = startRecord;

								PosApplication.BankCardInformation bankListInfo;

								String encryptedData = jsonObj.getString("data");
								if (isShowLog) {
									Log.e(TAG, "withdrawalRecordQueryQuery(), encryptedData == " + encryptedData);
								}

								// The decrypted text is expected to be a JSON array of record
								// objects.
								String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
								if (isShowLog) {
									Log.e(TAG, "withdrawalRecordQueryQuery(), getData == " + getData);
								}

								if (getData != null && !"".equals(getData)) {

									JSONArray dataList = new JSONArray(getData);
									if (isShowLog) {
										Log.e(TAG, "withdrawalRecordQueryQuery(), dataList is " + dataList);
									}
									Log.e(TAG, "withdrawalRecordQueryQuery(), dataList.length() == " + dataList.length());

									if (dataList != null && dataList.length() > 0) {

										// total is the number of rows in this one page, never the
										// grand total on the server. A full page of 10 rows means
										// more may follow, so the paging path then shows the
										// "load more" text.
										total = dataList.length();

										// Rows are collected off the UI thread and added to the
										// shared recordList only inside runOnUiThread, so the
										// adapter's list changes only on the main thread.
										final ArrayList<PosApplication.BankCardInformation> pageList = new ArrayList<PosApplication.BankCardInformation>();

										for (int i = 0; i < dataList.length(); i++) {

											bankListInfo = new PosApplication.BankCardInformation();

											JSONObject dataValue = dataList.getJSONObject(i);

											// Each isNull guard covers both a missing key and a
											// JSON null; in either case the row field keeps its
											// default.
											if (!dataValue.isNull("amount")) {

												// The amount is divided by 100 before formatting:
												// 12345 becomes 123.45, which is then passed to
												// PosApplication.format.
												bankListInfo.amount = PosApplication.format(dataValue.getDouble("amount") / 100.0);
											}

											if (!dataValue.isNull("createTime")) {

												bankListInfo.createDate = PosApplication.timeFormatToHourMinuteSecond(Long.valueOf(dataValue.getLong("createTime")));
											}

											if (!dataValue.isNull("orderState")) {

												bankListInfo.status = dataValue.getString("orderState");
											}

											if (!dataValue.isNull("productId")) {

												bankListInfo.productId = dataValue.getString("productId");
											}

											if (!dataValue.isNull("productName")) {

												bankListInfo.productName = dataValue.getString("productName");
											}

											if (!dataValue.isNull("transType")) {

												bankListInfo.tradeTypeName = dataValue.getString("transType");
											}

											if (!dataValue.isNull("bankCode")) {

												bankListInfo.bankCode = dataValue.getString("bankCode");
											}

											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), bankListInfo.productId == " + bankListInfo.productId);
											}
											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), bankListInfo.productCode == " + bankListInfo.productCode);
											}
											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), bankListInfo.productName == " + bankListInfo.productName);
											}
											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), bankListInfo.amount == " + bankListInfo.amount);
											}
											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), tradeListInfo.tradeTypeName == " + bankListInfo.tradeTypeName);
											}
											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), bankListInfo.createDate == " + bankListInfo.createDate);
											}
											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), bankListInfo.bankCode == " + bankListInfo.bankCode);
											}
											if (isShowLog) {
												Log.e(TAG, "withdrawalRecordQueryQuery(), bankListInfo.status == " + bankListInfo.status);
											}
											pageList.add(bankListInfo);

										} // end for

										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												Log.e(TAG, "callBack(MyMsg myMessage). type == " + type);

												// Rows are appended for both kinds of load; for a
												// first load the list was already emptied
												// beforehand.
												recordList.addAll(pageList);

												if (type == WHAT_DID_MORE) { // 返回更多数据

													tradeRecord.setVisibility(View.GONE);
													mPullDownView.setVisibility(View.VISIBLE);

													recordListAdapter.withdrawalList = recordList;
													recordListAdapter.setDeviceList(recordList);
													recordListAdapter.notifyDataSetChanged();

													String msg;
													// A full page of 10 rows shows the "load more" text;
													// a page of 7 shows "已无更多数据".
													if (total >= 10) {

														msg = getResources().getString(R.string.load_more);
													} else {

														msg = "已无更多数据";
													}

													// 通知更多数据加载完毕
													mPullDownView.notifyDidMore(msg);

													isDidLoadDada = true;
													isLoadingMoreDada = false;

												} else { // 第一次加载数据

													isLoadingMoreDada = false;
													tradeRecord.setVisibility(View.GONE);
													mPullDownView.setVisibility(View.VISIBLE);

													recordListAdapter.withdrawalList = recordList;
													recordListAdapter.setDeviceList(recordList);
													// On a first load the adapter is set on the ListView
													// again before it is notified.
													listView.setAdapter(recordListAdapter);
													recordListAdapter.notifyDataSetChanged();
													mPullDownView.notifyDidLoad();

													isDidLoadDada = true;
												}

												// update_view only dismisses the loading dialog.
												// This block runs only when at least one row
												// arrived, so total is not zero here.
												UiHandler.sendEmptyMessageDelayed(update_view, 100);

												if (total == 0) {

													UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
												}
											}
										});

										// This branch is taken only when total is above zero, so
										// total == 0 can never hold here; the paging branch below
										// offers more only after a full page of 10.
										if (!isLoadingMoreDada && total == 0 && recordList.size() == 0) {

											UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);

										} else if (true == isLoadingMoreDada) {

											String msg1;
											if (total < 10) {

												msg1 = "已无更多数据";
											} else {

												msg1 = getResources().getString(R.string.load_more);
											}
											// 通知更多数据加载完毕.
											mPullDownView.notifyDidMore(msg1);

											isDidLoadDada = true;
											isLoadingMoreDada = false;
										}

									} else { // dataList.length = 0;

										// The array is empty: on a first load with no shown rows,
										// the "no records" view appears after one second; while
										// paging, the footer is closed.
										if (!isLoadingMoreDada && recordList.size() == 0) {

											Log.e(TAG, "withdrawalRecordQueryQuery(), dataList 2 is " + dataList);

											UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);

										} else if (true == isLoadingMoreDada) {

											Log.e(TAG, "tradeOrderQuery(), dataList 3 is " + dataList);

											String msg;
											// total was reset to 0 and is set only in the
											// non-empty branch, so here msg is always "已无更多数据".
											if (total == 0) {

												msg = "已无更多数据";
											} else {

												msg = getResources().getString(R.string.load_more);
											}

											// 通知更多数据加载完毕.
											mPullDownView.notifyDidMore(msg);

											isDidLoadDada = true;
											isLoadingMoreDada = false;
										}

									}

								} else { // getData为空

									// The decrypted payload was null or empty, which is handled
									// like an empty array.
									if (!isLoadingMoreDada && recordList.size() == 0) {

										UiHandler.sendEmptyMessageDelayed(no_transaction_records, 1000);
									} else if (isLoadingMoreDada) {

										// finishLoad closes the paging footer and the dialog on
										// the UI thread.
										finishLoad(type, "已无更多数据");
									}

								}

							} else if ("0001".equals(respCode)) {

								// On this code a re-login is started with the stored credentials
								// and this load ends; no new query is sent from here.
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
								finishLoad(type, getResources().getString(R.string.load_more));
							} else {

								// Any other response code simply ends the load and keeps "load
								// more" offered.
								finishLoad(type, getResources().getString(R.string.load_more));
							}

						} else {

							finishLoad(type, getResources().getString(R.string.load_more));
						} // end if (code == 200

					} catch (ClientProtocolException e) {

						// ClientProtocolException is a subclass of IOException, so it must be
						// caught first; the last catch takes JSON and crypto errors.
						Log.e(TAG, "withdrawalRecordQueryQuery(), ClientProtocolException e == " + e);
						finishLoad(type, getResources().getString(R.string.load_more));

					} catch (IOException e) {

						Log.e(TAG, "withdrawalRecordQueryQuery(), IOException e == " + e);
						finishLoad(type, getResources().getString(R.string.load_more));

					} catch (Exception e) {

						Log.e(TAG, "withdrawalRecordQueryQuery(), Exception e == " + e);
						finishLoad(type, getResources().getString(R.string.load_more));

					}

				} catch (Exception e) {
					// Catches anything thrown outside the inner try, such as while creating the
					// HttpPost; it is only printed, and the list and dialog state are not touched.
					e.printStackTrace();
				}

			}

		}).start();

	}

	/**
	 * 结束本次加载：通知列表加载完毕并关闭加载框
	 */
	private void finishLoad(final int type, final String moreMsg) {

		// Runs on the UI thread and closes whichever indicator the load type opened. It leaves
		// isDidLoadDada as it was, so after a failed first load onMore keeps reporting no more
		// data until a later load succeeds.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (type == WHAT_DID_MORE) {

					mPullDownView.notifyDidMore(moreMsg);
				} else {

					mPullDownView.notifyDidLoad();
				}

				isLoadingMoreDada = false;
				PosApplication.dialogToastDismiss(activity);
			}
		});
	}

	/**
	 * 获得下一页记录索引
	 * @param str
	 * @return String
	 */
	private String getStartRecord(String str) {

		Log.e(TAG, "getStartRecord(). str == " + str);

		int i = 0;

		try {

			// Trace: "0" gives 10 and "20" gives 30. Text that is not a number leaves i at 0, so
			// "0" is returned and paging starts again from the first page.
			i = Integer.parseInt(str) + 10;
			Log.e(TAG, "getStartRecord(). i == " + i);

		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		Log.e(TAG, "getStartRecord(). i == " + i);

		return String.valueOf(i);
	}

}
