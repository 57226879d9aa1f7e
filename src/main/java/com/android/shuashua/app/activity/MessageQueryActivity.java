/*
 * Lists the stored messages for the current account and lets the user open one, delete one, or
 * clear them all. getDate reads four parallel column lists from PosApplication.dbh, keyed by
 * phoneNumber joined to spId, and builds PosMessage objects from them in
 * PosApplication.messageList. It then points MessageListAdapter.messageList and
 * MessageDetailsActivity.messageList at that same list. A tap starts MessageDetailsActivity with
 * the row position. A long press, or the clear text, opens a confirmation dialog whose OK button
 * deletes from the database and sends updateView to UiHandler; the handler reloads through getDate
 * and refreshes the adapter. Because the screens share static lists, getDate must run before the
 * adapter or the details screen reads them.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageQueryActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private static final String TAG = "MessageQueryActivity";

	private Context context;
	/**
	 * Scratch reference. getDate assigns a new PosMessage for each row so that every list entry is
	 * a distinct object.
	 */
	private PosApplication.PosMessage massege = new PosApplication.PosMessage();
	
	/**
	 * Request code used to start the details screen. onActivityResult only logs it when the result
	 * is RESULT_OK.
	 */
	public static final int QUERY_DETAILS = 0x0C;
	/**
	 * Private what codes for UiHandler. The static showAlertDialog can still use updateView
	 * because it lives in the same class.
	 */
	private static final int updateView = 0x01;
	public static final int WHAT_DID_LOAD_DATA = 0x02;
	private static final int SELECT_TYPE_QUERY = 0x0B;
	public static final int ToastShow = 0x04;
	
	public static final String tradeTypeKey = "transType";
	public static final String cardNoKey = "cardNo";
	
	public static final String tradeStartTimeKey = "transTimeStart";
	public static final String tradeEndTimeKey = "transTimeEnd";
	
	public static final String isSucceedKey = "isSucceed";
	
	public static final String isSettleKey = "isSettle";
		
	public static final String tradeNoKey = "tradeNo";
	public static final String relNoKey = "relNo";
		
	public static MessageQueryActivity activity = null;

	/**
	 * Static so that the static showAlertDialog can post updateView to it. Reassigned in every
	 * onCreate.
	 */
	private static Handler UiHandler;
	
	public static String agentNo = "";
	public static String realName = "";
	public static String email = "";
	public static String userName = "";
	public static String phoneNo = "";
	
	public static String respCode = "";
	
	private static String ToastString = "";
	
	public static int pageNumber = 0;
	public static int pageSize = 10;
	public static int maxPageNum = 0;
	public static int selectIsSuccessedTag = 1;
	public static int selectIsSettleTag = 1;
	
	public static boolean isLoadingMoreDada = false;
	
	/**
	 * Filled by getDate. Entry i of titleList, contentList, dateList and dataTagList together
	 * describes the same database row.
	 */
	public static ArrayList<String> titleList = new ArrayList<String>();
	public static ArrayList<String> contentList = new ArrayList<String>();
	public static ArrayList<String> dateList = new ArrayList<String>();
	public static ArrayList<String> dataTagList = new ArrayList<String>();
	public static ArrayList<String> statusList = new ArrayList<String>();
	public static ArrayList<String> typeList = new ArrayList<String>();
	public static ArrayList<String> amountList = new ArrayList<String>();
	public static ArrayList<String> spOrderIdList = new ArrayList<String>();
	
	public static Map<String, String> map = new HashMap<String, String>();
	
	public static String cardNo = "";
	public static String isSucceedValue = "";
	public static String isSettle = "";
	
	public static String tradeStartTime = "";
	public static String tradeEndTime = "";

	public static Cursor cursor;
	
	private ImageButton backBtn;
	private ImageView imageicon;
	private TextView titleText;
	private TextView queryText;
	private TextView tradeRecord;
	private ListView messageListView;
	
	private MessageListAdapter messageListAdapter;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message_list_layout);
		
		Log.e(TAG, "onCreate().");
		
		activity = this;
		
		context = this;
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.title_id);
		titleText.setText("消息");
		
		queryText = (TextView) findViewById(R.id.query_text_id);
		queryText.setOnClickListener(this);
		queryText.setOnTouchListener(this);
		
		tradeRecord = (TextView) findViewById(R.id.trade_record_id);
		tradeRecord.setOnClickListener(this);
		
		imageicon = (ImageView) findViewById(R.id.no_data_icon);
		
		messageListView = (ListView) findViewById(R.id.list_id);
		
		messageListAdapter = new MessageListAdapter(activity);
		messageListView.setAdapter(messageListAdapter);
		messageListView.setOnItemLongClickListener(this);
		messageListView.setOnItemClickListener(this);
		
		Log.e(TAG, "onCreate(). PosApplication.phoneNumber == "+ PosApplication.phoneNumber);
		Log.e(TAG, "onCreate(). PosApplication.spId == "+ PosApplication.spId);
		Log.e(TAG, "onCreate(). PosApplication.messageList.size() == "+ PosApplication.messageList.size());
		
		if (PosApplication.messageList == null) {
			PosApplication.messageList = new ArrayList<PosApplication.PosMessage>();
		}
		// Whether the cached list is empty or not, getDate reloads from the database. If it finds
		// no rows, its own final check switches the screen to the empty view.
		if ((PosApplication.messageList != null) && (PosApplication.messageList.size() == 0)) {
			
			tradeRecord.setVisibility(View.GONE);	
			imageicon.setVisibility(View.GONE);	
			messageListView.setVisibility(View.VISIBLE);
			
			getDate();
			
		} else if (PosApplication.messageList.size() > 0) {
			
			getDate();
			
			tradeRecord.setVisibility(View.GONE);	
			imageicon.setVisibility(View.GONE);	
			messageListView.setVisibility(View.VISIBLE);
			
		} else {
			
			tradeRecord.setVisibility(View.VISIBLE);
			imageicon.setVisibility(View.VISIBLE);
			queryText.setVisibility(View.GONE);
			
		}
		
		UiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case updateView: 	
					// This checks the list built by the previous getDate. For example, after the
					// last message is deleted the list still holds 1 entry, so the else branch
					// runs. getDate then finds 0 rows and its closing check shows the empty view.
					if ((PosApplication.messageList == null) || (PosApplication.messageList.size() <= 0)) {						
						queryText.setVisibility(View.GONE);
						messageListView.setVisibility(View.GONE);
						tradeRecord.setVisibility(View.VISIBLE);
						imageicon.setVisibility(View.VISIBLE);
						
					} else {
						
						tradeRecord.setVisibility(View.GONE);
						imageicon.setVisibility(View.GONE);
						messageListView.setVisibility(View.VISIBLE);
						getDate();
						// Setting the adapter again and notifying it makes the ListView redraw
						// after getDate has rebuilt the shared list.
						messageListView.setAdapter(messageListAdapter);
						messageListAdapter.notifyDataSetChanged();
						
					}
					break;
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
			
		};
		
	}
	
	//处理数据
	private void getDate() {
		//获取数据中的条目
		titleList.clear();
		// These clears only affect the old lists, because the four fields are reassigned below to
		// whatever dbh returns.
		contentList.clear();
		dateList.clear();
		dataTagList.clear();
		
		// Clearing in place also empties the adapter's and the details screen's view of the data,
		// since after any earlier getDate all three fields name this one list.
		PosApplication.messageList.clear();
		PosApplication.contentList.clear();
		
		// The key is plain string concatenation of phoneNumber and spId. The loop below expects
		// all four returned lists to be the same length and in the same row order; a shorter list
		// would throw IndexOutOfBoundsException.
		titleList = PosApplication.dbh.getTitleData(PosApplication.phoneNumber+PosApplication.spId);
		contentList = PosApplication.dbh.getContentData(PosApplication.phoneNumber+PosApplication.spId);
		dateList = PosApplication.dbh.getDateData(PosApplication.phoneNumber+PosApplication.spId);
		dataTagList = PosApplication.dbh.getDataTag(PosApplication.phoneNumber+PosApplication.spId);
		
		for (int i=0; i<titleList.size(); i++){
			massege = new PosApplication.PosMessage();
			
			massege.title = titleList.get(i);
			massege.content = contentList.get(i);
			massege.date = dateList.get(i);
			massege.dataTag = dataTagList.get(i);
			
			Log.e(TAG, "getDate(). massege.title == " + massege.title);
			Log.e(TAG, "getDate(). massege.content == " + massege.content);
			Log.e(TAG, "getDate(). massege.date == " + massege.date);
			Log.e(TAG, "getDate(). massege.dataTag == " + massege.dataTag);
			
			PosApplication.messageList.add(massege);
		}
		
		Log.e(TAG, "getDate(). PosApplication.messageList.size() == " + PosApplication.messageList.size());
		for (int i=0; i<PosApplication.messageList.size(); i++) {
			Log.e(TAG, "getDate().PosApplication.get("+ i +").content == " + PosApplication.messageList.get(i).content);
			Log.e(TAG, "getDate().PosApplication.get("+ i +").title == " + PosApplication.messageList.get(i).title);
			Log.e(TAG, "getDate().PosApplication.get("+ i +").date == " + PosApplication.messageList.get(i).date);
			Log.e(TAG, "getDate().PosApplication.get("+ i +").dataTag == " + PosApplication.messageList.get(i).dataTag);
		}
		
		// These assignments share the list rather than copy it, so a later clear or add here is
		// seen through both fields.
		MessageListAdapter.messageList = PosApplication.messageList;
		
		MessageDetailsActivity.messageList = PosApplication.messageList;
		
		Log.e(TAG, "getDate(). PosApplication.messageList.size() == " + PosApplication.messageList.size());
		Log.e(TAG, "getDate(). MessageListAdapter.size() == " + MessageListAdapter.messageList.size());
		for (int i=0; i<MessageListAdapter.messageList.size(); i++) {
			Log.e(TAG, "getDate().MessageListAdapter.get("+ i +").title == " + MessageListAdapter.messageList.get(i).title);
			Log.e(TAG, "MessageListAdapter.get("+ i +").content == " + MessageListAdapter.messageList.get(i).content);
			Log.e(TAG, "MessageListAdapter.get("+ i +").date == " + MessageListAdapter.messageList.get(i).date);
			Log.e(TAG, "MessageListAdapter.get("+ i +").dataTag == " + MessageListAdapter.messageList.get(i).dataTag);
			
		}
		
		for (int i=0; i<MessageDetailsActivity.messageList.size(); i++) {
			Log.e(TAG, "getDate().MessageDetailsActivity.messageList.get("+ i +").title == " + MessageDetailsActivity.messageList.get(i).title);
			Log.e(TAG, "MessageDetailsActivity.messageList.get("+ i +").content == " + MessageDetailsActivity.messageList.get(i).content);
			Log.e(TAG, "MessageDetailsActivity.messageList.get("+ i +").date == " + MessageDetailsActivity.messageList.get(i).date);
			Log.e(TAG, "MessageDetailsActivity.messageList.get("+ i +").dataTag == " + MessageDetailsActivity.messageList.get(i).dataTag);
			
		}
		
		// With no rows, the clear-all text and the list are hidden and the placeholder icon and
		// text are shown.
		if (PosApplication.messageList.size() == 0) {
			queryText.setVisibility(View.GONE);
			messageListView.setVisibility(View.GONE);
			tradeRecord.setVisibility(View.VISIBLE);
			imageicon.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e(TAG, "onResume()");
		
		// Reset every time the screen returns to the foreground.
		isLoadingMoreDada = false;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unlike the details screen, this clears the static reference without checking that it
		// still points at this instance.
		activity = null;
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.back_btn_id:
			finish();
			break;
			
		case R.id.query_text_id:
			String content = "清空所有消息";
			// Tag 1 asks to clear everything, so the position argument is unused and passed as 0.
			showAlertDialog("", content, activity, 1, 0);
			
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
		
		if(resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case QUERY_DETAILS:
				
				Log.e(TAG, "onActivityResult(), case QUERY_DETAILS:");
				
				break;

			default:
				break;
			}
			
		}
		
	}

	@Override
	public boolean onTouch(View V, MotionEvent event) {
		int id = V.getId();
		switch(id) {
		case R.id.query_text_id: 
			
			// Gives pressed feedback: the text turns gray on press and back to white on release or
			// cancel. Returning false below lets the click listener still fire.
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

		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		
		Log.e(TAG, "onItemClick();");
		
		intent = new Intent(context, MessageDetailsActivity.class);
		// This is the on-screen row. MessageDetailsActivity maps it back to the list index
		// messageList.size()-1-position.
		intent.putExtra("item", position);
		startActivityForResult(intent, QUERY_DETAILS);
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0,	View arg1, final int position, long arg3) {
		Log.e(TAG, "onItemLongClick(), PosApplication.messageList.size() is " + PosApplication.messageList.size());
		Log.e(TAG, "onItemLongClick(), position == " + position);
		
		String content = "删除该条消息";
		showAlertDialog("", content, activity, 2, position);
		
		// Consumed, so the row's click does not also open the details after a long press.
		return true;
	}

	// tag 1 clears all messages, tag 2 deletes the message at position
	private static void showAlertDialog(final String title, final String typeText, final Activity activity, final int tag, final int position) {
		// Posting through runOnUiThread lets callers request the dialog from any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View view = LayoutInflater.from(activity).inflate(R.layout.phone_alertdialog, null);
				TextView tipText = (TextView) view.findViewById(R.id.tip_text_id);
				tipText.setVisibility(View.GONE);
				TextView contentText = (TextView) view.findViewById(R.id.content_text_id);
				contentText.setText(typeText);
				contentText.setTextSize(18);
				
				// The custom layout supplies its own OK and cancel texts, so each of their
				// handlers must dismiss the dialog itself.
				final Dialog alertDialog = new AlertDialog.Builder(activity).setView(view).create();
				
				TextView okId = (TextView) view.findViewById(R.id.ok_id);
				okId.setText("确定");
				okId.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						
						if (1 == tag) {
							// Deletes the records through dbh, then posts updateView so the list
							// and the empty view are rebuilt from the database.
							PosApplication.dbh.deleteAllDataRecords();
							UiHandler.sendEmptyMessage(updateView);
						} else if (2 == tag) {
							String dataTag = "";
							if ((PosApplication.messageList != null) && (PosApplication.messageList.size() > 0)) {
								// This uses the same reverse index as the details screen. For
								// example, with 3 messages and row 0 long-pressed, the index is
								// 3-1-0=2, and that entry's dataTag is the key passed to
								// deleteData.
								dataTag = PosApplication.messageList.get((PosApplication.messageList.size()-1-position)).dataTag;
								Log.e(TAG, "onItemLongClick, tag == " + dataTag);
								// The delete and the refresh happen only when position is below
								// the list size.
								if (PosApplication.messageList.size() > position) {
									PosApplication.dbh.deleteData(dataTag);
									
									UiHandler.sendEmptyMessage(updateView);
								}
							} else {
								Log.e(TAG, "onItemLongClick(), PosApplication.alarmClockList is null " + PosApplication.messageList);
							}
						}
					}
				});
				
				TextView cancelText = (TextView) view.findViewById(R.id.cancel_text_id);
				cancelText.setText("取消");
				cancelText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
				
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. Every other key goes to the default Activity
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "onKeyDown()");
			finish();
			return false;			
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
