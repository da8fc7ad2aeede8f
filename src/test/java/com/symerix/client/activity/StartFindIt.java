/*
 * Launches the splash activity, lets two simulated seconds pass on the main looper, then prints
 * every visible, non-empty text in the resulting window's view tree.
 */
package com.symerix.client.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does, by its launcher activity, and prints what the screen shows once the splash has run out. */
@RunWith(RobolectricTestRunner.class)
public class StartFindIt {

	@Test
	public void start() {
		SplashScreenLoginFragmentActivity launcher = Robolectric.setupActivity(SplashScreenLoginFragmentActivity.class);
		// idleFor advances the main looper's clock, so delayed tasks due within two seconds run
		// before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== FindIt screen ==");
		print(launcher.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so the recursion stops there.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		// Walks children in index order, so the printed lines follow the layout's drawing order,
		// depth first.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
