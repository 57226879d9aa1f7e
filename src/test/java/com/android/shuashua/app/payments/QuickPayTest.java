/*
 * Drives the quick-pay collection flow under Robolectric against the gateway AppDriver sets up,
 * both for a new card and for a card the gateway already holds. Each test reaches the payment
 * screen through quickPay, which types 100.00 on the collection keypad and waits for one form of
 * the screen to appear. Tests that want the new-card form empty the merchant's bankCards list
 * first; the bound-card test leaves it as set up. Results are checked on the screens and in the
 * gateway's stored orders and cards, and SMS codes are read from the static Account.smsCodes.
 */
package com.android.shuashua.app.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BrowserActivity;
import com.android.shuashua.app.activity.GatheringQRCodeActivity;
import com.android.shuashua.app.activity.TradeSuccessActivity;
import com.android.shuashua.app.activity.UnionpayQuickPaytActivity;

import gateway.Account;
import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {

	private GatewayServer gateway;

	@Before
	public void gateway() throws Exception {
		gateway = AppDriver.gateway();
		// Account.smsCodes is static and outlives a test, so it is cleared here; the Luhn test's
		// assertNull and the code lookups in the other tests depend on seeing only this test's
		// code.
		Account.smsCodes.clear();
	}

	/** Runs the app's delayed messages as time passes. */
	static void until(BooleanSupplier condition) {
		AppDriver.waitUntil(() -> {
			// The main looper's clock moves only when the test moves it, so each poll advances it
			// 100 ms and runs what fell due, letting the app's delayed messages fire before the
			// condition is checked again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		}, 10000);
	}

	/** From the quick-pay collection screen: 100.00 typed and confirmed, the quick-pay screen once its cards are in. */
	private UnionpayQuickPaytActivity quickPay(int screen) {
		GatheringQRCodeActivity gathering = CollectionTest.gathering(R.id.union_quick_pay_layout_id);
		// Keys 1, 0, 0 then confirm enter 100.00; follow then takes the activity this starts, the
		// quick-pay screen.
		CollectionTest.type(gathering, R.id.one_id, R.id.zero_id, R.id.zero_id, R.id.confirm_text_id);
		UnionpayQuickPaytActivity pay = AppDriver.follow(10000);
		// screen names a view found in one form only: cvv_edit_id in the new-card form,
		// more_layout_id when a bound card is shown, so waiting for it also waits for the cards to
		// load.
		until(() -> pay.findViewById(screen) != null);
		return pay;
	}

	private static void set(UnionpayQuickPaytActivity pay, int id, String text) {
		((TextView) pay.findViewById(id)).setText(text);
	}

	private JSONArray cards() {
		return gateway.store.list(gateway.store.merchantByPhone(AppDriver.PHONE), "bankCards");
	}

	@Test
	public void newCardGetsTheSmsCodeThenPaysAndIsKept() {
		cards().clear();
		UnionpayQuickPaytActivity pay = quickPay(R.id.cvv_edit_id);
		set(pay, R.id.bank_card_no_edit_id, "6225880137705936");
		// The expiry field opens its picker on an ACTION_DOWN touch, not on a click.
		pay.findViewById(R.id.expiration_date_edit_id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog expiry = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (2028, 11, 1) is December 2028, which the field shows
		// as two-digit year then month: 28 and 12 give 2812.
		expiry.updateDate(2028, 11, 1);
		expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2812", ((TextView) pay.findViewById(R.id.expiration_date_edit_id)).getText().toString());
		set(pay, R.id.cvv_edit_id, "123");
		pay.findViewById(R.id.get_verification_id).performClick();
		// Once the sent-code toast shows, the gateway already holds the order as READY, before any
		// payment is confirmed.
		until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = CollectionTest.lastOrder(gateway);
		assertEquals("READY", order.getString("orderState"));

		set(pay, R.id.verification_code_edit_id, Account.smsCodes.get(AppDriver.PHONE));
		// The code typed is the one the gateway stored for this phone; ticking cb_remember makes
		// the card kept, as the last assertion checks.
		pay.findViewById(R.id.cb_remember).performClick();
		pay.findViewById(R.id.finish_id).performClick();
		TradeSuccessActivity success = AppDriver.follow(10000);
		assertEquals(order.getString("orderId"), ((TextView) success.findViewById(R.id.orderId_id)).getText().toString());
		assertEquals("￥100.00", ((TextView) success.findViewById(R.id.trade_amount_id)).getText().toString());
		assertEquals("PAIED", order.getString("orderState"));
		// The new-card payment is recorded as product 0103, where the bound-card test expects
		// 0111.
		assertEquals("0103", order.getString("productId"));
		// A kept card shows the first six and last four of its 16 digits with the six between
		// masked: 622588, ******, 5936.
		assertEquals("622588******5936", cards().getJSONObject(0).getString("cardNoCipher"));
	}

	@Test
	public void wrongSmsCodeShowsTheGatewaysMessage() {
		cards().clear();
		UnionpayQuickPaytActivity pay = quickPay(R.id.cvv_edit_id);
		set(pay, R.id.bank_card_no_edit_id, "6225880137705936");
		set(pay, R.id.expiration_date_edit_id, "2812");
		set(pay, R.id.cvv_edit_id, "123");
		pay.findViewById(R.id.get_verification_id).performClick();
		until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		set(pay, R.id.verification_code_edit_id, "000000".equals(Account.smsCodes.get(AppDriver.PHONE)) ? "111111" : "000000");
		// The code typed above is sure to differ from the one sent: 000000, or 111111 when 000000
		// was the real code. The order must stay READY after the refusal.
		pay.findViewById(R.id.finish_id).performClick();
		until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("READY", CollectionTest.lastOrder(gateway).getString("orderState"));
	}

	@Test
	public void cardNumberFailingTheLuhnCheckIsRefused() {
		cards().clear();
		UnionpayQuickPaytActivity pay = quickPay(R.id.cvv_edit_id);
		// Counted after the screen has loaded, so only an order made by the code request could
		// change it.
		int before = CollectionTest.orders(gateway).size();
		set(pay, R.id.bank_card_no_edit_id, "6225880137705937");
		set(pay, R.id.expiration_date_edit_id, "2812");
		set(pay, R.id.cvv_edit_id, "123");
		// This number differs from the valid one in the other tests only in its last digit (5936
		// to 5937), which breaks the Luhn checksum.
		pay.findViewById(R.id.get_verification_id).performClick();
		// One idle suffices because the refusal needs no gateway reply: no order is added and no
		// SMS code is stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("银行卡号有误，请检查！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, CollectionTest.orders(gateway).size());
		assertNull(Account.smsCodes.get(AppDriver.PHONE));
	}

	@Test
	public void boundCardPaysOnTheBanksPage() throws Exception {
		UnionpayQuickPaytActivity pay = quickPay(R.id.more_layout_id);
		assertEquals("中国工商银行", ((TextView) pay.findViewById(R.id.bank_card_name_text_id)).getText().toString());
		assertEquals("**** **** 0128", ((TextView) pay.findViewById(R.id.bank_card_no_id)).getText().toString());
		set(pay, R.id.amount_id, "88.8");
		// 88.8 replaces the 100.00 typed earlier; the order keeps amounts in cents, so it holds
		// 8880.
		pay.findViewById(R.id.finish_id).performClick();
		// A bound card pays on the bank's page: finishing starts the browser screen, taken here as
		// an intent before it is launched.
		Intent bank = AppDriver.nextStarted(10000);
		assertEquals(BrowserActivity.class.getName(), bank.getComponent().getClassName());
		JSONObject order = CollectionTest.lastOrder(gateway);
		assertEquals("0111", order.getString("productId"));
		assertEquals(8880L, order.getLongValue("amount"));

		AppDriver.launch(bank);
		// Paying at the intent's codeUrl as the payer is what moves the order to PAIED.
		CollectionTest.payerPays(bank.getStringExtra("codeUrl"));
		assertEquals("PAIED", order.getString("orderState"));
	}
}
