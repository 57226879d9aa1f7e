/*
 * Checks the My-tab screens for a merchant's network and products against the test gateway: counts
 * of first- and second-level merchants, their lists page by page with a call from a row, the
 * counts screen after the session has expired, and the opened products with rates and limits.
 * Screens are opened through AppDriver and waited on, since their data comes from the gateway
 * after they open. Both merchant lists are read from the static
 * MyMerchantListActivity.myMerchantList, which each list screen refills.
 */
package com.android.shuashua.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.MyMerchantActivity;
import com.android.shuashua.app.activity.MyMerchantListActivity;
import com.android.shuashua.app.activity.OpenedProductListActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.view.PullDownView;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class MyMerchantsTest {

	private GatewayServer gateway;

	@Before
	public void gateway() throws Exception {
		gateway = AppDriver.gateway();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void countsAndBothLevelsPageByPage() {
		MyMerchantActivity counts = AppDriver.openFromMyTab(R.id.my_merchant_layout);
		// The total 15 is the 12 first-level plus 3 second-level merchants; waiting for it waits
		// for the counts to load.
		AppDriver.waitUntil(() -> text(counts, R.id.total_number_id).equals("15"), 5000);
		assertEquals("12", text(counts, R.id.fisrt_level_merchant_counts_id));
		assertEquals("3", text(counts, R.id.second_level_merchant_counts_id));

		counts.findViewById(R.id.first_level_layout_id).performClick();
		MyMerchantListActivity one = AppDriver.follow(2000);
		ListView list = ((PullDownView) one.findViewById(R.id.pull_down_listview)).getListView();
		// The first page counts as loaded at 10 or more rows, fewer than the 12 in all.
		AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10, 5000);
		assertEquals("12", text(one, R.id.total_number_id));
		// onMore fetches the next page, after which the static list holds all 12 and the last
		// entry is checked for its name and registration date.
		one.onMore();
		AppDriver.waitUntil(() -> MyMerchantListActivity.myMerchantList.size() == 12, 5000);
		assertEquals("马超", MyMerchantListActivity.myMerchantList.get(11).merchantName);
		assertEquals("2026-11-07", MyMerchantListActivity.myMerchantList.get(11).registrationTime);

		// Tapping row 0 shows the merchant's phone in a dialog; confirming starts a dial intent
		// with it as a tel: URI.
		list.performItemClick(null, 0, 0);
		TextView phone = ShadowDialog.getLatestDialog().findViewById(R.id.content_text_id);
		assertEquals("13910000001", phone.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_id).performClick();
		Intent call = shadowOf(one).getNextStartedActivity();
		assertEquals("tel:13910000001", call.getDataString());

		// The second-level screen refills the same static list, now with 3 entries.
		counts.findViewById(R.id.second_level_layout_id).performClick();
		AppDriver.follow(2000);
		AppDriver.waitUntil(() -> MyMerchantListActivity.myMerchantList.size() == 3, 5000);
		assertEquals("钱进", MyMerchantListActivity.myMerchantList.get(0).merchantName);
		// The second-level phoneNo must not read as that full number.
		assertNotEquals("13720000001", MyMerchantListActivity.myMerchantList.get(0).phoneNo);
	}

	@Test
	public void countsAfterTheSessionExpiredLogInAgain() {
		MainActivity main = AppDriver.loginToMain();
		AppDriver.tab(main, R.id.setting_management_layout);
		AppDriver.settle(gateway);
		// Sessions expire once the main screen has settled, so the counts screen's request is
		// refused; the test passes only when PosApplication.tokenId again maps to a merchant, that
		// is, after the app has logged in anew.
		gateway.store.expireSessions();
		main.findViewById(R.id.my_merchant_layout).performClick();
		AppDriver.follow(2000);
		AppDriver.waitUntil(() -> gateway.store.sessionMerchant(PosApplication.tokenId) != null, 10000);
	}

	@Test
	public void openedProductsWithRatesLimitsAndDailyQuota() {
		OpenedProductListActivity products = AppDriver.openFromMyTab(R.id.opened_products_layout_id);
		ListView list = products.findViewById(R.id.product_list_id);
		// The view for the last row at this point is the quota text, whose content the wait below
		// checks along with the 5 rows.
		TextView quota = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		AppDriver.waitUntil(() -> quota.getText().length() > 0 && list.getAdapter().getCount() == 5, 5000);
		assertEquals("收款限额：银行卡认证5万/日，照片认证20万/日", quota.getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("微信支付 T1/D0", ((TextView) row.findViewById(R.id.product_name_text_id)).getText().toString());
		// The first product shows its T1 rate and its single-transaction range as min~max.
		assertEquals("0.38%", ((TextView) row.findViewById(R.id.t1_rate_id)).getText().toString());
		assertEquals("1~5000", ((TextView) row.findViewById(R.id.maxSingleTranAmount_id)).getText().toString());
	}
}
