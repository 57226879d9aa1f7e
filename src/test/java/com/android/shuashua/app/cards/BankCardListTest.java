/*
 * Checks the bound-card list reached from the 我的 tab. Two cards show, and the second is a credit
 * card with a masked number. Unbinding it through the confirm dialog removes it from the screen
 * and from the gateway's stored card array. The array is fetched before the screen opens and read
 * again at the end, where its size must have dropped to 1.
 */
package com.android.shuashua.app.cards;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BankCardListActivity;

@RunWith(RobolectricTestRunner.class)
public class BankCardListTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void boundCardsAreListedAndOneIsUnbound() throws Exception {
		JSONArray cards = AppDriver.gateway().store.list(AppDriver.gateway().store.merchantByPhone(AppDriver.PHONE), "bankCards");
		BankCardListActivity list = AppDriver.openFromMyTab(R.id.bank_card_layout_id);
		ListView listView = list.findViewById(R.id.list_id);
		// Polls for up to 10 s until both cards are listed. Row 1 is the credit card checked
		// below.
		AppDriver.waitUntil(() -> listView.getAdapter().getCount() == 2, 10000);
		View credit = listView.getAdapter().getView(1, null, listView);
		assertEquals("招商银行", text(credit, R.id.bank_card_name_text_id));
		assertEquals("**** **** 5674", text(credit, R.id.bank_card_no_id));
		assertEquals("信用卡", text(credit, R.id.bank_card_type_id));
		// Unbinding asks first, and only the dialog's OK sends the request.
		credit.findViewById(R.id.unbundle_text_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_id).performClick();
		// Waits for the success toast and the one-row list together. The row left must be the
		// other card.
		AppDriver.waitUntil(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()) && listView.getAdapter().getCount() == 1, 10000);
		assertEquals("中国工商银行", text(listView.getAdapter().getView(0, null, listView), R.id.bank_card_name_text_id));
		assertEquals(1, cards.size());
	}
}
