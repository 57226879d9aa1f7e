/*
 * Displays one payment order, passed in the launching Intent as a serializable PayOrder under
 * "info", and routes clicks to help pages or back to the caller. onCreate reads the extra, then
 * initView fills each text view and registers the click targets. onClick handles back, the FAQ web
 * page, customer service, and home, which returns RESULT_OK so the caller can react.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.bean.PayOrder;
import com.android.shuashua.app.webview.WebViewActivity;

public class OrderDetailsActivity extends Activity implements View.OnClickListener{
	//支付类型0:水费 1:电费 2:燃气费 3:宽带费 4:固话费 5:有线电视 6:油卡充值 7:交通违章
	private String[] name={"水费","电费","燃气费","宽带费","固话费","有线电视","油卡充值","交通违章"};
	private PayOrder info;
	private TextView mtv_query_name;//缴费单位
	private TextView mtv_query_place;//收费单位
	private TextView mtv_query_balance;
	private TextView mtv_query_project;//缴费项目
	private TextView mtv_query_arrearage;
	private TextView mtv_query_number;//缴费号码
	private ImageView mbill_back_btn_id;
	private RelativeLayout l_question;//常见问题
	private RelativeLayout l_customservice;//客服中心
	private TextView tx_pay_amount;//支付金额
	private TextView tv_order_id;//订单编号
	private TextView tv_time;//交易时间
	private TextView tv_pay_type;//支付方式
	private TextView tv_status;//订单状态
	private Button btn_home;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		// initView dereferences info straight away, so the "info" extra must be present.
		info = (PayOrder)getIntent().getSerializableExtra("info");
		initView();
	}
	private void initView() {
		btn_home=(Button) findViewById(R.id.btn_home);//主页
		mbill_back_btn_id = (ImageView)findViewById(R.id.bill_back_btn_id);
		mtv_query_name=(TextView) findViewById(R.id.tv_query_name);//缴费单位
		mtv_query_name.setText(info.getName());
		mtv_query_place=(TextView) findViewById(R.id.tv_query_place);//收费单位
		mtv_query_place.setText(info.getChargeUnit());
		mtv_query_project=(TextView) findViewById(R.id.tv_query_project);//缴费项目
		mtv_query_project.setText(info.getFeeTypeDes());
		mtv_query_number=(TextView) findViewById(R.id.tv_query_number);//缴费号码
		mtv_query_number.setText(info.getPayNo());
		tx_pay_amount=(TextView) findViewById(R.id.tx_pay_amount);//支付金额
		// The amount is in cents and divided by 100.0 as a double: 12345 becomes 123.45 before
		// PosApplication.format.
		tx_pay_amount.setText("￥"+PosApplication.format(info.getAmount()/100.0));
		tv_order_id=(TextView) findViewById(R.id.tv_order_id);//订单编号
		tv_order_id.setText(info.getOrderId());
		tv_time=(TextView) findViewById(R.id.tv_time);//交易时间
		tv_time.setText(info.getPayTime());
		tv_pay_type=(TextView) findViewById(R.id.tv_pay_type);//支付方式
		// The shown method is the bank name followed by the card number tail in parentheses, which
		// requires getCardInfo to be non-null.
		tv_pay_type.setText(info.getCardInfo().getBankName()+"("+info.getCardInfo().getCardNoTail()+")");
		tv_status=(TextView) findViewById(R.id.tv_status);//订单状态
		tv_status.setText(info.getStatusNote());
		btn_home.setOnClickListener(this);
		mbill_back_btn_id.setOnClickListener(this);
		l_question = (RelativeLayout) findViewById(R.id.l_question);
		l_customservice = (RelativeLayout) findViewById(R.id.l_customservice);
		l_question.setOnClickListener(this);
		l_customservice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_back_btn_id:
			finish();
			break;
		case R.id.l_question://常见问题
			startActivity(new Intent(OrderDetailsActivity.this,WebViewActivity.class));
			break;
		case R.id.l_customservice://客服页面
			startActivity(new Intent(OrderDetailsActivity.this, CustomerServiceCenterActivity.class));
			break;
		case R.id.btn_home://返回主页
			// Unlike the back button, home also sets RESULT_OK before finishing.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
