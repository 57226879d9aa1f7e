/*
 * Shows a grid of bill categories and sends the tapped category with the current city to the
 * server, then opens PayTypeActivity with the payment options it returns. The city comes from
 * either a location fix, which sets only the name, or CityPickerActivity, which sets both name and
 * code. cityName and cityCode are shared by the location listener, onActivityResult and getData.
 * Location updates start in onResume only while no city is known, and stop in onStop. Tapping a
 * category does nothing but show a toast until a city is known.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.LivePayGridAdapter;
import com.android.shuashua.app.bean.PayTypeBean;
import com.android.shuashua.app.service.LocationService;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.HttpUtil;
import com.android.shuashua.app.util.StringUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活缴费界面
 */
public class LivePayActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private GridView mgv_live_pay;
	private LivePayGridAdapter adapter;
	private ImageButton mbill_back_btn_id;
	private TextView mwithdrawal_record_text_id;
	private TextView tv_city;
	/**
	 * cityName comes from a location fix or the city picker. cityCode comes only from the picker,
	 * so after a fix alone it stays empty.
	 */
	private String cityCode,cityName;
	private LinearLayout mll_location;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_pay);
		adapter=new LivePayGridAdapter(this);
		initView();
	}
	private void initView() {
		mgv_live_pay=(GridView) findViewById(R.id.gv_live_pay);
		mll_location=(LinearLayout) findViewById(R.id.ll_location);
		mbill_back_btn_id=(ImageButton)findViewById(R.id.bill_back_btn_id);//返回键
		mwithdrawal_record_text_id=(TextView)findViewById(R.id.withdrawal_record_text_id);//缴费记录
		tv_city=(TextView)findViewById(R.id.tv_city);
		mgv_live_pay.setAdapter(adapter);
		mgv_live_pay.setOnItemClickListener(this);
		mll_location.setOnClickListener(this);
		mbill_back_btn_id.setOnClickListener(this);
		mwithdrawal_record_text_id.setOnClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 7 is checked first, so it shows the not-open toast even without a city.
		// Positions 0 to 6 send bill types "001" to "007", one more than the position: the third
		// cell, position 2, sends "003".
		if(position==7){
			Toast.makeText(getApplicationContext(), "当前服务尚未开通！", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isEmpty(cityName)){
			Toast.makeText(getApplicationContext(), "未定位到你的位置，请手动选择城市！", Toast.LENGTH_SHORT).show();
		}else{
			switch (position) {
			case 0:
				getData(position,"001");
				break;
			case 1:
				getData(position,"002");
				break;
			case 2:
				getData(position,"003");
				break;
			case 3:
				getData(position,"004");
				break;
			case 4:
				getData(position,"005");
				break;
			case 5:
				getData(position,"006");
				break;
			case 6:
				getData(position,"007");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Opens a loading dialog that each response callback dismisses. The position and bill type are
	 * final because the async callback forwards them to PayTypeActivity.
	 */
	private void getData(final int position, final String billType) {
		PosApplication.dialogToast(this, "","正在加载...");
		HashMap<String,String> map=new HashMap<String, String>();
		// The code is preferred when the picker supplied one; otherwise the name is sent as
		// billArea. For example, after only a location fix the request carries billArea plus
		// billType.
		if(StringUtil.isEmpty(cityCode))
			map.put("billArea", cityName);
		else
			map.put("cityCode", cityCode);
		map.put("billType", billType);
		Log.e("Log", "get == "+JSON.toJSONString(map));
		HttpUtil.get("utilitiesQueryHandler", map, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int i,org.apache.http.Header[] headers, String s, Throwable throwable) {
				PosApplication.dialogToastDismiss(LivePayActivity.this);
			}
			@Override
			public void onSuccess(int in, Header[] headers, JSONObject jsonObj) {
				PosApplication.dialogToastDismiss(LivePayActivity.this);
				try{
					String respCode = jsonObj.getString("respCode");
					String respMsg = jsonObj.getString("respMsg");
					// On "0000" the "data" field is AES-decrypted with the shared key and parsed
					// as a JSON array of PayTypeBean. A null or empty list falls through to the
					// not-open toast instead of opening the next screen.
					if("0000".equals(respCode)){
						String encryptData = jsonObj.getString("data");
						Log.e("LivePayActivity", "getData == "+AESCipher.aesDecryptString(encryptData,CodingUtil.aesKey));
						List<PayTypeBean> paytypelist = JSONArray.parseArray(AESCipher.aesDecryptString(encryptData,CodingUtil.aesKey),PayTypeBean.class);
						if(paytypelist!=null&&paytypelist.size()>0){
							Intent intent=new Intent(LivePayActivity.this,PayTypeActivity.class);
							Bundle bundle=new Bundle();
	        				bundle.putSerializable("info", (Serializable) paytypelist);
							bundle.putString("cityCode", cityCode);
							// The label and cityName are always updated together by the listener
							// and onActivityResult, so the label holds the same city name.
							bundle.putString("cityName", tv_city.getText().toString());
							bundle.putInt("type", position);
							bundle.putString("billType", billType);
	        				intent.putExtras(bundle);
	        				startActivity(intent);
						}else{
							Toast.makeText(LivePayActivity.this, "当前服务尚未开通！", Toast.LENGTH_SHORT).show();
						}
					}else if("0001".equals(respCode)){
						// "0001" starts a fresh login with the stored user name and password;
						// nothing here repeats the query afterwards.
						PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null,LivePayActivity.this);
					}else{
						Toast.makeText(LivePayActivity.this, respMsg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawal_record_text_id://缴费记录
			startActivity(new Intent(LivePayActivity.this,PayListActivity.class));
			break;
		case R.id.bill_back_btn_id://返回
			finish();
			break;
		case R.id.ll_location:
			Intent i = new Intent(LivePayActivity.this,CityPickerActivity.class);
			i.putExtra("cityName", cityName);
			// Request code 10 is sent, but onActivityResult checks only the result code.
			startActivityForResult(i, 10);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is used, with the picker's "city" and "code" extras. Setting cityName
		// here also keeps the next onResume from restarting location.
		if(resultCode==Activity.RESULT_OK){
			tv_city.setText(data.getStringExtra("city"));
			cityName=data.getStringExtra("city");
			cityCode=data.getStringExtra("code");
		}
	}
	private LocationService locationService;
	
	/**
	 * A null fix or a server-error fix is ignored and leaves cityName as it was. Otherwise the
	 * city fills the label and cityName, and the full address is stored in
	 * MainMenuActivity.locationAddress.
	 */
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("loc", "TypeServerError == 167");
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				
				return;
			}
			else{
				tv_city.setText(location.getCity());
				cityName = location.getCity();
				MainMenuActivity.locationAddress = location.getAddrStr();
			}

			
		}
	};
	
	/**
	 * locationService stays null if onResume never found cityName empty, hence the check before
	 * unregistering.
	 */
	@Override
    protected void onStop() {
        // 注销掉监听
		if(locationService != null){
			locationService.unregisterListener(mListener); 
	        // 停止服务
			locationService.stop();
		}
        super.onStop();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Once a city is known, from a fix or the picker, later resumes skip location entirely.
		// onActivityResult runs before onResume, so a picked city stops location from starting
		// again.
		if(StringUtil.isEmpty(cityName)){
			locationService = ((PosApplication) getApplication()).locationService;
			locationService.registerListener(mListener);
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
			locationService.start();
		}
	}
	
}
