/*
 * Tests LivePayActivity's bill payment. In the first test the location source has no position, so
 * the city is picked by hand, an electricity bill is queried and paid with a bound card, and the
 * receipt and the payment records are checked. In the second test the located city fills in by
 * itself. The "bdlocation.file" system property steers the location source and is cleared after
 * each test, so the "no-fix" setting never carries into another test. Screens started for a result
 * are launched from their captured intent, and their result is handed back with receiveResult.
 */
package com.android.shuashua.app.bills;

import static com.android.shuashua.app.bills.BillActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BrowserActivity;
import com.android.shuashua.app.main.MainScreensTest;
import com.android.shuashua.app.activity.LivePayActivity;
import com.android.shuashua.app.activity.OrderDetailsActivity;
import com.android.shuashua.app.activity.PayListActivity;

@RunWith(RobolectricTestRunner.class)
public class LivePayActivityTest {

	@Before
	public void login() throws Exception {
		AppDriver.gateway();
		AppDriver.loginToMain();
	}

	@After
	public void located() {
		System.clearProperty("bdlocation.file");
	}

	@Test
	public void payAnElectricityBillInAPickedCityAndSeeItInTheRecords() throws Exception {
		System.setProperty("bdlocation.file", "no-fix"); // no position: the city is picked by hand
		LivePayActivity live = AppDriver.launch(LivePayActivity.class);
		live.findViewById(R.id.ll_location).performClick();
		// The city picker is started for a result, so it is launched from this intent, and its
		// result intent is later given to live by hand.
		Intent toPicker = AppDriver.nextStarted(2000);
		Activity picker = AppDriver.launch(toPicker);
		ListView cities = picker.findViewById(R.id.listview_id);
		AppDriver.waitUntil(() -> cities.getAdapter() != null, 10000);
		// Row 1 of the city list is the one the next assertion expects to read 北京市.
		click(cities, 1);
		shadowOf(live).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("北京市", text(live.getWindow().getDecorView(), R.id.tv_city));

		// Cell 1 of the payment grid leads to the screen that names the Beijing power company as
		// payee.
		click(live.findViewById(R.id.gv_live_pay), 1);
		Activity payType = AppDriver.follow(10000);
		assertEquals("国网北京市电力公司", text(payType.getWindow().getDecorView(), R.id.tv_pay_unit));
		((EditText) payType.findViewById(R.id.et_user_number)).setText("1100200300");
		payType.findViewById(R.id.query_btn).performClick();
		Activity bill = AppDriver.follow(10000);
		assertEquals("156.80", text(bill.getWindow().getDecorView(), R.id.tv_query_arrearage));
		// The amount box is not editable, so the payment uses the queried 156.80.
		assertFalse(bill.findViewById(R.id.edt_pay_money).isEnabled());

		bill.findViewById(R.id.pay_btn).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.rl_pay_type).performClick();
		// The card list opens as a second dialog. Row 1 is the card ending 5674, and the pay
		// dialog's type label then shows it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.lv_bank_select), 1);
		assertEquals("招商银行(5674)", text(pay.getWindow().getDecorView(), R.id.tv_pay_type));
		pay.findViewById(R.id.pay_btn_dialog).performClick();
		// Paying starts BrowserActivity with a codeUrl extra. Fetching that URL directly returns
		// the receipt page, which must name both the payee and the amount.
		Intent page = AppDriver.nextStarted(10000);
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		String receipt = MainScreensTest.fetch(page.getStringExtra("codeUrl"));
		assertTrue(receipt.contains("收费单位：国网北京市电力公司") && receipt.contains("支付金额：￥156.80"));

		live.findViewById(R.id.withdrawal_record_text_id).performClick();
		PayListActivity records = AppDriver.follow(2000);
		ListView list = records.findViewById(R.id.listview_id);
		// Waits until exactly one record is listed, the payment just made.
		AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
		click(list, 0);
		OrderDetailsActivity details = AppDriver.follow(2000);
		// subList(1, 13) skips the first visible text and keeps six label and value pairs of the
		// details screen, in order.
		assertEquals("[订单状态, 缴费成功, 支付金额, ￥156.80, 户名, 张三, 收费单位, 国网北京市电力公司, 缴费项目, 电费, 用户编号, 1100200300]",
				AppDriver.visibleTexts(details).subList(1, 13).toString());
		assertEquals("招商银行(5674)", text(details.getWindow().getDecorView(), R.id.tv_pay_type));
	}

	/** Taps a row of a list or a cell of a grid. */
	@Test
	public void theDevicesLocationGivesTheCity() {
		LivePayActivity live = AppDriver.launch(LivePayActivity.class);
		// Without the property the location source gives a position in Shanghai. The city label is
		// filled later, so it is polled for 5 s.
		AppDriver.waitUntil(() -> "上海市".equals(text(live.getWindow().getDecorView(), R.id.tv_city)), 5000);
		// The full address ends up in a static field of MainMenuActivity, which other screens can
		// read.
		assertEquals("中国上海市黄浦区人民大道200号", com.android.shuashua.app.activity.MainMenuActivity.locationAddress);
	}

	private static void click(AdapterView<?> view, int position) {
		// Builds the item view first so the click carries a real view, and passes position as both
		// the position and the id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}
}
