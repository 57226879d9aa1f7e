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
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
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
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void withdrawalShowsTheFeeAndLowersTheBalance() throws Exception {
		JSONObject merchant = AppDriver.gateway().store.merchantByPhone(AppDriver.PHONE);
		AppDriver.loginToMain();
		WithdrawalActivity withdrawal = AppDriver.launch(WithdrawalActivity.class);
		AppDriver.waitUntil(() -> "520.00".equals(text(withdrawal, R.id.balance_amount_id)), 10000);
		EditText amount = withdrawal.findViewById(R.id.enter_amount_edit_id);
		amount.setText("600");
		withdrawal.findViewById(R.id.withdraw_id).performClick();
		AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
		assertEquals("超过最大提现金额 ！", ShadowToast.getTextOfLatestToast());
		amount.setText("100");
		withdrawal.findViewById(R.id.withdraw_id).performClick();
		AppDriver.waitUntil(() -> message().startsWith("扣除"), 10000);
		assertEquals("扣除手续费2.0元，提现到账金额为98.0元", message());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WithdrawalSuccessActivity success = AppDriver.follow(10000);
		assertEquals("￥100.00", text(success, R.id.trade_amount_id));
		assertEquals(merchant.getJSONArray("withdrawals").getJSONObject(0).getString("orderId"), text(success, R.id.orderId_id));
		assertEquals(42000, merchant.getLongValue("balance"));
		String card = text(withdrawal, R.id.bank_card_no_id);
		success.findViewById(R.id.back_btn_id).performClick();
		assertEquals(card, text(AppDriver.follow(2000), R.id.bank_card_no_id));
	}

	private static ListAdapter rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	private static String amount(ListView list, int row) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.amount_id)).getText().toString();
	}

	@Test
	public void historyIsPagedByTen() throws Exception {
		AppDriver.gateway();
		AppDriver.loginToMain();
		WithdrawalRecordQueryActivity history = AppDriver.launch(WithdrawalRecordQueryActivity.class);
		ListView list = ((PullDownView) history.findViewById(R.id.pull_down_listview)).getListView();
		AppDriver.waitUntil(() -> rows(list).getCount() == 10 && list.getFooterViewsCount() == 1, 10000);
		assertEquals("￥111.00", amount(list, 0));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppDriver.waitUntil(() -> rows(list).getCount() == 12, 10000);
		assertEquals("￥100.00", amount(list, 11));
		ListView again = ((PullDownView) AppDriver.launch(WithdrawalRecordQueryActivity.class).findViewById(R.id.pull_down_listview)).getListView();
		AppDriver.waitUntil(() -> rows(again).getCount() == 10, 10000);
		assertEquals("￥111.00", amount(again, 0));
	}
}
