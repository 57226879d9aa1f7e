/*
 * Drives BillActivity against the in-process gateway in its two modes, picked by the "type" extra:
 * 1 lists sales orders under a month total, and 2 shows profit share with a balance and withdrawal
 * links. Each test opens the screen with open and then blocks in waitFor until both the total text
 * and the row count match, because the data arrives after the screen starts. Rows and the footer
 * are reached through the PullDownView's ListView. The footer reads "加载更多" while more pages exist
 * and "已无更多数据" after the last one. LivePayActivityTest reuses the text helper.
 */
package com.android.shuashua.app.bills;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BillActivity;
import com.android.shuashua.app.activity.WithdrawalActivity;
import com.android.shuashua.app.activity.WithdrawalRecordQueryActivity;
import com.android.shuashua.app.view.PullDownView;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

	private GatewayServer gateway;

	/**
	 * Keeps the gateway so a test can edit the stored merchant data before opening a screen, and
	 * logs in first so every screen opens as a logged-in user.
	 */
	@Before
	public void login() throws Exception {
		gateway = AppDriver.gateway();
		AppDriver.loginToMain();
	}

	@Test
	public void salesBillShowsMonthTotalOrdersOtherMonthFiltersAndNextPage() {
		// The first page holds 10 of the month's 12 sales; after the footer tap the total stays
		// ￥1073.90 and only the row count, now 12, shows that the second page came in.
		BillActivity bill = open(1);
		waitFor(bill, "￥1073.90", 10);
		assertEquals("银联二维码", rows(bill).get(0));
		tapFooter(bill);
		waitFor(bill, "￥1073.90", 12);
		assertEquals("已无更多数据", footer(bill));

		// Picks the second entry of the month popup, the month that the following wait expects to
		// total ￥430.00 over 4 sales.
		bill.findViewById(R.id.month_days_text).performClick();
		ListView months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.date_list_id);
		months.performItemClick(null, 1, 1);
		waitFor(bill, "￥430.00", 4);

		// The filter dialog narrows that month: failed state with all products leaves 1 row, and
		// all states with WeChat leaves 2.
		filter(bill, R.id.trade_fail_id, R.id.all_type_id);
		waitFor(bill, "￥430.00", 1);
		assertEquals("支付失败", text(rowView(bill), R.id.trade_status_id));
		filter(bill, R.id.trade_all_id, R.id.weixin_type_id);
		waitFor(bill, "￥430.00", 2);
		assertEquals("[微信支付, 微信支付]", rows(bill).toString());
	}

	@Test
	public void profitShareShowsTotalBalanceRecordsAndWithdrawalLinks() {
		BillActivity bill = open(2);
		waitFor(bill, "￥4.39", 4);
		assertEquals("￥520.00", text(bill.getWindow().getDecorView(), R.id.balance_id));
		assertEquals("￥3.00", text(rowView(bill), R.id.fenrun_amount_id));
		bill.findViewById(R.id.withdrawal_id).performClick();
		// Checks only the component of the intent the click started; the target activity is not
		// launched here.
		assertEquals(WithdrawalActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
		bill.findViewById(R.id.withdrawal_record_text_id).performClick();
		assertEquals(WithdrawalRecordQueryActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void aFullFurtherPageOffersMoreAndTheLastOneNoMore() {
		// Ten more sales this month: pages of 10, 10 and 2.
		JSONArray orders = gateway.store.list(gateway.store.merchantByPhone(AppDriver.PHONE), "orders");
		for (int i = 0; i < 10; i++) {
			// Only orderId and spOrderId change, so each copy keeps the first order's amount, time
			// and state and lands in the same month and list.
			orders.add(orders.getJSONObject(0).clone().fluentPut("orderId", "P30" + i).fluentPut("spOrderId", "SO30" + i));
		}
		BillActivity bill = open(1);
		// Only row counts are waited on here. With 12 + 10 = 22 orders, the second page is full at
		// 20 and must still offer more, and the third page brings the last 2.
		AppDriver.waitUntil(() -> rowCount(bill) == 10, 10000);
		tapFooter(bill);
		AppDriver.waitUntil(() -> rowCount(bill) == 20, 10000);
		assertEquals("加载更多", footer(bill));
		tapFooter(bill);
		AppDriver.waitUntil(() -> rowCount(bill) == 22, 10000);
		assertEquals("已无更多数据", footer(bill));
	}

	/**
	 * type 1 opens the sales bill and type 2 the profit share, as the tests use it.
	 */
	private static BillActivity open(int type) {
		return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), BillActivity.class).putExtra("type", type));
	}

	/** Opens the filter dialog, taps a state and a product, then OK. */
	static void filter(Activity activity, int state, int product) {
		activity.findViewById(R.id.select_text_id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(state).performClick();
		dialog.findViewById(product).performClick();
		dialog.findViewById(R.id.ok_id).performClick();
	}

	static ListView list(Activity activity) {
		// The ListView lives inside the custom PullDownView, so it is reached through getListView
		// and not by its own id.
		return ((PullDownView) activity.findViewById(R.id.pull_down_listview)).getListView();
	}

	/** Waits until the total shows and the list holds that many rows. */
	static void waitFor(Activity activity, String total, int rows) {
		TextView amount = activity.findViewById(R.id.total_amount_id);
		// Polls for up to 10 s. Both conditions must hold together, because a page load can leave
		// the total unchanged, as with ￥1073.90 going from 10 rows to 12.
		AppDriver.waitUntil(() -> total.equals(amount.getText().toString()) && rowCount(activity) == rows, 10000);
	}

	static int rowCount(Activity activity) {
		ListView list = list(activity);
		// The adapter count includes footer views, so they are subtracted: 10 rows plus 1 footer
		// gives 11 from getCount and 10 here. With no adapter yet, the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static android.view.View rowView(Activity activity) {
		ListView list = list(activity);
		// Builds a fresh view of the first row from the adapter instead of reading an on-screen
		// child, so it needs at least one row.
		return list.getAdapter().getView(0, null, list);
	}

	/** Product names of the rows, in order. */
	static List<String> rows(Activity activity) {
		List<String> names = new ArrayList<>();
		ListView list = list(activity);
		// rowCount already leaves out the footer, so the loop reads data rows only.
		for (int i = 0; i < rowCount(activity); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.trade_type_id));
		}
		return names;
	}

	/** Taps the list's "load more" footer, as a person does at the end of the list. */
	static void tapFooter(Activity activity) {
		ListView list = list(activity);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Footers follow all rows, so the last adapter position is the footer. The cast needs the
		// list to have a footer, which wraps the adapter in a HeaderViewListAdapter.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
	}

	/** The footer's text, when it shows. */
	static String footer(Activity activity) {
		ListView list = list(activity);
		TextView footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.pulldown_footer_text);
		// Gives null when the footer text is hidden, so a hidden footer can be told apart from any
		// shown text.
		return footer.getVisibility() == android.view.View.VISIBLE ? footer.getText().toString() : null;
	}

	static String text(android.view.View view, int id) {
		// Casts the found view, so id must name a TextView inside view.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
