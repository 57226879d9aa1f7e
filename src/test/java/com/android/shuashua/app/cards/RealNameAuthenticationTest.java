/*
 * Fills the bank-card authentication form for the test merchant, whose authentication flag is
 * cleared before each test, and checks both outcomes. With a valid ID number, the authenticated
 * screen shows, the store holds the card with bank code ABC, PosApplication.name is set, and the
 * overview row later shows masked details. An ID number differing only in its last digit is
 * refused on screen with a toast, and the stored flag stays false. form also keeps the overview so
 * the first test can return to it.
 */
package com.android.shuashua.app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BankCardInformationAuthenticationActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.RealNameAuthenticatedActivity;
import com.android.shuashua.app.activity.RealNameAuthenticationActivity;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthenticationTest {

	private GatewayServer gateway;
	private RealNameAuthenticationActivity overview;
	private JSONObject merchant;

	@Before
	public void unauthenticatedMerchant() throws Exception {
		gateway = AppDriver.gateway();
		merchant = gateway.store.merchantByPhone(AppDriver.PHONE);
		// Clears the flag in the stored merchant so each test starts unauthenticated, whatever the
		// store held before.
		merchant.put("authentication", false);
	}

	/** Opens the form from the authentication overview, fills it and picks the bank once the list is in. */
	private BankCardInformationAuthenticationActivity form(String idCardNo) {
		overview = AppDriver.openFromMyTab(R.id.real_name_authentication_layout_id);
		overview.findViewById(R.id.bank_card_information_layout_id).performClick();
		BankCardInformationAuthenticationActivity form = AppDriver.follow(2000);
		Spinner banks = form.findViewById(R.id.banks_spinner_id);
		// The spinner has no adapter until the bank list loads, so it is polled for up to 10 s.
		AppDriver.waitUntil(() -> banks.getAdapter() != null, 10000);
		// Selects by matching the item text. If the bank is missing, the selection is left as it
		// was.
		for (int i = 0; i < banks.getAdapter().getCount(); i++) {
			if ("中国农业银行".equals(banks.getAdapter().getItem(i))) {
				banks.setSelection(i);
			}
		}
		((EditText) form.findViewById(R.id.name_edit_id)).setText("李四");
		((EditText) form.findViewById(R.id.id_card_no_edit_id)).setText(idCardNo);
		((EditText) form.findViewById(R.id.bank_card_no_edit_id)).setText("6228480012345671");
		// Submits the form. A valid form leads to the next activity, and a bad ID number to a
		// toast.
		form.findViewById(R.id.finish_id).performClick();
		return form;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void authenticationIsStoredAndShownMasked() {
		form("440304199001011233");
		RealNameAuthenticatedActivity done = AppDriver.follow(10000);
		assertEquals("李四", text(done, R.id.name_id));
		assertEquals("440304199001011233", text(done, R.id.id_card_no_id));
		assertTrue(merchant.getBooleanValue("authentication"));
		// The stored card carries the code ABC for the bank picked in the spinner.
		assertEquals("ABC", merchant.getJSONObject("card").getString("bankCode"));
		// PosApplication.name is a static set after the reply, so it is polled.
		AppDriver.waitUntil(() -> "李四".equals(PosApplication.name), 10000);
		overview.findViewById(R.id.bank_card_information_layout_id).performClick();
		BankCardInformationAuthenticationActivity details = AppDriver.follow(2000);
		assertEquals("李四", text(details, R.id.name_edit_id));
		// The ID keeps its first six and last three digits around six stars, and the card number
		// shows only its last four.
		assertEquals("440304******233", text(details, R.id.id_card_no_edit_id));
		assertEquals("**** **** 5671", text(details, R.id.bank_card_no_edit_id));
		assertEquals("中国农业银行", text(details, R.id.bank_name_edit_id));
	}

	@Test
	public void badIdNumberIsRefusedByTheScreen() {
		form("440304199001011234");
		// Polls for any toast and then checks its exact text.
		AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("您输入的身份证号码不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertFalse(merchant.getBooleanValue("authentication"));
	}
}
