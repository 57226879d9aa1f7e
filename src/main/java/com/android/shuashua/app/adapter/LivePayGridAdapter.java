/*
 * Supplies a fixed grid of eight bill-payment cells, each pairing the label in name with the icon
 * at the same index in icon.
 */
package com.android.shuashua.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shuashua.app.R;

import java.util.ArrayList;
import java.util.List;

public class LivePayGridAdapter extends BaseAdapter {
	private Context context;
	private String[] name ={"水费","电费","燃气费","宽带费","固话费","有线电视","油卡充值","交通违章"};
	/**
	 * Must keep the same length and order as name, because a cell takes both entries at its own
	 * position.
	 */
	private int[] icon ={R.mipmap.water_rate,R.mipmap.electro_rate,R.mipmap.fuel_rate,R.mipmap.network_rate,R.mipmap.fixed_line_rate,R.mipmap.cable_rate,R.mipmap.gasoline_rate,R.mipmap.traffic_violation};
	private List<String[]> names;
	private List<int[]> icons;

	public LivePayGridAdapter(Context context) {
		this.context = context;
		names = new ArrayList<>();
		icons = new ArrayList<>();
		// Adds the whole name and icon arrays once per entry, so names holds eight references to
		// one array and its size sets the cell count.
		for (int i = 0; i < name.length; i++){
			names.add(name);
			icons.add(icon);
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.gridview_item, null);
			holder.mim_live_pay = (ImageView) convertView.findViewById(R.id.im_live_pay);
			holder.mtv_live_pay = (TextView) convertView.findViewById(R.id.tv_live_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String[] strings = names.get(position);
		int[] ints = icons.get(position);
		// Picks the element at the cell's position, so cell 1 shows 电费 with R.mipmap.electro_rate.
		holder.mtv_live_pay.setText(strings[position]);
		holder.mim_live_pay.setImageResource(ints[position]);
		return convertView;
	}
	class ViewHolder {
		private ImageView mim_live_pay;
		private TextView mtv_live_pay;
	}
}
