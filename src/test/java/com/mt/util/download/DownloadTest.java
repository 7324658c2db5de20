/*
 * Robolectric tests for AppLauncher.openOrInstallApp, DownloadUtils.startDownload and showDialog,
 * and DownloadService, run against local HTTP servers from TestNet. Each test gets a fresh
 * activity and a server returning the fake APK body, and tearDown stops that server. Tests set the
 * reported network with TestNet.network and use await to wait for results that arrive after the
 * download thread ends. Recorder stores listener calls in a static list, which the test that uses
 * it clears.
 */
package com.mt.util.download;

import static com.mt.util.net.net.TestNet.await;
import static com.mt.util.net.net.TestNet.network;
import static com.mt.util.net.net.TestNet.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mt.util.net.net.TestNet;
import com.nine.pic.R;
import com.renvozo.dialog.AppLauncher;
import com.renvozo.library.net.DownloadInfo;
import com.renvozo.library.net.DownloadListener;
import com.renvozo.library.net.DownloadService;
import com.renvozo.mtxx.config.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Package of the app to open or install. The downloaded file name is this package with dots
	 * turned into underscores, plus .apk.
	 */
	private static final String PACKAGE = "com.mt.mtxx.mtxx";
	/**
	 * Body of every 200 response; the download test compares the saved file with these bytes.
	 */
	private static final byte[] APK = "PK fake apk".getBytes();

	private Activity activity;
	private HttpServer files;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		files = TestNet.serve(200, APK, null);
	}

	@After
	public void tearDown() {
		files.stop(0);
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void installedAppIsLaunched() {
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
				new ComponentName(PACKAGE, PACKAGE + ".Main"));
		// A MAIN/LAUNCHER filter gives the package a launch intent, so openOrInstallApp opens it
		// instead of downloading.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(
				new ComponentName(PACKAGE, PACKAGE + ".Main"), launcher);

		AppLauncher.openOrInstallApp(activity, url(files, "/app.apk"), PACKAGE);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PACKAGE + ".Main", started.getComponent().getClassName());
		// Opening an installed app also sets the slide-in-right entry animation.
		assertEquals(R.anim.slide_in_right,
				shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void missingAppWithoutNetworkOrOnGoogleDoesNotDownload() throws Exception {
		network(activity, -1);
		AppLauncher.openOrInstallApp(activity, url(files, "/app.apk"), PACKAGE);
		assertEquals("网络连接失败,请检测网络", ShadowToast.getTextOfLatestToast());

		network(activity, ConnectivityManager.TYPE_WIFI);
		// channelId is private, so it is swapped by reflection, and finally restores it so later
		// tests keep the real channel even if the call throws.
		Field channel = AppConfig.class.getDeclaredField("channelId");
		channel.setAccessible(true);
		Object was = channel.get(AppConfig.getInstance());
		channel.set(AppConfig.getInstance(), "google");
		try {
			AppLauncher.openOrInstallApp(activity, url(files, "/app.apk"), PACKAGE);
		} finally {
			channel.set(AppConfig.getInstance(), was);
		}
		// On the google channel a missing app opens its Play Store page, and no download of the
		// APK URL starts.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE),
				shadowOf(activity).getNextStartedActivity().getData());
		assertFalse(DownloadService.isDownloading(activity, url(files, "/app.apk")));
	}

	@Test
	public void missingAppDownloadsItsApkAndOpensIt() throws Exception {
		network(activity, ConnectivityManager.TYPE_WIFI);
		AppLauncher.openOrInstallApp(activity, url(files, "/app.apk"), PACKAGE);
		// Idling runs the main-thread work queued by the call, so the start toast naming the file
		// has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.start_download_with_name, "com_mt_mtxx_mtxx.apk"),
				ShadowToast.getTextOfLatestToast());

		// await polls because the view intent comes only after the background download finishes.
		Intent view = await(() -> shadowOf(activity).getNextStartedActivity());
		File apk = new File(DownloadUtils.getDownloadPath(), "com_mt_mtxx_mtxx.apk");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
		// The saved APK must be in DownloadUtils.getDownloadPath() under that name, byte for byte
		// what the server sent.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void nonWifiAsksFirst() throws Exception {
		network(activity, ConnectivityManager.TYPE_MOBILE);
		String path = activity.getCacheDir() + "/d/a.apk";
		// On mobile data startDownload returns -1 and asks first instead of downloading.
		assertEquals(-1, DownloadUtils.startDownload(activity, url(files, "/a.apk"), path));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.non_wifi_alert), text(prompt, R.id.tv_message));
		assertEquals(activity.getString(R.string.cancel), text(prompt, R.id.btn_negative));
		prompt.findViewById(R.id.btn_negative).performClick();
		assertFalse(prompt.isShowing());
		// Cancelling closes the prompt and leaves no download running for the URL.
		assertFalse(DownloadService.isDownloading(activity, url(files, "/a.apk")));

		DownloadUtils.startDownload(activity, url(files, "/a.apk"), path);
		shadowOf(Looper.getMainLooper()).idle();
		prompt = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.continue_download),
				text(prompt, R.id.btn_positive));
		// Asking again and pressing continue starts the download, and await then waits until the
		// file holds the whole body.
		prompt.findViewById(R.id.btn_positive).performClick();
		await(() -> new File(path).length() == APK.length);
	}

	@Test
	public void refusedDownloads() throws Exception {
		network(activity, ConnectivityManager.TYPE_WIFI);
		// An empty save path is refused with the savepath_inable toast before any request.
		DownloadUtils.startDownload(activity, url(files, "/a.apk"), "");
		assertEquals(activity.getString(R.string.savepath_inable),
				ShadowToast.getTextOfLatestToast());

		CountDownLatch gate = new CountDownLatch(1);
		// The gate holds back the slow server's answer until countDown, so the first download is
		// still running when the same URL is asked for again.
		HttpServer slow = TestNet.serve(200, APK, gate);
		try {
			String path = activity.getCacheDir() + "/slow.apk";
			assertTrue(DownloadUtils.startDownload(activity, url(slow, "/s.apk"), path) > 0);
			// A second start for a URL that is still downloading returns -1 with the
			// downloading_progress toast, in line with DownloadService's one task per URL.
			assertEquals(-1, DownloadUtils.startDownload(activity, url(slow, "/s.apk"), path));
			assertEquals(activity.getString(R.string.downloading_progress),
					ShadowToast.getTextOfLatestToast());
			gate.countDown();
			// Once the server answers, DownloadService drops the URL from its set, which await
			// waits for so no download outlives the test.
			await(() -> !DownloadService.isDownloading(activity, url(slow, "/s.apk")));
		} finally {
			slow.stop(0);
		}
	}

	public static class Recorder implements DownloadListener {
		/**
		 * Static because DownloadService makes its own Recorder with the no-argument constructor,
		 * so the test can reach the calls only through this shared list.
		 */
		static final List<String> calls = new ArrayList<String>();

		public void onDownloadStart(Context context, DownloadInfo info) {
			calls.add("start " + info.getName());
		}

		public void onDownloadFailed(Context context, DownloadInfo info) {
			// Records the path and whether the call runs on the main looper's thread.
			calls.add("failed " + info.getPath() + " " + (Looper.myLooper() == Looper.getMainLooper()));
		}

		public boolean onDownloadFinish(Context context, DownloadInfo info) {
			calls.add("finish");
			return true;
		}
	}

	@Test
	public void failedDownloadIsReportedOnTheMainThread() throws Exception {
		HttpServer missing = TestNet.serve(404, new byte[0], null);
		try {
			String path = activity.getCacheDir() + "/m.apk";
			// checkWifi false skips the network check, and a null name makes the listener see the
			// file name, m.apk.
			DownloadService.startDownload(activity, url(missing, "/m.apk"), path, false, null,
					Recorder.class);
			// Start comes first because it is posted to the main thread before the download task
			// runs, and the failure is posted only after the download returns.
			await(() -> Recorder.calls.size() == 2);
			assertEquals("start m.apk", Recorder.calls.get(0));
			assertEquals("failed " + path + " true", Recorder.calls.get(1));
		} finally {
			missing.stop(0);
			// Cleared in finally so calls never carry over into a later test, even after a
			// failure.
			Recorder.calls.clear();
		}
	}

	@Test
	public void dialogsHaveOneOrTwoButtons() {
		final List<Integer> clicks = new ArrayList<Integer>();
		// which is the button constant, so clicks records which buttons were pressed and in what
		// order.
		DialogInterface.OnClickListener click = (dialog, which) -> clicks.add(which);

		Dialog one = DownloadUtils.showDialog(activity, "标题", "内容", "好", click, null, null);
		assertEquals("内容", text(one, R.id.tv_message));
		assertEquals("好", text(one, R.id.btn_positive));
		View negative = one.findViewById(R.id.btn_negative);
		// With no negative text, the negative button is absent or not visible.
		assertTrue(negative == null || negative.getVisibility() != View.VISIBLE);
		one.findViewById(R.id.btn_positive).performClick();
		// A click both calls the listener and dismisses the dialog.
		assertFalse(one.isShowing());

		Dialog two = DownloadUtils.showDialog(activity, "标题", "内容", "好", click, "不", click);
		assertEquals("不", text(two, R.id.btn_negative));
		two.findViewById(R.id.btn_negative).performClick();
		assertFalse(two.isShowing());
		// One click on each dialog: positive on the first, negative on the second.
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE),
				clicks);
	}
}
