/*
 * Shows a translucent popup built from one of three layouts, either a trade filter panel, a time
 * range picker or a logout panel. Buttons and edit fields go to the caller's click and touch
 * listeners, while the cancel button and a touch-up above the view with id popup_layout_id dismiss
 * the window directly. The view fields are public so the caller can read the chosen times and
 * match clicked views.
 */
package com.android.shuashua.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class SelectPopupWindow extends PopupWindow {

	/**
	 * Public so the caller's listeners can compare against them and read their content; fields a
	 * layout does not use stay null.
	 */
	public TextView btn_cancel;
	public TextView okBtn;
	public EditText startTimeEdit, endTimeEdit;
	public TextView allPaymentText, wechatPaytText, alipayText;
	public TextView allStausText, payedText, notPayText, finishPayText, auditText; 
	public TextView  refundedText, refundFailureText;
	public View mMenuView;

	/**
	 * 交易流水的筛选popupwindow
	 * @param context
	 * @param itemsOnClick
	 * @param itemsOnTouch
	 */
	public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick, View.OnTouchListener itemsOnTouch) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_trade_type_layout, null);
		startTimeEdit = (EditText) mMenuView.findViewById(R.id.trade_start_time_edit);
		endTimeEdit = (EditText) mMenuView.findViewById(R.id.trade_end_time_edit);
		// Each edit gets both the click and the touch listener the caller passes.
		startTimeEdit.setOnClickListener(itemsOnClick);
		endTimeEdit.setOnClickListener(itemsOnClick);
		startTimeEdit.setOnTouchListener(itemsOnTouch);
		endTimeEdit.setOnTouchListener(itemsOnTouch);
		allPaymentText = (TextView) mMenuView.findViewById(R.id.all_pay_id);
		wechatPaytText = (TextView) mMenuView.findViewById(R.id.wechat_id);
		alipayText = (TextView) mMenuView.findViewById(R.id.alipay_id);
		allStausText = (TextView)mMenuView.findViewById(R.id.all_status_id);
		payedText = (TextView)mMenuView.findViewById(R.id.payed_id);
		notPayText = (TextView)mMenuView.findViewById(R.id.not_pay_id);
		finishPayText = (TextView)mMenuView.findViewById(R.id.finish_status_id);
		auditText = (TextView)mMenuView.findViewById(R.id.audit_id);
		refundedText = (TextView)mMenuView.findViewById(R.id.refunded_id);
		refundFailureText = (TextView)mMenuView.findViewById(R.id.refund_failure_id);
		
		allStausText.setOnClickListener(itemsOnClick);
		payedText.setOnClickListener(itemsOnClick);
		notPayText.setOnClickListener(itemsOnClick);
		finishPayText.setOnClickListener(itemsOnClick);
		auditText.setOnClickListener(itemsOnClick);
		refundedText.setOnClickListener(itemsOnClick);
		refundFailureText.setOnClickListener(itemsOnClick);
		
		allPaymentText.setOnClickListener(itemsOnClick);
		alipayText.setOnClickListener(itemsOnClick);
		wechatPaytText.setOnClickListener(itemsOnClick);
		
		okBtn = (TextView) mMenuView.findViewById(R.id.confirm_id);
		// Confirm goes to the caller's listener, and cancel only dismisses.
		okBtn.setOnClickListener(itemsOnClick);
		btn_cancel = (TextView) mMenuView.findViewById(R.id.cancel_id);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the EditText fields can take input.
		this.setFocusable(true);
		// ARGB color with alpha 0xB0 over black, a dimmed backdrop around the content.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#B0000000"));
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop is in the parent's coordinates, so it matches event.getY only when
				// popup_layout_id's parent is mMenuView.
				int height = mMenuView.findViewById(R.id.popup_layout_id).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, so none pass through to views beneath the popup.
				return true;
			}
		});

	}
	
	/**
	 * 按类型创建popupwindow
	 * @param context
	 * @param itemsOnClick
	 * @param itemsOnTouch
	 * @param type 1 表示时间选择，2 表示退出登录
	 */
	public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick, View.OnTouchListener itemsOnTouch, int type) {
		// Type 1 builds the time range picker and type 2 the logout panel; any other type inflates
		// nothing and sets no content view.
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(1 == type){
			mMenuView = inflater.inflate(R.layout.select_time_layout, null);
			startTimeEdit = (EditText) mMenuView.findViewById(R.id.start_time_edit_id);
			endTimeEdit = (EditText) mMenuView.findViewById(R.id.end_time_edit_id);
			startTimeEdit.setOnClickListener(itemsOnClick);
			endTimeEdit.setOnClickListener(itemsOnClick);
			startTimeEdit.setOnTouchListener(itemsOnTouch);
			endTimeEdit.setOnTouchListener(itemsOnTouch);
			
			okBtn = (TextView) mMenuView.findViewById(R.id.confirm_id);
			okBtn.setOnClickListener(itemsOnClick);
			btn_cancel = (TextView) mMenuView.findViewById(R.id.cancel_id);
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
			});
			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(Color.parseColor("#B0000000"));
			this.setBackgroundDrawable(dw);
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.popup_layout_id).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
		if(2 == type){
			// Neither listener is attached here; callers reach this layout's views through
			// mMenuView.
			mMenuView = inflater.inflate(R.layout.logout_layout, null);
			this.setContentView(mMenuView);
			// Full width here, unlike the WRAP_CONTENT width of the other two layouts.
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(Color.parseColor("#B0000000"));
			this.setBackgroundDrawable(dw);
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.popup_layout_id).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
		

	}

}
