/*
 * Shows a city list loaded from the server and returns the picked city to the caller through
 * setResult. onCreate builds the views, reads an optional cityName extra, then starts getData,
 * whose asynchronous response fills cityLists and the adapter. The caller receives "city" and
 * "code" extras when a list row is chosen, or only "city" when the located-city label is tapped.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.CityListAdapter;
import com.android.shuashua.app.bean.CityList;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.HttpUtil;
import com.android.shuashua.app.util.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private ListView listview_id;
	private ImageButton mbill_back_btn_id;
	private List<CityList> cityLists;
	private CityListAdapter adapter;
	private LinearLayout l_loc;
	private TextView tv_loc;
	private String cityName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		initView();
		cityName = getIntent().getStringExtra("cityName");
		getData();
	
	}
	
	private void initView() {
		listview_id=(ListView) findViewById(R.id.listview_id);
		listview_id.setOnItemClickListener(this);
		
		mbill_back_btn_id=(ImageButton) findViewById(R.id.bill_back_btn_id);
		mbill_back_btn_id.setOnClickListener(this);
		
		l_loc=(LinearLayout) findViewById(R.id.l_loc);
		
		tv_loc=(TextView) findViewById(R.id.tv_loc);
		tv_loc.setOnClickListener(this);
		// With no cityName extra, or an empty one, the whole located-city row is hidden so it
		// cannot be tapped.
		if(!StringUtil.isEmpty(getIntent().getStringExtra("cityName"))){
			tv_loc.setText(getIntent().getStringExtra("cityName"));
		}else{
			l_loc.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// cityLists is only set after a successful load, and position indexes it directly because
		// the adapter is built from that same list.
		Intent i=new Intent();
		i.putExtra("city", cityLists.get(position).getBillArea());
		i.putExtra("code", cityLists.get(position).getCityCode());
		setResult(RESULT_OK, i);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_back_btn_id:
			finish();
			break;
		case R.id.tv_loc:
			// This result carries no "code" extra, only the label's text.
			Intent i=new Intent();
			i.putExtra("city", tv_loc.getText().toString());
			setResult(RESULT_OK, i);
			finish();
			break;
		default:
			break;
		}
	}
	private void getData() {
		// Shows a loading dialog that both response callbacks dismiss.
		PosApplication.dialogToast(this, "", "正在加载数据...");
		HashMap<String, String> map=new HashMap<String, String>();
		// Asks the handler for every city, and the response's data field comes back AES-encrypted.
		map.put("queryAllCity", "1");
		HttpUtil.get("utilitiesQueryHandler", map, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				PosApplication.dialogToastDismiss(CityPickerActivity.this);
				// The empty view is attached only once the request ends, so the placeholder does
				// not appear while loading.
				listview_id.setEmptyView(findViewById(R.id.emptyview));
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObj) {
				PosApplication.dialogToastDismiss(CityPickerActivity.this);
				listview_id.setEmptyView(findViewById(R.id.emptyview));
				try {
					// getString throws JSONException when respCode or respMsg is missing, and the
					// catch below only prints it, leaving the list empty.
					String respCode = jsonObj.getString("respCode");
					String respMsg = jsonObj.getString("respMsg");
					Log.e("Log","respMsg == " + respMsg);
					if("0000".equals(respCode)) {
						String data = jsonObj.getString("data");
						// Decrypts the data field with the shared key, then parses the plain text
						// as a JSON array of CityList objects.
						String decStr = AESCipher.aesDecryptString(data, CodingUtil.aesKey);
						Log.e("Log","getData == " + decStr);
						cityLists = JSONArray.parseArray(decStr, CityList.class);
						adapter=new CityListAdapter(CityPickerActivity.this,cityLists);
						listview_id.setAdapter(adapter);
					}
					else if("0001".equals(respCode)) {
						// Code 0001 starts a fresh login with the stored credentials, and this
						// method does not resend the city request, so the list stays empty.
						PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, CityPickerActivity.this);
					}
					else {
						// Any other code shows the server message in a long toast.
						Toast.makeText(CityPickerActivity.this, respMsg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	
	}

}
