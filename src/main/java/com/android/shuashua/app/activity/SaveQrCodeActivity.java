/*
 * Shows a bundled QR code image and, when asked, writes it as a PNG into the shared Pictures
 * directory, naming the file after the drawable's resource entry. It then asks the media scanner
 * to index the file so that it appears in the gallery. Both success and failure are reported by a
 * toast.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.shuashua.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 微信公众号二维码：显示并可保存到相册（图片目录）
 */
public class SaveQrCodeActivity extends Activity implements View.OnClickListener {

	/**
	 * One resource id supplies both the displayed image and the saved file, so changing it changes
	 * both.
	 */
	private static final int QR_CODE_IMAGE = R.drawable.weixin_image;

	private ImageButton backBtn;
	private ImageView qrCodeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_qr_code_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		qrCodeImage = (ImageView) findViewById(R.id.weixin_image_id);
		qrCodeImage.setImageResource(QR_CODE_IMAGE);
		findViewById(R.id.save_picture_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.save_picture_id://保存图片
			savePicture();
			break;
		}
	}

	private void savePicture() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), QR_CODE_IMAGE);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Saving again writes to the same file name and replaces the earlier file.
		File file = new File(dir, getResources().getResourceEntryName(QR_CODE_IMAGE) + ".png");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// 通知图库刷新
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(this, "图片已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
