package com.android.shuashua.app;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.shuashua.app.activity.LaunchActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.MainActivity;

import gateway.GatewayServer;

/** Runs the app as its host would: starts the gateway stand-in and follows the activities that the app starts. */
public class AppDriver {

	/** The gateway stand-in, started once and reset to its seed. */
	public static GatewayServer gateway() throws Exception {
		GatewayServer gateway = GatewayServer.start();
		gateway.store.reset();
		return gateway;
	}

	/** Runs the main looper until condition holds, while the app's own threads and timers work. */
	public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			reapFinished();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMillis + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app's requests have ended, as a person waits for a screen to load before going on. */
	public static void settle(GatewayServer gateway) {
		waitUntil(() -> gateway.quietFor(300), 10000);
	}

	/** Waits for the next activity that the app starts and returns its intent. */
	public static Intent nextStarted(long timeoutMillis) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	private static final List<ActivityController<?>> live = new ArrayList<>();

	/** Destroys the activities that have finished, as the system does; those of an earlier test's app are dropped. */
	private static void reapFinished() {
		for (ActivityController<?> controller : new ArrayList<>(live)) {
			if (controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
				live.remove(controller);
			} else if (controller.get().isFinishing()) {
				live.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	/** Creates, starts and resumes the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			live.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Pauses and resumes a launched activity, as when the user leaves it for another screen and comes back. */
	public static void comeBackTo(Activity activity) {
		for (ActivityController<?> controller : live) {
			if (controller.get() == activity) {
				controller.pause().resume();
				waitUntil(() -> true, 0);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Follows the app's next hand-over: the activity that it starts next, launched. */
	public static <T extends Activity> T follow(long timeoutMillis) {
		return launch(nextStarted(timeoutMillis));
	}

	/** The seeded merchant of stubs/gateway-data.json. */
	public static final String PHONE = "13800138000", PASSWORD = "123456";

	/** Starts the app, types the account into LoginActivity and presses 登录; returns the login screen. */
	public static LoginActivity typeLogin(String phone, String password) {
		launch(LaunchActivity.class);
		LoginActivity login = follow(5000);
		((EditText) login.findViewById(R.id.user_name_edit_id)).setText(phone);
		((EditText) login.findViewById(R.id.user_pw)).setText(password);
		login.findViewById(R.id.login_id).performClick();
		return login;
	}

	/** Logs the seeded merchant in from the app's start and returns the MainActivity that opens. */
	public static MainActivity loginToMain() {
		typeLogin(PHONE, PASSWORD);
		return follow(10000);
	}

	/** Taps a tab of MainActivity's bottom bar (a row of the 我的 tab shares the id of the 服务 tab). */
	public static void tab(MainActivity main, int tab) {
		((View) main.findViewById(R.id.gathering_layout_id).getParent()).findViewById(tab).performClick();
		waitUntil(() -> true, 0);
	}

	/** Logs in, opens the 我的 tab and taps one of its rows; returns the activity that the row opens. */
	public static <T extends Activity> T openFromMyTab(int row) {
		MainActivity main = loginToMain();
		tab(main, R.id.setting_management_layout);
		main.findViewById(row).performClick();
		return follow(2000);
	}

	/** The texts that a person sees on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
