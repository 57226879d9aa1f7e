/*
 * Fills a ListView with the bound bank cards held in the static bankCardList, one row per card.
 * Each row shows the card's name, its card number after processing, its card type and a bank icon
 * chosen by bank code. The selected row is not stored here: each getView call compares the row
 * position with the static UnionpayQuickPaytActivity.selectedItem. After that value changes, the
 * list must be redrawn, for example with notifyDataSetChanged, before the check mark moves.
 * Because the list is static, every instance of this adapter and any other code that touches it
 * share one set of cards. Row views are recycled through a ViewHolder kept in the view tag.
 */
package com.android.shuashua.app.adapter;

import android.annotation.SuppressLint;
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
import com.android.shuashua.app.activity.UnionpayQuickPaytActivity;

import java.util.ArrayList;

/**
 * The lint warning is suppressed for the View.setBackground calls, which need API level 16.
 */
@SuppressLint("NewApi")
public class BoundBankCardListAdapter extends  BaseAdapter{
	
	/**
	 * Shared static list that getCount, getItem and getView read on every call. Any card added or
	 * removed must be followed by notifyDataSetChanged so the row count and the rows stay in step.
	 */
	public static ArrayList<PosApplication.BankCardInformation> bankCardList = new ArrayList<PosApplication.BankCardInformation>();
	private LayoutInflater mInflator;
	
	private static final String TAG = "BoundBankCardListAdapter";
	
	/**
	 * Only the inflater is taken from the activity. No card data is passed in, because rows come
	 * from the static list.
	 */
	public BoundBankCardListAdapter(Activity activity) {
		
		mInflator = activity.getLayoutInflater(); 
	}

	@Override
	public int getCount() {
		
		Log.i(TAG, "getCount(). bankCardList.size() == " + bankCardList.size());
		
		return bankCardList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return bankCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position is used as the id, so ids shift when cards are added or removed ahead of a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Log.e(TAG, "getView(). position == " + position);
		// A new row is inflated and its child views are looked up only when no recycled row is
		// supplied.
		if(convertView == null) {
			convertView = mInflator.inflate(R.layout.bank_card_list_item, null); 
			viewHolder = new ViewHolder();
			viewHolder.unbundleText = (TextView) convertView 
					.findViewById(R.id.unbundle_text_id);
			viewHolder.bankNameText = (TextView) convertView
					.findViewById(R.id.bank_card_name_text_id);
			viewHolder.bankCardNumberText = (TextView) convertView
					.findViewById(R.id.bank_card_no_id);
			viewHolder.bankCardTypeText = (TextView) convertView
					.findViewById(R.id.bank_card_type_id);
			viewHolder.bankImage = (ImageView) convertView
					.findViewById(R.id.bank_icon_id);
			viewHolder.selectedImage = (ImageView) convertView
					.findViewById(R.id.selcte_bank_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			Log.i(TAG, "viewHolder = (ViewHolder) view.getTag();");
		}
		
		Log.e(TAG, "getView(). UnionpayQuickPaytActivity.selectedItem == " + UnionpayQuickPaytActivity.selectedItem);
		
		// Both branches write the background so a recycled row cannot keep another position's
		// mark. A selectedItem that matches no position leaves every row unmarked.
		if(position == UnionpayQuickPaytActivity.selectedItem) {
			Log.e(TAG, "getView(). selected.");
			viewHolder.selectedImage.setBackgroundResource(R.drawable.selected_icon);
		} else {
			viewHolder.selectedImage.setBackground(null);
		}
		viewHolder.bankNameText.setText(bankCardList.get(position).bankName);
		// The stored number is passed through PosApplication.cardNoSubstring, and only the
		// returned string is shown.
		String bankNo = PosApplication.cardNoSubstring(bankCardList.get(position).bankCardNumber);
		viewHolder.bankCardNumberText.setText(bankNo);
		viewHolder.bankCardTypeText.setText(bankCardList.get(position).bankCardType);
		Log.e(TAG, "getView(). bankCardList.get(position ).bankCode == " + bankCardList.get(position ).bankCode);
		// The icon is set as the view background, not the image. A code not listed here, including
		// null, clears the background.
		if("BOC".equals(bankCardList.get(position ).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.china_bank_icon);
		}else if("ABC".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.agricultural_bank_of_china_icon);
		}else if("BOCM".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.bank_of_communications);
		}else if("SPDB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.spdb_bank_icon);
		}else if("CMBC".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.cmbc_bank_icon);
		}else if("ICBC".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.icbc_bank_icon);
		}else if("CEBB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
		}else if("CEBB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
		}else if("CCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.ccb_bank_icon);
		}else if("PAB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.ping_an_bank_icon);
		}else if("PSBC".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.china_post_icon);
		}else if("PSBC".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.china_post_icon);
		}else if("GDB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.guangdong_development_bank_icon);
		}else if("CIB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.societe_generale_icon);
		}else if("BSB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.baoshang_bank_icon);
		}else if("BOB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.bank_of_beijing_icon);
		}else if("BOJ".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.boj_icon);
		}else if("BOS".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.bos_icon);
		}else if("CITI".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.citi_icon);
		}else if("CNCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.cncb_icon);
		}else if("GZCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.gzcb_icon);
		}else if("HXB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.hxb_icon);
		}else if("NBCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.nbcb_icon);
		}else if("NJCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.njcb_icon);
		}else if("SCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.scb_icon);
		}else if("WZCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.wzcb_icon);
		}else if("QTCB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.qtcb_icon);
		}else if("CMB".equals(bankCardList.get(position).bankCode)){
			viewHolder.bankImage.setBackgroundResource(R.drawable.cmb_icon);
		}else{
			viewHolder.bankImage.setBackground(null);;
		}
		// The unbundle label never takes up space in this list.
		viewHolder.unbundleText.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Fields are package-private and filled once when a row is inflated. getView rewrites every
	 * displayed value on each call, so no value is carried over from a recycled row.
	 */
	public static class ViewHolder { 
		TextView unbundleText;
		TextView bankNameText;
		TextView bankCardNumberText;
		TextView bankCardTypeText;
		ImageView bankImage;
		ImageView selectedImage;
	}
}
