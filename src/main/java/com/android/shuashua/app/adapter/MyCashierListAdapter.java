/*
 * Backs a ListView with the shared static cashierList, inflating my_cashier_list_item_layout rows
 * and caching their five text views in a ViewHolder kept as each row's tag. getCount follows
 * cashierList.size(), and getView creates or reuses the row view and returns it. Since cashierList
 * is static, every instance reports the same count.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;

import java.util.ArrayList;

public class MyCashierListAdapter extends BaseAdapter {
	private final static String TAG = "MyCashierListAdapter";
	
	private LayoutInflater mInflator;
	
	/**
	 * Shared by all instances; elements are of type BankCardInformation, and getItem returns them
	 * by position.
	 */
	public static ArrayList<PosApplication.BankCardInformation> cashierList = new ArrayList<PosApplication.BankCardInformation>();
	
	public MyCashierListAdapter(Activity activity) {
		mInflator = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		Log.i(TAG, "getCount(). cashierList.size() == " + cashierList.size());
		return cashierList.size();
	}

	@Override
	public Object getItem(int position) {
		return cashierList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		Log.e(TAG, "getView(). position == " + position);
		
		// A null view means nothing can be recycled, so the row is inflated and its child views
		// cached; a recycled row instead brings its holder back through getTag.
		if(view == null){
			view = mInflator.inflate(R.layout.my_cashier_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.userNameText = (TextView) view.findViewById(R.id.account_number_id);
			viewHolder.roleName = (TextView) view.findViewById(R.id.roleName_text_id);
			viewHolder.roleNameNoText = (TextView) view.findViewById(R.id.roleName_No_id);
			viewHolder.trueNameText = (TextView) view.findViewById(R.id.true_name_id);
			viewHolder.mobilePhoneNoText = (TextView) view.findViewById(R.id.mobile_phone_no_id);
			
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
			Log.i(TAG, "viewHolder = (ViewHolder) view.getTag();");
		}
		
		// The same view object is returned whether it was just inflated or recycled.
		return view;
	}
	
	/**
	 * Cached child views of one row, matching the ids looked up in getView.
	 */
	public static class ViewHolder{
		TextView userNameText;
		TextView roleName;
		TextView roleNameNoText;
		TextView trueNameText;
		TextView mobilePhoneNoText;
	}
	
}
