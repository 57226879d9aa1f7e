package com.android.shuashua.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import cn.jpush.android.api.JPushInterface;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.util.DESUtil;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private GatewayServer gateway;

	@Before
	public void gateway() throws Exception {
		gateway = AppDriver.gateway();
	}

	@Test
	public void loginOpensMainWithTheMerchantsFields() {
		AppDriver.loginToMain();
		assertTrue(gateway.store.sessionMerchant(PosApplication.tokenId) != null);
		assertEquals("SP1001", PosApplication.spId);
		assertEquals("张三", PosApplication.name);
		// The card number is kept enciphered, and DESUtil.decryptC must give back the seeded plain
		// number.
		assertEquals("6222021234567890128", DESUtil.decryptC(PosApplication.cardNoCipher));
	}

	@Test
	public void wrongPasswordShowsTheGatewaysMessageAndStays() {
		AppDriver.typeLogin(AppDriver.PHONE, "654321");
		AppDriver.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// No started activity shows that the app stayed on the login screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aLoginReplyThatCannotBeReadLeavesTheNextTapFree() {
		// The first reply lacks its tokenId; the gateway answers properly afterwards.
		GatewayServer.Handler login = gateway.cmdcode("loginHandler");
		// The one-shot handler puts the normal one back before answering, so the second tap gets a
		// normal reply with a tokenId.
		gateway.onCmdcode("loginHandler", request -> {
			gateway.onCmdcode("loginHandler", login);
			Object data = login.handle(request);
			request.tokenId = null;
			return data;
		});
		LoginActivity screen = AppDriver.typeLogin(AppDriver.PHONE, AppDriver.PASSWORD);
		// settle lets the unreadable reply finish before the second tap. That tap must reach
		// MainActivity, so the failure must not leave login blocked.
		AppDriver.settle(gateway);
		screen.findViewById(R.id.login_id).performClick();
		assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void emptyPasswordIsStoppedBeforeAnyRequest() {
		String before = PosApplication.tokenId;
		AppDriver.typeLogin(AppDriver.PHONE, "");
		AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pw_is_null), ShadowToast.getTextOfLatestToast());
		// An unchanged tokenId shows that no login request went out.
		assertEquals(before, PosApplication.tokenId);
	}

	@Test
	public void rememberedAccountIsShownAtTheNextLogin() {
		AppDriver.launch(LaunchActivity.class);
		LoginActivity login = AppDriver.follow(5000);
		((EditText) login.findViewById(R.id.user_name_edit_id)).setText(AppDriver.PHONE);
		((EditText) login.findViewById(R.id.user_pw)).setText(AppDriver.PASSWORD);
		// Ticking remember before the login is what makes the next login screen fill in both
		// fields.
		login.findViewById(R.id.remember_account_id).performClick();
		login.findViewById(R.id.login_id).performClick();
		AppDriver.follow(10000);
		LoginActivity next = AppDriver.launch(LoginActivity.class);
		assertEquals(AppDriver.PHONE, ((EditText) next.findViewById(R.id.user_name_edit_id)).getText().toString());
		assertEquals(AppDriver.PASSWORD, ((EditText) next.findViewById(R.id.user_pw)).getText().toString());
	}

	@Test
	public void laterStartLogsInByItself() {
		AppDriver.loginToMain();
		String first = PosApplication.tokenId;
		AppDriver.launch(LaunchActivity.class);
		assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
		// The later start makes its own login, so the tokenId is new and the push alias is set to
		// the phone.
		assertNotEquals(first, PosApplication.tokenId);
		assertEquals(AppDriver.PHONE, JPushInterface.alias);
	}

	@Test
	public void expiredSessionLogsInAgainByItself() {
		AppDriver.loginToMain();
		// After the store's sessions expire, launching MainActivity must end with
		// PosApplication.tokenId naming a live session again.
		gateway.store.expireSessions();
		AppDriver.launch(MainActivity.class);
		AppDriver.waitUntil(() -> gateway.store.sessionMerchant(PosApplication.tokenId) != null, 10000);
	}
}
