/*
 * Shows per-date settlement totals in settlement_statistic_list_item rows, each with totalAmount
 * plus the 元 suffix and settleDate. setSettlementInfoList installs a shallow copy of the caller's
 * list and refreshes the view. The list is a public static field shared by all instances and
 * cleared by each constructor.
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

public class SettlementStatisticListAdapter extends BaseAdapter {

	private static final String TAG = "SettlementStatisticListAdapter";
	// 结算列表
	public static ArrayList<PosApplication.SettlementInformation1> settlementInfoList = new ArrayList<PosApplication.SettlementInformation1>();
	private LayoutInflater mInflator;

	public SettlementStatisticListAdapter(Activity c) {
		mInflator = c.getLayoutInflater();
		// Creating an adapter empties the shared list, so it starts with zero rows.
		settlementInfoList.clear();
	}

	/**
	 * A null argument is ignored. Otherwise the static reference is replaced by a shallow copy,
	 * and the elements are shared with the caller's list.
	 */
	public void setSettlementInfoList(ArrayList<PosApplication.SettlementInformation1> clonelist) {
		if (clonelist != null) {
			settlementInfoList = (ArrayList<PosApplication.SettlementInformation1>) clonelist.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Unlike the sibling adapters there is no null check. This relies on the list reference
		// being non-null, which holds here because it starts as a new list and is only replaced by
		// a clone.
		return settlementInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return settlementInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "getView(). position == "+position);
		ViewHolder viewHolder;
		View view = convertView;
		// A new row is inflated and its two text views cached in the tag. A recycled row reuses
		// them.
		if (view == null) {
			view = mInflator.inflate(R.layout.settlement_statistic_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.totalAmount = (TextView) view.findViewById(R.id.total_amount_id);
			viewHolder.settlementTime = (TextView) view.findViewById(R.id.date_text_id);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			Log.e(TAG, "viewHolder = (ViewHolder) view.getTag();");
		}
		// Example: a totalAmount of 1200.50 is shown as 1200.50元.
		viewHolder.totalAmount.setText(settlementInfoList.get(position).totalAmount+"元");
		viewHolder.settlementTime.setText(settlementInfoList.get(position).settleDate);
		return view;
	}

	public static class ViewHolder {
		// 批次号	
		TextView batchNo;
		// 商户号
		TextView merchantNo;
		// 终端编号
		TextView terNoText;
		// 清算金额
		TextView settlementAmountNumber;
		// 手续费
		TextView tradingFee;
		// 清算银行账户
		TextView accountOfTheBank;
		// 清算时间
		TextView settlementTime;
		// 清算金额
		TextView settlementAmount;
		// 总金额
		TextView totalAmount;
		TextView settlementAccount;
	}
}
