/*
 * Lets the user choose a billing unit and city for one bill category, then look up the amount owed
 * for an entered user number. onCreate reads the category index, the city and an optional
 * preloaded unit list from the launching intent. getData fetches that list again when the city
 * changes, or when a query is tapped while the list is empty. The first unit in a list sets
 * serviceType, unit and cityCode; the unit picker may then overwrite them, and getAmount sends
 * them with the user number. A lookup that returns bills opens QueryLiveBillActivity, and an OK
 * result from it finishes this screen as well.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.shuashua.app.R;
import com.android.shuashua.app.bean.PayInfo;
import com.android.shuashua.app.bean.PayTypeBean;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.HttpUtil;
import com.android.shuashua.app.util.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayTypeActivity extends Activity implements View.OnClickListener{
	private ImageView mim_pay_type;
	private TextView mtx_pay_type,mtv_pay_unit,mtv_pay_project;
	private Button mquery_btn;
	private EditText met_user_number;
	private ImageButton mbill_back_btn_id;
	private List<PayTypeBean> paytypelist;
	private RelativeLayout l_unit;
	private int type;
	/**
	 * name and icon are parallel arrays indexed by type; type 1, for example, selects the second
	 * label and the electro_rate icon. Both arrays hold eight entries, so type must be 0 to 7.
	 */
	private String[] name = new String[] { "水费", "电费", "燃气费", "宽带费", "固话费", "有线电视","油卡充值","交通违章"};
	private int[] icon = new int[]{R.mipmap.water_rate,R.mipmap.electro_rate,R.mipmap.fuel_rate,
			R.mipmap.network_rate,R.mipmap.fixed_line_rate,R.mipmap.cable_rate,R.mipmap.gasoline_rate,R.mipmap.traffic_violation};
	/**
	 * These hold the current selection, which is sent with each request and forwarded to the bill
	 * screen.
	 */
	private String serviceType,unit,cityCode,cityName,billType;
	private TextView tv_location;
	
	/**
	 * These three codes tell onActivityResult which launched screen is returning.
	 */
	private int requestCode_unit=100;
	private int requestCode_city=101;
	private int requestCode_ok=102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_type);
		Bundle bundle = getIntent().getExtras();
		// The cast unboxes an Integer, so the launching intent must carry a "type" extra, or this
		// line throws.
		type = (int)bundle.get("type");
		cityCode = bundle.getString("cityCode");
		cityName = bundle.getString("cityName");
		billType = bundle.getString("billType");
		// This list may be null when the caller preloaded nothing; the branch below handles null
		// and empty alike.
		paytypelist = (List<PayTypeBean>) bundle.getSerializable("info");
		// initView must run before tv_location is used, because it assigns every view field.
		initView();
		tv_location.setText(cityName);
		if(paytypelist!=null&&paytypelist.size()>0){
			mtv_pay_unit.setText(paytypelist.get(0).getChargeUnit());
			mtv_pay_project.setText(paytypelist.get(0).getChargeUnit());
			serviceType = paytypelist.get(0).getServiceType();
			unit = paytypelist.get(0).getChargeUnit();
			// The first unit's city code replaces the one from the intent, so later requests use
			// the code paired with the selected unit.
			cityCode = paytypelist.get(0).getCityCode();
		}else{
			Toast.makeText(PayTypeActivity.this,"当前城市未开通！",Toast.LENGTH_LONG).show();
		}
	}

	private void initView() {
		mim_pay_type = (ImageView)findViewById(R.id.im_pay_type);
		mtx_pay_type = (TextView)findViewById(R.id.tx_pay_type);
		mtv_pay_unit = (TextView)findViewById(R.id.tv_pay_unit);
		mtv_pay_project = (TextView)findViewById(R.id.tv_pay_project);
		tv_location = (TextView)findViewById(R.id.tv_location);
		mquery_btn = (Button)findViewById(R.id.query_btn);
		met_user_number = (EditText)findViewById(R.id.et_user_number);
		mbill_back_btn_id = (ImageButton)findViewById(R.id.bill_back_btn_id);
		l_unit = (RelativeLayout)findViewById(R.id.l_unit);
		
		l_unit.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		mquery_btn.setOnClickListener(this);
		mbill_back_btn_id.setOnClickListener(this);
		
		// Uses the type index checked above to pick the icon and label.
		mim_pay_type.setImageResource(icon[type]);
		mtx_pay_type.setText(name[type]);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_back_btn_id:
			finish();
			break;
		case R.id.tv_location:
			Intent it = new Intent(this, CityPickerActivity.class);
			it.putExtra("cityName", cityName);
			startActivityForResult(it, requestCode_city);
			break;
		case R.id.l_unit:
			// With no units loaded, the picker is not opened.
			if(paytypelist==null||paytypelist.size()==0) return;
			Intent i = new Intent(this, SelectUnitActivity.class);
			i.putExtra("info", (Serializable)paytypelist);
			startActivityForResult(i, requestCode_unit);
			break;
		case R.id.query_btn:
			// If no units are loaded, a query tap fetches the list instead of querying. The user
			// taps again once it arrives.
			if(paytypelist==null||paytypelist.size()==0){
				getData();
				return;
			}
			// The input is trimmed, so whitespace-only input counts as empty and shows the prompt.
			if(!met_user_number.getText().toString().trim().equals("")){
				getAmount(met_user_number.getText().toString().trim());
				return;
			}else{
				Toast.makeText(PayTypeActivity.this,"请输入用户编号",Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so the previous selection stays.
		if(resultCode==RESULT_OK){
			if(requestCode==requestCode_unit){
				// The picker returns the service type under the key "type"; this is unrelated to
				// the category index field.
				serviceType = data.getStringExtra("type");
				unit = data.getStringExtra("unit");
				mtv_pay_unit.setText(unit);
			}else if(requestCode==requestCode_city){
				cityCode = data.getStringExtra("code");
				cityName = data.getStringExtra("city");
				tv_location.setText(cityName);
				// A new city makes the loaded unit list stale, so it is fetched again, and its
				// first entry resets the selection.
				getData();
			}else if(requestCode==requestCode_ok){
				finish();
			}
		}
	}


	/**
	 * 获取项目数据 utilitiesQueryHandler
	 */
	private void getData() {
		PosApplication.dialogToast(PayTypeActivity.this, "", "正在加载数据...");
		HashMap<String, String> map = new HashMap<String, String>();
		// The city code is sent when present. Otherwise the city name is sent under billArea,
		// since both keys are never sent together.
		if(StringUtil.isEmpty(cityCode)){
			map.put("billArea", cityName);
		}else{
			map.put("cityCode", cityCode);
		}
		map.put("billType", billType);
		Log.e("Log", "get == " + JSON.toJSONString(map));
		// The callbacks run after the request finishes, so they read and overwrite the fields as
		// they stand at that moment.
		HttpUtil.get("utilitiesQueryHandler", map, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				PosApplication.dialogToastDismiss(PayTypeActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			        JSONObject jsonObj) {
				PosApplication.dialogToastDismiss(PayTypeActivity.this);
				try {
					String respCode = jsonObj.getString("respCode");
					String respMsg = jsonObj.getString("respMsg");
					// Only "0000" leads to parsing data. "0001" calls loginThread with the stored
					// credentials, and any other code shows respMsg.
					if ("0000".equals(respCode)) {
						String data = jsonObj.getString("data");
						Log.e("PayTypeActivity", "getData == " + AESCipher.aesDecryptString(data, CodingUtil.aesKey));
						// The data field is AES-encrypted with CodingUtil.aesKey; it is decrypted
						// into a JSON array and parsed as PayTypeBean items.
						paytypelist =  JSONArray.parseArray(AESCipher.aesDecryptString(data, CodingUtil.aesKey),PayTypeBean.class);
						if(paytypelist!=null && paytypelist.size() > 0){
							mtv_pay_unit.setText(paytypelist.get(0).getChargeUnit());
							mtv_pay_project.setText(paytypelist.get(0).getChargeUnit());
							serviceType = paytypelist.get(0).getServiceType();
							unit = paytypelist.get(0).getChargeUnit();
							cityCode = paytypelist.get(0).getCityCode();
						}else{
							
							// An empty list blanks the unit label and shows the not-opened toast.
							mtv_pay_unit.setText("");
							Toast.makeText(PayTypeActivity.this,"当前城市未开通！",Toast.LENGTH_LONG).show();
						}
						
					} else if("0001".equals(respCode)){
						
						PosApplication.loginThread(PosApplication.userName,PosApplication.password,"loginHandler",false,
								 null,PayTypeActivity.this);
						
					}else {
						Toast.makeText(PayTypeActivity.this, respMsg, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// JSONObject.getString throws when a key is missing, so a reply without
					// respCode or respMsg, or a failed decryption or parse, lands here.
					e.printStackTrace();
					Toast.makeText(PayTypeActivity.this, "数据解析失败",
							Toast.LENGTH_LONG).show();
				}
			}

		});
	}
	
	/**
	 * 根据用户编号获取待缴金额
	 */
	private void getAmount(final String payNo) {
		// The dialog opened here is dismissed in both the failure and success callbacks.
		PosApplication.dialogToast(PayTypeActivity.this, "", "正在加载数据...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("msgType", "Query");
		// Sends the city and service type selected when the query was tapped, together with the
		// trimmed user number.
		map.put("cityCode", cityCode);
		map.put("serviceType", serviceType);
		map.put("payNo", payNo);
		Log.e("Log", "get == " + JSON.toJSONString(map));
		HttpUtil.get("utilitiesServiceHandler", map,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						PosApplication.dialogToastDismiss(PayTypeActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
					        JSONObject jsonObj) {
						PosApplication.dialogToastDismiss(PayTypeActivity.this);
						try {
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							if ("0000".equals(respCode)) {
								String data = jsonObj.getString("data");
								// The reply data is decrypted with the same key as the unit list,
								// then parsed as a single PayInfo.
								String dataString = AESCipher.aesDecryptString(
										data, CodingUtil.aesKey);
								Log.e("QueryLiveBillActivity", "getData == "
										+ dataString);
								PayInfo info = JSON.parseObject(dataString,
										PayInfo.class);
								// The next screen opens only when a PayInfo with at least one bill
								// comes back.
								if (info != null
										&& info.getBillList() != null
										&& info.getBillList().size() > 0) {
									Intent intent = new Intent(
											PayTypeActivity.this,
											QueryLiveBillActivity.class);
									// The user number is the one the bills were queried with,
									// regardless of edits made while the request was pending.
									intent.putExtra("id",
											payNo);
									intent.putExtra("unit", unit);
									intent.putExtra("serviceType", serviceType);
									// The category index is passed on so the bill screen can use
									// the same type value.
									intent.putExtra("type", type);
									intent.putExtra("cityCode", cityCode);
									intent.putExtra("billType", billType);
									intent.putExtra("info", info);
									// Started with requestCode_ok, so an OK result from the bill
									// screen finishes this screen too.
									startActivityForResult(intent,
											requestCode_ok);
								}

							} else if ("0001".equals(respCode)) {

								PosApplication.loginThread(
										PosApplication.userName,
										PosApplication.password,
										"loginHandler", false, null,
										PayTypeActivity.this);

							} else {
								Toast.makeText(PayTypeActivity.this, respMsg,
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PayTypeActivity.this, "数据解析失败",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
}
