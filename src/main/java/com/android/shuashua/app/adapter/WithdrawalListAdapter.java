/*
 * Fills a ListView with withdrawal records, one row per PosApplication.BankCardInformation. Each
 * row takes its amount (prefixed ￥), creation date and status from that item. The bank name, card
 * tail and bank icon are read from PosApplication's static fields, so they are the same on every
 * row. The backing list is static and is replaced only by setDeviceList; the constructor leaves it
 * as it is, so a new instance starts with whatever list was last set. getCount and getView write
 * log lines on every call.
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

import java.util.ArrayList;

/**
 * 提现记录适配器
 */
@SuppressLint("NewApi")
public class WithdrawalListAdapter extends BaseAdapter {
    private final static String TAG = "WithdrawalListAdapter";
    
    /**
     * The activity that constructed this adapter.
     */
    private Activity activity;
    /**
     * Shared by all instances; assigning through setDeviceList replaces it class-wide.
     */
    public static ArrayList<PosApplication.BankCardInformation> withdrawalList = new ArrayList<PosApplication.BankCardInformation>();
    
    
    private LayoutInflater mInflator;
    

    public WithdrawalListAdapter(Activity c) {
        super();
        this.activity = c;
        mInflator = c.getLayoutInflater();
    }
    
    /**
     * Null input keeps the current rows. Otherwise a shallow copy is stored, so the caller's later
     * structural changes are not reflected, though the item objects are the same ones.
     */
    public void setDeviceList(ArrayList<PosApplication.BankCardInformation> list) {
        if (list != null) {
            this.withdrawalList = (ArrayList<PosApplication.BankCardInformation>) list.clone();
            this.notifyDataSetChanged();
        }
    }
    
    

    @Override
    public int getCount() {
        Log.i(TAG, "getCount(). withdrawalList.size() == " + withdrawalList.size() );
        // Called often by the ListView during layout, so this log line repeats for each call.
        return withdrawalList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to getCount() - 1.
        return withdrawalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        
        Log.e(TAG, "getView(). position == " + position);
        
        // General ListView optimization code.
        if (view == null) {
            // A row is inflated only when the ListView passes no recycled view. Its five TextViews
            // and the icon ImageView are looked up once and kept in the ViewHolder tag.
            view = mInflator.inflate(R.layout.withdrawal_record_list_item_layout, null);
            viewHolder = new ViewHolder();
            
            viewHolder.bankNameText = (TextView) view.findViewById(R.id.bank_card_name_text_id);
            viewHolder.bankNoText = (TextView) view.findViewById(R.id.bank_card_no_id);
            viewHolder.amountText = (TextView) view.findViewById(R.id.amount_id);
            viewHolder.timeText = (TextView) view.findViewById(R.id.time_id);
            viewHolder.statusText = (TextView) view.findViewById(R.id.status_id);
            viewHolder.bankImage = (ImageView)view.findViewById(R.id.bank_icon_id);
            
            view.setTag(viewHolder);
            
        } else {
            // Reused rows get their holder back from the tag set at inflation.
            viewHolder = (ViewHolder) view.getTag();
            Log.i(TAG, "viewHolder = (ViewHolder) view.getTag();");
        }
        
        Log.e(TAG, "getView(). withdrawalList.get(position).amount == " + withdrawalList.get(position).amount);
        
        // The bank name comes from the app-wide field, not from the row's item.
        viewHolder.bankNameText.setText(PosApplication.bankName);
        
        // Last four digits of the card number
        String cardNo = PosApplication.decryptCardNo(PosApplication.cardNoCipher);
        // Takes the final four characters: a 10-character value "0123456789" gives substring(6,
        // 10), which is "6789".
        String bankNoText = cardNo.substring(cardNo.length()-4, cardNo.length());
        
        viewHolder.bankNoText.setText("尾号" + bankNoText);
        // Only amount, date and status vary per row, and all three are rewritten on each bind so a
        // recycled row drops the previous item's values.
        viewHolder.amountText.setText("￥" + withdrawalList.get(position).amount);
        viewHolder.timeText.setText(withdrawalList.get(position).createDate);
        viewHolder.statusText.setText(withdrawalList.get(position).status);
        
        Log.e(TAG, "getView(). PosApplication.bankCode == " + PosApplication.bankCode);
        
        // The icon is chosen from the app-wide bank code, not from the row's item. Putting the
        // literal first keeps a null code from throwing. A null or unlisted code matches no branch
        // and leaves the ImageView's current background, which on a recycled row is whatever an
        // earlier bind set.
        if("BOC".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.china_bank_icon);
        }else if("ABC".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.agricultural_bank_of_china_icon);
        }else if("BOCM".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.bank_of_communications);
        }else if("SPDB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.spdb_bank_icon);
        }else if("CMBC".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.cmbc_bank_icon);
        }else if("ICBC".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.icbc_bank_icon);
        }else if("CEBB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
        }else if("CEBB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
        }else if("CCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.ccb_bank_icon);
        }else if("PAB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.ping_an_bank_icon);
        }else if("PSBC".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.china_post_icon);
        }else if("PSBC".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.china_post_icon);
        }else if("GDB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.guangdong_development_bank_icon);
        }else if("CIB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.societe_generale_icon);
        }else if("BSB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.baoshang_bank_icon);
        }else if("".equals(PosApplication.bankCode)){
            // An empty code clears the icon. setBackground was added in API level 16, and the
            // class-level @SuppressLint("NewApi") silences lint's warning for calls like this.
            viewHolder.bankImage.setBackground(null);
        }else if("BOB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.bank_of_beijing_icon);
        }else if("BOJ".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.boj_icon);
        }else if("BOS".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.bos_icon);
        }else if("CITI".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.citi_icon);
        }else if("CNCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.cncb_icon);
        }else if("GZCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.gzcb_icon);
        }else if("HXB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.hxb_icon);
        }else if("NBCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.nbcb_icon);
        }else if("NJCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.njcb_icon);
        }else if("SCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.scb_icon);
        }else if("WZCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.wzcb_icon);
        }else if("QTCB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.qtcb_icon);
        }else if("CMB".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackgroundResource(R.drawable.cmb_icon);
        }else if("".equals(PosApplication.bankCode)){
            viewHolder.bankImage.setBackground(null);
        }
        
        return view;
    }
    
    /**
     * Caches one row's views so rebinding avoids layout lookups; all six fields are assigned when
     * the row is inflated.
     */
    public static class ViewHolder {
        TextView bankNameText;
        TextView bankNoText;
        TextView amountText;
        TextView timeText;
        TextView statusText;
        
        ImageView bankImage;
    }

}
