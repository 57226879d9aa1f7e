/*
 * Fills query_trade_type_item rows with query-type labels from the static queryTypeList. Each row
 * shows its label and, depending on position, either a radio button or an edit field. QueryType
 * holds two app-wide static strings, type and merNo.
 */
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

public class QueryTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflator;
	/**
	 * Static and starts empty; every instance shares it.
	 */
	private static ArrayList<String> queryTypeList = new ArrayList<String>();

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
		// A new row is inflated and its child views cached in the tag. A recycled row reuses the
		// cached ViewHolder.
		if (view == null) {
			view = mInflator.inflate(R.layout.query_trade_type_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tradeType = (TextView) view.findViewById(R.id.type_text_id);
			viewHolder.editType = (EditText) view.findViewById(R.id.type_edit_id);
			viewHolder.isSelectedBtn = (RadioButton) view.findViewById(R.id.raido_button_id);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Text and visibility are set on every bind, so a recycled view shows the current position.
		viewHolder.tradeType.setText(queryTypeList.get(position));
		// Positions 1 and 2 show the radio button and hide the edit field. Every other position,
		// including 0, shows the edit field and hides the button. Example: a four-label list gives
		// edit, radio, radio, edit.
		if (1 == position) {
			viewHolder.editType.setVisibility(View.GONE);
			viewHolder.isSelectedBtn.setVisibility(View.VISIBLE);
		} else if (2 == position) {
			viewHolder.editType.setVisibility(View.GONE);
			viewHolder.isSelectedBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isSelectedBtn.setVisibility(View.GONE);
			viewHolder.editType.setVisibility(View.VISIBLE);
		}
		return view;
	}

	static class ViewHolder {
		TextView tradeType;
		RadioButton isSelectedBtn;
		EditText editType;
	}

	/**
	 * These static fields are shared across the whole app and start as empty strings, not null.
	 */
	public static class QueryType {
		public static String type = "";
		public static String merNo = "";
	}
}
