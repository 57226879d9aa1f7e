/*
 * Shows the shared static message list in a ListView, newest first, and opens a details screen
 * when a row's detail area is tapped. getCount sizes the list from messageList, and getView either
 * inflates a new row or reuses a recycled one. Each row's text views are cached in a ViewHolder
 * stored as the row's tag. Because messageList is static, every adapter instance and any class
 * that fills it share the same data, so it must be filled before the ListView asks for rows or
 * before notifyDataSetChanged is called.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.MessageDetailsActivity;
import com.android.shuashua.app.activity.MessageQueryActivity;
import com.android.shuashua.app.activity.PosApplication;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter{
	private static final String TAG = "MessageListAdapter";
	
	/**
	 * The activity that this adapter's click handlers launch from.
	 */
	private Activity activity;
	private LayoutInflater mInflator;
	
	/**
	 * Shared by all instances; getCount and getView read it directly, so changes appear only after
	 * the ListView redraws.
	 */
	public static ArrayList<PosApplication.PosMessage> messageList = new ArrayList<PosApplication.PosMessage>();
	
	public MessageListAdapter(Activity activity) {
		super();
		mInflator = activity.getLayoutInflater();
		// The activity is kept so the click handler can build the Intent and start the details
		// screen for a result.
		this.activity = activity;
	}

	@Override
	public int getCount() {
		Log.i(TAG, "getCount(). messageList.size() == " + messageList.size());
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		Log.e(TAG, "getView(). position == " + position);
		
		// A null view means no recycled row is available, so the layout is inflated and its child
		// views are looked up once; otherwise the holder cached in the tag is reused and no
		// lookups are repeated.
		if(view == null){
			view = mInflator.inflate(R.layout.message_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleText = (TextView) view.findViewById(R.id.message_title_id);
			viewHolder.contentText = (TextView) view.findViewById(R.id.message_content_id);
			viewHolder.createDateText = (TextView) view.findViewById(R.id.message_create_date);
			viewHolder.queryDetailLayout = (RelativeLayout) view.findViewById(R.id.query_details_layout_id);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
			Log.i(TAG, "viewHolder = (ViewHolder) view.getTag();");
		}
		
		// Messages are shown newest first
		if(messageList.size() > 0){
			// The element index is size - 1 - position: with 5 messages, row 0 shows element 4 and
			// row 4 shows element 0.
			viewHolder.titleText.setText(messageList.get(messageList.size() - 1 - position).title);
			viewHolder.contentText.setText(messageList.get(messageList.size() - 1 - position).content);
			viewHolder.createDateText.setText(messageList.get(messageList.size() - 1 - position).date);
		}
		
		// A new listener is set on every bind, replacing the one left on a recycled row, so a tap
		// reports the position of the row now on screen. The result comes back to the activity's
		// onActivityResult with request code QUERY_DETAILS.
		viewHolder.queryDetailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "onClick(). position == " + position);
				Log.e(TAG, "queryDetailLayout. onClick().");
				Intent intent = new Intent(activity, MessageDetailsActivity.class);
				// The "item" extra carries the adapter position exactly as getView received it.
				intent.putExtra("item", position);
				activity.startActivityForResult(intent, MessageQueryActivity.QUERY_DETAILS);
			}
		});
		
		return view;
	}
	
	/**
	 * Holds the looked-up child views of one row so that rebinding a recycled row needs no
	 * findViewById calls.
	 */
	public static class ViewHolder{
		RelativeLayout queryDetailLayout;
		TextView titleText;
		TextView contentText;
		TextView createDateText;
		TextView startTimeText;
		TextView endTimeText;
		TextView enabledText;
	}
}
