/*
 * Lists the charge units from the PayTypeBean list passed in the info extra, reusing the city list
 * layout. The chosen entry's serviceType and chargeUnit are returned to the caller with RESULT_OK.
 * Back closes the screen without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.bean.PayTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择缴费单位：列出extra "info"中的单位，选中后以"type"（serviceType）和"unit"（chargeUnit）返回
 */
public class SelectUnitActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listview_id;
	private ImageButton mbill_back_btn_id;
	private List<PayTypeBean> paytypelist;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		// This cast is unchecked: the extra must be a serializable List of PayTypeBean, and the
		// loop below needs it to be non-null.
		paytypelist = (List<PayTypeBean>) getIntent().getSerializableExtra("info");
		// The city list's layout, titled for the payee; its located-city row is not used here.
		((TextView) findViewById(R.id.title_text_id)).setText("选择缴费单位");
		findViewById(R.id.l_loc).setVisibility(View.GONE);
		mbill_back_btn_id = (ImageButton) findViewById(R.id.bill_back_btn_id);
		mbill_back_btn_id.setOnClickListener(this);
		// Names are copied in list order, so each row's position is also its index in paytypelist.
		// onItemClick relies on that match.
		List<String> units = new ArrayList<String>();
		for (PayTypeBean bean : paytypelist) {
			units.add(bean.getChargeUnit());
		}
		listview_id = (ListView) findViewById(R.id.listview_id);
		listview_id.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_spinner, units));
		listview_id.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		i.putExtra("type", paytypelist.get(position).getServiceType());
		i.putExtra("unit", paytypelist.get(position).getChargeUnit());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_back_btn_id:
			finish();
			break;
		}
	}
}
