/*
 * Shows a payment status screen whose OK button closes it. onCreate inflates the layout first and
 * then calls initView, because findViewById only finds the text views and the button once the
 * layout is set.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class StatePayMentActivity extends Activity implements View.OnClickListener {
	
	private Button mstate_pay_ok;
	private TextView mtv_state_paymoney;
	private TextView mtv_state_name;
	private TextView mtv_state_arrearage;
	private TextView mtv_state_money;
	private TextView mtv_state_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state_payment);
		initView();
	}
	
	
	private void initView() {
		mstate_pay_ok = (Button) findViewById(R.id.state_pay_ok);
		mtv_state_paymoney = (TextView) findViewById(R.id.tv_state_paymoney);
		mtv_state_name = (TextView) findViewById(R.id.tv_state_name);
		mtv_state_arrearage = (TextView) findViewById(R.id.tv_state_arrearage);
		mtv_state_money = (TextView) findViewById(R.id.tv_state_money);
		mtv_state_time = (TextView) findViewById(R.id.tv_state_time);
		 
		
		mstate_pay_ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the OK button is registered with this listener, so other ids fall through without
		// action.
		switch (v.getId()) {
		
		case R.id.state_pay_ok:
		finish();
		break;
		
		
		}
	}
	
}
