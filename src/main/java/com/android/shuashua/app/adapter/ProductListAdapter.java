/*
 * Binds a list of merchant product records to list rows, one product_list_item_layout per row.
 * setDeviceList replaces the backing list with a shallow copy of the caller's list and asks the
 * list view to redraw. The framework then calls getCount and getView, and getView reads
 * productList by position. productList is a public static field, so all instances and any other
 * code that reaches it share one list. A row's icon and name depend on productCode, and its limit
 * line depends on two limit fields and the app-wide PosApplication.uploadPictureAuditState.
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

public class ProductListAdapter extends BaseAdapter {
	
	private static final String TAG = "ProductListAdapter";

	/**
	 * setDeviceList replaces this reference instead of changing the list in place, so a reference
	 * taken earlier still points at the old list.
	 */
	public static ArrayList<PosApplication.MerchantInformation> productList = new ArrayList<PosApplication.MerchantInformation>();
	private LayoutInflater mInflator;
	/**
	 * The Activity that constructed this adapter.
	 */
	private Activity activity;

	public ProductListAdapter(Activity c) {
		this.activity = c;
		// The inflater is taken once from the activity and reused for every new row.
		mInflator = activity.getLayoutInflater();
	}

	/**
	 * A null argument is ignored and leaves the current list and rows unchanged. ArrayList.clone
	 * is a shallow copy: later adds or removes on the caller's list do not show here, but the
	 * element objects are shared.
	 */
	public void setDeviceList(ArrayList<PosApplication.MerchantInformation> clonelist) {
		if (clonelist != null) {
			productList = (ArrayList<PosApplication.MerchantInformation>) clonelist.clone();
			// This makes the attached list view query getCount again and rebind the visible rows.
			notifyDataSetChanged();
		}
	}


	@Override
	public int getCount() {
		Log.i(TAG, "getCount(). merchantInformationList.size() == " +productList.size() );
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		// ArrayList.get throws IndexOutOfBoundsException for any position outside 0..size-1.
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it is not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		View view = convertView;
		// A null convertView means no recycled row is available. The layout is inflated and its
		// child views are cached in a ViewHolder stored as the view's tag, so recycled rows skip
		// findViewById.
		if (view == null) {
			view = mInflator.inflate(R.layout.product_list_item_layout, null);
			viewHolder = new ViewHolder();

			viewHolder.productNameText = (TextView) view.findViewById(R.id.product_name_text_id);
			viewHolder.t1RateText = (TextView) view.findViewById(R.id.t1_rate_id);
			viewHolder.maxSingleTranAmountText = (TextView) view.findViewById(R.id.maxSingleTranAmount_id);
			viewHolder.singleTransactionLimitText = (TextView) view.findViewById(R.id.maxSingleTranAmount_text_id);
			viewHolder.productImage = (ImageView) view.findViewById(R.id.product_image_id);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
			Log.i(TAG, "viewHolder = (ViewHolder) view.getTag();");
		}
		
		viewHolder.t1RateText.setText(productList.get(position).jsonRates);

		// Every branch, including the final else, sets a background, so a recycled row never keeps
		// the previous row's icon. The literal is on the left of equals, so a null productCode
		// falls through to common_product_icon without throwing.
		if("0119".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.alipay_product);
		}else if("0103".equals(productList.get(position).productCode) || "0111".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.unionpay_product);
		}else if("0108".equals(productList.get(position).productCode) || "0113".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.weixin_product);
		}else if("0123".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.qrcode_product);
		}else if("0208".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.d0_icon);
		}else if("0209".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.fenrun_icon);
		}else if("0112".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.weixin_product);
		}else if("0120".equals(productList.get(position).productCode)){
			viewHolder.productImage.setBackgroundResource(R.drawable.alipay_product);
		}else{
			viewHolder.productImage.setBackgroundResource(R.drawable.common_product_icon);
		}

		// The name is first set to productName alone, which clears any remark left on a recycled
		// row. Codes 0119, 0108, 0123, 0103 and 0111 then overwrite it with the name, a space and
		// proudctRemark. Other codes, such as 0113, keep the plain name.
		viewHolder.productNameText.setText(productList.get(position).productName);
		if("0119".equals(productList.get(position).productCode)){
			viewHolder.productNameText.setText(productList.get(position).productName+" "+productList.get(position).proudctRemark);
		} else if("0108".equals(productList.get(position).productCode)){
			viewHolder.productNameText.setText(productList.get(position).productName+" "+productList.get(position).proudctRemark);
		}else if("0123".equals(productList.get(position).productCode)){
			viewHolder.productNameText.setText(productList.get(position).productName+" "+productList.get(position).proudctRemark);
		}

		if("0103".equals(productList.get(position).productCode)){
			viewHolder.productNameText.setText(productList.get(position).productName+" "+productList.get(position).proudctRemark);
		}else if("0111".equals(productList.get(position).productCode)){
			viewHolder.productNameText.setText(productList.get(position).productName+" "+productList.get(position).proudctRemark);
		}

		// 单笔限额：审核通过前用前台限额，审核通过后用后台限额
		viewHolder.maxSingleTranAmountText.setVisibility(View.GONE);
		// Both limit views start hidden on every bind, so a recycled row shows them only when a
		// branch below turns them on.
		viewHolder.singleTransactionLimitText.setVisibility(View.GONE);
		// Both limits "0" keeps the line hidden. If the back limit is not "0", the audit state
		// decides which limit to show. Example: min 10, front 5000, back 20000. With AUDIT_WAIT
		// the row shows 10~5000, and with AUDIT_ADOPT it shows 10~20000.
		if("0".equals(productList.get(position).maxSingleTranAmountAuthFront) && "0".equals(productList.get(position).maxSingleTranAmountAuthBack)){
			viewHolder.maxSingleTranAmountText.setVisibility(View.GONE);
			viewHolder.singleTransactionLimitText.setVisibility(View.GONE);
		}else if(!"0".equals(productList.get(position).maxSingleTranAmountAuthBack)){
			// Any other audit state leaves the limit line hidden, as set above.
			if("".equals(PosApplication.uploadPictureAuditState) || "AUDIT_NO".equals(PosApplication.uploadPictureAuditState)
					|| "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState) || "AUDIT_REFUSE".equals(PosApplication.uploadPictureAuditState)){
				
				viewHolder.maxSingleTranAmountText.setVisibility(View.VISIBLE);
				// The text is the minimum and the chosen maximum joined by "~".
				viewHolder.maxSingleTranAmountText.setText(productList.get(position).minSingleTranAmount+"~"+productList.get(position).maxSingleTranAmountAuthFront);
				viewHolder.singleTransactionLimitText.setVisibility(View.VISIBLE);		
				
			}else if("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)){
				
				viewHolder.maxSingleTranAmountText.setVisibility(View.VISIBLE);
				viewHolder.maxSingleTranAmountText.setText(productList.get(position).minSingleTranAmount+"~"+productList.get(position).maxSingleTranAmountAuthBack);
				viewHolder.singleTransactionLimitText.setVisibility(View.VISIBLE);
			}
			
		} else if(!"AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)){
			// This branch is reached when the back limit is "0" and the front limit is not. The
			// front limit is shown for every audit state except AUDIT_ADOPT, which keeps the line
			// hidden.
			viewHolder.maxSingleTranAmountText.setVisibility(View.VISIBLE);
			viewHolder.maxSingleTranAmountText.setText(productList.get(position).minSingleTranAmount+"~"+productList.get(position).maxSingleTranAmountAuthFront);
			viewHolder.singleTransactionLimitText.setVisibility(View.VISIBLE);		
		}
		
		return view;
	}

	/**
	 * Holds one row's child view references, kept in the row's tag so recycled rows can be rebound
	 * cheaply.
	 */
	public static class ViewHolder {
		TextView productNameText;
		TextView t1RateText;
		TextView maxSingleTranAmountText;
		TextView singleTransactionLimitText;
		ImageView productImage;
	}
}
