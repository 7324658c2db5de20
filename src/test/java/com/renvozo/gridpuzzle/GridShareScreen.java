package com.renvozo.gridpuzzle;

import static com.renvozo.libmtsns.SnsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.nine.pic.R;
import com.renvozo.MainActivity;
import com.renvozo.mtxx.config.SavePathUtils;
import com.renvozo.share.SinaShareActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Home → pick a picture → the editor → save → the grid share screen, cut. */
public final class GridShareScreen {

	/** The phone's media store, which takes the album's new pictures (Robolectric's refuses _data). */
	public static final List<ContentValues> mediaRows = new ArrayList<ContentValues>();

	/** The editor that saveFromEditor left open under the share screen. */
	public static GridPuzzleActivity editor;

	/**
	 * Home → pick the picture → the editor → save: the intent the editor starts the share screen
	 * with.
	 */
	public static Intent saveFromEditor(File picture) throws Exception {
		mediaRows.clear();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Uri insert(Uri uri, ContentValues values) {
				mediaRows.add(values);
				return ContentUris.withAppendedId(uri, mediaRows.size());
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the camera's album, as a phone has it
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		ShadowStatFs.registerStats(SavePathUtils.getSaveDir(RuntimeEnvironment.getApplication()),
				1000000, 100000, 100000);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.home_open_pic).performClick();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		editor = Robolectric.buildActivity(GridPuzzleActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> editor.puzzleView.getEffectRect()[2] > 0);
		editor.findViewById(R.id.btn_save).performClick();
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		return started.intent;
	}

	/** The share screen started with the editor's intent, once its cut is shown. */
	public static GridPuzzleShareActivity show(Intent shareIntent) throws Exception {
		GridPuzzleShareActivity share = Robolectric.buildActivity(GridPuzzleShareActivity.class,
				shareIntent).setup().get();
		GridPuzzleShareFragment fragment = (GridPuzzleShareFragment) share.getSupportFragmentManager()
				.findFragmentByTag(GridPuzzleShareFragment.CLASS_NAME);
		waitFor(() -> fragment.adapter != null);
		shadowOf(share).clearNextStartedActivities();
		return share;
	}

	/** The share screen of a plain picture. */
	public static GridPuzzleShareActivity open() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return show(saveFromEditor(picture));
	}

	/** The grid share screen's Weibo button: the Weibo share screen it starts. */
	public static SinaShareActivity openWeibo() throws Exception {
		GridPuzzleShareActivity grid = open();
		grid.findViewById(R.id.btn_share_2_sina).performClick();
		return Robolectric.buildActivity(SinaShareActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
	}
}
