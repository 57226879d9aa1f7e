/*
 * Shows profit-share records, one row per TradeListInfo. Each row holds the merchant name, trade
 * amount, share amount, share time, product name and an icon chosen by product code. Records live
 * in the static dataList: the constructor empties it, and setDeviceList replaces it with a shallow
 * copy of the given list and then asks the view to redraw. Because dataList is static, creating a
 * second adapter also empties the rows of the first.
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

public class FenrunListAdapter extends BaseAdapter {
	private static final String TAG = "FenrunListAdapter";
	/**
	 * Static, so all instances share it. setDeviceList swaps in a new list rather than changing
	 * this one in place.
	 */
	public static ArrayList<PosApplication.TradeListInfo> dataList = new ArrayList<PosApplication.TradeListInfo>();
	private LayoutInflater mInflator;

	public FenrunListAdapter(Activity activity) {
		super();
		mInflator = activity.getLayoutInflater();
		dataList.clear();
	}

	public void setDeviceList(ArrayList<PosApplication.TradeListInfo> list) {
		// A null list is ignored and the current rows stay. clearDeviceList is the call that
		// empties the view.
		if (null == list) {
			return;
		}
		// ArrayList.clone copies the list but not the records. Later additions or removals in the
		// caller's list do not reach these rows, but changes to a shared record still show.
		dataList = (ArrayList) list.clone();
		notifyDataSetChanged();
	}

	public void clearDeviceList() {
		if (dataList != null) {
			dataList.clear();
		}
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// Guards against a null list even though dataList starts non-null. In that case the view
		// shows no rows.
		if (null == dataList) {

			return 0;
		} else {

			return dataList.size();
		}
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;

		// General ListView optimization code.
		if (view == null) {
			view = mInflator.inflate(R.layout.fenrun_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.merchantName = (TextView) view
					.findViewById(R.id.merchant_name_id);
			viewHolder.createDate = (TextView) view
					.findViewById(R.id.create_date_id);
			viewHolder.transAmount = (TextView) view
					.findViewById(R.id.trade_amount_id);
			viewHolder.fenrunAmount = (TextView) view
					.findViewById(R.id.fenrun_amount_id);
			viewHolder.tradeTypeName = (TextView) view
					.findViewById(R.id.trade_type_id);
			viewHolder.tradeStatusImage = (ImageView) view
					.findViewById(R.id.trade_type_image_id);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 商户名称
		viewHolder.merchantName.setText(dataList.get(i).merName);
		// Amounts are shown as stored, with a yuan sign in front. A tradeAmount of 12.50 shows as
		// ￥12.50, and a null field shows as ￥null.
		viewHolder.transAmount.setText("￥" + dataList.get(i).tradeAmount);
		viewHolder.fenrunAmount.setText("￥" + dataList.get(i).fenrunAmount);
		viewHolder.createDate.setText(dataList.get(i).fenrunTime);
		viewHolder.tradeTypeName.setText(dataList.get(i).productName);

		Log.e(TAG, "getView(), dataList.get(position).productId) == "
				+ dataList.get(i).productId);

		// The product code chooses the type icon. Several codes share one icon, such as 0108 and
		// 0113. An unlisted code clears the background.
		if ("0108".equals(dataList.get(i).productCode)) { 
			// 微信
			viewHolder.tradeStatusImage
					.setBackgroundResource(R.drawable.weixin_type_icon);
		} else if ("0119".equals(dataList.get(i).productCode)) {  
			// 支付宝
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.alipay_type_icon);
		} else if ("0103".equals(dataList.get(i).productCode) || 
				"0111".equals(dataList.get(i).productCode)) {  
			// 银联
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.unionpay_type_icon);
		} else if ("0123".equals(dataList.get(i).productCode)) {  
			// 银联扫码
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.unionpay_qr_code_type_cion);
		} else if ("0112".equals(dataList.get(i).productCode)) {  
			// 订阅收款
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.subscription_type_icon);
		} else if ("0113".equals(dataList.get(i).productCode)) {  
			// 微信
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.weixin_type_icon);
		} else if ("0120".equals(dataList.get(i).productCode)) {  
			// 支付宝
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.alipay_type_icon);
		} else if ("0208".equals(dataList.get(i).productCode)) {  
			// D0
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.d0_icon);
		}else if("0336".equals(dataList.get(i).productCode)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.mipmap.electricityfees);
		} else {
			// Resource id 0 removes the background, so a recycled row does not keep the icon of
			// another product code.
			viewHolder.tradeStatusImage.setBackgroundResource(0);
		}
		return view;
	}

	public static class ViewHolder {
		TextView merchantName;
		TextView merchantNo;
		TextView createDate;
		TextView transAmount;
		TextView fenrunAmount;
		TextView tradeTypeName;
		ImageView tradeStatusImage;
	}
}
