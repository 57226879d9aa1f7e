/*
 * Tests withdrawing from the profit-share balance and the paged withdrawal history, both reached
 * from the profit-share tab of 账户明细. The first test walks the amount checks (empty, over the
 * balance, valid) and the fee confirmation, then the success screen and the stored record. It then
 * goes back to 账户明细 to see the balance and the rows load again. The second test pages the history
 * ten rows at a time. The store keeps amounts in cents while the screens show yuan, so 64.35 is
 * stored as 6435.
 */
package com.android.shuashua.app.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AccountInformationActivity;
import com.android.shuashua.app.activity.WithdrawalActivity;
import com.android.shuashua.app.activity.WithdrawalRecordQueryActivity;
import com.android.shuashua.app.activity.WithdrawalSuccessActivity;
import com.android.shuashua.app.view.PullDownView;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string while no alert exists, so the poll on startsWith can run before
		// the dialog shows.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Opens 账户明细 from the 我的 tab, then its profit-share tab, where the withdrawal links are. */
	static AccountInformationActivity profitShareTab() {
		AccountInformationActivity account = AppDriver.openFromMyTab(R.id.account_order_layout_id);
		account.findViewById(R.id.fenrun_text_id).performClick();
		return account;
	}

	@Test
	public void withdrawalOfYuanAndCentsShowsTheFeeTheCardAndLowersTheBalance() throws Exception {
		JSONObject merchant = AppDriver.gateway().store.merchantByPhone(AppDriver.PHONE);
		AccountInformationActivity account = profitShareTab();
		account.findViewById(R.id.withdrawal_id).performClick();
		WithdrawalActivity withdrawal = AppDriver.follow(2000);
		AppDriver.waitUntil(() -> "520.00".equals(text(withdrawal, R.id.balance_amount_id)), 10000);
		assertEquals("**** **** 0128", text(withdrawal, R.id.bank_card_no_id));
		EditText amount = withdrawal.findViewById(R.id.enter_amount_edit_id);
		amount.setText("5.");
		// "5." with its first character deleted leaves ".", which the screen answers with the
		// enter_amount prompt.
		amount.getText().delete(0, 1);
		withdrawal.findViewById(R.id.withdraw_id).performClick();
		AppDriver.waitUntil(() -> withdrawal.getString(R.string.enter_amount).equals(ShadowToast.getTextOfLatestToast()), 2000);
		// 600 is above the 520.00 balance, so the screen refuses it with the maximum-amount toast.
		amount.setText("600");
		withdrawal.findViewById(R.id.withdraw_id).performClick();
		AppDriver.waitUntil(() -> "超过最大提现金额 ！".equals(ShadowToast.getTextOfLatestToast()), 2000);
		// 64.35 passes the checks. The confirm message shows a 2.0 fee and 64.35 − 2.00 = 62.35
		// received.
		amount.setText("64.35");
		withdrawal.findViewById(R.id.withdraw_id).performClick();
		AppDriver.waitUntil(() -> message().startsWith("扣除"), 10000);
		assertEquals("扣除手续费2.0元，提现到账金额为62.35元", message());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WithdrawalSuccessActivity success = AppDriver.follow(10000);
		assertEquals("￥64.35", text(success, R.id.trade_amount_id));
		assertEquals("中国工商银行尾号0128", text(success, R.id.bank_name_id));
		assertEquals(merchant.getJSONArray("withdrawals").getJSONObject(0).getString("orderId"), text(success, R.id.orderId_id));
		assertEquals(6435, merchant.getJSONArray("withdrawals").getJSONObject(0).getLongValue("amount"));
		// Balance in cents: 52000 − 6435 = 45565, so the full 64.35 is taken, fee included.
		assertEquals(45565, merchant.getLongValue("balance"));
		// Going back from the success screen leads to a screen that again shows the card.
		success.findViewById(R.id.back_btn_id).performClick();
		assertEquals("**** **** 0128", text(AppDriver.follow(2000), R.id.bank_card_no_id));

		// Back on 账户明细, the next trip to 提现 and back loads the profit share and the balance again.
		account.findViewById(R.id.withdrawal_id).performClick();
		// The withdrawal screen is started for a result. After its back button, its result code
		// and intent are given to account by hand, which starts the reload.
		Intent toWithdrawal = AppDriver.nextStarted(2000);
		WithdrawalActivity again = AppDriver.launch(toWithdrawal);
		again.findViewById(R.id.back_btn_id).performClick();
		shadowOf(account).receiveResult(toWithdrawal, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		ListView list = ((PullDownView) account.findViewById(R.id.pull_down_listview)).getListView();
		// ￥455.65 is the 45565 cents stored above, and the profit-share list holds 4 rows.
		AppDriver.waitUntil(() -> "￥455.65".equals(text(account, R.id.balance_id)) && rows(list).getCount() == 4, 10000);
	}

	private static ListAdapter rows(ListView list) {
		// Unwraps the footer-wrapping adapter so counts and positions cover data rows only.
		// Without a footer the adapter is used as it is.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	private static String amount(ListView list, int row) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.amount_id)).getText().toString();
	}

	@Test
	public void historyIsPagedByTen() throws Exception {
		AppDriver.gateway();
		AccountInformationActivity account = profitShareTab();
		account.findViewById(R.id.withdrawal_record_text_id).performClick();
		WithdrawalRecordQueryActivity history = AppDriver.follow(2000);
		ListView list = ((PullDownView) history.findViewById(R.id.pull_down_listview)).getListView();
		// The first page shows 10 rows and one footer view.
		AppDriver.waitUntil(() -> rows(list).getCount() == 10 && list.getFooterViewsCount() == 1, 10000);
		assertEquals("￥111.00", amount(list, 0));
		assertEquals("尾号0128", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.bank_card_no_id)).getText().toString());
		// The last adapter position is the footer, and tapping it loads the next page, which
		// brings the count to 12.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppDriver.waitUntil(() -> rows(list).getCount() == 12, 10000);
		assertEquals("￥100.00", amount(list, 11));
		// Opening the history again starts over at the first page, with 10 rows and ￥111.00 first.
		account.findViewById(R.id.withdrawal_record_text_id).performClick();
		ListView again = ((PullDownView) AppDriver.follow(2000).findViewById(R.id.pull_down_listview)).getListView();
		AppDriver.waitUntil(() -> rows(again).getCount() == 10, 10000);
		assertEquals("￥111.00", amount(again, 0));
	}
}
