package com.android.shuashua.app;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

import com.android.shuashua.app.activity.LaunchActivity;

/**
 * Starts the app as its host does: the gateway stand-in runs, LaunchActivity is launched under Robolectric,
 * and each activity that the app hands over to is launched in turn and printed with its visible texts.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			AppDriver.gateway();
			Activity shown = AppDriver.launch(LaunchActivity.class);
			print(shown);
			for (int i = 0; i < 10; i++) {
				Intent next;
				try {
					next = AppDriver.nextStarted(5000);
				} catch (AssertionError quiet) {
					break;
				}
				shown = AppDriver.launch(next);
				print(shown);
			}
		}

		private static void print(Activity activity) {
			System.out.println("== " + activity.getClass().getSimpleName());
			AppDriver.visibleTexts(activity).forEach(text -> System.out.println("   " + text));
		}
	}
}
