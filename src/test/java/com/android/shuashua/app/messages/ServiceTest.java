/*
 * Tests the customer-service screen, the feedback form and the service hub against the
 * GatewayServer that setUp starts. The merchant's store object is kept so that tests can read what
 * the app sent, such as feedback comments. Each test reaches its screen through AppDriver, by the
 * "my" tab or the settings chain. It then clicks views, confirms dialogs and checks started
 * intents, toasts and finishing state.
 */
package com.android.shuashua.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AccountInformationActivity;
import com.android.shuashua.app.activity.CustomerServiceCenterActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.MainMenuActivity;
import com.android.shuashua.app.activity.ServiceActivity;
import com.android.shuashua.app.activity.SettingManagementActivity;
import com.android.shuashua.app.activity.SuggestionFeedbackActivity;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private GatewayServer gateway;
	private JSONObject merchant;

	@Before
	public void gateway() throws Exception {
		gateway = AppDriver.gateway();
		// The merchant behind AppDriver.PHONE, whose "comments" list records submitted feedback.
		merchant = gateway.store.merchantByPhone(AppDriver.PHONE);
	}

	@Test
	public void customerServiceDialsTheHotlineAndListsTheGatewaysQq() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Installs a package under that name, so the package manager reports it as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		CustomerServiceCenterActivity service = AppDriver.openFromMyTab(R.id.customer_service_center_layout);

		service.findViewById(R.id.phone_icon_id).performClick();
		// The phone icon first asks for confirmation; only the dialog's OK starts the call intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_id).performClick();
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// The QQ list comes from the gateway, so the icon is clicked again every 300 ms until the
		// latest dialog holds the list, for at most 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowDialog.getLatestDialog().findViewById(R.id.listview_id) == null && System.currentTimeMillis() < end) {
			service.findViewById(R.id.qq_icon_id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
		}
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_id);
		// Item 1 is the second number in the list, and clicking it opens the chat uri with that
		// number as uin.
		assertEquals("客服2：800067890", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800067890&version=1", shadowOf(service).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		MainActivity main = AppDriver.loginToMain();
		// Feedback is reached from settings, then the about-us screen, then the feedback row; each
		// follow picks up the next started screen.
		main.findViewById(R.id.setting_icon_id).performClick();
		AppDriver.follow(5000).findViewById(R.id.about_us_layout_id).performClick();
		AppDriver.follow(5000).findViewById(R.id.feedback_layout).performClick();
		SuggestionFeedbackActivity feedback = AppDriver.follow(5000);
		// An empty submission is refused on the device: a toast appears and the gateway stores no
		// comment.
		feedback.findViewById(R.id.confirm_btn_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("反馈意见不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(gateway.store.list(merchant, "comments").isEmpty());

		((EditText) feedback.findViewById(R.id.feedback_edit_id)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.confirm_btn_id).performClick();
		// A non-empty comment goes to the gateway, and a thanks dialog appears only after the
		// reply.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("提交成功，感谢您的反馈", ((TextView) thanks.findViewById(R.id.tip_text2_id)).getText().toString());
		assertEquals("希望增加夜间模式", gateway.store.list(merchant, "comments").getJSONObject(0).getString("comment"));
		thanks.findViewById(R.id.ok_id).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void serviceHubOpensEachOfItsThreeChoicesInsteadOfItselfAndItsBackArrowClosesIt() {
		AppDriver.openFromMyTab(R.id.account_order_layout_id).findViewById(R.id.settlement_layout_id).performClick();
		// The hub intent is captured once and launched again for each row, because each choice
		// finishes the hub.
		Intent hub = AppDriver.nextStarted(5000);
		// Parallel arrays: the click on rows[i] must start targets[i].
		int[] rows = {R.id.gathering_layout_id, R.id.account_order_layout_id, R.id.setting_management_layout};
		Class<?>[] targets = {MainMenuActivity.class, AccountInformationActivity.class, SettingManagementActivity.class};
		for (int i = 0; i < rows.length; i++) {
			Activity service = AppDriver.launch(hub);
			assertTrue(service instanceof ServiceActivity);
			service.findViewById(rows[i]).performClick();
			assertEquals(targets[i].getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
			assertTrue(service.isFinishing());
		}
		Activity service = AppDriver.launch(hub);
		// The back arrow finishes the hub without starting anything that is checked here.
		service.findViewById(R.id.back_btn_id).performClick();
		assertTrue(service.isFinishing());
	}
}
