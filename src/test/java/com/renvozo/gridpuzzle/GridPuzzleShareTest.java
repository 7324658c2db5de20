/*
 * Drives the grid share screen through the app as a user would, under Robolectric. Before each
 * test, GridShareScreen.saveFromEditor goes from home through picking a 600 x 600 picture to the
 * editor's save, and keeps both the editor and the intent it started the share screen with.
 * openShareScreen then builds the share activity from that intent and finds its fragment. Each
 * test reads the fragment's picturePaths, where index 11 is the full square and indexes 1 to 9 are
 * its thirds, and then clicks one of the save, back, home or Weibo buttons.
 */
package com.renvozo.gridpuzzle;

import static com.mt.core.NativeImageTest.CELLS;
import static com.mt.core.NativeImageTest.assertColor;
import static com.renvozo.libmtsns.SnsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.mt.core.NativeImageTest;
import com.mt.mtxx.image.JNI;
import com.nine.pic.R;
import com.renvozo.share.SinaShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * From the app's start: home, pick a picture, the editor, save, then the share screen's cut, save to
 * album, back, home and share buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GridPuzzleShareTest {

	/**
	 * Kept so the back and home tests can hand the share screen's result code back to it with
	 * receiveResult and check whether the editor ends.
	 */
	private GridPuzzleActivity editor;
	/**
	 * The same intent serves two purposes: it rebuilds a second share screen in the save test, and
	 * it matches the editor's pending request when a result is fed back.
	 */
	private Intent shareIntent;
	private GridPuzzleShareActivity share;
	private GridPuzzleShareFragment fragment;
	/**
	 * Each call builds a new activity from shareIntent and overwrites share, so later clicks act
	 * on the newest screen. The fragment is found by the tag the activity adds it under.
	 */
	private GridPuzzleShareFragment openShareScreen() throws Exception {
		share = GridShareScreen.show(shareIntent);
		return (GridPuzzleShareFragment) share.getSupportFragmentManager()
				.findFragmentByTag(GridPuzzleShareFragment.CLASS_NAME);
	}

	/** Home, pick a 600 x 600 grid picture, the editor, save: the share screen with its cut. */
	@Before
	public void fromTheAppsStart() throws Exception {
		// The cut test expects this picture's nine cells to carry the CELLS colours in row-major
		// order.
		shareIntent = GridShareScreen.saveFromEditor(NativeImageTest.writeGridPicture(
				new File(RuntimeEnvironment.getApplication().getCacheDir(), "grid.jpg"), 600, 600));
		editor = GridShareScreen.editor;
		fragment = openShareScreen();
	}

	/**
	 * Reads picturePaths at call time, so after a save it returns the album copies. The save test
	 * therefore takes it before clicking to keep the temporary files.
	 */
	private List<File> files() {
		List<File> files = new ArrayList<File>();
		for (String path : fragment.picturePaths) {
			files.add(new File(path));
		}
		return files;
	}

	@Test
	public void cutMakesTwelvePicturesWithNineThirdsOfTheFramedSquare() {
		String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.jgqt/";
		assertEquals(12, fragment.picturePaths.size());
		for (File file : files()) {
			assertTrue(file.getPath(), file.isFile() && file.getPath().startsWith(tempDir));
		}
		// The last path is the full framed square, and its width serves as the side that each
		// third is measured against.
		Bitmap full = BitmapFactory.decodeFile(fragment.picturePaths.get(11));
		int side = full.getWidth();
		assertEquals(side, full.getHeight());
		// Piece i samples the centre of its own third. For example, i = 5 gives x = (4 % 3) * side
		// / 3 + side / 6 = side / 2 and y = (4 / 3) * side / 3 + side / 6 = side / 2, which is the
		// middle cell.
		for (int i = 1; i <= 9; i++) {
			Bitmap piece = BitmapFactory.decodeFile(fragment.picturePaths.get(i));
			assertEquals(side / 3, piece.getWidth());
			assertColor(CELLS[i - 1], piece.getPixel(side / 6, side / 6));
			// the same third of the full picture
			assertColor(full.getPixel((i - 1) % 3 * side / 3 + side / 6, (i - 1) / 3 * side / 3 + side / 6),
					piece.getPixel(side / 6, side / 6));
		}

		// The grid shows only the nine pieces, labelled from one, so child 8 reads "9".
		assertEquals(9, fragment.shareGridView.getChildCount());
		View item = fragment.shareGridView.getChildAt(8);
		assertEquals("9", ((TextView) item.findViewById(R.id.tv_index)).getText().toString());
		assertNotNull(((android.widget.ImageView) item.findViewById(R.id.iv_thumb)).getDrawable());
		// The preview's centre falls in the middle cell, CELLS[4].
		Bitmap preview = ((BitmapDrawable) fragment.previewImage.getDrawable()).getBitmap();
		assertColor(CELLS[4], preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
	}

	@Test
	public void saveCopiesToTheAlbumOnceAndANewShareScreenReusesTheSavedPaths() throws Exception {
		List<File> temp = files();
		share.findViewById(R.id.btn_save).performClick();
		// The save finishes asynchronously, and waitFor pumps the main looper until the second
		// save button replaces the first.
		waitFor(() -> share.findViewById(R.id.btn_save_2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, share.findViewById(R.id.btn_save).getVisibility());

		String camera = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
		List<Intent> broadcasts = new ArrayList<Intent>();
		// Only scan-file broadcasts are counted, and there is one per picture in path order.
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) {
				broadcasts.add(broadcast);
			}
		}
		assertEquals(12, broadcasts.size());
		assertEquals(12, GridShareScreen.mediaRows.size());
		for (int i = 0; i < 12; i++) {
			// Each picture is moved rather than copied: it keeps its file name under DCIM/Camera,
			// the temporary file is gone, and both the media row's _data and the scan URI point at
			// the new path.
			String saved = camera + temp.get(i).getName();
			assertEquals(saved, fragment.picturePaths.get(i));
			assertTrue(new File(saved).isFile());
			assertFalse(temp.get(i).exists());
			assertEquals(saved, GridShareScreen.mediaRows.get(i).getAsString(MediaStore.Images.ImageColumns.DATA));
			assertEquals(Uri.parse("file://" + saved), broadcasts.get(i).getData());
		}

		// A second click after the save must not insert again. The sleep and idle give any
		// background work time to run before the row count is checked.
		share.findViewById(R.id.btn_save).performClick();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, GridShareScreen.mediaRows.size());

		// A fresh share screen from the same intent picks up the saved paths and starts in the
		// saved state.
		GridPuzzleShareFragment again = openShareScreen();
		assertEquals(fragment.picturePaths, again.picturePaths);
		assertEquals(View.VISIBLE, share.findViewById(R.id.btn_save_2).getVisibility());
	}

	@Test
	public void saveThatCannotCopyToTheAlbumKeepsThePictures() throws Exception {
		// Swaps the empty album folder, made by saveFromEditor, for a plain file so copying into
		// it cannot succeed. The assert confirms that the swap happened.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		assertTrue(camera.delete() && camera.createNewFile());
		share.findViewById(R.id.btn_save).performClick();
		// Even when the album cannot be written, the save ends in the saved state and every
		// picture stays at its path.
		waitFor(() -> share.findViewById(R.id.btn_save_2).getVisibility() == View.VISIBLE);
		for (File file : files()) {
			assertTrue(file.getPath(), file.isFile());
		}
	}

	@Test
	public void backDeletesTheUnsavedPicturesAndTheEditorKeepsItsPicture() {
		// Back finishes the screen with result code 2 and deletes the unsaved cut pictures.
		share.findViewById(R.id.btn_back).performClick();
		assertTrue(share.isFinishing());
		assertEquals(2, shadowOf(share).getResultCode());
		for (File file : files()) {
			assertFalse(file.exists());
		}

		// Given code 2, the editor stays open and its cut control still holds the bitmap.
		shadowOf(editor).receiveResult(shareIntent, 2, null);
		assertFalse(editor.isFinishing());
		assertNotNull(JNI.getCut9Control(editor).getBitmap());
	}

	@Test
	public void homeConfirmsThenDeletesReleasesAndEndsTheEditorToo() {
		// Home does not finish the screen at first; it shows a confirmation dialog.
		share.findViewById(R.id.btn_home).performClick();
		assertFalse(share.isFinishing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(share.getString(R.string.puzzle_grid_edit_back_title),
				((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());

		// Confirming finishes the screen with code 100, deletes the pictures and releases the cut
		// control's bitmap, and code 100 then ends the editor too.
		confirm.findViewById(R.id.btn_positive).performClick();
		assertTrue(share.isFinishing());
		assertEquals(100, shadowOf(share).getResultCode());
		for (File file : files()) {
			assertFalse(file.exists());
		}
		assertNull(JNI.getCut9Control(share).getBitmap());

		shadowOf(editor).receiveResult(shareIntent, 100, null);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void weiboButtonNeedsTheNetworkThenHandsOnTheNinePictures() throws Exception {
		// Clears earlier launches so that only what the Weibo button starts is seen.
		shadowOf(share).clearNextStartedActivities();
		ConnectivityManager connectivity = share.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the button shows the network error dialog and starts nothing.
		// The saved NetworkInfo is restored afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		share.findViewById(R.id.btn_share_2_sina).performClick();
		assertEquals(share.getString(R.string.network_error), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_message)).getText().toString());
		assertNull(shadowOf(share).getNextStartedActivity());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		share.findViewById(R.id.btn_share_2_sina).performClick();
		Intent sina = shadowOf(share).getNextStartedActivity();
		assertEquals(SinaShareActivity.class.getName(), sina.getComponent().getClassName());
		// Weibo receives the full square as its main picture and the nine pieces, indexes 1 to 9,
		// as the list.
		assertEquals(fragment.picturePaths.get(11), sina.getStringExtra("sharePicPath"));
		assertEquals(fragment.picturePaths.subList(1, 10), sina.getStringArrayListExtra("EXTRA_SHARE_PICS_PATH_LIST"));
	}
}
