/*
 * Shows the logged-in merchant's name and a fixed QR code built from PosApplication's URI and
 * spId, which a payer scans to reach this merchant's payment page. The back button only closes the
 * screen.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shuashua.app.R;

/**
 * 固定二维码收款：显示本商户（登录所得spId）的固定收款二维码，付款人扫码后自行输入金额
 */
public class FixedQrcodeActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private TextView merchantNameText;
	private ImageView qrCodeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixed_qrcode_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		merchantNameText = (TextView) findViewById(R.id.merchant_name_id);
		merchantNameText.setText(PosApplication.name);
		qrCodeImage = (ImageView) findViewById(R.id.fixed_qr_code_image);
		// The payer's page of this merchant, on the gateway's H5 pages.
		String url = PosApplication.URI + "js/fixedQrcode?spId=" + PosApplication.spId + "&appOemId=100004";
		// The whole URL, spId included, is encoded by ShareGeneralizeActivity.createQRImage into a
		// 450 by 450 bitmap.
		qrCodeImage.setImageBitmap(ShareGeneralizeActivity.createQRImage(url, 450, 450));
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
