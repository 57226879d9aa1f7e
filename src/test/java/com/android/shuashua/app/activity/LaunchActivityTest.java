/*
 * Checks that a first start in a fresh test app has LaunchActivity hand over to LoginActivity
 * within five seconds.
 */
package com.android.shuashua.app.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.shuashua.app.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void firstStartHandsOverToLogin() {
		AppDriver.launch(LaunchActivity.class);
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
	}
}
