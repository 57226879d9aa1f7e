/*
 * Drives five screens through Robolectric: the FAQ list, the notes editor, the installer hand-off,
 * the photo picker and the main screen's message icon. Each test launches its activity through
 * AppDriver, clicks views and then reads what the shadows recorded, such as started intents,
 * activity results, toasts and view backgrounds. The photo test registers Gallery, a provider
 * declared here, under the media authority. It shares the static Gallery.path with the test, so
 * that field must be set before the app queries the provider.
 */
package com.android.shuashua.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.shuashua.app.AppDriver;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.AddNotesActivity;
import com.android.shuashua.app.activity.BackupsMainActivity;
import com.android.shuashua.app.activity.FAQ_Activity;
import com.android.shuashua.app.activity.InstallAppActivity;
import com.android.shuashua.app.activity.MessageQueryActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.TestActivity;
import com.android.shuashua.app.message.notification.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class LeftoverScreensTest {

	@Test
	public void faqOpensAndClosesAnAnswerAndCallsTheHotline() {
		FAQ_Activity faq = AppDriver.launch(FAQ_Activity.class);
		// The same row toggles its answer: the first click makes the answer visible and the second
		// click hides it again.
		faq.findViewById(R.id.layout3_id).performClick();
		assertEquals(View.VISIBLE, faq.findViewById(R.id.text3_id).getVisibility());
		faq.findViewById(R.id.layout3_id).performClick();
		assertEquals(View.GONE, faq.findViewById(R.id.text3_id).getVisibility());
		// The call intent is read straight after the click, so this screen starts the call without
		// asking for confirmation first.
		faq.findViewById(R.id.customer_service_telephone_id).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(faq).getNextStartedActivity().getAction());
	}

	@Test
	public void addNotesHandsTheNoteBack() {
		// The order id goes in as an extra on the launch intent, so the screen is built from it as
		// it would be when another screen opens it.
		AddNotesActivity notes = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), AddNotesActivity.class).putExtra("orderId", "P0001"));
		EditText edit = notes.findViewById(R.id.notes_edit_id);
		// A press on the field comes before the text, as a user's tap would.
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		edit.setText("请开发票");
		notes.findViewById(R.id.confirm_btn_id).performClick();
		// The note goes back to the caller through the result intent under "addNotes", with
		// RESULT_OK, and the screen finishes itself.
		assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
		assertEquals("请开发票", shadowOf(notes).getResultIntent().getStringExtra("addNotes"));
		assertTrue(notes.isFinishing());
	}

	@Test
	public void installAppHandsTheDownloadedApkToTheInstaller() {
		// No click is needed: launching the screen on its own starts the installer intent, which
		// is read from the activity's shadow.
		Intent install = shadowOf(AppDriver.launch(InstallAppActivity.class)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/mpos_app/MPOS.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The gallery's media provider: the file path of each picked picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the app queries the provider; each query returns this one value.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor always has the single DATA column, whatever projection, selection or uri
			// the caller passes, and exactly one row.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		/**
		 * Returning true lets the resolver accept the provider once it is registered.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void testActivityShowsAndKeepsThePickedPhoto() throws Exception {
		// A real 800x600 JPEG is written to the cache dir, so the app can decode the file at the
		// path the provider returns.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Gallery.path = photo.getPath();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		TestActivity test = AppDriver.launch(TestActivity.class);
		test.findViewById(R.id.replace_text_id).performClick();
		Intent pick = shadowOf(test).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A RESULT_OK with no data intent must produce the error toast; the looper is idled so
		// that the toast posted by the result is shown before it is read.
		shadowOf(test).receiveResult(pick, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不能获取照片，请重新选择！", ShadowToast.getTextOfLatestToast());
		// With a media uri, the screen resolves the file path through Gallery, decodes the photo,
		// keeps it in PosApplication.headPortraitBitmap and shows it as the image view's
		// background.
		shadowOf(test).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertNotNull(PosApplication.headPortraitBitmap);
		assertTrue(test.findViewById(R.id.imageView_id).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void backupsMainStartsPushServiceFlagsNewMessagesAndOpensThem() throws Exception {
		// The gateway must be running and the user logged in before the main screen is launched.
		AppDriver.gateway();
		AppDriver.loginToMain();
		BackupsMainActivity main = AppDriver.launch(BackupsMainActivity.class);
		// Launching the screen alone is enough to start NotificationService.
		assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		View message = main.findViewById(R.id.message_id);
		// The screen listens for the "ReceiverNewMessage" broadcast; idling the looper delivers it
		// before the checks.
		main.sendBroadcast(new Intent("ReceiverNewMessage").putExtra("newMessage", "系统消息  今晚维护"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("系统消息  今晚维护", BackupsMainActivity.messageContent);
		// A new message swaps the icon's background to the new-message drawable, and the text is
		// kept in the static messageContent.
		assertEquals(R.drawable.new_message_icon, shadowOf(message.getBackground()).getCreatedFromResId());
		message.performClick();
		assertEquals(MessageQueryActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}
}
