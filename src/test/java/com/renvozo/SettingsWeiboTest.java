/*
 * Exercises the settings screen's Weibo account row with SnsRule in place, reaching settings
 * through the home screen each time. Signing in finishes asynchronously, so the name is polled
 * with waitFor, while signing out clears it at once. Each screen is torn down and a new one opened
 * to check that the signed-in state, or its absence, carries over to the next launch.
 */
package com.renvozo;

import static com.renvozo.libmtsns.SnsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.nine.pic.R;
import com.renvozo.libmtsns.SnsRule;
import com.sina.weibo.sdk.WeiboApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The settings screen's Weibo button signs in and out, kept for the next launch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWeiboTest {
	@Rule public SnsRule weibo = new SnsRule();

	private static ActivityController<SettingActivity> openSettings() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 4500 ms lets home's start-up animation end, which unlocks the settings button before it
		// is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		home.findViewById(R.id.home_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void weiboButtonSignsInKeepsTheNameForNextLaunchAndSignsOut() throws Exception {
		ActivityController<SettingActivity> settings = openSettings();
		Button button = settings.get().findViewById(R.id.btn_accountlogin_sina);
		TextView name = settings.get().findViewById(R.id.tvw_account_sina);
		assertEquals(settings.get().getString(R.string.login), button.getText().toString());

		button.performClick();
		// The name arrives after the click returns, so this polls until the view shows
		// SnsRule.NAME.
		waitFor(() -> SnsRule.NAME.equals(name.getText().toString()));
		assertEquals(settings.get().getString(R.string.logout), button.getText().toString());
		settings.pause().stop().destroy();

		settings = openSettings();
		button = settings.get().findViewById(R.id.btn_accountlogin_sina);
		assertEquals(SnsRule.NAME, ((TextView) settings.get().findViewById(R.id.tvw_account_sina)).getText().toString());
		assertEquals(settings.get().getString(R.string.logout), button.getText().toString());

		// Signing out needs no wait: right after the click the name is empty and the button reads
		// login again.
		button.performClick();
		assertEquals("", ((TextView) settings.get().findViewById(R.id.tvw_account_sina)).getText().toString());
		assertEquals(settings.get().getString(R.string.login), button.getText().toString());
		settings.pause().stop().destroy();
		// A third screen, opened after signing out, starts with the login label.
		assertEquals(settings.get().getString(R.string.login),
				((TextView) openSettings().get().findViewById(R.id.btn_accountlogin_sina)).getText().toString());
	}

	@Test
	public void aSignInStillGoingWhenTheScreenIsRecreatedStillShowsTheName() throws Exception {
		// The added latency keeps the sign-in running across recreate, and the recreated screen's
		// name view must still receive the name.
		System.setProperty(WeiboApi.LATENCY_PROPERTY, "300");
		ActivityController<SettingActivity> settings = openSettings();
		settings.get().findViewById(R.id.btn_accountlogin_sina).performClick();
		TextView name = settings.recreate().get().findViewById(R.id.tvw_account_sina);
		waitFor(() -> SnsRule.NAME.equals(name.getText().toString()));
	}
}
