/*
 * Loads the user's bill-payment orders from utilitiesServiceHandler with msgType OrderQuery,
 * decrypts the AES data field with CodingUtil.aesKey and parses it into PayOrder rows. orderList
 * is filled only on a 0000 reply, and both the adapter and the click handler read it, so rows
 * exist only after it is set. Tapping a row opens OrderDetailsActivity for that order, and a
 * RESULT_OK from there closes this list as well. A loading dialog opens before the request and is
 * dismissed in both callbacks.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.shuashua.app.R;
import com.android.shuashua.app.bean.PayOrder;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 缴费记录：列出生活缴费订单，点击查看订单详情
 */
public class PayListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Request code for OrderDetailsActivity; onActivityResult checks it to tell that result apart
	 * from any other.
	 */
	private static final int requestCode_details = 103;
	private ListView listview_id;
	private ImageButton mbill_back_btn_id;
	private List<PayOrder> orderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_list);
		listview_id = (ListView) findViewById(R.id.listview_id);
		listview_id.setOnItemClickListener(this);
		mbill_back_btn_id = (ImageButton) findViewById(R.id.bill_back_btn_id);
		mbill_back_btn_id.setOnClickListener(this);
		getData();
	}

	/**
	 * 查询缴费记录 utilitiesServiceHandler
	 */
	private void getData() {
		PosApplication.dialogToast(this, "", "正在加载数据...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("msgType", "OrderQuery");
		HttpUtil.get("utilitiesServiceHandler", map, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				PosApplication.dialogToastDismiss(PayListActivity.this);
				// The empty view is attached only after the request has ended, in both callbacks,
				// so the placeholder appears only once loading is over.
				listview_id.setEmptyView(findViewById(R.id.emptyview));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObj) {
				PosApplication.dialogToastDismiss(PayListActivity.this);
				listview_id.setEmptyView(findViewById(R.id.emptyview));
				try {
					String respCode = jsonObj.getString("respCode");
					String respMsg = jsonObj.getString("respMsg");
					if ("0000".equals(respCode)) {
						String decStr = AESCipher.aesDecryptString(jsonObj.getString("data"), CodingUtil.aesKey);
						Log.e("Log", "getData == " + decStr);
						// fastjson maps the decrypted JSON array onto PayOrder objects. Each load
						// creates a new adapter, and that adapter reads orderList directly.
						orderList = JSONArray.parseArray(decStr, PayOrder.class);
						listview_id.setAdapter(new PayListAdapter());
					} else if ("0001".equals(respCode)) {
						// Code 0001 runs the login again with the stored user name and password.
						// The order list is not requested again here.
						PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, PayListActivity.this);
					} else {
						Toast.makeText(PayListActivity.this, respMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A missing key or a decryption or parse error is only logged, and the list is
					// left showing its empty view.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, OrderDetailsActivity.class);
		// position indexes orderList directly, which lines up with the rows because the adapter
		// reads the same list.
		i.putExtra("info", orderList.get(position));
		startActivityForResult(i, requestCode_details);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_back_btn_id:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The details page's home button returns RESULT_OK: back to the home screen.
		if (requestCode == requestCode_details && resultCode == RESULT_OK) {
			finish();
		}
	}

	private class PayListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, so every field below is set on each call to
			// overwrite the previous order's values.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_pay_list, parent, false);
			}
			// The amount is divided by 100.0 before it is formatted. For example, 12345 becomes
			// 123.45 and is shown after the ￥ sign.
			PayOrder order = orderList.get(position);
			((TextView) convertView.findViewById(R.id.tv_query_place)).setText(order.getChargeUnit());//收费单位
			((TextView) convertView.findViewById(R.id.tv_query_project)).setText(order.getFeeTypeDes());//缴费项目
			((TextView) convertView.findViewById(R.id.tx_pay_amount)).setText("￥" + PosApplication.format(order.getAmount() / 100.0));
			((TextView) convertView.findViewById(R.id.tv_time)).setText(order.getPayTime());
			((TextView) convertView.findViewById(R.id.tv_status)).setText(order.getStatusNote());
			return convertView;
		}
	}
}
