/*
 * Checks, one at a time and apart from any screen flow, the static helpers and tables the grid
 * editor depends on. These are image path validation, turning a URI into a file path through a
 * content provider, the style list read from assets, and the bottom bar's filter parameters. The
 * tests share no state except the temporary folder rule, which gives them real files whose
 * existence the path check can see.
 */
package com.renvozo.gridpuzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.res.Resources;

import com.nine.pic.R;
import com.renvozo.gridpuzzle.BottomBarFragment;
import com.renvozo.gridpuzzle.FilterItem;
import com.renvozo.gridpuzzle.GridPuzzleActivity;
import com.renvozo.library.util.bitmap.BitmapLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules the grid editor rests on. */
@RunWith(RobolectricTestRunner.class)
public class GridPuzzleRulesTest {
    /**
     * Gives real files that JUnit deletes after each test, so existence checks have something to
     * find.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Answers _data for content://pictures/one and an empty cursor for anything else. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The cursor takes the caller's projection as its columns, and the one-value row assumes a
         * single requested column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("/one".equals(uri.getPath())) cursor.addRow(new Object[] {"/sdcard/one.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void isValidImagePathNeedsSlashPictureExtensionAndExistingFile() throws Exception {
        // Each case isolates one rule. The upper-case ".JPG" shows that extensions are matched
        // regardless of case. "dir.v/file" shows that a dot in a folder name is not an extension.
        // "a.png" lacks a slash, "missing.png" does not exist, and ".txt" is not a picture
        // extension.
        File jpg = tmp.newFile("x.JPG");
        File noExt = new File(tmp.newFolder("dir.v"), "file");
        assertTrue(noExt.createNewFile());
        File txt = tmp.newFile("notes.txt");
        assertTrue(GridPuzzleActivity.isValidImagePath(jpg.getPath()));
        assertFalse(GridPuzzleActivity.isValidImagePath(null));
        assertFalse(GridPuzzleActivity.isValidImagePath(""));
        assertFalse(GridPuzzleActivity.isValidImagePath("a.png"));
        assertFalse(GridPuzzleActivity.isValidImagePath(tmp.getRoot() + "/missing.png"));
        assertFalse(GridPuzzleActivity.isValidImagePath(noExt.getPath()));
        assertFalse(GridPuzzleActivity.isValidImagePath(txt.getPath()));
    }

    @Test
    public void getPathFromUriReadsDataColumnElseFallsBackToUriPath() {
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("/sdcard/one.jpg",
                GridPuzzleActivity.getPathFromUri(activity, Uri.parse("content://pictures/one")));
        // An empty cursor yields null rather than falling back to the URI's path. Only a file URI
        // falls back to its path, and a null URI gives null.
        assertNull(GridPuzzleActivity.getPathFromUri(activity, Uri.parse("content://pictures/none")));
        assertEquals("/tmp/pic.png",
                GridPuzzleActivity.getPathFromUri(activity, Uri.fromFile(new File("/tmp/pic.png"))));
        assertNull(GridPuzzleActivity.getPathFromUri(activity, null));
    }

    @Test
    public void styleListIsParsedInOrderWithFramesAndIconsInAssets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is the selected style's one-based index, and the third is passed as
        // null here.
        GridStylePopup popup = new GridStylePopup(activity, 1, null);
        assertEquals(3, popup.mStyles.size());
        for (int i = 0; i < popup.mStyles.size(); i++) {
            GridStyle style = popup.mStyles.get(i);
            assertEquals(i + 1, style.styleId);
            assertEquals("grid_puzzle/frame_" + (i + 1) + ".png", style.framePath);
            assertEquals("grid_puzzle/icon_" + (i + 1) + ".png", style.iconPath);
            assertEquals("grid_style_" + (i + 1), style.statisticsId);
            // Loading each frame and icon proves that the parsed paths exist in the assets.
            assertNotNull(BitmapLoader.loadBitmap(activity, style.framePath));
            assertNotNull(BitmapLoader.loadBitmap(activity, style.iconPath));
        }
        assertEquals(popup.mStyles.get(0), popup.getSelectedStyle());
        // the index is one-based, so the last style is the list's size
        assertEquals(3, new GridStylePopup(activity, 3, null).getSelectedStyle().styleId);
    }

    @Test
    public void everyFilterOfTheBarHasItsCountOfNumericParams() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        BottomBarFragment bar = new BottomBarFragment();
        // Visits every name in grid_puzzle_filter_names. Integer.valueOf throws on a non-numeric
        // parameter, which fails the test.
        for (int i = 0; i < res.getStringArray(R.array.grid_puzzle_filter_names).length; i++) {
            bar.setSelectedIndex(i);
            FilterItem filter = bar.getSelectedFilter(res);
            String[] params = filter.filterParams.split(",");
            assertEquals(filter.filterCount, params.length);
            for (String param : params) Integer.valueOf(param);
        }
        // Resetting returns the selection to the first filter.
        bar.resetSelection();
        assertEquals(0, bar.getSelectedFilter(res).filterIndex);
    }
}
