/*
 * Lists per-type trade statistics, one row per PosApplication.TradeListInfo, each giving a total
 * count, a total amount and the trade type name. Rows come from a static list shared by every
 * instance; the constructor clears it, and setTradeInfoList replaces it with a shallow copy before
 * calling notifyDataSetChanged.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;

import java.util.ArrayList;

public class TradeStatisticListAdapter extends BaseAdapter {
    private final static String TAG = TradeStatisticListAdapter.class
            .getSimpleName();
    
    /**
     * Static, so all instances read and replace the same list.
     */
    public static ArrayList<PosApplication.TradeListInfo> tradeInfoList = new ArrayList<PosApplication.TradeListInfo>();
    private LayoutInflater mInflator;
    

    public TradeStatisticListAdapter(Activity c) {
        super();
        mInflator = c.getLayoutInflater();
        // Clearing here empties the rows of every existing instance as well.
        tradeInfoList.clear();
    }
    
    /**
     * Null input keeps the current rows. Otherwise a shallow clone is stored, so structural
     * changes to the caller's list afterwards are not seen, while the items themselves are shared.
     */
    public void setTradeInfoList(ArrayList<PosApplication.TradeListInfo> tradeInfoList1) {
        if (tradeInfoList1 != null) {
            this.tradeInfoList = (ArrayList<PosApplication.TradeListInfo>) tradeInfoList1.clone();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // No null check here; the field starts as an empty list and setTradeInfoList never assigns
        // null.
        return tradeInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to getCount() - 1.
        return tradeInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // General ListView optimization code.
        if (view == null) {
            // Inflates only when nothing is recycled and stores the three looked-up TextViews in a
            // ViewHolder tag for later binds.
            view = mInflator.inflate(R.layout.trade_statistic_query_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.totalNumberText = (TextView)view.findViewById(R.id.total_number_id);
            viewHolder.tradeAmount = (TextView)view.findViewById(R.id.total_amount_id);
            viewHolder.tradeType = (TextView)view.findViewById(R.id.create_date_id);
            view.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        // The count and amount are wrapped in display text: totalNumber 3 with tradeAmount
        // "150.00" shows 共3笔 and 150.00元.
        viewHolder.totalNumberText.setText("共" + tradeInfoList.get(position).totalNumber + "笔");
        viewHolder.tradeAmount.setText(tradeInfoList.get(position).tradeAmount + "元");
        viewHolder.tradeType.setText(tradeInfoList.get(position).tradeTypeName);
        
        
        return view;
    }
    
    /**
     * Caches one row's views for reuse; getView fills three of them.
     */
    public static class ViewHolder {
        TextView totalNumberText;
        TextView transDate;
        TextView tradeAmount;
        TextView tradeType;
    }

}
