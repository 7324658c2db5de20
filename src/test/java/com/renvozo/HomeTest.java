/*
 * Drives MainActivity and the screens it opens: start-up state and the splash animation, the
 * double back press, the open-picture flow from storage check through picker to editor, and the
 * settings and about screens. Timed behaviour is reached by advancing the main looper's clock.
 * Started activities are read from the shadow activity's queues in launch order.
 */
package com.renvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mt.mtxx.storage.GlobalConfig;
import com.nine.pic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvozo.gridpuzzle.GridPuzzleActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.SavePathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * From the app's start: start-up, the home screen's back key and open-picture button, settings and
 * about.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Moves the main looper's clock forward by millis and runs every task that falls due, so
	 * animations and delayed posts can finish.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static MainActivity startHome() {
		// setup runs create, start, resume and visible, so the home layout and its start-up work
		// are in place when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Mounts external storage with the given free blocks under the save directory. */
	private static void giveStorage(int availableBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String saveDir = SavePathUtils.getSaveDir(RuntimeEnvironment.getApplication());
		// Registers 1000000 total blocks for the save directory, with availableBlocks as both its
		// free and available count, so a free-space query on that path reports that figure.
		ShadowStatFs.registerStats(saveDir, 1000000, availableBlocks, availableBlocks);
	}

	@Test
	public void startUpInitialisesTheAppAndEnablesTheButtonsWhenTheAnimationEnds() {
		MainActivity home = startHome();

		assertEquals("official", AppConfig.getInstance().getChannelId());
		assertTrue(ImageLoader.getInstance().isInited());
		// The derived image size must be positive and no wider than it is tall, and the preview
		// height may be at most 100 less than the image height.
		assertTrue(GlobalConfig.imageWidth > 0 && GlobalConfig.imageWidth <= GlobalConfig.imageHeight);
		assertTrue(GlobalConfig.previewHeight >= GlobalConfig.imageHeight - 100);
		assertTrue(GlobalConfig.zoomScale > 0);

		// Five seconds of looper time lets the start-up animation reach its end state: both
		// buttons clickable, fully opaque and back at zero vertical offset.
		idle(5000);
		// The start hides the splash logo and locks both buttons; the end unlocks them.
		assertEquals(View.GONE, home.findViewById(R.id.top_logo).getVisibility());
		assertTrue(home.findViewById(R.id.home_open_pic).isClickable());
		assertTrue(home.findViewById(R.id.home_setting).isClickable());
		assertEquals(1.0f, home.findViewById(R.id.home_open_pic).getAlpha(), 0.001f);
		assertEquals(0f, home.findViewById(R.id.home_open_pic).getTranslationY(), 0.001f);
	}

	@Test
	public void backKeyAsksOnceThenExits() {
		MainActivity home = startHome();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first press is consumed and only shows the press-again toast. The second finishes
		// the activity and kills the process, which ShadowProcess records instead of ending the
		// test run.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void openPictureChecksStorageThenPicksAndOpensTheEditor() throws Exception {
		MainActivity home = startHome();
		ShadowActivity shadowHome = shadowOf(home);

		// With 1000 free blocks the check fails: a toast shows and nothing starts. 100000 blocks
		// passes it.
		giveStorage(1000);
		home.findViewById(R.id.home_open_pic).performClick();
		assertEquals(home.getString(R.string.storage_no_enough), ShadowToast.getTextOfLatestToast());
		assertNull(shadowHome.getNextStartedActivity());

		giveStorage(100000);
		home.findViewById(R.id.home_open_pic).performClick();
		ShadowActivity.IntentForResult picker = shadowHome.getNextStartedActivityForResult();
		// startActivityForResult is also recorded among plain started activities, so this call
		// drops the picker intent there and the next read returns the editor.
		shadowHome.getNextStartedActivity();
		assertEquals(10, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering RESULT_OK for the picker's own intent routes the chosen file's URI back to
		// home, which opens GridPuzzleActivity with that path.
		shadowHome.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent editor = shadowHome.getNextStartedActivity();
		assertEquals(GridPuzzleActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(picture.getPath(), editor.getStringExtra("EXTRA_EDIT_IMAGE_FILEPATH"));

		// An empty text file is the failing case: the load-fail toast shows and no activity
		// starts.
		File notAPicture = new File(picture.getParent(), "notes.txt");
		notAPicture.createNewFile();
		shadowHome.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
		assertEquals(home.getString(R.string.grid_puzzle_load_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowHome.getNextStartedActivity());
	}

	@Test
	public void settingsOpenFromHomeAndLeadToAbout() {
		MainActivity home = startHome();
		home.findViewById(R.id.home_setting).performClick();
		Intent settingsIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settingsIntent.getComponent().getClassName());

		// Settings is built from the exact intent home produced.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
		assertEquals(settings.getString(R.string.btn_set),
				((TextView) settings.findViewById(R.id.tvw_pintu_top_title)).getText().toString());
		settings.findViewById(R.id.about_rl).performClick();
		assertEquals(CheckUpdateActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheLicencePages() throws Exception {
		CheckUpdateActivity about = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		assertEquals("1.0 正式版", ((TextView) about.findViewById(R.id.versionId)).getText().toString());

		about.findViewById(R.id.user_permission).performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(about.getString(R.string.user_permission), page.getStringExtra("title"));
		assertEquals(about.getString(R.string.url_user_permission), page.getStringExtra("url"));

		about.findViewById(R.id.tv_setting_copyright).performClick();
		page = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(about.getString(R.string.open_source_component_licensing), page.getStringExtra("title"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("url"), shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		web.findViewById(R.id.tvw_leftmenu).performClick();
		assertTrue(web.isFinishing());

		// Each of these screens' back controls finishes its own activity.
		about.findViewById(R.id.updateReturn).performClick();
		assertTrue(about.isFinishing());
	}
}
