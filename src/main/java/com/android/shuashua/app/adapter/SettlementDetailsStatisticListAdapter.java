/*
 * Shows settlement detail records in trade_list_item2 rows in reverse list order. setDeviceList
 * installs a shallow copy of a given list and clearDeviceList empties it, and both refresh the
 * list view. The backing list is public static and each constructor clears it. Creating a new
 * adapter therefore empties the data that any earlier instance showed.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;

import java.util.ArrayList;

public class SettlementDetailsStatisticListAdapter extends BaseAdapter {

	private static final String TAG = "SettlementDetailsStatisticListAdapter";
	public static ArrayList<PosApplication.SettlementDetails> settlementDetailsList = new ArrayList<PosApplication.SettlementDetails>();
	private LayoutInflater mInflator;

	public SettlementDetailsStatisticListAdapter(Activity c) {
		mInflator = c.getLayoutInflater();
		settlementDetailsList.clear();
	}

	/**
	 * A null argument is ignored. Otherwise the static reference is replaced by a shallow copy, so
	 * changes to the caller's list no longer affect what is shown.
	 */
	public void setDeviceList(ArrayList<PosApplication.SettlementDetails> tlist) {
		if (tlist != null) {
			settlementDetailsList = (ArrayList<PosApplication.SettlementDetails>) tlist.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * clear() empties the current list object in place, so any code holding the same reference
	 * also sees it empty. The notify runs even when the list is null, so the view is redrawn
	 * either way.
	 */
	public void clearDeviceList() {
		if (settlementDetailsList != null) {
			settlementDetailsList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null, so the list view shows no rows.
		return settlementDetailsList == null ? 0 : settlementDetailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return settlementDetailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			view = mInflator.inflate(R.layout.trade_list_item2, null);
			viewHolder = new ViewHolder();

			viewHolder.transAmount = (TextView) view.findViewById(R.id.trade_amount_id);
			viewHolder.createDate = (TextView) view.findViewById(R.id.create_date_id);
			viewHolder.tradeStatusText = (TextView) view.findViewById(R.id.trade_status_id);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();

		}
		// 列表按倒序显示
		Log.e(TAG, "getView(), status == "+settlementDetailsList.get(settlementDetailsList.size() - position - 1).status);
		// Display position p reads index size-1-p. Example: with 3 records, position 0 reads index
		// 2 and position 2 reads index 0. Only a status exactly equal to SUCCESS shows
		// settlementAmount. Any other status, including null, shows noSettlementAmount. Both
		// amounts get the 元 suffix.
		if ("SUCCESS".equals(settlementDetailsList.get(settlementDetailsList.size() - position - 1).status)) {
			Log.e(TAG, "getView(), setText settlementAmount = "+settlementDetailsList.get(settlementDetailsList.size() - position - 1).settlementAmount);
			Log.e(TAG, "getView(), noSettlementAmount == "+settlementDetailsList.get(settlementDetailsList.size() - position - 1).noSettlementAmount);
			viewHolder.transAmount.setText(settlementDetailsList.get(settlementDetailsList.size() - position - 1).settlementAmount + "元");
		}else {
			Log.e(TAG, "getView(), setText noSettlementAmount == "+settlementDetailsList.get(settlementDetailsList.size() - position - 1).noSettlementAmount);
			Log.e(TAG, "getView(), settlementAmount = "+settlementDetailsList.get(settlementDetailsList.size() - position - 1).settlementAmount);
			viewHolder.transAmount.setText(settlementDetailsList.get(settlementDetailsList.size() - position - 1).noSettlementAmount + "元");
		}
		// Date and status are set on every bind, so recycled rows never keep old text.
		viewHolder.createDate.setText(settlementDetailsList.get(settlementDetailsList.size() - position - 1).settleDate);
		viewHolder.tradeStatusText.setText(settlementDetailsList.get(settlementDetailsList.size() - position - 1).settlementStatus);
		return view;
	}

	/**
	 * Per-row view references, stored in the row's tag.
	 */
	public static class ViewHolder {
		TextView tradeTypeName;
		TextView tradeStatusText;
		TextView transAmount;
		ImageView tradeStatusImage;
		TextView merchantNo;
		TextView createDate;
	}

}
