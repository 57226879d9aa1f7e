/*
 * Checks DatabaseHelper's message table. Rows are kept per user tag, read back as titles in
 * insertion order, deleted one at a time by data tag, and all cleared at once. Every read uses a
 * new helper, so the assertions see what was written to the database and not state held by the
 * writing instance.
 */
package com.android.shuashua.app.db;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private static Record message(String user, String title, String dataTag) {
		// Sets only the user tag, the title, the data tag and a content derived from the title.
		Record r = new Record();
		r.setUserTag(user);
		r.setTradeTitle(title);
		r.setContent(title + " content");
		r.setDataTag(dataTag);
		return r;
	}

	@Test
	public void keepsListsAndDeletesMessagesOfOneUser() {
		DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		dbh.addDataToTheDatabase(message("13800000000", "收款成功", "a"));
		dbh.addDataToTheDatabase(message("13800000000", "审核通过", "b"));
		dbh.addDataToTheDatabase(message("13900000000", "other user", "c"));

		// Only the two rows of user 13800000000 come back, in the order they were added.
		assertEquals(Arrays.asList("收款成功", "审核通过"), new DatabaseHelper(RuntimeEnvironment.getApplication()).getTitleData("13800000000"));
		// Data tag "a" matches one row, so deleteData returns 1.
		assertEquals(1, dbh.deleteData("a"));
		assertEquals(Arrays.asList("审核通过"), new DatabaseHelper(RuntimeEnvironment.getApplication()).getTitleData("13800000000"));
		dbh.deleteAllDataRecords();
		// After the full clear, the other user's row is gone as well.
		assertEquals(0, new DatabaseHelper(RuntimeEnvironment.getApplication()).getTitleData("13900000000").size());
	}
}
