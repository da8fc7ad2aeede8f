package com.symerix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void launcherShowsSignUpAndLogInAfterSplash() {
		SplashScreenLoginFragmentActivity splash = Robolectric.setupActivity(SplashScreenLoginFragmentActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.buttonSignUp).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.buttonLogin).getVisibility());
	}
}
