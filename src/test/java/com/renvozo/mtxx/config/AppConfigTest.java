/*
 * Checks the configuration that start-up and the home screen read. Picture quality is written to
 * GlobalConfig's statics and to a preferences file, and a stored choice beats the memory tier. A
 * ConfigForTest.xml at the storage root overrides the channel and marks the build as a test build.
 * The tests also cover the save and template folders and the free-space checks that StorageUtil
 * computes from StatFs. GlobalConfig and AppConfig keep static state, so the tests set what they
 * read and reset the debug flag afterwards.
 */
package com.renvozo.mtxx.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.mt.mtxx.storage.GlobalConfig;
import com.mt.mtxx.storage.StorageUtil;
import com.nine.pic.R;
import com.renvozo.CheckUpdateActivity;
import com.renvozo.mtxx.setting.PicQualityEnum;
import com.renvozo.prefs.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/**
 * Picture quality and the rules start-up and the home screen rest on: the stored quality
 * choice, the debug config, the save path and the storage thresholds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The quality choice is stored as a string under "picSize": "0" for Small and "2" for HD.
	 */
	private SharedPreferences qualityPrefs() {
		return context.getSharedPreferences("com.mt.jgqt_preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void eachQualityAppliesItsSizeAndHdIsLookedUpPerDevice() {
		AppConfig config = AppConfig.getInstance();

		config.applyPicQuality(context, PicQualityEnum.Small);
		assertEquals(640, GlobalConfig.defaultWidth);
		assertEquals(0, GlobalConfig.quality);
		assertEquals("0", qualityPrefs().getString("picSize", null));

		config.applyPicQuality(context, PicQualityEnum.Normal);
		assertEquals(960, GlobalConfig.defaultHeight);

		// HD depends on the device model: "Nexus 5" gets 1920 wide, and an unknown model falls
		// back to 1280.
		ShadowBuild.setModel("Nexus 5");
		config.applyPicQuality(context, PicQualityEnum.HD);
		assertEquals(1920, GlobalConfig.defaultWidth);
		assertEquals("2", qualityPrefs().getString("picSize", null));

		ShadowBuild.setModel("no such device");
		config.applyPicQuality(context, PicQualityEnum.HD);
		assertEquals(1280, GlobalConfig.defaultWidth);
	}

	@Test
	public void aStoredChoiceOverridesTheMemoryTier() {
		// Clearing the preferences forces the memory-tier path, and a stored "2" then wins over
		// it.
		qualityPrefs().edit().clear().commit();
		// Test machines have far more than 512 MB, which the tiers map to Normal.
		assertEquals(PicQualityEnum.Normal, AppConfig.getInstance().getPicQuality(context));
		qualityPrefs().edit().putString("picSize", "2").commit();
		assertEquals(PicQualityEnum.HD, AppConfig.getInstance().getPicQuality(context));
	}

	@Test
	public void aDebugConfigOverridesTheChannelAndMarksATestBuild() throws Exception {
		File debugConfig = new File(Environment.getExternalStorageDirectory(), "ConfigForTest.xml");
		try (FileWriter writer = new FileWriter(debugConfig)) {
			writer.write("<resources><string name=\"channel_id\">google</string></resources>");
		}
		// The AppConfig built below sets this static flag when it finds the file, so finally
		// clears it to keep later tests from seeing a test build.
		Field found = AppConfig.class.getDeclaredField("debugConfigFound");
		found.setAccessible(true);
		try {
			assertEquals("google", new AppConfig().getChannelId());
			CheckUpdateActivity about = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
			assertEquals("1.0 测试版", ((TextView) about.findViewById(R.id.versionId)).getText().toString());
		} finally {
			found.set(null, false);
		}
	}

	@Test
	public void theSaveDirDefaultsToTheCameraFolderAndTheTemplateDirSitsAtTheTopWritableLevel() {
		// By default the save folder is DCIM/Camera, and it is created. The template folder
		// ".mtxx" sits in a parent folder that also holds the save folder, and setSaveDir replaces
		// the default.
		String saveDir = SavePathUtils.getSaveDir(context);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera", saveDir);
		assertTrue(new File(saveDir).isDirectory());
		String templateDir = SavePathUtils.getTemplateDir(context);
		assertTrue(templateDir, templateDir.endsWith("/.mtxx"));
		assertTrue(saveDir.startsWith(new File(templateDir).getParent()));

		File other = new File(context.getFilesDir(), "pictures");
		SavePathUtils.setSaveDir(context, other.getPath());
		assertEquals(other.getPath(), SavePathUtils.getSaveDir(context));
	}

	@Test
	public void storageThresholdsFollowTheUnzipResult() {
		// With storage unmounted, the free size is -1 and even a zero-byte request fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(-1, StorageUtil.getAvailableSdSize());
		assertFalse(StorageUtil.hasEnoughSpace(0));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 30 MB free: enough for the 10 MB minimum, not for the 50 MB default.
		ShadowStatFs.registerStats(SavePathUtils.getSaveDir(context), 100000, 7680, 7680);
		// 7680 free blocks of the shadow's 4096 bytes give 31,457,280 bytes, which is 30 MB or
		// 30,720 KB.
		assertEquals(30 * 1024, StorageUtil.getAvailableSdSize());
		assertTrue(StorageUtil.hasMinimumSpace());
		assertFalse(StorageUtil.hasEnoughSpace(-1));
		// Use is refused until the "material" preferences record unzipmaterialresult = 1.
		assertFalse(StorageUtil.checkCanUse());
		PreferenceUtils.getPreferences(context, "material").edit().putInt("unzipmaterialresult", 1).commit();
		assertTrue(StorageUtil.checkCanUse());
	}
}
