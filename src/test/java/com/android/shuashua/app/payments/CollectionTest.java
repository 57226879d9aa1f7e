/*
 * Tests taking payments. Amounts go in on the on-screen keypad, a payment method is picked, and
 * the app asks the GatewayServer for an order, then shows its QR code, collects a scanned payer
 * code or refuses the order. Helpers open the collection screen, press keys by view id, read the
 * merchant's orders from the gateway store, decode the QR image the app shows and build camera
 * frames. A paid order is completed by payerPays, which loads the page its QR code names, the way
 * a wallet would. The bill test then finds that payment in the sales list.
 */
package com.android.shuashua.app.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BillActivity;
import com.android.shuashua.app.activity.CaptureActivity;
import com.android.shuashua.app.activity.GatheringQRCodeActivity;
import com.android.shuashua.app.activity.MainMenuActivity;
import com.android.shuashua.app.activity.TradeSuccessActivity;
import com.android.shuashua.app.activity.WeixinPaymentActivity;
import com.android.shuashua.app.view.PullDownView;
import com.android.shuashua.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	private GatewayServer gateway;

	@Before
	public void gateway() throws Exception {
		// Each test starts from a running gateway whose store the helpers below read.
		gateway = AppDriver.gateway();
	}

	/** Logs in, opens MainMenuActivity from the 我的 tab and the collection screen from its row (scan, QR code or quick pay). */
	static GatheringQRCodeActivity gathering(int row) {
		// The row id picks the mode: scan, QR code or quick pay.
		MainMenuActivity menu = AppDriver.openFromMyTab(R.id.rl_gathering);
		menu.findViewById(row).performClick();
		GatheringQRCodeActivity gathering = AppDriver.follow(5000);
		// Returns only once the first pay-method row is enabled, so callers can type and pick a
		// method right away.
		AppDriver.waitUntil(() -> gathering.findViewById(R.id.weChat_pay_layout_id).isEnabled(), 10000);
		return gathering;
	}

	/**
	 * Each key is a view id clicked in order, e.g. one, two, point, three, four enters 12.34.
	 */
	static void type(Activity screen, int... keys) {
		for (int key : keys) {
			screen.findViewById(key).performClick();
		}
	}

	static JSONArray orders(GatewayServer gateway) {
		return gateway.store.list(gateway.store.merchantByPhone(AppDriver.PHONE), "orders");
	}

	static JSONObject lastOrder(GatewayServer gateway) {
		// The newest order is the last one in the merchant's list; with no orders the index is -1
		// and the lookup fails.
		return orders(gateway).getJSONObject(orders(gateway).size() - 1);
	}

	static String decode(ImageView image) throws Exception {
		// Expects the image to hold a BitmapDrawable; any other drawable fails the cast.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies ARGB pixels row by row, with the stride equal to the width, into the array
		// ZXing's RGBLuminanceSource reads.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Binarizes and decodes with every reader format; if no code is found, the decoder throws
		// and the test fails.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	@Test
	public void amountAndMethodGiveTheNewOrdersQrCode() throws Exception {
		GatheringQRCodeActivity gathering = gathering(R.id.qrcode_pay_layout_id);
		// Keys 1, 2, point, 3, 4 give 12.34; the t1 button sets d0Flag T1 and the pay row sets
		// productId 0108.
		type(gathering, R.id.one_id, R.id.two_id, R.id.decimal_point_id, R.id.three_id, R.id.four_id,
				R.id.t1_button_id, R.id.weChat_pay_layout_id, R.id.confirm_text_id);
		WeixinPaymentActivity qr = AppDriver.follow(10000);
		AppDriver.waitUntil(() -> ((ImageView) qr.findViewById(R.id.image_code_id)).getDrawable() != null, 5000);

		JSONObject order = lastOrder(gateway);
		// The gateway holds the amount in cents: 12.34 becomes 1234.
		assertEquals(1234L, order.getLongValue("amount"));
		assertEquals("0108", order.getString("productId"));
		assertEquals("T1", order.getString("d0Flag"));
		// A new order stays READY until a payer pays it.
		assertEquals("READY", order.getString("orderState"));
		assertEquals("￥12.34", ((TextView) qr.findViewById(R.id.amount_text_id)).getText().toString());
		// The QR code the app shows encodes the payer page for this order's id.
		assertEquals("https://pay.example/payment-gate-app-web/payer/pay?orderId=" + order.getString("orderId"),
				decode((ImageView) qr.findViewById(R.id.image_code_id)));
	}

	/** The payer opens the page that the order's code names, as a wallet does after a scan. */
	static void payerPays(String url) throws Exception {
		HttpsURLConnection page = (HttpsURLConnection) new URL(url).openConnection();
		// The page must answer 200 with respCode 0000 in its body before the app can see the order
		// as paid.
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"respCode\":\"0000\""));
	}

	@Test
	public void paidOrderShowsTradeSuccessAndIsInTheSalesBill() throws Exception {
		GatheringQRCodeActivity gathering = gathering(R.id.qrcode_pay_layout_id);
		// Keys 5 and 6 give 56 for the other pay row.
		type(gathering, R.id.five_id, R.id.six_id, R.id.ailpay_pay_layout_id, R.id.confirm_text_id);
		WeixinPaymentActivity qr = AppDriver.follow(10000);
		// Back on the collection screen, the next amount starts afresh: point and 5 are 0.50, not 56.50.
		AppDriver.comeBackTo(gathering);
		// Point then 5 must read 0.50 on the fresh screen.
		type(gathering, R.id.decimal_point_id, R.id.five_id);
		assertEquals("0.50", ((TextView) gathering.findViewById(R.id.amount_id)).getText().toString());
		// The order id is read before payment, so the success screen can be matched against it.
		String orderId = lastOrder(gateway).getString("orderId");
		// Paying through the decoded URL is what leads the app to open TradeSuccessActivity.
		payerPays(decode((ImageView) qr.findViewById(R.id.image_code_id)));

		TradeSuccessActivity success = AppDriver.follow(10000);
		assertEquals(orderId, ((TextView) success.findViewById(R.id.orderId_id)).getText().toString());
		assertEquals("￥56.00", ((TextView) success.findViewById(R.id.trade_amount_id)).getText().toString());
		assertEquals("支付宝支付", ((TextView) success.findViewById(R.id.type_name_id)).getText().toString());

		// type 1 is the extra passed to BillActivity on launch.
		BillActivity bill = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), BillActivity.class).putExtra("type", 1));
		// The bill keeps its month and filter while the app runs: this month, every state and product,
		// each chosen once the list before it has loaded.
		AppDriver.settle(gateway);
		bill.findViewById(R.id.month_days_text).performClick();
		// The month picker is a popup window; item 0 is the month chosen here.
		ListView months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.date_list_id);
		months.performItemClick(null, 0, 0);
		AppDriver.settle(gateway);
		bill.findViewById(R.id.select_text_id).performClick();
		// The filter dialog's choices are clicked in order, and OK comes last so it applies the
		// two before it.
		for (int choice : new int[] {R.id.trade_all_id, R.id.all_type_id, R.id.ok_id}) {
			ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		}
		ListView list = ((PullDownView) bill.findViewById(R.id.pull_down_listview)).getListView();
		// Waits until the list has more than one row and its first row is the payment just made;
		// the amount is checked after that.
		AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& "支付宝支付".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.trade_type_id)).getText().toString()), 10000);
		assertEquals("￥56.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.trade_amount_id)).getText().toString());
	}

	@Test
	public void payersCodeScannedByTheCameraIsCollected() throws Exception {
		GatheringQRCodeActivity gathering = gathering(R.id.scan_pay_layout_id);
		// Keys 0, point, 2, 9 give 0.29, stored as 29 cents.
		type(gathering, R.id.zero_id, R.id.decimal_point_id, R.id.two_id, R.id.nine_id, R.id.confirm_text_id);
		// Confirming in scan mode starts the capture screen; the intent is captured here and
		// launched by hand.
		Intent scan = AppDriver.nextStarted(5000);
		// On vibrate: the beep's file descriptor cannot be closed on this JVM without --add-opens java.base/java.io.
		((AudioManager) gathering.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		CaptureActivity capture = AppDriver.launch(scan);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Robolectric does not create the preview surface itself; calling each callback's
		// surfaceCreated is what makes the screen open the camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from CameraManager's private field, so the frame can be built at its
		// preview size.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One preview frame holding the payer's code is delivered; the screen decodes it, collects
		// the payment and finishes.
		shadowOf(camera).invokePreviewCallback(frame("134567890123456789", size.width, size.height));
		AppDriver.waitUntil(capture::isFinishing, 10000);

		assertEquals("收款成功！", ShadowToast.getTextOfLatestToast());
		JSONObject order = lastOrder(gateway);
		assertEquals("0113", order.getString("productId"));
		assertEquals("134567890123456789", order.getString("barCode"));
		// 0.29 becomes 29; scan mode records the code as barCode under productId 0113, and the
		// order is PAIED at once.
		assertEquals(29L, order.getLongValue("amount"));
		assertEquals("PAIED", order.getString("orderState"));
		// Hands the capture result back to the collection screen, as the framework would on
		// return.
		shadowOf(gathering).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("134567890123456789", shadowOf(capture).getResultIntent().getStringExtra("barcode"));
	}

	/** A camera preview frame (NV21) that shows the code as a QR image in its middle. */
	static byte[] frame(String code, int width, int height) throws Exception {
		// A 200x200 QR matrix, one entry per pixel, placed at the frame's center.
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds width*height luma bytes, then half as many for chroma; at 640x480 that is
		// 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 0xff makes every luma byte white; the chroma bytes get the same value.
		java.util.Arrays.fill(frame, (byte) 0xff);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Dark modules set luma to 0 at rows and columns offset to center the code: at
				// 640x480 rows start at 140 and columns at 220. Width and height must each be at
				// least 200.
				frame[(y + (height - 200) / 2) * width + x + (width - 200) / 2] = qr.get(x, y) ? 0 : (byte) 0xff;
			}
		}
		return frame;
	}

	@Test
	public void alipayRefusedByTheGatewayShowsItsMessage() {
		GatheringQRCodeActivity gathering = gathering(R.id.qrcode_pay_layout_id);
		// The gateway closes Alipay after the screen has shown it open.
		gateway.store.merchantByPhone(AppDriver.PHONE).getJSONObject("products").put("0119", "0");
		// The order count is taken before the attempt, to show that the refusal creates no order.
		int before = orders(gateway).size();
		type(gathering, R.id.five_id, R.id.six_id, R.id.ailpay_pay_layout_id, R.id.confirm_text_id);
		// The refusal shows as a dialog whose content text is the gateway's message.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_text_id) != null
				&& "该产品未开通".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text_id)).getText().toString()), 10000);
		assertEquals(before, orders(gateway).size());
	}

	@Test
	public void zeroAmountIsRefusedByTheScreen() {
		GatheringQRCodeActivity gathering = gathering(R.id.qrcode_pay_layout_id);
		int before = orders(gateway).size();
		// An amount of 0 is refused on the device: it shows a toast, starts no screen and creates
		// no gateway order.
		type(gathering, R.id.zero_id, R.id.ailpay_pay_layout_id, R.id.confirm_text_id);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(gathering).getNextStartedActivity());
		assertEquals(before, orders(gateway).size());
	}
}
