/*
 * Covers the real-name status screen and the photo upload reached from it. The first test reads
 * the limits and states that the screen loads. The second takes four photos with a faked camera
 * and makes the gateway refuse the second upload once. It then checks that the merchant record
 * waits for audit with four photos stored and that a new status screen shows it. merchant is the
 * store's record for the test phone and is read after the app acts, so the assertions see what the
 * gateway wrote.
 */
package com.android.shuashua.app.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.RealNameAuthenticationActivity;
import com.android.shuashua.app.activity.UploadPictureActivity;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	private GatewayServer gateway;
	private JSONObject merchant;

	@Before
	public void login() throws Exception {
		gateway = AppDriver.gateway();
		// The record is read directly from the store, so the assertions check the gateway's data
		// and not only the screen.
		merchant = gateway.store.merchantByPhone(AppDriver.PHONE);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void statusShowsLimitsDailyQuotaAndTheCard() {
		RealNameAuthenticationActivity status = AppDriver.openFromMyTab(R.id.real_name_authentication_layout_id);
		// The tip text stays empty until the reply arrives, so a non-empty text marks the end of
		// the load.
		AppDriver.waitUntil(() -> text(status, R.id.product_limit_tip_text_id).length() > 0, 10000);
		assertEquals("收款限额：银行卡认证5万/日，照片认证20万/日", text(status, R.id.product_limit_tip_text_id));
		assertEquals("已通过", text(status, R.id.account_information_tip_id));
		assertEquals("1~5000", text(status, R.id.limit_text1_id));
		assertEquals("1~20000", text(status, R.id.alipay_limit_text2_id));
		assertEquals("10~30000", text(status, R.id.unionpay_limit_text1_id));
		assertEquals("未认证", text(status, R.id.picture_authentication_status_id));
		status.findViewById(R.id.bank_card_information_layout_id).performClick();
		// Tapping the card row opens a screen showing the bound card's masked number.
		assertEquals("**** **** 0128", text(AppDriver.follow(2000), R.id.bank_card_no_edit_id));
	}

	/** Takes one photo: the tip dialog's OK opens the camera, which writes a small image where it was asked to. */
	private static void takePhoto(UploadPictureActivity upload, int icon, int color) throws Exception {
		upload.findViewById(icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_id).performClick();
		// The OK button starts the camera for a result. The intent's EXTRA_OUTPUT URI names the
		// file the screen will read afterwards.
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a 320x200 PNG of one colour to that path, so each of the four calls leaves a
		// different image. RESULT_OK then goes back with no data intent.
		Bitmap image = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void photosAreUploadedAndWaitForAudit() throws Exception {
		RealNameAuthenticationActivity status = AppDriver.openFromMyTab(R.id.real_name_authentication_layout_id);
		status.findViewById(R.id.upload_picture_information_id).performClick();
		UploadPictureActivity upload = AppDriver.follow(2000);
		takePhoto(upload, R.id.photograph_icon_id_1, Color.RED);
		takePhoto(upload, R.id.photograph_icon_id_2, Color.GREEN);
		takePhoto(upload, R.id.bank_card_photo_icon_id, Color.BLUE);
		takePhoto(upload, R.id.photograph_icon_id_4, Color.YELLOW);
		// The second photo is refused once; it is sent again and the rest follow.
		GatewayServer.Handler accept = gateway.cmdcode("uploadHandler");
		// A one-element array serves as a counter the lambda can change, since captured locals
		// must be effectively final.
		int[] uploads = {0};
		gateway.onCmdcode("uploadHandler", request -> {
			// The second upload call throws 9998. Calls 1, 3 and later reach the stock handler, so
			// the screen has to send the refused photo again.
			if (++uploads[0] == 2) {
				throw new GatewayServer.GatewayException("9998", "上传失败");
			}
			return accept.handle(request);
		});
		upload.findViewById(R.id.upload_layout_id).performClick();
		// The latest dialog having a tip_text2_id view is taken as the sign that the submit
		// finished. The 20 s limit leaves room for the retry.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_text2_id) != null, 20000);
		assertEquals("AUDIT_WAIT", merchant.getString("dataAuditState"));
		// Four photos are stored despite the refusal, and each carries its own audit state.
		assertEquals(4, merchant.getJSONObject("photos").size());
		assertEquals("AUDIT_WAIT", merchant.getJSONObject("photos").getJSONObject("handBankCard").getString("auditState"));
		Dialog submitted = ShadowDialog.getLatestDialog();
		submitted.findViewById(R.id.ok_id).performClick();
		assertEquals(true, upload.isFinishing());
		// A new status screen loads the state again and has to show 等待审核.
		RealNameAuthenticationActivity after = AppDriver.launch(RealNameAuthenticationActivity.class);
		AppDriver.waitUntil(() -> "等待审核".equals(text(after, R.id.picture_authentication_status_id)), 10000);
	}
}
