/*
 * Drives LoginHandler through Stages, a subclass that records each message's what before handing
 * it on, with SnsRule applied. Signed out, message 0 goes through 1 to 2, after which
 * isWeiboAuthorized is true and the user name is stored. Signed in, 0 goes straight to 2. A saved
 * token built from a time just before now makes isWeiboAuthorized false again.
 */
package com.mt.mtxx.b.login;

import static com.renvozo.libmtsns.SnsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;
import com.renvozo.libmtsns.SnsRule;
import com.sina.weibo.sdk.a.b;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LoginHandler's stages through a subclass, and isWeiboAuthorized. */
@RunWith(RobolectricTestRunner.class)
public class LoginHandlerTest {
	@Rule public SnsRule sns = new SnsRule();

	static class Stages extends LoginHandler {
		final List<Integer> seen = new ArrayList<Integer>();

		Stages(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			seen.add(msg.what);
			// what is recorded before super runs, so seen lists stages in the order they arrive,
			// whatever super does with them.
			super.handleMessage(msg);
		}
	}

	@Test
	public void signedOutGoesCheckSignInDoneAndSignedInGoesCheckDone() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(LoginHandler.isWeiboAuthorized(null));
		assertFalse(LoginHandler.isWeiboAuthorized(activity));

		Stages signIn = new Stages(activity);
		signIn.sendEmptyMessage(0);
		// waitFor polls until stage 2 shows up, while the signed-in case below needs only one idle
		// of the main looper.
		waitFor(() -> signIn.seen.contains(2));
		assertEquals(Arrays.asList(0, 1, 2), signIn.seen);
		assertTrue(LoginHandler.isWeiboAuthorized(activity));
		// Signing in also stores the user name, which must equal SnsRule.NAME.
		assertEquals(SnsRule.NAME, SinaUserInfoFetcher.getUserName(activity));

		Stages signedIn = new Stages(activity);
		signedIn.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(0, 2), signedIn.seen);

		// The same uid with an earlier time is enough to lose authorization.
		SinaUserInfoFetcher.saveAccessToken(activity, new b("old", System.currentTimeMillis() - 1, SnsRule.UID));
		assertFalse(LoginHandler.isWeiboAuthorized(activity));
	}
}
