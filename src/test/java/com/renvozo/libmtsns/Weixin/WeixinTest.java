/*
 * Covers WeChat in two halves. The grid share screen's WeChat button refuses with a toast until
 * WeChat is installed with a high enough SDK meta-data value; after that it saves the pictures and
 * launches WeChat. WeChat's answers arrive by starting WXEntryActivity with a response intent and
 * must reach PlatformWeixin's listener. The heard list records every listener call as a string,
 * and answer takes the oldest one. SnsRule clears the cached platforms, so each test gets a fresh
 * PlatformWeixin.
 */
package com.renvozo.libmtsns.Weixin;

import static com.renvozo.libmtsns.SnsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.nine.pic.R;
import com.nine.pic.wxapi.WXEntryActivity;
import com.renvozo.gridpuzzle.GridPuzzleShareActivity;
import com.renvozo.gridpuzzle.GridShareScreen;
import com.renvozo.libmtsns.SnsRule;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.core.PlatformActionListener;
import com.renvozo.libmtsns.framwork.core.PlatformHandler;
import com.renvozo.libmtsns.framwork.result.ErrorResult;
import com.tencent.mm.sdk.f.a;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The grid share screen's WeChat button, and WeChat's answers through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
	/**
	 * Gives a fresh Weibo account folder and clears the shared statics, including the platform
	 * cache, before and after each test.
	 */
	@Rule public SnsRule sns = new SnsRule();

	/** WeChat installed, with its launcher and the SDK level it supports. */
	private static ShadowPackageManager installWeChat(int sdkVersion) throws Exception {
		// The launcher activity with a MAIN/LAUNCHER filter lets a launch intent for the package
		// resolve. The returned shadow lets the caller change the installed meta-data later.
		PackageInfo info = new PackageInfo();
		info.packageName = a.WECHAT_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = a.WECHAT_PACKAGE;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt(a.SDK_VERSION_META, sdkVersion);
		ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		device.installPackage(info);
		ComponentName launcher = new ComponentName(a.WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI");
		device.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		device.addIntentFilterForActivity(launcher, filter);
		return device;
	}

	@Test
	public void weixinButtonNeedsARecentWeChatThenSavesThePicturesAndLaunchesIt() throws Exception {
		GridPuzzleShareActivity grid = GridShareScreen.open();
		String notInstalled = grid.getString(R.string.share_uninstalled_weixin);
		grid.findViewById(R.id.btn_share_2_weixin).performClick();
		assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());
		// 553779200 is still refused with the same toast and nothing is started, while 553779201
		// below is accepted, so the version check falls between these two values.
		ShadowPackageManager device = installWeChat(553779200);
		ShadowToast.reset();
		grid.findViewById(R.id.btn_share_2_weixin).performClick();
		assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(grid).peekNextStartedActivity());

		device.getInternalMutablePackageInfo(a.WECHAT_PACKAGE).applicationInfo.metaData.putInt(a.SDK_VERSION_META,
				553779201);
		ShadowToast.reset();
		grid.findViewById(R.id.btn_share_2_weixin).performClick();
		// Saving runs first in the background, so the test waits for the launch. The twelve album
		// files and media rows show the pictures were saved before WeChat was started.
		waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(a.WECHAT_PACKAGE, shadowOf(grid).getNextStartedActivity().getComponent().getPackageName());
		String[] album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
		assertEquals(12, album.length);
		assertEquals(12, GridShareScreen.mediaRows.size());
	}

	/**
	 * Entries are "action code message others" for a status, or "action cancel" for a cancel.
	 */
	private final List<String> heard = new ArrayList<String>();

	private PlatformWeixin platform() {
		// Builds a throwaway activity to host the platform, and the listener turns each callback
		// into a line in heard.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformWeixin weixin = (PlatformWeixin) PlatformManager.getPlatform(activity, PlatformWeixin.class);
		weixin.setActionListener(new PlatformActionListener() {
			public void onStatus(PlatformHandler platform, int action, ErrorResult result, Object... others) {
				heard.add(action + " " + result.getCode() + " " + result.getMsg() + " " + Arrays.toString(others));
			}

			public void onCancel(PlatformHandler platform, int action) {
				heard.add(action + " cancel");
			}
		});
		return weixin;
	}

	/** WeChat answers: it starts the app's entry activity with its response. */
	private String answer(int errCode, String transaction, String authCode) {
		// WXEntryActivity must finish within create. Idling the main looper then lets the answer
		// reach the listener, and the method returns null when nothing was heard.
		Intent response = new Intent().putExtra(a.RESP_ERRCODE, errCode).putExtra(a.RESP_TRANSACTION, transaction)
				.putExtra(a.RESP_AUTH_CODE, authCode);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, response).create().get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		return heard.isEmpty() ? null : heard.remove(0);
	}

	@Test
	public void weChatsAnswersReachThePlatformsListener() throws Exception {
		PlatformWeixin weixin = platform();
		Context app = RuntimeEnvironment.getApplication();
		String ok = app.getString(R.string.share_success);
		// Sets the action directly. A "timeline" transaction reports true and a "session" one
		// reports false. Code -2 cancels, -4 maps to -1008 with the deny text, and -5 maps to
		// -1006 with the unknown-error text.
		weixin.currentAction = 3003;
		assertEquals("3003 0 " + ok + " [true]", answer(0, "timeline1", null));
		assertEquals("3003 0 " + ok + " [false]", answer(0, "session1", null));
		assertEquals("3003 cancel", answer(-2, "session2", null));
		assertEquals("3003 -1008 " + app.getString(R.string.weixin_errcode_deny) + " []", answer(-4, "session3", null));
		assertEquals("3003 -1006 " + app.getString(R.string.share_error_unknow) + " []", answer(-5, "session4", null));

		// A response broadcast naming another package reaches no listener.
		app.sendBroadcast(new Intent(PlatformWeixin.ACTION_RESPONSE).putExtra("package", "com.other.app")
				.putExtra("errCode", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.isEmpty());

		// Action 3005 passes the auth code on as the extra, and 3008 reports success with no
		// extras. With 3008, a -4 answer reaches the listener with nothing at all.
		weixin.currentAction = 3005;
		assertEquals("3005 0 " + ok + " [CODE1]", answer(0, null, "CODE1"));
		weixin.currentAction = 3008;
		assertEquals("3008 0 " + ok + " []", answer(0, null, "CODE2"));
		assertNull(answer(-4, null, "CODE3"));
	}
}
