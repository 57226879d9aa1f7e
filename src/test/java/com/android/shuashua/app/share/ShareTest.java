/*
 * Checks the sharing screens under the share tab against the test gateway: the promotion QR code
 * and its share targets, the partner recruitment invite, the partner files opened in the browser,
 * and two refusals. Before each test a package is marked installed in Robolectric's package
 * manager. openFromShareTab logs in and opens a row; shareTo drives one share through the
 * activities it starts and returns the toast shown. The QR code and the invite must both carry
 * LINK.
 */
package com.android.shuashua.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BrowserActivity;
import com.android.shuashua.app.main.MainScreensTest;
import com.android.shuashua.app.activity.FriendFileListActivity;
import com.android.shuashua.app.activity.JoinUsActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.ShareGeneralizeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Expected both as the text decoded from the QR code and as PosApplication.shareUrl.
	 */
	static final String LINK = "https://www.app.example/share/register.html?recommendSpId=SP1001&appOemId=100004";

	@Before
	public void gateway() throws Exception {
		AppDriver.gateway();
		// Only the package name is set; installPackage makes the shadow package manager report it
		// as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** Logs in and opens the share tab's row. */
	static void openFromShareTab(int row) {
		MainActivity main = AppDriver.loginToMain();
		AppDriver.tab(main, R.id.settlement_layout_id);
		main.findViewById(row).performClick();
	}

	/** Picks a target in the share dialog and follows the share through WeChat or QQ; returns the toast shown. */
	static String shareTo(int target) {
		// Toasts are reset so a toast from before the share cannot end the wait below.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
		Intent next = AppDriver.nextStarted(2000);
		// The share's intent is only recorded, so it is launched by hand.
		AppDriver.launch(next);
		// A WXEntryActivity starts one more activity, which follow takes before the toast is
		// awaited.
		if (next.getComponent().getClassName().endsWith("WXEntryActivity")) {
			AppDriver.follow(2000);
		}
		AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void promotionQrCodeSharedToWeChatAndQq() throws Exception {
		openFromShareTab(R.id.rl_share_QR);
		ShareGeneralizeActivity share = AppDriver.follow(2000);
		ImageView image = share.findViewById(R.id.qrcode_image_id);
		AppDriver.waitUntil(() -> image.getDrawable() != null, 5000);
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The QR bitmap is read as ARGB pixels and decoded with ZXing's QRCodeReader to get the
		// text it encodes.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(LINK, text);

		int[] targets = { R.id.share_weixin_friend_layout_id, R.id.share_friend_circle_layout_id, R.id.QQ_friend_layout_id, R.id.QQ_zone_layout_id };
		for (int target : targets) {
			// The share dialog is opened again before each target, since shareTo clicks inside the
			// latest dialog.
			share.findViewById(R.id.share_text_id).performClick();
			assertEquals("分享成功", shareTo(target));
		}
	}

	@Test
	public void partnerRecruitmentSharesTheInviteLink() {
		openFromShareTab(R.id.rl_invite_friend);
		JoinUsActivity join = AppDriver.follow(2000);
		// The invite link is loaded after the screen opens, so the test waits for
		// PosApplication.shareUrl before sharing.
		AppDriver.waitUntil(() -> LINK.equals(PosApplication.shareUrl), 5000);
		join.findViewById(R.id.join_us_id).performClick();
		assertEquals("分享成功", shareTo(R.id.share_friend_circle_layout_id));
	}

	@Test
	public void partnerFilesOpenInTheBrowser() throws Exception {
		openFromShareTab(R.id.rl_share_friends);
		FriendFileListActivity files = AppDriver.follow(2000);
		ListView list = files.findViewById(R.id.list_id);
		AppDriver.waitUntil(() -> list.getAdapter().getCount() == 3, 5000);
		assertEquals("合伙人政策说明", ((android.widget.TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.administrator_id)).getText().toString());
		// Position and id 1 pick the second file, whose title was checked above.
		list.performItemClick(null, 1, 1);
		BrowserActivity browser = AppDriver.follow(2000);
		String url = browser.getIntent().getStringExtra("codeUrl");
		assertEquals("https://www.app.example/payment-gate-app-web/friendFile?id=partner-policy", url);
		// The page behind codeUrl is fetched and must hold the file's heading and text.
		assertTrue(MainScreensTest.fetch(url).contains("<h1>合伙人政策说明</h1><p>一级、二级客户的分润比例与结算规则</p>"));
		assertEquals("合伙人政策说明", ((android.widget.TextView) browser.findViewById(R.id.title_text_id)).getText().toString());
	}

	@Test
	public void shareQrCodeNeedsRealNameAuthentication() throws Exception {
		// Turning off the merchant's authentication flag makes the QR row refuse with a toast and
		// start nothing.
		AppDriver.gateway().store.merchantByPhone(AppDriver.PHONE).put("authentication", false);
		openFromShareTab(R.id.rl_share_QR);
		assertEquals("您还没有实名认证！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void partnerFilesShowTheGatewaysRefusal() throws Exception {
		openFromShareTab(R.id.rl_share_friends);
		// Sessions expire after the row click but before the list screen is taken, so its request
		// meets the gateway's expired-login refusal, shown as a toast.
		AppDriver.gateway().store.expireSessions();
		AppDriver.follow(2000);
		AppDriver.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}
}
