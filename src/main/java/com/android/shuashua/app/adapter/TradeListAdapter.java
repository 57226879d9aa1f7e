/*
 * Renders transaction records in trade_list_item rows with merchant name, amounts, status, time,
 * product name, order id and a product-type icon. setDeviceList installs a shallow copy of a given
 * list and clearDeviceList empties it in place. Both call notifyDataSetChanged, so the list view
 * rebinds through getView. tradeInfoList is public static and each constructor clears it, so
 * instances share one list. The activity is kept to look up status colors.
 */
package com.android.shuashua.app.adapter;

import android.annotation.SuppressLint;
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

/**
 * Suppresses lint's warning about calls to APIs newer than the minimum SDK for the whole class.
 */
@SuppressLint("NewApi")
public class TradeListAdapter extends BaseAdapter {

	private static final String TAG = "TradeListAdapter";
	public static ArrayList<PosApplication.TradeListInfo> tradeInfoList = new ArrayList<PosApplication.TradeListInfo>();
	private LayoutInflater mInflator;
	/**
	 * Needed in getView to read the blue and orange status colors from resources.
	 */
	private Activity activity;

	public TradeListAdapter(Activity c) {
		activity = c;
		mInflator = activity.getLayoutInflater();
		tradeInfoList.clear();
	}


	/**
	 * A null argument is ignored. Otherwise the static reference is replaced by a shallow copy of
	 * the caller's list.
	 */
	public void setDeviceList(ArrayList<PosApplication.TradeListInfo> tlist) {
		if (tlist != null) {
			tradeInfoList = (ArrayList<PosApplication.TradeListInfo>) tlist.clone();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the current list in place, then notifies even if the list was null.
	 */
	public void clearDeviceList(){
		if (tradeInfoList != null){
			tradeInfoList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, so no rows are drawn.
		return tradeInfoList == null ? 0 : tradeInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return tradeInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View view = convertView;
		// A new row is inflated and its child views cached in the tag. A recycled row reuses that
		// ViewHolder.
		if (view == null) {
			view = mInflator.inflate(R.layout.trade_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.merchantName = (TextView) view.findViewById(R.id.merchant_name_id);
			viewHolder.createDate = (TextView) view.findViewById(R.id.create_date_id);
			viewHolder.transAmount = (TextView) view.findViewById(R.id.trade_amount_id);
			viewHolder.fenrunAmount = (TextView) view.findViewById(R.id.fenrun_amount_id);
			viewHolder.tradeStatusText = (TextView) view.findViewById(R.id.trade_status_id);
			viewHolder.tradeTypeName = (TextView) view.findViewById(R.id.trade_type_id);
			viewHolder.orderId = (TextView) view.findViewById(R.id.order_id);
			viewHolder.tradeStatusImage = (ImageView) view.findViewById(R.id.trade_type_image_id);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();

		}
		viewHolder.merchantName.setText(tradeInfoList.get(position).merName);
		// Amounts get a ￥ prefix with no formatting. Example: tradeAmount 100.00 is shown as
		// ￥100.00.
		viewHolder.transAmount.setText("￥"+tradeInfoList.get(position).tradeAmount);
		viewHolder.fenrunAmount.setText("￥"+tradeInfoList.get(position).fenrunAmount);
		viewHolder.tradeStatusText.setText(tradeInfoList.get(position).orderState);
		// An orderState of 已支付 or 已完成 replaces the raw status text with 成功 in blue. Any other
		// state keeps its raw text in orange. Color is set on both branches, so a recycled row
		// never keeps the previous row's color.
		if("已支付".equals(tradeInfoList.get(position).orderState) || "已完成".equals(tradeInfoList.get(position).orderState)){
			viewHolder.tradeStatusText.setTextColor(activity.getResources().getColor(R.color.blue));
			viewHolder.tradeStatusText.setText("成功");
		}else {
			viewHolder.tradeStatusText.setTextColor(activity.getResources().getColor(R.color.orange));
		}
		viewHolder.createDate.setText(tradeInfoList.get(position).createTime);
		viewHolder.tradeTypeName.setText(tradeInfoList.get(position).productName);
		viewHolder.orderId.setText(tradeInfoList.get(position).orderId);
		// Unknown productIds clear the background, so a recycled row shows no icon.
		if("0108".equals(tradeInfoList.get(position).productId)){
			// 0108 and 0113 share weixin_type_icon, 0119 and 0120 share alipay_type_icon, and 0103
			// and 0111 share unionpay_type_icon. 0336 takes a mipmap resource instead of a
			// drawable. The literal is on the left of equals, so a null productId falls to the
			// final else.
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.weixin_type_icon);
		}else if("0119".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.alipay_type_icon);
		}else if("0103".equals(tradeInfoList.get(position).productId) || "0111".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.unionpay_type_icon);
		}else if("0123".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.unionpay_qr_code_type_cion);
		}else if("0112".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.subscription_type_icon);
		}else if("0113".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.weixin_type_icon);
		}else if("0120".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.alipay_type_icon);
		}else if("0208".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.drawable.d0_icon);
		}else if("0336".equals(tradeInfoList.get(position).productId)){
			viewHolder.tradeStatusImage.setBackgroundResource(R.mipmap.electricityfees);
		}else {
			viewHolder.tradeStatusImage.setBackgroundResource(0);
		}

		return view;
	}

	/**
	 * Per-row view references, stored in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		// merchant name
		TextView merchantName;
		// trade time
		TextView createDate;
		// status
		TextView tradeStatusText;
		// product name
		TextView tradeTypeName;
		// 交易金额
		TextView transAmount;
		//分润金额
		TextView fenrunAmount;
		//订单号
		TextView orderId;
		
		
		ImageView tradeStatusImage;
		TextView merchantNo;
	}
}
