/*
 * Lists the shared static bank card list as rows showing bank name, a shortened card number, card
 * type and a bank icon, and lets the user unbind a card through a confirmation dialog. getView
 * inflates or recycles a row, fills it from bankCardList at the same position, and wires the row's
 * unbind label to showAlertDialog with that card's index. Confirming in the dialog calls back into
 * BankCardListActivity, which is why the constructor needs that activity type. bankCardList is
 * static and shared by every instance, so it must be filled before the list is drawn.
 */
package com.android.shuashua.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BankCardListActivity;
import com.android.shuashua.app.activity.PosApplication;

import java.util.ArrayList;

/**
 * SuppressLint("NewApi") silences lint's API-level check, which covers the setBackground(null)
 * call made for unknown bank codes.
 */
@SuppressLint("NewApi") public class MyBankCardListAdapter extends BaseAdapter {
	private final static String TAG = "MyBankCardListAdapter";
	
	private LayoutInflater mInflator;
	/**
	 * Used both as the context for the confirmation dialog and as the target of the unbind
	 * callback.
	 */
	private BankCardListActivity bankCardListActivity;
	
	/**
	 * Shared by all instances; getCount, getView and the unbind click handler all read it by
	 * position.
	 */
	public static ArrayList<PosApplication.BankCardInformation> bankCardList = new ArrayList<PosApplication.BankCardInformation>();
	
	public MyBankCardListAdapter(Activity activity) {
		mInflator = activity.getLayoutInflater();
		// The cast throws ClassCastException if any Activity other than BankCardListActivity is
		// passed in.
		bankCardListActivity = (BankCardListActivity) activity;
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
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		Log.e(TAG, "getView(). position == " + position);
		
		// A null view means no recycled row exists, so the layout is inflated and its five child
		// views are cached in a new holder; otherwise the holder stored in the tag is reused.
		if(view == null){
			view = mInflator.inflate(R.layout.bank_card_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.unbundleText = (TextView) view.findViewById(R.id.unbundle_text_id);
			viewHolder.bankNameText = (TextView) view.findViewById(R.id.bank_card_name_text_id);
			viewHolder.bankCardNumberText = (TextView) view.findViewById(R.id.bank_card_no_id);
			viewHolder.bankCardTypeText = (TextView) view.findViewById(R.id.bank_card_type_id);
			viewHolder.bankImage = (ImageView) view.findViewById(R.id.bank_icon_id);
			
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
			Log.i(TAG, "viewHolder = (ViewHolder) view.getTag();");
		}
		
		viewHolder.bankNameText.setText(bankCardList.get(position).bankName);
		// The number passes through PosApplication.cardNoSubstring, so the row shows that method's
		// result rather than the stored number.
		String bankNo = PosApplication.cardNoSubstring(bankCardList.get(position).bankCardNumber);
		viewHolder.bankCardNumberText.setText(bankNo);
		viewHolder.bankCardTypeText.setText(bankCardList.get(position).bankCardType);
		
		// Pick the bank icon by bank code
		if("BOC".equals(bankCardList.get(position).bankCode)){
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
			// Any code not matched above, including a null bankCode, clears the background, so a
			// recycled row does not keep the previous card's icon.
			viewHolder.bankImage.setBackground(null);
		}
		
		// The listener is replaced on every bind so a recycled row unbinds the card now shown;
		// cardIndex is read from the list at tap time, not when the row is bound.
		viewHolder.unbundleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "unbundleText, onClick");
				Log.e(TAG, "unbundleText. onClick. position == " + position);
				showAlertDialog(bankCardList.get(position).cardIndex);
			}
		});
		
		return view;
	}
	
	/**
	 * Inflates unbundle_alertdialog, shows it as a dialog and wires its two labels: ok passes
	 * cardIndex to the activity's unbundleAccountBankCard and then dismisses, while cancel only
	 * dismisses. cardIndex is final so the anonymous listeners can capture it.
	 */
	private void showAlertDialog(final String cardIndex){
		
		Log.e(TAG, "showAlertDialog(), cardIndex == " + cardIndex);
		View view = LayoutInflater.from(bankCardListActivity).inflate(R.layout.unbundle_alertdialog,
				null);
		
		TextView okText = (TextView) view.findViewById(R.id.ok_id);
		// The custom layout is the dialog's whole content; both labels are found in this same
		// inflated view, so their listeners can be attached after show.
		final Dialog alertDialog = new AlertDialog.Builder(bankCardListActivity).setView(
				view).create();
		// Taps outside the dialog do not close it, leaving the two labels as the way out.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		okText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				// The first argument is an empty string, and the card is picked by cardIndex; the
				// dialog closes as soon as the call returns.
				bankCardListActivity.unbundleAccountBankCard("", cardIndex);
				alertDialog.dismiss();
			}
		});
		// Every path through this handler returns false, so the touch is never consumed and the ok
		// label's click listener still runs.
		okText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.cancel_text_id:
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
					}
						break;
					case MotionEvent.ACTION_UP: {
					}
					default:
						return false;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		// Looked up from the same inflated layout as the ok label.
		TextView cancelText = (TextView) view.findViewById(R.id.cancel_text_id);
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Log.e(TAG, "cancelText, onClick");
			}
		});
		// As with the ok label, this handler returns false on every path, so the cancel click
		// listener still fires.
		cancelText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.ok_id:
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
					}
						break;
					case MotionEvent.ACTION_UP: {
					}
					default:
						return false;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Cached child views of one card row, filled when the row is first inflated.
	 */
	public static class ViewHolder{
		TextView unbundleText;
		TextView bankNameText;
		TextView bankCardNumberText;
		TextView bankCardTypeText;
		ImageView bankImage;
	}
}
