/*
 * Checks screens reached after logging in to the main screen: the amount keypad, the cashier-desk
 * print settings, and the utility bill flow from choosing a payee to paying a bill. Each test
 * launches or follows activities through AppDriver against the gateway set up before it. Results
 * are read from views, started intents, dialogs, static PosApplication fields and the gateway's
 * last order.
 */
package com.android.shuashua.app.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.CashierDestActivity;
import com.android.shuashua.app.activity.EnterAmountActivity;
import com.android.shuashua.app.activity.LivePayActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.QueryLiveBillActivity;
import com.android.shuashua.app.activity.SelectUnitActivity;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private GatewayServer gateway;

	@Before
	public void login() throws Exception {
		gateway = AppDriver.gateway();
		AppDriver.loginToMain();
	}

	@Test
	public void enterAmountKeypadGivesTheAmountTyped() {
		EnterAmountActivity enter = AppDriver.launch(EnterAmountActivity.class);
		// Keys 1, 2, backspace, 5, point, 5 build 1, 12, 1, 15, 15. and 15.5, which the field
		// shows with two decimals as 15.50.
		CollectionTest.type(enter, R.id.one_id, R.id.two_id, R.id.backspaceBtn_id, R.id.five_id, R.id.decimal_point_id, R.id.five_id);
		assertEquals("15.50", ((TextView) enter.findViewById(R.id.amount_id)).getText().toString());
		enter.findViewById(R.id.WeChat_pay_layout).performClick();
		// The pay choice hands the amount on as a double extra, 15.5.
		assertEquals(15.5, AppDriver.nextStarted(2000).getDoubleExtra("amount", 0), 0);
	}

	/**
	 * Clicks a settings row and returns the list of the single-choice dialog it opens, whose
	 * checked position is the saved choice.
	 */
	private static ListView choices(Activity desk, int row) {
		desk.findViewById(row).performClick();
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	@Test
	public void cashierDeskPrintSettingsAreKept() {
		CashierDestActivity desk = AppDriver.launch(CashierDestActivity.class);
		// Both settings start at item 1; item 0 is then picked for card printing and item 2 for
		// concentration.
		assertEquals(1, choices(desk, R.id.card_printing_layout).getCheckedItemPosition());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(1, choices(desk, R.id.concentration_of_the_printer_layout).getCheckedItemPosition());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		desk.finish();

		// A fresh instance must show the choices kept.
		CashierDestActivity again = AppDriver.launch(CashierDestActivity.class);
		assertEquals(0, choices(again, R.id.card_printing_layout).getCheckedItemPosition());
		assertEquals(2, choices(again, R.id.concentration_of_the_printer_layout).getCheckedItemPosition());
		// Item 0 of card printing turns isPrintSecondLeague off, and item 2 of concentration sets
		// printerConcentration to 2000.
		assertFalse(PosApplication.isPrintSecondLeague);
		assertEquals(2000, PosApplication.printerConcentration);
	}

	@Test
	public void payTypeFindsThePayeeAndItsBillWhichIsPaidToTheCent() {
		LivePayActivity live = AppDriver.launch(LivePayActivity.class);
		AdapterView<?> grid = live.findViewById(R.id.gv_live_pay);
		AppDriver.waitUntil(() -> grid.getAdapter() != null, 5000);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Activity payType = AppDriver.follow(10000);
		payType.findViewById(R.id.l_unit).performClick();
		Intent toUnits = AppDriver.nextStarted(2000);
		SelectUnitActivity units = AppDriver.launch(toUnits);
		assertEquals("选择缴费单位", ((TextView) units.findViewById(R.id.title_text_id)).getText().toString());
		ListView list = units.findViewById(R.id.listview_id);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Robolectric does not carry a result back between activities by itself, so the unit
		// screen's result intent is handed to the pay-type screen for the request it started.
		shadowOf(payType).receiveResult(toUnits, Activity.RESULT_OK, shadowOf(units).getResultIntent());
		assertEquals("上海城投水务", ((TextView) payType.findViewById(R.id.tv_pay_unit)).getText().toString());

		((EditText) payType.findViewById(R.id.et_user_number)).setText("3100100200");
		payType.findViewById(R.id.query_btn).performClick();
		Intent bill = AppDriver.nextStarted(10000);
		assertEquals(QueryLiveBillActivity.class.getName(), bill.getComponent().getClassName());
		// The query carries the typed account number as id and the chosen unit's service type.
		assertEquals("3100100200", bill.getStringExtra("id"));
		assertEquals("SH-W01", bill.getStringExtra("serviceType"));

		QueryLiveBillActivity query = AppDriver.launch(bill);
		EditText money = query.findViewById(R.id.edt_pay_money);
		// The field is filled with the bill's amount once it loads; the test waits for that before
		// overwriting it.
		AppDriver.waitUntil(() -> "45.20".equals(money.getText().toString()), 10000);
		// A lone decimal point counts as no amount.
		money.setText(".");
		query.findViewById(R.id.pay_btn).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		// 64.07 is not the bill's 45.20, so what is paid is the amount typed.
		money.setText("64.07");
		query.findViewById(R.id.pay_btn).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("64.07", ((TextView) pay.findViewById(R.id.tv_dialog_money)).getText().toString());
		pay.findViewById(R.id.pay_btn_dialog).performClick();
		AppDriver.nextStarted(10000);
		// In double arithmetic 64.07 * 100 falls just below 6407, so a truncating conversion would
		// give 6406; the order must hold exactly 6407 cents.
		assertEquals(6407L, CollectionTest.lastOrder(gateway).getLongValue("amount"));
	}
}
