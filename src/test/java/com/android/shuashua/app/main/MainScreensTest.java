/*
 * Covers MainActivity and the screens around it against the in-process gateway. The tests cover
 * the mall WebView and its back button, the four tabs, the 我的 tab's monthly totals and logout, and
 * service pages opening in H5Activity. They also cover the collection menu's product switches, the
 * update check and download, and the boot broadcast. Gateway handlers are swapped with onCmdcode
 * to delay or refuse replies, and store arrays are edited before login so the screens load the
 * edited data. fetch reads a page by URL, and LivePayActivityTest uses it too.
 */
package com.android.shuashua.app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.H5Activity;
import com.android.shuashua.app.activity.LaunchActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.MainMenuActivity;
import com.android.shuashua.app.common.UpdateManager;
import com.android.shuashua.app.fragment.GatheringMenuFragment;
import com.android.shuashua.app.webview.utils.X5WebView;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	private GatewayServer gateway;
	private JSONObject merchant;

	@Before
	public void setUp() throws Exception {
		gateway = AppDriver.gateway();
		merchant = gateway.store.merchantByPhone(AppDriver.PHONE);
		// updateUrl is a static that outlives a test in the same JVM. Without this reset, an old
		// URL would end the wait in noNewerVersionOffersNoUpdate at once.
		UpdateManager.updateUrl = null;
	}

	@Test
	public void tabsSwitchAndTheMallPageGoesBack() throws Exception {
		MainActivity main = AppDriver.loginToMain();
		// The X5WebView wraps a system WebView, and that view's shadow gives the loaded URL and
		// the client.
		android.webkit.WebView web = systemWebView(((ViewGroup) main.findViewById(R.id.web_view_id)).getChildAt(0));
		AppDriver.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
		String mall = shadowOf(web).getLastLoadedUrl();
		// Pushes the entry by hand so the shadow's history has the mall page for back to return
		// to.
		shadowOf(web).pushEntryToHistory(mall);
		assertEquals("https://www.app.example/payment-gate-app-web/wapshop/index?spId=" + merchant.getString("spId"), mall);
		assertTrue(fetch(mall).contains(merchant.getString("name") + "的商城"));

		// A link of the mall page: the WebView asks its client, then loads it; the header's back button goes back.
		String goods = "https://www.app.example/payment-gate-app-web/wapshop/goods?id=G01";
		// false means the client lets the WebView load the link itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, goods));
		web.loadUrl(goods);
		shadowOf(web).pushEntryToHistory(goods);
		View back = main.findViewById(R.id.back_btn_id);
		// The back button shows while there is history past the mall page and hides again once
		// back at it.
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(mall, web.getUrl());
		assertEquals(View.GONE, back.getVisibility());

		// 我的 first: its 账户明细 row has the id of the 服务 tab, which still switches tabs.
		assertTab(main, R.id.setting_management_layout, R.id.logout_layout_id, "我的");
		assertTab(main, R.id.account_order_layout_id, R.id.ll_creditcard, "服务");
		assertTab(main, R.id.settlement_layout_id, R.id.rl_share_QR, "分享资料");
		assertTab(main, R.id.gathering_layout_id, R.id.web_view_id, "首页");
	}

	@Test
	public void leavingBeforeTheMallAddressIsRefusedDoesNotCrash() {
		// The gateway refuses the mall's address only after the user has left MainActivity.
		GatewayServer.Handler mallUrl = gateway.cmdcode("wapshopUrlHandler");
		CompletableFuture<Void> left = new CompletableFuture<>();
		gateway.onCmdcode("wapshopUrlHandler", request -> {
			// Puts the stock handler back first so only this one request is affected. It then
			// blocks until the test marks MainActivity as gone, or 10 s pass, and replies with an
			// error.
			gateway.onCmdcode("wapshopUrlHandler", mallUrl);
			left.completeOnTimeout(null, 10, TimeUnit.SECONDS).join();
			throw new GatewayServer.GatewayException("9999", "商城暂不可用");
		});
		MainActivity main = AppDriver.loginToMain();
		main.finish();
		AppDriver.waitUntil(main::isDestroyed, 2000);
		// Releases the blocked reply only after the activity is destroyed. No toast with the
		// refusal text may then appear.
		left.complete(null);
		AppDriver.settle(gateway);
		assertNotEquals("商城暂不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myTabShowsThisMonthsTotalsAndLogsOut() {
		JSONArray orders = gateway.store.list(merchant, "orders"), profits = gateway.store.list(merchant, "profits");
		// This month gets one paid order of 12345 cents, one failed order of 500, a paid order
		// from last month of 999, and a 250-cent profit on A1. Only the paid order of this month
		// counts, giving ￥123.45 traded and ￥2.50 profit.
		orders.clear();
		profits.clear();
		long now = System.currentTimeMillis();
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		orders.add(order("A1", 12345, now, "PAIED"));
		orders.add(order("A2", 500, now, "FAILED"));
		orders.add(order("A3", 999, lastMonth.getTimeInMillis(), "PAIED"));
		profits.add(new JSONObject().fluentPut("spOrderId", "A1").fluentPut("bonusCost", 250).fluentPut("modifyTime", now));

		MainActivity main = AppDriver.loginToMain();
		AppDriver.tab(main, R.id.setting_management_layout);
		TextView trade = main.findViewById(R.id.trade_total_id1), profit = main.findViewById(R.id.fenrun_total_id);
		AppDriver.waitUntil(() -> "￥123.45".equals(trade.getText().toString()) && "￥2.50".equals(profit.getText().toString()), 10000);

		main.findViewById(R.id.logout_layout_id).performClick();
		// Confirming the logout dialog has to start LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_id).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void serviceTabOpensItsPagesInH5Activity() throws Exception {
		MainActivity main = AppDriver.loginToMain();
		AppDriver.tab(main, R.id.account_order_layout_id);
		main.findViewById(R.id.ll_creditcard).performClick();
		Intent next = AppDriver.nextStarted(2000);
		assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
		H5Activity h5 = AppDriver.launch(next);
		assertEquals("信用卡办理", ((TextView) h5.findViewById(R.id.title_text_id)).getText().toString());
		String url = shadowOf(systemWebView(h5.findViewById(R.id.full_web_webview))).getLastLoadedUrl();
		// The service row opens this fixed URL, and fetching it returns a page with the matching
		// heading.
		assertEquals("https://service.example/payment-gate-app-web/js/serviceIndex/one", url);
		assertTrue(fetch(url).contains("<h1>信用卡办理</h1>"));
	}

	@Test
	public void mainMenuShowsTheCollectionMenuWithTheOpenProducts() {
		JSONObject products = merchant.getJSONObject("products");
		// After these edits the menu is expected to disable the WeChat row and show 0.58% in both
		// static rate fields.
		products.put("0108", "0");
		products.put("0103_rate", "0.58%");
		MainMenuActivity menu = AppDriver.openFromMyTab(R.id.rl_gathering);
		// The home menu's own rows do not show here, and its first row is scan-to-collect.
		List<String> texts = AppDriver.visibleTexts(menu);
		assertEquals("[扫码收款, 二维码收款, 银联快捷]", texts.subList(0, 3).toString());
		assertFalse(texts.contains("账单") || texts.contains("固定二维码") || texts.contains("分润") || texts.contains("我的商户"));
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 0 is looked up by that tag.
		Fragment page = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_id + ":0");
		assertTrue(page instanceof GatheringMenuFragment && page.isVisible());
		// Both statics are set after the gateway reply, so they are polled together.
		AppDriver.waitUntil(() -> "0.58%".equals(MainMenuActivity.unionpayQuickPayRate)
				&& "0.58%".equals(GatheringMenuFragment.unionpayQuickPayRate), 10000);
		assertEquals(products.getString("0111_rate"), MainMenuActivity.unionpayAuthenticationPayRate);
		assertFalse(menu.findViewById(R.id.weChat_pay_layout_id).isEnabled());
		assertTrue(menu.findViewById(R.id.ailpay_pay_layout_id).isEnabled());
		assertTrue(menu.findViewById(R.id.union_quick_payment_layout_id).isEnabled());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// Adds a non-forced updateAndroid entry at version 1.1 with a description the dialog has
		// to end with.
		gateway.store.array("appVersions").add(new JSONObject().fluentPut("p", "updateAndroid").fluentPut("version", "1.1")
				.fluentPut("isForce", "0").fluentPut("desc", "修复已知问题"));
		// Marks external storage as mounted for the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver.loginToMain();
		AppDriver.waitUntil(() -> {
			// Each poll moves the main looper 500 ms forward so that delayed posts, such as the
			// update check, can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return updateDialog() != null;
		}, 10000);
		assertTrue(shadowOf(updateDialog()).getMessage().toString().endsWith("修复已知问题"));
		// The negative button starts the download here, and an ACTION_VIEW intent follows once it
		// is done.
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Intent install = AppDriver.nextStarted(10000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		try (InputStream in = new URL(UpdateManager.updateUrl).openStream()) {
			// The file the install intent points to must match the served bytes exactly.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}

	@Test
	public void noNewerVersionOffersNoUpdate() {
		AppDriver.loginToMain();
		// The reply to clientUpdateHandler, then the 2 s that MainActivity waits before checkUpdate.
		AppDriver.waitUntil(() -> UpdateManager.updateUrl != null, 10000);
		// Moves time 3 s forward, past that delay, after which no 软件更新 dialog may show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(null, updateDialog());
	}

	@Test
	public void bootStartsTheApp() {
		// The boot broadcast has to start LaunchActivity, with FLAG_ACTIVITY_NEW_TASK set because
		// it is started from outside an activity.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent next = AppDriver.nextStarted(2000);
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The tab's fragment, known by a view of its own, is the one shown in main_fl. */
	private static void assertTab(MainActivity main, int tab, int content, String title) {
		AppDriver.tab(main, tab);
		ViewGroup fl = main.findViewById(R.id.main_fl);
		for (int i = 0; i < fl.getChildCount(); i++) {
			// Each child of main_fl must be shown exactly when it contains the content view, so
			// only the chosen tab's fragment is visible.
			assertEquals(fl.getChildAt(i).findViewById(content) != null, fl.getChildAt(i).isShown());
		}
		assertEquals(title, ((TextView) main.findViewById(R.id.history_title)).getText().toString());
	}

	private static android.webkit.WebView systemWebView(View x5) {
		return (android.webkit.WebView) ((X5WebView) x5).getView();
	}

	private static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only alerts titled 软件更新 count, and any other alert gives null.
		return dialog != null && "软件更新".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}

	private static JSONObject order(String id, long amount, long time, String state) {
		// Amounts are in cents. Every order has product 0108 and type SALES, so only the time and
		// the state change what the 我的 tab counts.
		return new JSONObject().fluentPut("orderId", id).fluentPut("spOrderId", id).fluentPut("amount", amount)
				.fluentPut("createTime", time).fluentPut("orderState", state).fluentPut("productId", "0108").fluentPut("transType", "SALES");
	}

	public static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body and decodes it as UTF-8 so the Chinese page text can be
			// matched.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
