/*
 * Binds a list of BankCard objects to the rows of a ListView used to choose a settlement bank.
 * Each row shows a bank icon picked by bank code and the bank name with the card number tail in
 * parentheses. A check icon marks the one row whose position equals the index given at
 * construction. Rows are inflated once, and their child views are cached in a ViewHolder stored as
 * the view tag, so recycled rows skip the findViewById lookups. The adapter keeps a reference to
 * the caller's list, so after the caller changes that list it must call notifyDataSetChanged.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.bean.BankCard;

import java.util.List;

/**
 * 结算银行listview适配器
 */
public class BankSelectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied. getCount, getItem and getView all index into it, so a
	 * position must stay within its current size.
	 */
	private List<BankCard> cardlist;
	// 填充布局
	private LayoutInflater mInflate;
	/**
	 * Position of the preselected row. A value that matches no position, such as -1, leaves every
	 * row unmarked.
	 */
	private int mIndex;

	/**
	 * The inflater is taken from the activity once here and reused for every row.
	 */
	public BankSelectAdapter(Activity activity, Context context, List<BankCard> list, int index) {
		this.context = context;
		this.cardlist = list;
		mInflate = activity.getLayoutInflater();
		mIndex = index;
	}

	@Override
	public int getCount() {
		return cardlist.size();
	}

	@Override
	public Object getItem(int position) {
		return cardlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id follows the position, not the card, if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// children are looked up once. Otherwise the holder cached in the tag is reused.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// With a null parent, the layout parameters of the item's root are not resolved
			// against the list.
			convertView = mInflate.inflate(R.layout.item_bank_select, null);
			viewHolder.mIv_bank = (ImageView) convertView
					.findViewById(R.id.iv_bank);
			viewHolder.mIv_bank_secect = (ImageView) convertView
					.findViewById(R.id.iv_bank_select);
			viewHolder.mTv_bank_name = (TextView) convertView
					.findViewById(R.id.tv_bank_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The bank code picks the icon. A code that is not listed here, including null, clears the
		// image.
		String bankCode = cardlist.get(position).getBankCode();
		if("BOC".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.china_bank_icon);
		}else if("ABC".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.agricultural_bank_of_china_icon);
		}else if("BOCM".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.bank_of_communications);
		}else if("SPDB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.spdb_bank_icon);
		}else if("CMBC".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.cmbc_bank_icon);
		}else if("ICBC".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.icbc_bank_icon);
		}else if("CEBB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.cebb_bank_icon);
		}else if("CEBB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.cebb_bank_icon);
		}else if("CCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.ccb_bank_icon);
		}else if("PAB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.ping_an_bank_icon);
		}else if("PSBC".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.china_post_icon);
		}else if("PSBC".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.china_post_icon);
		}else if("GDB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.guangdong_development_bank_icon);
		}else if("CIB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.societe_generale_icon);
		}else if("BSB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.baoshang_bank_icon);
		}else if("BOB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.bank_of_beijing_icon);
		}else if("BOJ".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.boj_icon);
		}else if("BOS".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.bos_icon);
		}else if("CITI".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.citi_icon);
		}else if("CNCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.cncb_icon);
		}else if("GZCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.gzcb_icon);
		}else if("HXB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.hxb_icon);
		}else if("NBCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.nbcb_icon);
		}else if("NJCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.njcb_icon);
		}else if("SCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.scb_icon);
		}else if("WZCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.wzcb_icon);
		}else if("QTCB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.qtcb_icon);
		}else if("CMB".equals(bankCode)){
			viewHolder.mIv_bank.setImageResource(R.drawable.cmb_icon);
		}else{
			viewHolder.mIv_bank.setImageDrawable(null);
		}
		// A card with bank name ICBC and tail 1234 reads ICBC(1234). A null name or tail is
		// printed as the word null.
		viewHolder.mTv_bank_name.setText(cardlist.get(position).getBankName() + "(" + cardlist.get(position).getCardNoTail() + ")");
		// Both branches set the check icon, because a recycled row may still carry the icon from
		// another position.
		if (position == mIndex) {
			viewHolder.mIv_bank_secect.setImageResource(R.drawable.selected_icon);
		} else {
			viewHolder.mIv_bank_secect.setImageDrawable(null);
		}
		return convertView;
	}

	public static class ViewHolder {
		private ImageView mIv_bank;
		private ImageView mIv_bank_secect;
		private TextView mTv_bank_name;

	}
}
