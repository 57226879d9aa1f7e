/*
 * Lists trade records from the static tradeInfoList as rows with amount, creation time, order
 * state and trade type name. The constructor empties the shared list without a redraw.
 * setDeviceList replaces the list with a shallow copy of the caller's list, and clearDeviceList
 * empties it; both then call notifyDataSetChanged. So creating a new adapter wipes whatever an
 * earlier instance was showing.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	private final static String TAG = "OrderListAdapter";

	private LayoutInflater mInflator;
	
	public static ArrayList<PosApplication.TradeListInfo> tradeInfoList = new ArrayList<PosApplication.TradeListInfo>();
	
	public OrderListAdapter(Activity activity) {
		mInflator = activity.getLayoutInflater();
		// Clearing here means a new adapter starts empty even if an earlier screen left trades in
		// the static list.
		tradeInfoList.clear();
	}
	
	/**
	 * Null input leaves the list and the view unchanged; otherwise the clone copies the list but
	 * not the TradeListInfo objects.
	 */
	public void setDeviceList(ArrayList<PosApplication.TradeListInfo> tradeInformationList) {
        if (tradeInformationList != null) {
        	
        	tradeInfoList = (ArrayList<PosApplication.TradeListInfo>) tradeInformationList.clone();
            notifyDataSetChanged();
        }
    }
	
	/**
	 * The redraw runs even when the list is null, so the view refreshes in every case.
	 */
	public void clearDeviceList() {
        if (tradeInfoList != null) {
        	
        	tradeInfoList.clear();
        }
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// A null list reports 0 rows instead of throwing.
		return tradeInfoList == null ? 0 : tradeInfoList.size();
	}

	@Override
	public Object getItem(int item) {
		return tradeInfoList.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Inflates the row and caches its four text views only when no recycled row is given.
		if(view == null){
			view = mInflator.inflate(R.layout.refund_management_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.transAmount = (TextView) view.findViewById(R.id.trade_amount_id);
			viewHolder.createDate = (TextView) view.findViewById(R.id.create_date_id);
			viewHolder.tradeStatusText = (TextView) view.findViewById(R.id.trade_status_id);
			viewHolder.tradeTypeName = (TextView) view.findViewById(R.id.trade_type_id);
			
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The amount is followed by "元" (yuan); for example, tradeAmount "12.50" shows as
		// "12.50元".
		viewHolder.transAmount.setText(tradeInfoList.get(position).tradeAmount + "元");
		viewHolder.createDate.setText(tradeInfoList.get(position).createTime);
		viewHolder.tradeStatusText.setText(tradeInfoList.get(position).orderState);
		viewHolder.tradeTypeName.setText(tradeInfoList.get(position).tradeTypeName);
		
		return view;
	}
	
	public static class ViewHolder{
		TextView merchantNo;
		ImageView tradeStatusImage;
		TextView tradeStatusText;
		TextView transAmount;
		TextView createDate;
		TextView tradeTypeName;
	}
}
