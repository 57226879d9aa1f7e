/*
 * Shows merchants from the static merchantInformationList, each with name, phone number, an
 * authentication badge and a registration time. setDeviceList swaps in a shallow copy of a
 * caller's list and asks the ListView to redraw; getView then reads the element at the row's
 * position. The activity passed to the constructor supplies the inflater and the colour resources
 * for the badge. Because the list field is static, calling setDeviceList on one instance changes
 * what every instance shows.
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

public class MyMerchantListAdapter extends BaseAdapter {
	private final static String TAG = "MyMerchantListAdapter";
	
	/**
	 * The constructing screen, whose resources are used to pick the badge colors.
	 */
	private Activity activity;
	
	private LayoutInflater mInflator;
	
	/**
	 * Shared by all instances and replaced as a whole by setDeviceList.
	 */
	public static ArrayList<PosApplication.MerchantInformation> merchantInformationList = 
			new ArrayList<PosApplication.MerchantInformation>();
	
	public MyMerchantListAdapter(Activity context) {
		activity = context;
		mInflator = context.getLayoutInflater();
	}
	
	/**
	 * Null input is ignored, keeping the current list and skipping the redraw. ArrayList.clone
	 * copies the list but not its MerchantInformation objects, so later adds or removes on the
	 * caller's list don't reach the adapter, while edits to shared elements do.
	 */
	public void setDeviceList(ArrayList<PosApplication.MerchantInformation> merchnatInformationList) {
        if (merchnatInformationList != null) {
        	
        	merchantInformationList = (ArrayList<PosApplication.MerchantInformation>) merchnatInformationList.clone();
            notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {
		Log.i(TAG, "getCount(). merchantInformationList.size() == " + merchantInformationList.size());
		return merchantInformationList.size();
	}

	@Override
	public Object getItem(int item) {
		return merchantInformationList.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Log.e(TAG, "getView(). position == " + position);
		
		// Inflates and caches the four text views only when there is no recycled row; otherwise
		// the holder comes back from the tag.
		if(convertView == null){
			convertView = mInflator.inflate(R.layout.merchant_infomation_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.merchantNameText = (TextView) convertView.findViewById(R.id.merchant_name_id);
			viewHolder.merchantPhoneNoText = (TextView) convertView.findViewById(R.id.merchant_phone_no_id);
			viewHolder.authenticateStatusText = (TextView) convertView.findViewById(R.id.authenticate_status_id);
			viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.create_time_id);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			Log.i(TAG, "viewHolder = (ViewHolder) view.getTag();");
		}
		
		if(merchantInformationList.size() > 0){
			viewHolder.merchantNameText.setText(merchantInformationList.get(position).merchantName);
			viewHolder.merchantPhoneNoText.setText(merchantInformationList.get(position).phoneNo);
			// Only the exact string "true" counts as authenticated and shows "已认证" (authenticated)
			// in blue; "TRUE", null or any other value shows "未认证" (not authenticated) in gray_2.
			if("true".equals(merchantInformationList.get(position).isAuthenticated)){
				viewHolder.authenticateStatusText.setText("已认证");
				viewHolder.authenticateStatusText.setTextColor(activity.getResources().getColor(R.color.blue));
			}else{
				viewHolder.authenticateStatusText.setText("未认证");
				viewHolder.authenticateStatusText.setTextColor(activity.getResources().getColor(R.color.gray_2));
			}
			// The prefix means "registration time:"; the stored value is appended as is, so a null
			// time prints as "null".
			viewHolder.createTimeText.setText("注册时间：" + merchantInformationList.get(position).registrationTime);
		}
		
		return convertView;
	}
	
	/**
	 * Cached child views of one merchant row.
	 */
	public static class ViewHolder{
		TextView merchantNameText;
		TextView merchantPhoneNoText;
		TextView authenticateStatusText;
		TextView createTimeText;
	}
}
