/*
 * Calls SinaWeiboManager's actionListener directly, as the platform would, and records every call
 * that reaches the login, share, friends, invite and progress listeners installed by
 * recordingManager. The whole run is compared with one expected list, which checks both which
 * results produce a callback and their order. A second test covers AtQueue's ordering and its
 * round trip through AtQueueStorage.
 */
package com.mt.util.share.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mt.mtxx.b.login.StateCallback;
import com.nine.pic.R;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.SnsRule;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.core.PlatformActionListener;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.renvozo.libmtsns.framwork.result.ErrorResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How SinaWeiboManager routes the platform's results, and the @ history. */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboManagerTest {
	@Rule public SnsRule sns = new SnsRule();
	/**
	 * Every listener appends here, so callbacks from all of them are kept in one ordered list.
	 */
	private final List<String> calls = new ArrayList<String>();

	private SinaWeiboManager recordingManager(Activity activity) {
		SinaWeiboManager manager = new SinaWeiboManager(activity);
		manager.loginListener = new LoginCallback() {
			public void onSuccess() { calls.add("login ok"); }
			public void onError(String error) { calls.add("login error " + error); }
			public void onCancel() { calls.add("login cancel"); }
		};
		manager.shareListener = new ShareCallback() {
			public void onSuccess() { calls.add("share ok"); }
			public void onError(String error) { calls.add("share error " + error); }
			public void onCancel() { calls.add("share cancel"); }
			// Records isLoggedIn() at the moment onAuthFail runs; the expected "share auth false"
			// means the manager already reports signed out by then, even though the test signed in
			// first.
			public void onAuthFail() { calls.add("share auth " + manager.isLoggedIn()); }
		};
		manager.friendsListener = friends -> calls.add("friends " + friends);
		manager.inviteListener = new InviteCallback() {
			public void onSuccess() { calls.add("invite ok"); }
			public void onError(String error) { calls.add("invite error " + error); }
		};
		manager.progressListener = new StateCallback() {
			public void onStateChanged(int state, int count) { calls.add(state + "/" + count); }
		};
		return manager;
	}

	@Test
	public void resultsAreRoutedByActionAndCode() throws Exception {
		sns.signIn();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SinaWeiboManager manager = recordingManager(activity);
		PlatformActionListener listener = manager.actionListener;
		PlatformHandler weibo = PlatformManager.getPlatform(activity, PlatformSinaWeibo.class);
		// Each action/code pair is sent twice, with message "m" and with an empty message. These
		// 26 calls account for only the first 14 expected entries, so several pairs give no
		// callback. No expected entry has an empty error text.
		int[][] cases = { { 65537, 0 }, { 65537, -1008 }, { 65537, -1002 }, { 65537, -1006 }, { 2001, 0 },
				{ 2001, -1008 }, { 2001, -1001 }, { 2001, -1006 }, { 2004, 0 }, { 2004, -1008 }, { 2004, -1006 },
				{ 2003, -1001 }, { 2003, -1006 } };
		for (int[] c : cases) {
			listener.onStatus(weibo, c[0], new ErrorResult(c[1], "m"));
			listener.onStatus(weibo, c[0], new ErrorResult(c[1], ""));
		}
		listener.onCancel(weibo, 65537);
		listener.onStatus(weibo, 2003, new ErrorResult(0, ""), new ArrayList<String>(Arrays.asList("a")));
		// These three friend results yield just two entries, [a] and then [], so one of the two
		// forms without a list adds nothing.
		listener.onStatus(weibo, 2003, new ErrorResult(0, ""), (Object) null);
		listener.onStatus(weibo, 2003, new ErrorResult(0, ""));
		// The same status from the Weixin platform adds no entry, so only Weibo results are
		// routed.
		listener.onStatus(PlatformManager.getPlatform(activity, PlatformWeixin.class), 2001, new ErrorResult(0, ""));
		// totalCount is set before the progress calls; of the two calls, only the first adds an
		// entry, expected as "2/4".
		manager.totalCount = 4;
		listener.onProgress(weibo, 2001, 60);
		listener.onProgress(weibo, 2003, 60);
		listener.onStatus(weibo, 2001, new ErrorResult(-1002, "m"));

		assertEquals(Arrays.asList("login ok", "login ok", "login cancel", "login cancel", "login error m",
				"share ok", "share ok", "share cancel", "share cancel", "share error m", "invite ok", "invite ok",
				"invite error m", "friends []", "login cancel", "friends [a]", "friends []", "2/4",
				"share auth false"), calls);

		// A manager with no listeners set still handles a cancel by showing the login_canceled
		// toast.
		new SinaWeiboManager(activity).actionListener.onCancel(weibo, 65537);
		assertEquals(activity.getString(R.string.login_canceled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atQueueKeepsTheLastThreeNamesNewestFirstOnceEach() throws Exception {
		AtQueue queue = new AtQueue();
		// An empty queue gives null, not an empty array.
		assertNull(queue.getStrArray());
		for (String name : new String[] { "a", "b", "a", "c", "d" }) {
			queue.enqueue(name);
		}
		// Trace: [a]; [b a]; [a b], because the repeated a moves to the front instead of being
		// added twice; [c a b]; [d c a], where b falls off as the fourth name.
		assertArrayEquals(new String[] { "d", "c", "a" }, queue.getStrArray());
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		AtQueueStorage storage = new AtQueueStorage(activity, "1");
		// Storage under the key "1" saves the queue and loads it back in the same newest-first
		// order.
		assertTrue(storage.save(queue));
		assertArrayEquals(new String[] { "d", "c", "a" }, storage.load().getStrArray());
		queue.clearQueue();
		assertNull(queue.getStrArray());
	}
}
