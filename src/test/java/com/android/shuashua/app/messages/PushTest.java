/*
 * Checks how server pushes reach the app: a test appends a push object to the merchant's "pushes"
 * list in the GatewayServer store, then waits for the app's reaction, such as the unread badge,
 * rows in the local database or an activity started without user action. setUp starts the gateway,
 * fixes this device's id and keeps that pushes array in a field. tearDown destroys
 * NotificationService's static client, so the next test starts with no push connection. Two tests
 * cover the case where the same merchant logs in on another device. They differ in which push path
 * delivers the logout and in whether JPushInterface.alias is cleared.
 */
package com.android.shuashua.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.LaunchActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.MessageDetailsActivity;
import com.android.shuashua.app.activity.MessageQueryActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.TradeSuccessActivity;
import com.android.shuashua.app.message.notification.NotificationService;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The gateway started for this test; helpers below reach its store and its cmdcode handlers.
	 */
	private GatewayServer gateway;
	/**
	 * The merchant's pushes in the gateway store; tests send a push by adding an object here.
	 */
	private JSONArray pushes;

	@Before
	public void gateway() throws Exception {
		gateway = AppDriver.gateway();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A fixed device id for this device; the second device differs by sending driverId other
		// in its login.
		shadowOf(phone).setDeviceId("860000000000001");
		pushes = gateway.store.list(gateway.store.merchantByPhone(AppDriver.PHONE), "pushes");
	}

	@After
	public void stopPushClient() {
		// Without this reset, the next test's wait for a non-null client could pass on this test's
		// client.
		if (NotificationService.client != null) {
			NotificationService.client.destroy();
			NotificationService.client = null;
		}
	}

	/**
	 * Builds a push; type chooses how the app handles it, and callers add fields such as
	 * auditState, orderId or amount.
	 */
	private static JSONObject push(String type, String title, String content) {
		return new JSONObject().fluentPut("type", type).fluentPut("title", title).fluentPut("content", content);
	}

	/**
	 * Confirms the latest dialog, then idles the main looper so that the work posted by the OK
	 * click has run before the caller checks.
	 */
	private static void okInLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok_id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pushIsStoredCountedListedOpenedDeletedAndCleared() {
		MainActivity main = AppDriver.loginToMain();
		pushes.add(push("system", "系统维护通知", "今晚22点系统维护"));
		// An audit push also carries its state, which the app copies into
		// PosApplication.uploadPictureAuditState.
		pushes.add(push("audit", "资料审核通过", "您的资料已审核通过").fluentPut("auditState", "AUDIT_ADOPT"));
		TextView badge = main.findViewById(R.id.tv_num);
		// The badge counts unread pushes, so it reads 2 once both have arrived.
		AppDriver.waitUntil(() -> "2".equals(badge.getText().toString()), 10000);
		assertEquals("AUDIT_ADOPT", PosApplication.uploadPictureAuditState);

		main.findViewById(R.id.message_id).performClick();
		MessageQueryActivity query = AppDriver.follow(5000);
		ListView list = query.findViewById(R.id.list_id);
		shadowOf(list).populateItems();
		// Row 0 is the newest push, the audit one added second.
		View newest = list.getChildAt(0);
		assertEquals("资料审核通过", ((TextView) newest.findViewById(R.id.message_title_id)).getText().toString());
		newest.findViewById(R.id.query_details_layout_id).performClick();
		MessageDetailsActivity details = AppDriver.follow(5000);
		assertEquals("您的资料已审核通过", ((TextView) details.findViewById(R.id.content_text_id)).getText().toString());
		// A click on the row itself also opens the details.
		list.performItemClick(newest, 0, 0);
		assertEquals(MessageDetailsActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());

		// A long press is consumed, so the row's click does not open the details as well.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0));
		// Confirming deletes the long-pressed row, which leaves only the system push.
		okInLatestDialog();
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("系统维护通知", ((TextView) list.getChildAt(0).findViewById(R.id.message_title_id)).getText().toString());

		// This action clears every message after confirmation; the screen then shows the empty
		// icon.
		query.findViewById(R.id.query_text_id).performClick();
		okInLatestDialog();
		assertEquals(View.VISIBLE, query.findViewById(R.id.no_data_icon).getVisibility());
		// Local messages are keyed by the phone number joined with spId.
		assertEquals(0, PosApplication.dbh.getTitleData(PosApplication.phoneNumber + PosApplication.spId).size());
	}

	@Test
	public void orderPaidPushOpensTradeSuccess() {
		AppDriver.loginToMain();
		// An orderPaid push carries orderId and amount, which the app passes on as extras to
		// TradeSuccessActivity without any tap.
		pushes.add(push("orderPaid", "微信收款", "收款12.34元").fluentPut("orderId", "P0001").fluentPut("amount", "12.34"));
		Intent success = AppDriver.nextStarted(10000);
		assertEquals(TradeSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("P0001", success.getStringExtra("orderId"));
		assertEquals("12.34", success.getStringExtra("amount"));
	}

	/** This device starts the app again, which logs in by itself; it stays in MainActivity once the pushes are out. */
	private void startAgainStaysLoggedIn() throws Exception {
		AppDriver.launch(LaunchActivity.class);
		// LaunchActivity logs in by itself and goes on to MainActivity.
		assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
		Thread.sleep(1000);
		AppDriver.waitUntil(() -> true, 0);
		// No further activity, such as LoginActivity with the logout notice, may be started by
		// this device's own login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The same merchant logs in on another device; returns what this device opens next. */
	private static Intent anotherDeviceLogsIn() throws Exception {
		// A raw HTTPS request to the gateway's app path, sent as another device, outside the app.
		HttpsURLConnection other = (HttpsURLConnection) new URL("https://gateway.example" + GatewayServer.APP_REQ).openConnection();
		other.setDoOutput(true);
		String data = new JSONObject().fluentPut("phoneNo", AppDriver.PHONE).fluentPut("password", AppDriver.PASSWORD).toJSONString();
		// The body is form encoded: cmdcode, driverId and the JSON login data, URL-encoded as
		// UTF-8.
		other.getOutputStream().write(("cmdcode=loginHandler&driverId=other&data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, other.getResponseCode());
		Intent login = AppDriver.nextStarted(10000);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// This device is sent back to LoginActivity with isShowLogoutDialog set, so that screen
		// shows the logout notice.
		assertTrue(login.getBooleanExtra("isShowLogoutDialog", false));
		return login;
	}

	@Test
	public void jpushLogsOutForAnotherDevicesLoginNotForThisDevicesOwn() throws Exception {
		AppDriver.loginToMain();
		// The gateway is slow to answer this device's login: its push arrives while the login still runs.
		GatewayServer.Handler login = gateway.cmdcode("loginHandler");
		gateway.onCmdcode("loginHandler", request -> {
			Object reply = login.handle(request);
			// The reply is built at once but held back for one second, so pushes caused by this
			// login arrive before the login finishes.
			LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1));
			return reply;
		});
		try {
			startAgainStaysLoggedIn();
		} finally {
			// Restored before the other device logs in, so that login is not delayed.
			gateway.onCmdcode("loginHandler", login);
		}
		anotherDeviceLogsIn();
		// On the JPush path, the logout clears the alias.
		assertNull(JPushInterface.alias);
	}

	@Test
	public void mpushStoresAPushAndItsLoginElsewhereReturnsToLoginWithTheNotice() throws Exception {
		AppDriver.loginToMain();
		// The service is created here, in contrast to the tests above, so this push comes over its
		// client connection.
		Robolectric.buildService(NotificationService.class).create();
		AppDriver.waitUntil(() -> NotificationService.client != null, 5000);
		Thread.sleep(2000);
		pushes.add(push("system", "系统维护通知", "今晚22点系统维护"));
		// The push is stored in the local database under the phone-number-plus-spId key.
		AppDriver.waitUntil(() -> PosApplication.dbh.getContentData(PosApplication.phoneNumber + PosApplication.spId).contains("今晚22点系统维护"), 10000);
		startAgainStaysLoggedIn();
		Intent login = anotherDeviceLogsIn();
		assertEquals(AppDriver.PHONE, JPushInterface.alias); // MyReceiver's path would have deleted it
		// Launching the LoginActivity intent that was sent shows the logout notice as a dialog.
		AppDriver.launch(login);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The notice also unbinds this device's mpush connection: a later push comes by JPush, under its own title.
		AppDriver.waitUntil(() -> !gateway.store.list(gateway.store.merchantByPhone(AppDriver.PHONE), "pushLogouts").isEmpty(), 10000);
		pushes.add(push("system", "系统公告", "明日停机"));
		AppDriver.waitUntil(() -> PosApplication.dbh.getContentData(PosApplication.phoneNumber + PosApplication.spId).contains("明日停机"), 10000);
		// The later push is stored with its own title as well as its content.
		assertTrue(PosApplication.dbh.getTitleData(PosApplication.phoneNumber + PosApplication.spId).contains("系统公告"));
	}
}
