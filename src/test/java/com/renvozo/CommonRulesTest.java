/*
 * Checks ToastHelper and PreferenceUtils. ToastHelper reuses one shared Toast for its text calls,
 * while showToast shows a centred toast. PreferenceUtils returns fixed values for absent keys, and
 * its default store is the private "setting" preferences file.
 */
package com.renvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.prefs.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The toast and preference rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void toastsReuseTheSharedToastAndClampTheDuration() {
		ToastHelper.ensureToast(context);
		ToastHelper.showText("one");
		Toast shared = ShadowToast.getLatestToast();
		// 5 is neither of Toast's two lengths; the shared Toast is expected to keep LENGTH_SHORT
		// while now showing "two".
		ToastHelper.showTextWithDuration("two", 5);
		assertEquals(shared, ShadowToast.getLatestToast());
		assertEquals("two", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, shared.getDuration());

		ToastHelper.showToast(context, "three");
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}

	@Test
	public void defaultPreferencesLiveInTheSettingFileWithTheirAbsentValues() {
		// Absent keys read as -1 for an int, null for a string and false for a boolean; the
		// named-file reader returns the caller's fallback.
		assertEquals(-1, PreferenceUtils.getInt(PreferenceUtils.getDefaultPreferences(context), "nothing"));
		assertNull(PreferenceUtils.getDefaultString(context, "nothing"));
		assertFalse(PreferenceUtils.getDefaultBoolean(context, "nothing"));
		assertEquals("fallback", PreferenceUtils.getNamedString(context, "other", "nothing", "fallback"));

		PreferenceUtils.putDefaultString(context, "name", "weibo user");
		PreferenceUtils.putDefaultFloat(context, "zoom", 1.5f);
		// Reading "setting" directly through Context confirms that the default writers store their
		// values there.
		assertEquals("weibo user", context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("name", null));
		assertEquals(1.5f, PreferenceUtils.getDefaultFloat(context, "zoom", 0f), 0f);
	}
}
