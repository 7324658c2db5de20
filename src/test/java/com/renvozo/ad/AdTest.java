/*
 * Checks AdController's saved ad file, the per-platform share texts, the analytics event logged
 * for a share, and the ad dialog opened from the grid share screen. setUp and tearDown clear
 * AdController's static cachedAd and cachedShareText, and tearDown also deletes the file at
 * savedAdPath, because these statics and that file outlive a single test. save writes an Ad with
 * one material entry to savedAdPath by plain Java serialization. ObjectFileLoader.readAdFile is
 * expected to refuse that file when the material's class is not on its whitelist. The last test
 * drives the share screen's ad through tapAd, with a fake media store, to cover the offer to save
 * unsaved pictures.
 */
package com.renvozo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.mt.util.net.net.TestNet;
import com.nine.pic.R;
import com.renvozo.ad.AdController.SharePlatforms;
import com.renvozo.dialog.AdDialog;
import com.renvozo.gridpuzzle.GridPuzzleShareActivity;
import com.renvozo.gridpuzzle.GridShareScreen;
import com.renvozo.gridpuzzle.util.GridPuzzleSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		// Each test starts with no ad or share text held in AdController's statics.
		AdController.cachedAd = null;
		AdController.cachedShareText = null;
	}

	@After
	public void tearDown() {
		// The path is fixed when AdController loads, so a saved ad would reach later tests.
		new File(AdController.savedAdPath).delete();
		AdController.cachedAd = null;
		AdController.cachedShareText = null;
	}

	/**
	 * Writes an Ad with id 42, the given object as its only material and one share text for each
	 * of four platforms; the material's class decides whether the loader accepts the file.
	 */
	private static Ad save(Object material) throws Exception {
		Ad ad = new Ad();
		ad.id = 42;
		ad.materialInfoList = new ArrayList<Object>();
		ad.materialInfoList.add(material);
		ad.shareText = new ShareText();
		ad.shareText.sinaText = "sina";
		ad.shareText.qzoneText = "qzone";
		ad.shareText.renrenText = "renren";
		ad.shareText.tencentText = "tencent";
		File file = new File(AdController.savedAdPath);
		// The folder of savedAdPath may not exist yet, and FileOutputStream does not create it.
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(ad);
		}
		return ad;
	}

	@Test
	public void savedAdGivesEachPlatformItsShareText() throws Exception {
		save(7);
		assertEquals(42, AdController.loadAd().id);
		// The Integer 7 comes back as the material after the round trip through the file.
		assertEquals(7, AdController.loadAd().materialInfoList.get(0));
		assertEquals("sina", AdController.getShareText(SharePlatforms.SINA));
		assertEquals("qzone", AdController.getShareText(SharePlatforms.QZONE));
		assertEquals("renren", AdController.getShareText(SharePlatforms.RENREN));
		assertEquals("tencent", AdController.getShareText(SharePlatforms.TENCENT));
		// No text for WEIXIN was saved, and getShareText gives null for it.
		assertNull(AdController.getShareText(SharePlatforms.WEIXIN));

		AdEvents.logAdEvent(activity, AdEvents.shareSinaEvent, AdController.loadAd());
		// The expected entry joins the event name to the saved ad's id, 42, with '='.
		List<String> events = com.umeng.analytics.b.events;
		assertEquals("ad_share_sina=42", events.get(events.size() - 1));
	}

	@Test
	public void savedAdWithAClassOutsideTheWhitelistIsRefused() throws Exception {
		// Date is serializable but not an accepted material class, so the whole file is rejected
		// and the controller has neither an ad nor share text.
		save(new Date());
		assertNull(ObjectFileLoader.readAdFile(AdController.savedAdPath));
		assertNull(AdController.loadAd());
		assertNull(AdController.getShareText(SharePlatforms.SINA));
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
	}

	/**
	 * Opens the ad dialog from the to_mtxx button, clicks the given view in it, checks that the
	 * dialog closed, idles the looper and returns whichever dialog is latest after that.
	 */
	private static Dialog tapAd(Activity share, int id) {
		share.findViewById(R.id.to_mtxx).performClick();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad instanceof AdDialog);
		ad.findViewById(id).performClick();
		assertFalse(ad.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void companionAppAdOffersToSaveUnsavedPicturesFirst() throws Exception {
		GridPuzzleShareActivity share = GridShareScreen.open();
		// A mobile connection makes the open step show the non-Wi-Fi alert.
		TestNet.network(share, ConnectivityManager.TYPE_MOBILE);
		// the camera's album and the media store, as a phone has them
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		album.mkdirs();
		final List<String> media = new ArrayList<String>();
		// Records the DATA path of each inserted image and returns ids 1, 2 and so on, so the
		// saved pictures can be counted against the files in the album.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) {
				media.add(values.getAsString(MediaStore.Images.ImageColumns.DATA));
				return ContentUris.withAppendedId(uri, media.size());
			}
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		// Closing the ad opens nothing new, so the AdDialog stays the latest dialog.
		assertTrue(tapAd(share, R.id.dialog_close) instanceof AdDialog);

		Dialog ask = tapAd(share, R.id.dialog_image);
		assertEquals("当前九格切图尚未保存，是否保存至相册？", message(ask));
		assertEquals("取消", ((TextView) ask.findViewById(R.id.btn_negative)).getText().toString());
		// Declining the save still moves on to the non-Wi-Fi prompt.
		ask.findViewById(R.id.btn_negative).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(share.getString(R.string.non_wifi_alert), message(prompt));
		prompt.dismiss();

		Dialog save = tapAd(share, R.id.dialog_image);
		assertEquals("保存", ((TextView) save.findViewById(R.id.btn_positive)).getText().toString());
		save.findViewById(R.id.btn_positive).performClick();
		// Waits until a dialog other than the save prompt, one that has a message view, becomes
		// the latest.
		Dialog opened = TestNet.await(() -> ShadowDialog.getLatestDialog() != save && ShadowDialog
				.getLatestDialog().findViewById(R.id.tv_message) != null ? ShadowDialog.getLatestDialog() : null);
		assertEquals(share.getString(R.string.non_wifi_alert), message(opened));
		assertTrue(GridPuzzleSettings.isSavePictureToSd(share));
		// Every file written to the album was also inserted into the media store.
		assertEquals(album.list().length, media.size());
		assertTrue(media.size() > 0);
		opened.dismiss();

		// Once saved, the image opens the app straight away.
		assertEquals(share.getString(R.string.non_wifi_alert), message(tapAd(share, R.id.dialog_image)));
	}
}
