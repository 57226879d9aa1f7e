/*
 * Lists settlement records in settlement_list_item rows, each showing creation time, amount and
 * status read directly by position. setSettlementList installs a shallow copy of a given list and
 * clearDeviceList empties the list in place. Both then call notifyDataSetChanged. The list is a
 * public static field that each constructor clears, so every instance reads the same data.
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

public class SettlementQueryListAdapter extends BaseAdapter {

	private static final String TAG = "SettlementQueryListAdapter";
	// 结算列表
	public static ArrayList<PosApplication.SettlementDetails> settlementInfoList = new ArrayList<PosApplication.SettlementDetails>();
	private LayoutInflater mInflator;

	public SettlementQueryListAdapter(Activity c) {
		mInflator = c.getLayoutInflater();
		// Clearing the shared static list means a newly built adapter starts with zero rows,
		// whatever an earlier instance was showing.
		settlementInfoList.clear();
		Log.i(TAG, "SettlementQueryListAdapter(),settlementInforList.size() == " + settlementInfoList.size());
	}

	/**
	 * A null argument is ignored. Otherwise the static reference is replaced by a shallow copy of
	 * the caller's list.
	 */
	public void setSettlementList(ArrayList<PosApplication.SettlementDetails> tlist) {
		if (tlist != null) {
			settlementInfoList = (ArrayList<PosApplication.SettlementDetails>) tlist.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the current list object in place, then notifies even if the list was null.
	 */
	public void clearDeviceList() {
		if (settlementInfoList != null) {
			settlementInfoList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, so no rows are drawn.
		return settlementInfoList == null ? 0 : settlementInfoList.size();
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
		Log.e(TAG, "getView(),position == "+position);
		ViewHolder viewHolder;
		View view = convertView;
		try {
			// A new row is inflated and its three text views cached in the tag. A recycled row
			// reuses that ViewHolder.
			if (view == null) {
				view = mInflator.inflate(R.layout.settlement_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.creatTime = (TextView) view.findViewById(R.id.create_date_id);
				viewHolder.settlementAmount = (TextView) view.findViewById(R.id.settlement_amount_id);
				viewHolder.settlementState = (TextView) view.findViewById(R.id.settlement_status_id);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
				Log.e(TAG, "viewHolder = (ViewHolder) view.getTag();");
			}
			
			// Values are shown as stored. Unlike the other settlement adapters, the amount gets no
			// 元 suffix here.
			viewHolder.creatTime.setText(settlementInfoList.get(position).createTime);
			viewHolder.settlementAmount.setText(settlementInfoList.get(position).settlementAmount);
			viewHolder.settlementState.setText(settlementInfoList.get(position).settlementStatus);
		} catch (Exception e) {
		}
		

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
		// 清算总金额
		TextView settlementTotalAmount;
		// 清算费用
		TextView settlementFee;
		//清算账户
		TextView settlementAccount;
		// 清算银行账户
		TextView accountOfTheBank;
		// 创建时间
		TextView creatTime;
		// 清算时间
		TextView settlementTime;
		// 清算金额
		TextView settlementAmount;
		// 清算状态
		TextView settlementState;
		 
	}
}
