package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.shuashua.app.R;

import java.util.ArrayList;

/**
 * Lists query types; the row at position 1 or 2 shows a radio button, and every other row shows an
 * edit field instead.
 */
public class QueryTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflator;
	/**
	 * Static and never assigned in this class; getCount throws until it is set, and every instance
	 * shares it.
	 */
	private static ArrayList<String> queryTypeList;

	public QueryTypeAdapter(Activity c) {
		mInflator = c.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return queryTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return queryTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			view = mInflator.inflate(R.layout.query_trade_type_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tradeType = (TextView) view.findViewById(R.id.type_text_id);
			viewHolder.editType = (EditText) view.findViewById(R.id.type_edit_id);
			viewHolder.isSelectedBtn = (RadioButton) view.findViewById(R.id.raido_button_id);
			// Text and visibility are set only when a row is first inflated, so a recycled view
			// keeps the label and layout of the position it was created for.
			viewHolder.tradeType.setText(queryTypeList.get(position));
			if (1 == position) {
				viewHolder.editType.setVisibility(View.GONE);
			} else if (2 == position) {
				viewHolder.editType.setVisibility(View.GONE);
			} else {
				viewHolder.isSelectedBtn.setVisibility(View.GONE);
			}

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		notifyDataSetChanged();
		return view;
	}

	static class ViewHolder {
		TextView tradeType;
		RadioButton isSelectedBtn;
		EditText editType;
	}

	/**
	 * Shared static query selection; both values start as empty strings, not null.
	 */
	public static class QueryType {
		public static String type = "";
		public static String merNo = "";
	}
}
