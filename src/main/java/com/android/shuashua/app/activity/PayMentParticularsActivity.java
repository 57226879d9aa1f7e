/*
 * Shows the payment details screen by inflating activity_payment_particulars; no data is bound.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.shuashua.app.R;

/**
 * 缴费明细
 *
 */
public class PayMentParticularsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment_particulars);
	}

}
