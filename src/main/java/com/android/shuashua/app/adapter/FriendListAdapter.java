/*
 * Adapts shared-file entries to rows showing each file's title, description and address. Each
 * row's three TextViews are cached in a ViewHolder stored as the view's tag. The list arrives
 * later through setDeviceList, and until then the adapter reports zero rows.
 */
package com.android.shuashua.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.bean.FriendList;

import java.util.List;

/**
 * 分享资料列表适配器: title, description and address of each file.
 */
public class FriendListAdapter extends BaseAdapter {

	private List<FriendList> list;
	private LayoutInflater mInflater;

	public FriendListAdapter(Activity activity) {
		mInflater = activity.getLayoutInflater();
	}

	/** A null list (nothing loaded) shows no rows. */
	public void setDeviceList(List<FriendList> list) {
		// The list is held as given, and a newly set list shows only after the adapter's
		// notifyDataSetChanged is called.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_list_item, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.administrator_id);
			holder.describeText = (TextView) convertView.findViewById(R.id.time_id);
			holder.urlText = (TextView) convertView.findViewById(R.id.fileurl_id);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so findViewById runs only once for each
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
		}
		FriendList item = list.get(position);
		holder.titleText.setText(item.getFileTitle());
		holder.describeText.setText(item.getFileDescribe());
		holder.urlText.setText(item.getFileUrl());
		return convertView;
	}

	static class ViewHolder {
		TextView titleText;
		TextView describeText;
		TextView urlText;
	}
}
