/*
 * Drives GridPuzzleActivity the way a user does: the home screen's open-picture button, the
 * gallery result, then the editor that home starts, and checks dialogs, drawn pixels, intents and
 * the effect rect. Test pictures are solid ORANGE PNGs in a temporary folder. The default frame
 * draws RED at the corner and the style at grid position 1 draws GREEN, so pixel() tells frame
 * from picture, and grey() shows that filter 1 ran. Loading and filtering run behind wait dialogs,
 * so most steps call settle(), which advances the looper until none is showing. Every editor that
 * is built goes into editors so pauseEditors can pause it after the test, and touch, drag and
 * pinch build multi-pointer MotionEvents that move and zoom the picture.
 */
package com.renvozo.gridpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mt.mtxx.dialog.AsyncDialogTask;
import com.mt.mtxx.image.JNI;
import com.nine.pic.R;
import com.renvozo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The grid editor, opened from the home screen's "open picture". */
@RunWith(RobolectricTestRunner.class)
public class GridPuzzleActivityTest {
    /**
     * Fill colour of every test picture; centre pixels are compared with it to tell the picture
     * from a filtered one.
     */
    private static final int ORANGE = Color.rgb(230, 120, 20);
    /**
     * Corner colours expected from the default frame (RED) and from the style at grid position 1
     * (GREEN).
     */
    private static final int RED = 0xFFE53935, GREEN = 0xFF43A047;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<GridPuzzleActivity> editor;
    /**
     * Holds every controller built by open or by the recreation tests, so pauseEditors reaches
     * earlier editors too, not only the last.
     */
    private final List<ActivityController<GridPuzzleActivity>> editors = new ArrayList<>();

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports mounted external storage and 100000 blocks at the root for any free-space query.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    /** Pausing cancels the scroll tip's timer, which would fire into a later test. */
    @After
    public void pauseEditors() {
        for (ActivityController<GridPuzzleActivity> c : editors) {
            // An editor that is already finishing, like the one after a load failure, is not
            // paused.
            if (!c.get().isFinishing()) c.pause();
        }
    }

