/*
 * Walks the account screen, reached from the 我的 tab, through its trade and profit-share tabs. It
 * uses BillActivityTest's helpers to wait for a total and a count, to page with the footer and to
 * filter. It picks another month from the popup list, filters by status and pay type, then checks
 * the profit-share total, the balance and the withdrawal link.
 */
package com.android.shuashua.app.bills;

import static com.android.shuashua.app.bills.BillActivityTest.filter;
import static com.android.shuashua.app.bills.BillActivityTest.rows;
import static com.android.shuashua.app.bills.BillActivityTest.tapFooter;
import static com.android.shuashua.app.bills.BillActivityTest.text;
import static com.android.shuashua.app.bills.BillActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.ListView;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AccountInformationActivity;
import com.android.shuashua.app.activity.WithdrawalActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountInformationActivityTest {

	@Before
	public void gateway() throws Exception {
		AppDriver.gateway();
	}

	@Test
	public void tradeAndProfitShareTabsShowTheirListsAndTotals() {
		AccountInformationActivity account = AppDriver.openFromMyTab(R.id.account_order_layout_id);
		// The total stays ￥1073.90 across the footer tap, while the count given to waitFor goes
		// from 10 to 12.
		waitFor(account, "￥1073.90", 10);
		tapFooter(account);
		waitFor(account, "￥1073.90", 12);
		account.findViewById(R.id.month_days_text).performClick();
		ListView months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.date_list_id);
		// Picking position 1 in the month popup's list changes the total to ￥430.00.
		months.performItemClick(null, 1, 1);
		waitFor(account, "￥430.00", 4);
		filter(account, R.id.trade_success_id, R.id.alipay_type_id);
		waitFor(account, "￥430.00", 1);
		assertEquals("[支付宝支付]", rows(account).toString());
		filter(account, R.id.trade_waitpay_id, R.id.all_type_id);
		// The pending filter's single 微信支付 row is waited for, because the list refills after a
		// request.
		AppDriver.waitUntil(() -> "[微信支付]".equals(rows(account).toString()), 10000);

		account.findViewById(R.id.fenrun_text_id).performClick();
		waitFor(account, "￥4.39", 4);
		// The balance is read from the decor view once the profit-share tab shows its ￥4.39 total.
		assertEquals("￥520.00", text(account.getWindow().getDecorView(), R.id.balance_id));
		account.findViewById(R.id.withdrawal_id).performClick();
		assertEquals(WithdrawalActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}
}
