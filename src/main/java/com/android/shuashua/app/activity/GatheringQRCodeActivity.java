package com.android.shuashua.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.fragment.GatheringMenuFragment;

/**
 * 收款界面：extra "type" 1扫码收款，2二维码收款，3银联快捷；输入金额和收款方式由GatheringMenuFragment完成
 */
public class GatheringQRCodeActivity extends FragmentActivity implements View.OnClickListener {

	private static final String[] TITLES = { "扫码收款", "二维码收款", "银联快捷" };
	/** PosApplication.tradeType of scan-to-collect: confirming the amount opens CaptureActivity. */
	public static final int SCAN = 5;

	private ImageButton backBtn;
	private TextView titleText;
	private ViewPager viewPager;
	private GatheringMenuFragment gatheringFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gathering_qrcode_layout);
		int type = getIntent().getIntExtra("type", 2);
		// The fragment reads the collection method from PosApplication.tradeType on confirm:
		// 0 is UnionPay quick pay, SCAN scans the payer's code, -1 lets the user pick Alipay, WeChat or UnionPay QR.
		PosApplication.tradeType = (3 == type) ? 0 : (1 == type) ? SCAN : -1;

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text_id);
		titleText.setText(TITLES[type - 1]);

		gatheringFragment = new GatheringMenuFragment();
		viewPager = (ViewPager) findViewById(R.id.view_pager_id);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Fragment getItem(int position) {
				return gatheringFragment;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		}
	}
}
