/*
 * Shows the sharing menu: it inflates the share_fragment layout, finds three row layouts and
 * routes their clicks to this fragment's own onClick, which opens a different activity for each
 * row. Two of the rows first check PosApplication.isAuthentication and show a toast instead of
 * navigating when it is false.
 */
package com.android.shuashua.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.FriendFileListActivity;
import com.android.shuashua.app.activity.JoinUsActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.ShareGeneralizeActivity;

/**
 * 我的分享
 */
public class ShareFragment extends Fragment implements View.OnClickListener{
	
	private String TAG = "ShareFragment";
	
	private View view;
	private RelativeLayout rl_shareQR;
	private RelativeLayout rl_sharefriends;
	private RelativeLayout rl_invitefriend;
	
	private String ToastString;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated with a null parent, so it is not attached to container here; the
		// framework attaches the returned view itself.
		view = inflater.inflate(R.layout.share_fragment, null);
		
		// initView must run after the inflate above because it looks the rows up inside view.
		initView();
		initData();
		
		return view;
	}
	/**
	 * 初始化控件相关
	 */
	private void initView() {
		rl_shareQR = (RelativeLayout) view.findViewById(R.id.rl_share_QR);
		rl_sharefriends = (RelativeLayout) view.findViewById(R.id.rl_share_friends);
		rl_invitefriend = (RelativeLayout) view.findViewById(R.id.rl_invite_friend);
		
		rl_shareQR.setOnClickListener(this);
		rl_sharefriends.setOnClickListener(this);
		rl_invitefriend.setOnClickListener(this);
	}

	/**
	 * 初始化数据相关
	 */
	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// Only the three row ids wired in initView reach the cases below; any other id falls
		// through to default.
		switch (v.getId()) {
		case R.id.rl_share_QR:	// 绑定二维码
			// Returning early here skips the startActivity call, so an unauthenticated user stays
			// on this screen and only sees the toast.
			if(!PosApplication.isAuthentication){
				Toast.makeText(getActivity(), "您还没有实名认证！", Toast.LENGTH_SHORT).show();
				return;
			}
			startActivity(new Intent(getActivity(), ShareGeneralizeActivity.class));//绑定二维码
			break;
		// This row has no authentication check and always opens the friend list.
		case R.id.rl_share_friends:		// 我的伙伴
			startActivity(new Intent(getActivity(), FriendFileListActivity.class));
			break;
		case R.id.rl_invite_friend:		// 合伙人招募
			if(!PosApplication.isAuthentication){
				Toast.makeText(getActivity(), "您还没有实名认证！", Toast.LENGTH_SHORT).show();
				return;
			}
			startActivity(new Intent(getActivity(), JoinUsActivity.class));
			break;
			
		default:
			break;
		}
	}
}
