/*
 * Adapts a list of CityList entries to a ListView, with one text row per city showing its
 * billArea. Item ids are the row positions.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.bean.CityList;

import java.util.List;

/**
 * 城市列表适配器: one row per city, showing its name (billArea).
 */
public class CityListAdapter extends BaseAdapter {

	private List<CityList> cityLists;
	private LayoutInflater mInflater;

	public CityListAdapter(Activity activity, List<CityList> cityLists) {
		// The list is held as given, so later changes to it show up after notifyDataSetChanged. It
		// must be non-null, because getCount reads its size.
		this.cityLists = cityLists;
		mInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return cityLists.size();
	}

	@Override
	public Object getItem(int position) {
		return cityLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// list_item_spinner is a single TextView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_spinner, parent, false);
		}
		((TextView) convertView).setText(cityLists.get(position).getBillArea());
		return convertView;
	}
}
