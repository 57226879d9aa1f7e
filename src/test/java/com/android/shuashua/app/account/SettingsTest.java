package com.android.shuashua.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AboutUsActivity;
import com.android.shuashua.app.activity.FixedQrcodeActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.LogoutTipActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.ModifyAccountNameActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.SettingManagementActivity;
import com.android.shuashua.app.activity.SettingsActivity;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private GatewayServer gateway;

	@Before
	public void gateway() throws Exception {
		gateway = AppDriver.gateway();
	}

	static String startedClass() {
		// Robolectric's getNextStartedActivity removes the intent it returns, so consecutive calls
		// check consecutive starts.
		return AppDriver.nextStarted(2000).getComponent().getClassName();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs in and opens SettingsActivity from MainActivity's settings icon. */
	static SettingsActivity settings() {
		MainActivity main = AppDriver.loginToMain();
		main.findViewById(R.id.setting_icon_id).performClick();
		return AppDriver.follow(5000);
	}

	@Test
	public void logoutFromTheSettingsReturnsToLoginAndClearsTheSavedLogin() {
		SettingsActivity settings = settings();
		Context app = RuntimeEnvironment.getApplication();
		// The defaults differ between this check (false) and the one after logout (true), so each
		// passes only if the key was actually written with the expected value.
		assertTrue(app.getSharedPreferences("yizhanggui", 0).getBoolean("Login_Key", false));
		settings.findViewById(R.id.logout_layout_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_id).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass());
		// MainActivity, reached through its static mainActivity field, and the settings screen
		// must both be finishing after the confirm.
		assertTrue(MainActivity.mainActivity.isFinishing() && settings.isFinishing());
		assertFalse(app.getSharedPreferences("yizhanggui", 0).getBoolean("Login_Key", true));
	}

	@Test
	public void personalCentreShowsTheMonthsTotalsAndOpensItsLinks() {
		// The personal centre is reached through the 我的 tab's account row and then that screen's
		// setting_management_layout view.
		Activity account = AppDriver.openFromMyTab(R.id.account_order_layout_id);
		account.findViewById(R.id.setting_management_layout).performClick();
		SettingManagementActivity centre = AppDriver.follow(5000);
		assertEquals(AppDriver.PHONE, text(centre, R.id.phone_no_id));
		assertEquals("已认证", text(centre, R.id.is_real_name_id));
		// Waits until none of the three shows ￥0.00 or 0, since the totals arrive from the gateway
		// after the screen opens.
		AppDriver.waitUntil(() -> !"￥0.00".equals(text(centre, R.id.trade_total_id))
				&& !"￥0.00".equals(text(centre, R.id.fenrun_total_id)) && !"0".equals(text(centre, R.id.merchant_count_id)), 10000);
		// Each link only has to start the right activity. The intents are consumed one at a time,
		// so the taps are checked in order.
		centre.findViewById(R.id.setting_icon_id).performClick();
		assertEquals(SettingsActivity.class.getName(), startedClass());
		centre.findViewById(R.id.my_merchant_layout).performClick();
		assertEquals("com.android.shuashua.app.activity.MyMerchantActivity", startedClass());
		centre.findViewById(R.id.bank_card_layout_id).performClick();
		assertEquals("com.android.shuashua.app.activity.BankCardListActivity", startedClass());
	}

	@Test
	public void aboutUsShowsTheVersionChecksForAnUpdateAndSavesTheWeChatQrCode() {
		settings().findViewById(R.id.about_us_layout_id).performClick();
		AboutUsActivity about = AppDriver.follow(5000);
		// The shown version is the version_number resource with a V prefix.
		assertEquals("V" + about.getString(R.string.version_number), text(about, R.id.version_number_id));
		about.findViewById(R.id.check_update_layout).performClick();
		// The update check's toast is read right after the tap, with no wait.
		assertEquals(about.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.weChat_public_no_layout).performClick();
		Activity qr = AppDriver.follow(5000);
		assertNotNull(((ImageView) qr.findViewById(R.id.weixin_image_id)).getDrawable());
		qr.findViewById(R.id.save_picture_id).performClick();
		// The picture is expected as weixin_image.png in the public Pictures directory, and the
		// toast must name that same path.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weixin_image.png");
		assertTrue(saved.length() > 0);
		assertEquals("图片已保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixedQrScreenShowsTheMerchantsCode() {
		AppDriver.loginToMain();
		// The screen is launched directly after login, so the merchant's name it shows comes from
		// PosApplication.
		FixedQrcodeActivity fixed = AppDriver.launch(FixedQrcodeActivity.class);
		assertEquals(PosApplication.name, text(fixed, R.id.merchant_name_id));
		assertTrue(((ImageView) fixed.findViewById(R.id.fixed_qr_code_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void accountNameIsChangedOnTheServer() {
		AppDriver.loginToMain();
		ModifyAccountNameActivity modify = AppDriver.launch(ModifyAccountNameActivity.class);
		PasswordTest.type(modify, R.id.account_name_edit_id, "张三的店");
		modify.findViewById(R.id.finish_id).performClick();
		// Only the start of the toast is compared, so any text after 更改成功 is accepted.
		AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("更改成功"), 10000);
		assertEquals("张三的店", gateway.store.merchantByPhone(AppDriver.PHONE).getString("accountName"));
	}

	@Test
	public void logoutTipUnbindsPushAndReturnsToLogin() {
		AppDriver.loginToMain();
		LogoutTipActivity tip = AppDriver.launch(LogoutTipActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_id).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass());
		assertTrue(tip.isFinishing());
		// Waits until the merchant's pushLogouts list has exactly one entry, showing the unbind
		// request reached the gateway once. The entry must not be null.
		AppDriver.waitUntil(() -> gateway.store.list(gateway.store.merchantByPhone(AppDriver.PHONE), "pushLogouts").size() == 1, 10000);
		assertNotEquals(null, gateway.store.merchantByPhone(AppDriver.PHONE).getJSONArray("pushLogouts").get(0));
	}
}
