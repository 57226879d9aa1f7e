package com.android.shuashua.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.LaunchActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.ModifySuccessActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.RegistrationSuccessfulActivity;

import gateway.Account;
import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private GatewayServer gateway;

	@Before
	public void gateway() throws Exception {
		gateway = AppDriver.gateway();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens LoginActivity from the app's start, taps the link and returns the screen it opens. */
	static <T extends Activity> T fromLogin(int link) {
		AppDriver.launch(LaunchActivity.class);
		LoginActivity login = AppDriver.follow(5000);
		login.findViewById(link).performClick();
		return AppDriver.follow(5000);
	}

	/** Taps 获取验证码 and returns the code that the gateway's SMS log sent to phone. */
	static String smsCode(Activity activity, String phone) {
		// The old entry is removed first, so the wait below sees only a code sent by this tap and
		// not one left over from an earlier request.
		Account.smsCodes.remove(phone);
		activity.findViewById(R.id.get_verification_code_id).performClick();
		AppDriver.waitUntil(() -> Account.smsCodes.containsKey(phone), 10000);
		return Account.smsCodes.get(phone);
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAfterWrongInputIsRefused() {
		Activity retrieve = fromLogin(R.id.forgot_password_id);
		type(retrieve, R.id.phone_no_edit_id, AppDriver.PHONE);
		String code = smsCode(retrieve, AppDriver.PHONE);
		// The first tap confirms the number; passwords that differ are refused there too.
		type(retrieve, R.id.verification_code_id, code);
		type(retrieve, R.id.password_edit_id, "654321");
		type(retrieve, R.id.confirm_password_edit_id, "654322");
		retrieve.findViewById(R.id.finish_id).performClick();
		AppDriver.waitUntil(() -> "新密码与确认新密码不一致，请重新输入！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		AppDriver.settle(gateway);
		// The refused mismatch must leave the seeded password in the store. settle first waits for
		// any request that the tap may have sent.
		assertEquals(AppDriver.PASSWORD, gateway.store.merchantByPhone(AppDriver.PHONE).getString("password"));

		// Picks a six-digit code that differs from the sent one: 111111, or 222222 if 111111 was
		// the sent code.
		type(retrieve, R.id.verification_code_id, code.equals("111111") ? "222222" : "111111");
		type(retrieve, R.id.confirm_password_edit_id, "654321");
		retrieve.findViewById(R.id.finish_id).performClick();
		AppDriver.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(AppDriver.PASSWORD, gateway.store.merchantByPhone(AppDriver.PHONE).getString("password"));

		// A reply that cannot be read leaves finish disabled only until the 30 s have passed.
		type(retrieve, R.id.verification_code_id, code);
		// The normal handler is kept so that the one-shot handler below can put it back. Only the
		// next reset request gets a null respCode, and the retry after the 30 s gets a proper
		// reply.
		GatewayServer.Handler reset = gateway.path("user/forgetPassWord");
		gateway.onPath("user/forgetPassWord", request -> {
			gateway.onPath("user/forgetPassWord", reset);
			request.topLevel.put("respCode", null);
			return null;
		});
		retrieve.findViewById(R.id.finish_id).performClick();
		AppDriver.settle(gateway);
		assertFalse(retrieve.findViewById(R.id.finish_id).isEnabled());
		// Advancing the main looper's clock by 30 s runs the delayed work that enables the button
		// again, without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(retrieve.findViewById(R.id.finish_id).isEnabled());
		retrieve.findViewById(R.id.finish_id).performClick();
		Dialog[] done = new Dialog[1];
		// The condition both captures the latest dialog and checks that it has an ok_id view, so a
		// null dialog, or one without that button, is waited past.
		AppDriver.waitUntil(() -> (done[0] = ShadowDialog.getLatestDialog()) != null && done[0].findViewById(R.id.ok_id) != null, 10000);
		done[0].findViewById(R.id.ok_id).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
		// Logging in with the new password from the app's start shows the reset took effect. The
		// check on PosApplication.phoneNumber confirms that the login completed.
		AppDriver.typeLogin(AppDriver.PHONE, "654321");
		AppDriver.follow(10000);
		assertEquals(AppDriver.PHONE, PosApplication.phoneNumber);
	}

	@Test
	public void newMerchantRegistersAndLogsIn() {
		// This number differs from the seeded PHONE, so the code and login below belong to the
		// newly registered merchant.
		String phone = "13900139000";
		Activity register = fromLogin(R.id.register_text_id);
		type(register, R.id.phone_number_edit, phone);
		String code = smsCode(register, phone);
		type(register, R.id.verification_phone_number_edit, code);
		type(register, R.id.user_pw, "abc123");
		type(register, R.id.confirm_pw_edit, "abc123");
		((CheckBox) register.findViewById(R.id.agreement_btn)).setChecked(true);
		register.findViewById(R.id.register_id).performClick();
		RegistrationSuccessfulActivity success = AppDriver.follow(10000);
		success.findViewById(R.id.ok_id).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
		AppDriver.typeLogin(phone, "abc123");
		AppDriver.follow(10000);
		assertEquals(phone, PosApplication.phoneNumber);
	}

	@Test
	public void passwordIsChangedFromTheSettingsAfterAWrongOldOneIsRefused() {
		MainActivity main = AppDriver.loginToMain();
		main.findViewById(R.id.setting_icon_id).performClick();
		Activity settings = AppDriver.follow(5000);
		settings.findViewById(R.id.modify_password_layout_id).performClick();
		Activity reset = AppDriver.follow(5000);
		// A wrong current password must be refused with 原密码错误. The new-password fields keep their
		// text, so the second tap only needs the right current password.
		type(reset, R.id.current_password_id, "000000");
		type(reset, R.id.new_password_edit_id, "abcdef");
		type(reset, R.id.confirm_new_password_id, "abcdef");
		reset.findViewById(R.id.finish_id).performClick();
		AppDriver.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

		type(reset, R.id.current_password_id, AppDriver.PASSWORD);
		reset.findViewById(R.id.finish_id).performClick();
		ModifySuccessActivity success = AppDriver.follow(10000);
		// The change is checked in the gateway's store before the success screen's link is
		// followed.
		assertEquals("abcdef", gateway.store.merchantByPhone(AppDriver.PHONE).getString("password"));
		success.findViewById(R.id.back_login_id).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}
}
