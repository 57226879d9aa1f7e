/*
 * Feeds a ListView with trade order rows, one per PosApplication.TradeListInfo, showing the amount
 * with a 元 suffix, the creation time, the order state and the trade type name. The rows live in a
 * static list shared by every instance of the adapter. Callers fill it with setDeviceList or empty
 * it with clearDeviceList, and each call runs notifyDataSetChanged so the ListView redraws through
 * getCount and getView.
 */
package com.android.shuashua.app.adapter;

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

public class TradeOrderQueryListAdapter extends BaseAdapter {
    private final static String TAG = TradeOrderQueryListAdapter.class
            .getSimpleName();
    
    /**
     * Static, so one list backs every instance of this adapter; clearing or replacing it through
     * any instance changes what all of them report.
     */
    public static ArrayList<PosApplication.TradeListInfo> tradeInfoList = new ArrayList<PosApplication.TradeListInfo>();
    private LayoutInflater mInflator;
    

    public TradeOrderQueryListAdapter(Activity c) {
        super();
        mInflator = c.getLayoutInflater();
        // Clears the shared list on construction, so a new adapter starts empty and any other live
        // instance loses its rows too.
        tradeInfoList.clear();
    }
    
    /**
     * Null input is ignored and the current rows stay. Otherwise a shallow copy is stored, so
     * later adds or removes on the caller's list do not show here, but the TradeListInfo objects
     * themselves are shared.
     */
    public void setDeviceList(ArrayList<PosApplication.TradeListInfo> tradeInfoList1) {
        if (tradeInfoList1 != null) {
            this.tradeInfoList = (ArrayList<PosApplication.TradeListInfo>) tradeInfoList1.clone();
            this.notifyDataSetChanged();
        }
    }
    
    /**
     * Empties the list in place and notifies even when the list is null, so the ListView redraws
     * with getCount returning 0.
     */
    public void clearDeviceList() {
        
        if(tradeInfoList != null){
            tradeInfoList.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tradeInfoList == null ? 0 : tradeInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return tradeInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id refers to a different item once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // General ListView optimization code.
        if (view == null) {
            // A new row is inflated only when the ListView has no recycled view to pass in. The
            // ViewHolder keeps the four TextViews, so findViewById runs once per inflated row
            // rather than on every bind.
            view = mInflator.inflate(R.layout.trade_list_item2, null);
            viewHolder = new ViewHolder();
            viewHolder.transAmount = (TextView)view.findViewById(R.id.trade_amount_id);
            viewHolder.createDate = (TextView)view.findViewById(R.id.create_date_id);
            viewHolder.tradeStatusText = (TextView)view.findViewById(R.id.trade_status_id);
            viewHolder.tradeTypeName = (TextView)view.findViewById(R.id.trade_type_id);
            view.setTag(viewHolder);
            
        } else {
            // A recycled row carries the ViewHolder it was given as its tag when first inflated.
            viewHolder = (ViewHolder) view.getTag();
        }
        
        // Every field is rewritten on each call because a recycled row still shows the previous
        // item's text; a tradeAmount of "12.50" is displayed as 12.50元.
        viewHolder.transAmount.setText(tradeInfoList.get(position).tradeAmount + "元");
        viewHolder.createDate.setText(tradeInfoList.get(position).createTime);
        viewHolder.tradeStatusText.setText(tradeInfoList.get(position).orderState);
        viewHolder.tradeTypeName.setText(tradeInfoList.get(position).tradeTypeName);
        
        
        return view;
    }
    
    /**
     * Caches a row's child views for reuse across binds; getView fills only the four TextViews it
     * looks up.
     */
    public static class ViewHolder {
        TextView merchantNo;
        TextView transAmount;
        ImageView tradeStatusImage;
        TextView createDate;
        TextView tradeStatusText;
        TextView tradeTypeName;
    }

}