    private String picture(String name, int w, int h) throws Exception {
        File file = tmp.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ORANGE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded picture keeps exactly ORANGE.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Home → "open picture" → the gallery gives path → the editor that home starts. */
    private GridPuzzleActivity open(String path) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_open_pic).performClick();
        ShadowActivity shadowHome = shadowOf(home);
        ShadowActivity.IntentForResult pick = shadowHome.getNextStartedActivityForResult();
        // Request code 10 is the gallery pick, which the test answers with path.
        assertEquals(10, pick.requestCode);
        // Dequeued and unused, so the start fetched after the result is the one that home sends in
        // response.
        shadowHome.getNextStartedActivity();
        shadowHome.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path))));
        // Also dequeued, which leaves the editor's intent as the next started activity.
        shadowHome.getNextStartedActivityForResult();
        // Building the editor from the intent home started gives it the path home passed along.
        editor = Robolectric.buildActivity(GridPuzzleActivity.class,
                shadowHome.getNextStartedActivity()).setup();
        editors.add(editor);
        return editor.get();
    }

    private GridPuzzleActivity loaded(String path) throws Exception {
        GridPuzzleActivity activity = open(path);
        settle();
        return activity;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds, each advancing the looper 10 ms and sleeping 10 ms of real time
        // (about 10 s in all), so background threads get time; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Waits until no wait dialog is showing. */
    private static void settle() throws Exception {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A ProgressDialog or a dialog with a txt_progress view counts as a wait dialog.
                if (d.isShowing() && (d instanceof ProgressDialog
                        || d.findViewById(R.id.txt_progress) != null)) {
                    return false;
                }
            }
            return true;
        });
        // One more 10 ms step runs work posted when the last wait dialog closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The colour the view shows at (fx, fy) of its size. */
    private static int pixel(View view, float fx, float fy) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // fx and fy are fractions of the view size: on a 400-pixel-wide view, fx 0.01 reads column
        // 4 (the frame) and 0.5 reads column 200 (the picture).
        return shot.getPixel((int) (view.getWidth() * fx), (int) (view.getHeight() * fy));
    }

    private static boolean grey(int c) {
        // ORANGE (230, 120, 20) fails this test, so a grey centre means the greying filter ran.
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    private static int tipDialogs() {
        int count = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps every dialog shown during the test, so this counts tips shown
            // so far, not only the visible ones.
            if (d.findViewById(R.id.imgv_hand) != null) count++;
        }
        return count;
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer: four values give two pointers, with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and n matches the two arrays, so one event
        // carries every pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View view, float dx) {
        // Starts at the view's centre and moves sideways in two steps: dx -30 goes to x-15, then
        // to x-30.
        float y = view.getHeight() / 2f, x = view.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(view, MotionEvent.ACTION_UP, x + dx, y);
    }

    private static void pinch(View view, float... halfSpans) {
        float centreX = view.getWidth() / 2f, y = view.getHeight() / 2f, halfSpan = halfSpans[0];
        touch(view, MotionEvent.ACTION_DOWN, centreX - halfSpan, y);
        // Adds the second finger, with pointer index 1 encoded in the action; both fingers sit
        // symmetrically about the centre.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centreX - halfSpan, y, centreX + halfSpan, y);
        // Each half span moves both fingers, so a rising list such as 0.35w, 0.42w, 0.49w spreads
        // them apart.
        for (float s : halfSpans) {
            halfSpan = s;
            touch(view, MotionEvent.ACTION_MOVE, centreX - halfSpan, y, centreX + halfSpan, y);
        }
        // Lifts pointer 1 at the last span, then pointer 0 with the final up.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centreX - halfSpan, y, centreX + halfSpan, y);
        touch(view, MotionEvent.ACTION_UP, centreX - halfSpan, y);
    }

    private static void pickStyle(GridPuzzleActivity activity, int position) throws Exception {
        activity.findViewById(R.id.rlayout_style).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = popup.getContentView().findViewById(R.id.gv_style);
        // Clicks the item view that the adapter builds for position, passing position as the id
        // too; the popup must close and the style's work must finish before this returns.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertFalse(popup.isShowing());
        settle();
    }

    private static View filter(GridPuzzleActivity activity, int index) {
        // Child 0 restores the original picture and child 1 turns it grey, as the filter tests
        // show.
        return ((ViewGroup) activity.findViewById(R.id.llayout_filters)).getChildAt(index);
    }

    @Test
    public void loadShowsWaitDialogThenPictureUnderDefaultFrame() throws Exception {
        GridPuzzleActivity activity = loaded(picture("square.png", 120, 120));
        // Takes the last ProgressDialog shown, which must be the load dialog with the load-picture
        // message.
        ProgressDialog wait = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) wait = (ProgressDialog) d;
        }
        assertEquals(activity.getString(R.string.grid_puzzle_load_picture),
                ((ShadowProgressDialog) Shadow.extract(wait)).getMessage().toString());
        assertFalse(wait.isShowing());
        // Corner from the default frame, centre from the picture, and no scroll tip for a square
        // picture.
        assertEquals(RED, pixel(activity.puzzleView, 0.01f, 0.01f));
        assertEquals(ORANGE, pixel(activity.puzzleView, 0.5f, 0.5f));
        assertEquals(0, tipDialogs());

        // a wait task's completion may change views
        new AsyncDialogTask(activity, "", "") {
            @Override
            public void doInBackground() {
            }

            @Override
            public void onComplete() {
                activity.findViewById(R.id.btn_save).setVisibility(View.GONE);
                activity.findViewById(R.id.rlayout_style).setVisibility(View.GONE);
            }
        }.executeAsync();
        // Passes only once onComplete has run and hidden the style button.
        waitFor(() -> activity.findViewById(R.id.rlayout_style).getVisibility() == View.GONE);
    }

    @Test
    public void nonSquarePictureShowsScrollTipOncePerOrientation() throws Exception {
        // Two wide pictures show the tip once between them; a tall one shows it again, so the
        // count goes 1, 1, 2.
        loaded(picture("wide1.png", 200, 100));
        assertEquals(1, tipDialogs());
        loaded(picture("wide2.png", 200, 100));
        assertEquals(1, tipDialogs());
        loaded(picture("tall.png", 100, 200));
        assertEquals(2, tipDialogs());
    }

    @Test
    public void unreadablePictureShowsLoadFailAndCloses() throws Exception {
        File broken = tmp.newFile("broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        GridPuzzleActivity activity = open(broken.getPath());
        // The bytes do not decode as an image, so the editor finishes and shows the load-fail
        // toast.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.grid_puzzle_load_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stylePopupMarksCurrentStyleAndChangesFrameAndIcon() throws Exception {
        GridPuzzleActivity activity = loaded(picture("square.png", 120, 120));
        activity.findViewById(R.id.rlayout_style).performClick();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_style);
        // The current style, at position 0, carries a background marker and position 1 has none.
        assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgv_style).getBackground() != null);
        assertNull(grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgv_style).getBackground());
        // A second click closes the popup before pickStyle opens it again.
        activity.findViewById(R.id.rlayout_style).performClick();

        pickStyle(activity, 1);
        // Grid position 1 holds styleId 2.
        assertEquals(2, activity.currentStyle.styleId);
        assertEquals(GREEN, pixel(activity.puzzleView, 0.01f, 0.01f));
        Bitmap icon = ((BitmapDrawable) activity.styleIcon.getDrawable()).getBitmap();
        assertEquals(GREEN, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        // Choosing the style already in use must leave modified false.
        activity.modified = false;
        pickStyle(activity, 1);
        assertFalse(activity.modified);
    }

    @Test
    public void filterAppliesOriginalRestoresAndBusyBlocksClicks() throws Exception {
        GridPuzzleActivity activity = loaded(picture("square.png", 120, 120));
        filter(activity, 1).performClick();
        settle();
        assertTrue(grey(pixel(activity.puzzleView, 0.5f, 0.5f)));
        filter(activity, 0).performClick();
        settle();
        assertEquals(ORANGE, pixel(activity.puzzleView, 0.5f, 0.5f));

        // While a finger is down on the picture, the filter and save clicks are ignored: the
        // filter stays 0 and no activity starts until the finger lifts.
        touch(activity.puzzleView, MotionEvent.ACTION_DOWN, 50, 50);
        filter(activity, 1).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals(0, activity.currentFilter.filterIndex);
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(activity.puzzleView, MotionEvent.ACTION_UP, 50, 50);
        filter(activity, 1).performClick();
        settle();
        assertEquals(1, activity.currentFilter.filterIndex);
    }

    @Test
    public void filterParamsReachTheFilterAsNumbers() throws Exception {
        GridPuzzleActivity activity = loaded(picture("square.png", 120, 120));
        // Params "0" leave the picture orange and "100,0" turn it grey, so the comma-separated
        // string must reach the filter as numbers.
        activity.onFilterSelected(new FilterItem(1, 1, "0"));
        settle();
        assertEquals(ORANGE, pixel(activity.puzzleView, 0.5f, 0.5f));
        activity.onFilterSelected(new FilterItem(1, 1, "100,0"));
        settle();
        assertTrue(grey(pixel(activity.puzzleView, 0.5f, 0.5f)));
    }

    @Test
    public void moveAndZoomChangeEffectRectAndMarkModified() throws Exception {
        GridPuzzleActivity activity = loaded(picture("wide.png", 200, 100));
        // Read as left, top, right, bottom, the same order the save test uses to build a RectF.
        float[] start = activity.puzzleView.getEffectRect();
        assertFalse(activity.modified);
        // Dragging the picture 30 px left moves the rect's left edge right and keeps its width
        // within 0.5.
        drag(activity.puzzleView, -30);
        settle();
        float[] moved = activity.puzzleView.getEffectRect();
        assertTrue(moved[0] > start[0]);
        assertEquals(start[2] - start[0], moved[2] - moved[0], 0.5f);
        assertTrue(activity.modified);

        int w = activity.puzzleView.getWidth();
        // Fingers spread from 0.35w to 0.49w each side of the centre; zooming in must shrink the
        // rect's width by more than 1.
        pinch(activity.puzzleView, w * 0.35f, w * 0.42f, w * 0.49f);
        settle();
        float[] zoomed = activity.puzzleView.getEffectRect();
        assertTrue(zoomed[2] - zoomed[0] < moved[2] - moved[0] - 1);
    }

    @Test
    public void backAsksToDiscardThenGalleryPictureLoadsIntoSameEditor() throws Exception {
        GridPuzzleActivity activity = loaded(picture("square.png", 120, 120));
        pickStyle(activity, 1);
        filter(activity, 1).performClick();
        settle();
        // With changes made, back asks first; the negative button keeps the editor open and opens
        // no gallery.
        activity.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_back).performClick();
        // Confirming starts the gallery pick with request code 10.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, pick.requestCode);
        String other = picture("other.png", 90, 90);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(other))));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(other, next.getStringExtra("EXTRA_EDIT_IMAGE_FILEPATH"));
        // Robolectric applies no launch mode: deliver the intent as Android does for the manifest's.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(next.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        assertEquals(activity.getComponentName(), next.getComponent());
        // With singleTop and the editor on top, the intent goes to the same instance instead of a
        // new editor.
        editor.newIntent(next);
        settle();
        assertEquals(activity, editor.get());
        assertFalse(activity.isFinishing());
        assertEquals(90, JNI.getCut9Control(activity).getBitmap().getWidth());
        // The new picture resets the style to 1 and the filter to 0, which brings back the red
        // frame and orange centre.
        assertEquals(1, activity.currentStyle.styleId);
        assertEquals(0, activity.currentFilter.filterIndex);
        assertEquals(RED, pixel(activity.puzzleView, 0.01f, 0.01f));
        assertEquals(ORANGE, pixel(activity.puzzleView, 0.5f, 0.5f));

        // The gallery trip is over, so an editor recreated (with the intent it now holds, as a
        // configuration change does) loads the picture again.
        Bundle state = new Bundle();
        editor.saveInstanceState(state).pause().stop().destroy();
        editors.remove(editor);
        // Recreated from state saved after the gallery trip; a width of 90 shows that other.png
        // was loaded, not the first picture.
        editor = Robolectric.buildActivity(GridPuzzleActivity.class, activity.getIntent()).setup(state);
        editors.add(editor);
        waitFor(() -> editor.get().puzzleView.getPuzzleViewRect() != null);
        settle();
        assertEquals(90, JNI.getCut9Control(activity).getBitmap().getWidth());
    }

    @Test
    public void saveOpensShareScreenWithFrameAndEffectRect() throws Exception {
        GridPuzzleActivity activity = loaded(picture("wide.png", 200, 100));
        activity.findViewById(R.id.btn_save).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GridPuzzleShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The default frame's asset path and the view's current effect rect are passed to the
        // share screen.
        assertEquals("grid_puzzle/frame_1.png", share.intent.getStringExtra("KEY_GRID_PUZZLE_FRAME_PATH"));
        float[] r = activity.puzzleView.getEffectRect();
        assertEquals(new RectF(r[0], r[1], r[2], r[3]),
                share.intent.getParcelableExtra("KEY_GRID_PUZZLE_EFFECT_RECT"));
        assertTrue(r[2] > r[0] && r[3] > r[1]);
    }

    @Test
    public void recreationRestoresStyleFilterAndPositionButNotDuringGalleryTrip() throws Exception {
        GridPuzzleActivity original = loaded(picture("wide.png", 200, 100));
        pickStyle(original, 1);
        filter(original, 1).performClick();
        settle();
        drag(original.puzzleView, 25);
        settle();
        // Saved after the drag, to compare with the recreated editor's position.
        Rect position = original.puzzleView.getPuzzleViewRect();

        editor.recreate();
        settle();
        GridPuzzleActivity recreated = editor.get();
        // recreate must give a new instance, so the checks below test restored state.
        assertNotEquals(original, recreated);
        waitFor(() -> recreated.puzzleView.getPuzzleViewRect() != null);
        settle();
        assertEquals(2, recreated.currentStyle.styleId);
        assertEquals(1, recreated.currentFilter.filterIndex);
        // Style 2, filter 1 and the dragged position all survive, and the view redraws green and
        // grey.
        assertEquals(position, recreated.puzzleView.getPuzzleViewRect());
        assertEquals(GREEN, pixel(recreated.puzzleView, 0.01f, 0.01f));
        assertTrue(grey(pixel(recreated.puzzleView, 0.5f, 0.5f)));

        recreated.findViewById(R.id.btn_back).performClick();
        // Confirming discard starts the gallery trip, during which a recreated editor loads
        // nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();
        editor.recreate();
        settle();
        // No picture rect and no new dialog: nothing is reloaded or restored while the gallery
        // pick is pending.
        assertNull(editor.get().puzzleView.getPuzzleViewRect());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
