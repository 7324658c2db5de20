/*
 * Loads the image named by the launching intent into a native control through JNI, then shows it
 * in a GridPuzzleView under a frame overlay picked from a style popup, with an effect picked from
 * a bottom bar fragment. Loading the image, loading style bitmaps and applying a filter run in
 * background tasks. These store bitmaps in fields and post message codes to the handler, which
 * pushes the bitmaps into views on the main thread. Saved state keeps the style index, filter
 * index, view rect and effect rect, so a recreated instance reapplies them once loading ends. Back
 * leads through a discard dialog to the gallery, and a picked image relaunches this activity with
 * its path.
 */
package com.renvozo.gridpuzzle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.gridpuzzle.util.GridPuzzleSettings;
import com.renvozo.gridpuzzle.widget.GridPuzzleView;
import com.renvozo.gridpuzzle.widget.GridStyle;
import com.renvozo.gridpuzzle.widget.GridStylePopup;
import com.renvozo.gridpuzzle.widget.OnStyleSelectedListener;
import com.renvozo.gridpuzzle.widget.ProgressTask;
import com.renvozo.gridpuzzle.widget.ScaleStateListener;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapLoader;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.mt.mtxx.dialog.AsyncDialogTask;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.mtxx.image.JNI;
import com.mt.util.download.DownloadUtils;
import com.nine.pic.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GridPuzzleActivity extends MTFragmentActivity implements View.OnClickListener,
        PuzzleViewListener, ScaleStateListener, OnStyleSelectedListener {

    static final String logTag = GridPuzzleActivity.class.getSimpleName();
    /**
     * Passed to the native loadImage call as its second argument, next to the fixed 1200 and 11.
     */
    int maxSize = 500;
    /**
     * Static, so it outlives this instance; set from a returned uri just before this activity
     * relaunches itself with that path.
     */
    public static String sharedImagePath = null;
    private GridStylePopup stylePopup;
    // Handler message codes
    private final int msgInit = 101;
    private final int msgRenderBitmap = 106;
    private final int msgUpdateBitmaps = 107;
    private final int msgApplyEffect = 108;
    GridPuzzleView puzzleView;
    ImageView styleIcon;
    private BottomBarFragment bottomFragment;
    GridStyle currentStyle = null;
    /**
     * Set through setInteractive and around each button action; while it is true, onClick ignores
     * every click.
     */
    private boolean busy = false;
    Dialog loadingDialog = null;
    String picturePath = null;
    FilterItem currentFilter = null;
    Bitmap originalBitmap = null;
    Bitmap effectBitmap = null;
    Bitmap backgroundBitmap = null;
    Bitmap foregroundBitmap = null;
    /**
     * Set by a scroll, a filter change, a style change or a reset. It is cleared only when the
     * share or cancel result comes back with the save-to-SD flag still set.
     */
    boolean modified = false;
    /**
     * True only when created from saved state; startLoadingTask then reapplies the current filter
     * once the picture is loaded.
     */
    boolean restored = false;
    /**
     * Comes from saved state and is passed to setBitmap so the view reopens at the same rect; null
     * when there is no saved state.
     */
    Rect defaultViewRect = null;
    /**
     * Used once by the first applyFilter call after a restore, then set back to null.
     */
    private RectF defaultEffectRect = null;
    /**
     * Set when the gallery is opened; a recreated instance with it set skips loading the intent
     * picture in onCreate.
     */
    private boolean backToAlbum = false;
    private View styleButton;
    /**
     * Kept so onPause can cancel a pending auto-hide.
     */
    private TimerTask hideTipTask;

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @return The value of the _data column, which is typically a file path.
     */
    public static String getPathFromUri(final Context context,
                                         final Uri uri) {
        String uriPath = null;
        if (uri != null) {
            final String column = MediaStore.Images.Media.DATA;
            final String[] projection = {
                    column
            };

            // Asks only for the DATA column, so the column index below comes from this one-column
            // projection.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                    // lacks the column; the finally block still closes the cursor.
                    final int column_index = cursor.getColumnIndexOrThrow(column);
                    cursor.moveToFirst();
                    final int count = cursor.getCount();
                    // An empty cursor leaves the path null instead of reading from an invalid
                    // position.
                    if (count != 0) {
                        uriPath = cursor.getString(column_index);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                // no cursor from the provider: fall back to the raw uri path
                uriPath = uri.getPath();
            }
        }

        // Null when the uri is null or the query found no rows.
        return uriPath;

    }

    /**
     * Must run after initBottomFragment, since it reads and sets the fragment's selection. Without
     * saved state, style index 1 and the fragment's own selection are used.
     */
    private void restoreState(final Bundle savedInstanceState) {
        int style = 1;
        if (savedInstanceState != null) {
            Debug.log(logTag, "savedInstanceState != null");
            style = savedInstanceState.getInt("KEY_GRID_STYLE_INDEX", style);
            int selectedIndex = savedInstanceState
                    .getInt("KEY_DEFAULT_INDEX",
                            0);
            bottomFragment.setSelectedIndex(selectedIndex);
            defaultViewRect = savedInstanceState.getParcelable("KEY_DEFAULT_PUZZLE_VIEW_RECT");
            // The key keeps its spelling "EFFECY"; onSaveInstanceState writes the same string, and
            // both must match.
            defaultEffectRect = savedInstanceState.getParcelable("KEY_DEFAULT_PUZZLE_EFFECY_RECT");
            backToAlbum = (savedInstanceState.getInt("KEY_BACK_2_ALBUM", 0) == 1);
            restored = true;
        } else {
            restored = false;
        }
        // The popup is rebuilt in both branches; currentStyle and currentFilter are then read back
        // so they match the restored indexes.
        stylePopup = new GridStylePopup(this, style, this);
        currentStyle = stylePopup.getSelectedStyle();
        currentFilter = bottomFragment.getSelectedFilter(getResources());
    }

    /**
     * Runs on background tasks. It parses the filter's parameters and runs the native effect over
     * one of three rects. It keeps the resulting bitmap and posts msgApplyEffect so the view is
     * updated on the main thread.
     */
    private void applyFilter(final FilterItem filter, final boolean defaultParam) {
        if (filter != null) {
            String strparam = filter.filterParams;
            // comma-separated list of integer filter parameters
            String[] paramParts = strparam.split(",");
            // Example: "12,40" gives [12, 40]. Every part must be an integer; an empty or
            // non-numeric part makes Integer.valueOf throw NumberFormatException.
            int[] filterParams = new int[paramParts.length];
            for(int i=0; i<paramParts.length; i++) {
                filterParams[i] = Integer.valueOf(paramParts[i]);
                Debug.log(logTag, "filterParams[i]=" + filterParams[i]);
            }
            Debug.log(logTag, "filter.filterIndex = " + filter.filterIndex +
                    "filter.filterCount = " + filter.filterCount + " ");
            // Only reset passes true; it runs the default effect over the live effect rect.
            if (defaultParam) {
                JNI.getCut9Control(getApplicationContext()).applyDefaultEffect(puzzleView.getEffectRect()
                        , filter.filterIndex, filterParams, filter.filterCount);
            } else if (defaultEffectRect != null) {
                float[] defaultEffectRectTemp = new float[]{
                        defaultEffectRect.left,
                        defaultEffectRect.top,
                        defaultEffectRect.right,
                        defaultEffectRect.bottom
                };
                JNI.getCut9Control(getApplicationContext()).applyEffect(defaultEffectRectTemp
                        , filter.filterIndex, filterParams, filter.filterCount);
                defaultEffectRect = null;
            } else {
                JNI.getCut9Control(getApplicationContext()).applyEffect(puzzleView.getEffectRect()
                        , filter.filterIndex, filterParams, filter.filterCount);
            }
            // Index 0 keeps no effect bitmap, so the handler calls switchBitmap(null, true)
            // instead of showing one.
            if (filter.filterIndex != 0) {
                effectBitmap = JNI.getCut9Control(getApplicationContext()).getBitmap();
            } else {
                effectBitmap = null;
            }
            handler.sendEmptyMessage(msgApplyEffect);
        }
    }

    /**
     * Returns true only for a path that is not empty, contains "/", is at least 4 characters long,
     * ends in a listed extension in any case, and names an existing file. Example: "/sdcard/a.JPG"
     * gives extension "jpg" and then depends on File.exists, while "photo.jpg" fails for lack of a
     * slash.
     */
    public static boolean isValidImagePath(final String filePath) {
        boolean bSuccess = false;
        if ((filePath == null) || (filePath.equalsIgnoreCase(""))) {
            return bSuccess;
        }
        final boolean bFilePath = (filePath.lastIndexOf("/") >= 0) && (filePath.length() >= 4);
        if (bFilePath == false) {
            return bSuccess;
        } else if (filePath.equals("")) {
            return bSuccess;
        } else {
            // The extension is taken after the last dot anywhere in the path; "/dir.v2/file"
            // yields "v2/file" and is rejected.
            int beginIndex = filePath.lastIndexOf(".");
            if (beginIndex != -1) {
                String extName = filePath.substring(beginIndex
                        + 1, filePath.length()).toLowerCase();
                if (extName.equals("bmp") || extName.equals("jpg")
                        || extName.equals("jpeg") || extName.equals("peg")
                        || extName.equals("png") || extName.equals("gif")
                        || extName.equals("wbmp") || extName.equals("webp")) {
                    File f = new File(filePath);
                    bSuccess = f.exists();
                }
            }
        }
        return bSuccess;
    }

    /**
     * The caller passes true when the image is taller than wide. Each orientation's tip shows only
     * while its settings flag is set, and showing it clears that flag. Example: a 600x800 image
     * shows the vertical tip if the portrait flag is still set.
     */
    final void showTipDialog(boolean horizontal) {
        boolean showHorizontal = GridPuzzleSettings
                .isShowScrollTipHorizontal(getApplicationContext())
                && (!horizontal);
        boolean showPortrait = GridPuzzleSettings
                .isShowScrollTipPortrait(getApplicationContext()) && horizontal;
        if (showHorizontal || showPortrait) {
            final Dialog dialog = new Dialog(GridPuzzleActivity.this,
                    R.style.tipDialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            LayoutInflater flater = LayoutInflater.from(GridPuzzleActivity.this);
            View view = null;
            if (horizontal) {
                GridPuzzleSettings.setShowScrollTipPortrait(getApplicationContext(), false);
                view = flater.inflate(R.layout.puzzle_grid_tip_v, null);
                ImageView imgvHand = ((ImageView) view.findViewById(R.id.imgv_hand));
                Animation animNew = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.grid_puzzle_sliding_up_down);
                imgvHand.startAnimation(animNew);
            } else {
                GridPuzzleSettings.setShowScrollTipHorizontal(getApplicationContext(), false);
                view = flater.inflate(R.layout.puzzle_grid_tip_h, null);
                ImageView imgvHand = ((ImageView) view.findViewById(R.id.imgv_hand));
                Animation animNew = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.grid_puzzle_sliding_around);
                imgvHand.startAnimation(animNew);
            }
            // Any touch on the tip closes it; returning false leaves the touch unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            dialog.setContentView(view);
            dialog.show();
            // hide the tip automatically after three seconds
            final Timer timer = new Timer();
            hideTipTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // the Timer's thread ends with its one task
                    timer.cancel();
                }
            };
            timer.schedule(hideTipTask, 3000);
        }
    }

    /**
     * Reached from the msgInit message, so loading starts on the main thread; it reads
     * currentStyle, which restoreState or onNewIntent must have set.
     */
    final synchronized void onPictureLoaded() {
        Debug.log(logTag, "mCurrentGridStyleItem = " + currentStyle.framePath);
        startLoadingTask();
    }

    private void loadPictureFromIntent() {
        picturePath = getIntent()
                .getStringExtra("EXTRA_EDIT_IMAGE_FILEPATH");
        // On an invalid path only a toast is shown; the activity stays open with no picture
        // loaded.
        if (!isValidImagePath(picturePath)) {
            ToastHelper.showText(getString(R.string.grid_puzzle_load_fail));
        } else {
            handler.sendEmptyMessage(msgInit);
        }
    }

    /**
     * The background step loads the picture natively; a result of 0 counts as failure and ends the
     * activity. On success it loads both style bitmaps and the native bitmap into fields before
     * posting.
     */
    private void startLoadingTask() {
        new AsyncDialogTask(GridPuzzleActivity.this, getString(R.string.grid_puzzle_wait),
                getString(R.string.grid_puzzle_load_picture)) {

            @Override
            public void doInBackground() {
                Debug.log(logTag, "picturePath = "+picturePath);
                int result = JNI.getCut9Control(getApplicationContext()).loadImage(picturePath, maxSize,
                        1200,
                        11);
                boolean isInvalid = (result == 0);
                if (isInvalid) {
                    ToastHelper.showText(getString(R.string.grid_puzzle_load_fail));
                    GridPuzzleActivity.this.finish();
                }
                else {
                    backgroundBitmap = BitmapLoader.loadBitmap(GridPuzzleActivity.this, currentStyle.iconPath);
                    foregroundBitmap = BitmapLoader.loadBitmap(GridPuzzleActivity.this, currentStyle.framePath);
                    originalBitmap = JNI.getCut9Control(getApplicationContext()).getBitmap();
                    // Both messages go to the same handler in this order, so the style bitmaps are
                    // applied before the picture is rendered.
                    handler.sendEmptyMessage(msgUpdateBitmaps);
                    handler.sendEmptyMessage(msgRenderBitmap);
                    if (restored) {
                        // Passing false lets applyFilter use the effect rect kept from saved
                        // state.
                        applyFilter(currentFilter, false);
                    }
                }
            }
        }.executeAsync();
    }

    private void initBottomFragment() {
        // On recreation the fragment manager may already hold the fragment, so a new one is added
        // only when none is found.
        bottomFragment = (BottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_layout);
        if ((bottomFragment == null) || (!(bottomFragment instanceof BottomBarFragment))) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            bottomFragment = new BottomBarFragment();
            transaction.add(R.id.bottom_layout, bottomFragment).commit();
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        TextView tvwtitle = ((TextView) findViewById(R.id.tvw_pintu_top_title));
        String gridPuzzle = getResources().getString(R.string.puzzle_grid);
        tvwtitle.setText(gridPuzzle);
        tvwtitle.setVisibility(View.VISIBLE);
        styleButton = findViewById(R.id.rlayout_style);
        styleButton.setOnClickListener(this);
        // The puzzle view is built in code, fills the content layout and reports to this activity;
        // onNewIntent repeats these steps for a fresh view.
        puzzleView = new GridPuzzleView(GridPuzzleActivity.this);
        RelativeLayout.LayoutParams puzzleViewLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) findViewById(R.id.rlayout_content))
                .addView(puzzleView, puzzleViewLp);
        puzzleView.setChangeGridPuzzleViewRectListener(this);
        styleIcon = ((ImageView) findViewById(R.id.imgv_style_icon));
    }

    /**
     * The flag only ever turns on here; an unscrolled view leaves an earlier true in place.
     */
    private boolean updateModifiedFlag() {
        boolean isScrolled = puzzleView.isScrolled();
        if (isScrolled) {
            modified = true;
        }
        return modified;
    }

    private void toggleStylePopup() {
        Debug.log(logTag, "doGridStyleAction mGridStylePopupWindow.isShow() = "
                + stylePopup.isShowing());
        if (stylePopup.isShowing()) {
            stylePopup.dismiss();
        } else {
            stylePopup.show(styleButton);
        }
    }

    private void saveAndShare() {
        // A modified picture clears the save-to-SD flag before sharing; onActivityResult reads
        // that flag when the share activity returns.
        if (updateModifiedFlag() && GridPuzzleSettings.isSavePictureToSd(getApplicationContext())) {
            GridPuzzleSettings.setSavePictureToSd(getApplicationContext(), false);
        }
        Intent intent = new Intent(this, GridPuzzleShareActivity.class);
        intent.putExtra("KEY_GRID_PUZZLE_FRAME_PATH", currentStyle.framePath);
        // The array is read as left, top, right, bottom, the same order onSaveInstanceState uses.
        float[] rect = puzzleView.getEffectRect();
        intent.putExtra("KEY_GRID_PUZZLE_EFFECT_RECT",
                new RectF(rect[0], rect[1], rect[2], rect[3]));
        // Request code 2; onActivityResult handles any successful request other than 10 as this
        // share result.
        startActivityForResult(intent, 2);
    }

    private void handleBackAction() {
        Debug.log(logTag, "doBackButtonAction Activity = "+this);
        showDiscardDialog();
    }

    /**
     * Confirming clears the save-to-SD flag and opens the gallery; cancelling only closes the
     * dialog.
     */
    private void showDiscardDialog() {
        DownloadUtils.showSimpleDialog(GridPuzzleActivity.this, "", "是否放弃当前操作图片？", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This clears the save flag before returning to the gallery.
                        GridPuzzleSettings.setSavePictureToSd(getApplicationContext(), false);
                        GridPuzzleActivity.this.pickImageFromGallery();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    final void pickImageFromGallery() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        // Request code 10 marks the gallery result in onActivityResult.
        startActivityForResult(intent, 10);
        // Keeps a recreated instance from reloading the old picture while the gallery is open.
        backToAlbum = true;
    }

    @Override
    public void onFilterSelected(final FilterItem filter) {
        if (filter != null) {
            // Only staying on index 0 keeps the flag unchanged. Example: current 0 and new 0
            // leaves it as is, current 0 and new 3 sets it, and any nonzero current index always
            // sets it.
            if ((currentFilter.filterIndex != 0)
                    || (currentFilter.filterIndex != filter.filterIndex)) {
                modified = true;
            }
            new ProgressTask(this) {

                @Override
                public void doInBackground() {
                    // The selection is recorded inside the background step, just before the filter
                    // runs.
                    currentFilter = filter;
                    applyFilter(filter, false);
                }

                @Override
                public void onFinished() {
                }
            }.execute();
        }
    }

    @Override
    public void onStyleSelected(final GridStyle style) {
        // Only the style bitmaps are reloaded; the native image and current effect are left as
        // they are.
        new ProgressTask(this) {

            @Override
            public void doInBackground() {
                modified = true;
                currentStyle = style;
                backgroundBitmap = BitmapLoader.loadBitmap(GridPuzzleActivity.this,
                        currentStyle.iconPath);
                foregroundBitmap = BitmapLoader.loadBitmap(GridPuzzleActivity.this,
                        currentStyle.framePath);
                handler.sendEmptyMessage(msgUpdateBitmaps);
            }

            @Override
            public void onFinished() {
            }
        }.execute();
    }

    @Override
    public void setInteractive(boolean interactive) {
        // The given value is stored in busy as is and forwarded to the bottom bar; while it is
        // true, onClick ignores clicks.
        busy = interactive;
        bottomFragment.setBusy(busy);
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    /**
     * Reapplies the current filter with its default parameters over the live effect rect and
     * counts as a modification.
     */
    @Override
    public void reset() {
        modified = true;
        new ProgressTask(this) {

            @Override
            public void doInBackground() {
                if (currentFilter != null) {
                    applyFilter(currentFilter, true);
                }
            }

            @Override
            public void onFinished() {
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log("qwe", "onActivityResult resultCode = " + resultCode);
        // Code 100 from any request ends the activity, as does leaving the gallery with no data.
        if (resultCode == 100
                || (resultCode == RESULT_CANCELED && data == null && requestCode == 10)) {
            finish();
        } else if (resultCode == RESULT_OK) {
            // A picked image clears the save flag and, when its path is valid, starts this
            // activity again with that path. An invalid path shows a toast and finishes, and a
            // null path does nothing.
            if(requestCode == 10) {
                GridPuzzleSettings.setSavePictureToSd(getApplicationContext(), false);
                String picturePath = getPathFromUri(this, data.getData());
                if (picturePath != null) {
                    if (isValidImagePath(picturePath)) {
                        Intent intent = new Intent(GridPuzzleActivity.this, GridPuzzleActivity.class);
                        intent.putExtra("EXTRA_EDIT_IMAGE_FILEPATH", picturePath);
                        startActivity(intent);
                    } else {
                        ToastHelper.showText(getString(R.string.grid_puzzle_load_fail));
                        finish();
                    }
                }
            } else {
                // Any other successful request is the share result: native resources are released
                // and this activity relaunches with the returned image, then finishes.
                Debug.log(logTag, "onActivityResult Activity = "+this);
                String imagePath = getPathFromUri(GridPuzzleActivity.this, data.getData());
                puzzleView.recycleBitmaps();
                JNI.getCut9Control(getApplicationContext()).release();
                sharedImagePath = imagePath;
                Intent intent = new Intent();
                intent.setClass(GridPuzzleActivity.this, GridPuzzleActivity.class);
                intent.putExtra("EXTRA_EDIT_IMAGE_FILEPATH", sharedImagePath);
                startActivity(intent);
                finish();
                GridPuzzleSettings.setSavePictureToSd(getApplicationContext(), false);
            }
        } else if (resultCode == 2 || resultCode == RESULT_CANCELED) {
            // When the save flag is still set, the scroll and modified state are cleared, so the
            // next save counts as unmodified unless the picture changes again.
            if (GridPuzzleSettings.isSavePictureToSd(getApplicationContext())) {
                puzzleView.setScrolled(false);
                modified = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each action runs synchronously between setting and clearing busy, so this guard mainly
        // blocks clicks while setInteractive holds it true.
        if (busy) {
            return;
        }
        busy = true;
        switch (v.getId()) {
            case R.id.btn_save:
                saveAndShare();
                break;
            case R.id.btn_back:
                handleBackAction();
                break;
            case R.id.rlayout_style:
                toggleStylePopup();
                break;
            default:
                break;
        }
        busy = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_grid_activity);

        ToastHelper.ensureToast(getApplicationContext());
        com.umeng.analytics.b.a(false);
        // Order matters: the views must exist before restoreState touches the fragment and the
        // style, and loading runs last because it reads currentStyle.
        initViews();
        initBottomFragment();
        restoreState(savedInstanceState);
        // An instance recreated while the gallery was open waits for the gallery result instead.
        if (!backToAlbum) {
            loadPictureFromIntent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The native control is released after the bitmaps are recycled.
        puzzleView.recycleBitmaps();
        BitmapUtils.recycleBitmap(originalBitmap);
        BitmapUtils.recycleBitmap(effectBitmap);
        BitmapUtils.recycleBitmap(backgroundBitmap);
        BitmapUtils.recycleBitmap(foregroundBitmap);
        JNI.getCut9Control(getApplicationContext()).release();
    }

    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackAction();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so loadPictureFromIntent reads the new path. It
        // also ends the gallery trip, so a recreated instance loads the picture again, and drops
        // what an earlier restore kept, so the new picture gets its own rect and no filter.
        setIntent(intent);
        backToAlbum = false;
        restored = false;
        defaultViewRect = null;

        // Rebuilds the state onCreate sets up, using style index 1 and a reset filter selection;
        // the old puzzle view is removed and a fresh one is added before loading.
        puzzleView.recycleBitmaps();
        stylePopup = new GridStylePopup(this, 1, this);
        currentStyle = stylePopup.getSelectedStyle();
        bottomFragment.resetSelection();
        currentFilter = bottomFragment.getSelectedFilter(getResources());

        ((RelativeLayout) findViewById(R.id.rlayout_content)).removeAllViews();
        puzzleView = new GridPuzzleView(GridPuzzleActivity.this);
        RelativeLayout.LayoutParams puzzleViewLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) findViewById(R.id.rlayout_content))
                .addView(puzzleView, puzzleViewLp);
        puzzleView.setChangeGridPuzzleViewRectListener(this);

        loadPictureFromIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hideTipTask != null) {
            // A cancelled task never runs, so the pending auto-hide does not fire after the pause.
            hideTipTask.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match the string restoreState reads.
        outState.putInt("KEY_BACK_2_ALBUM", backToAlbum ? 1 : 0);
        outState.putInt("KEY_GRID_STYLE_INDEX", stylePopup.getSelectedIndex());
        outState.putInt("KEY_DEFAULT_INDEX", bottomFragment.getSelectedIndex());
        outState.putParcelable("KEY_DEFAULT_PUZZLE_VIEW_RECT", puzzleView.getPuzzleViewRect());
        float[] rect = puzzleView.getEffectRect();
        // The effect rect is packed as left, top, right, bottom; applyFilter unpacks it in that
        // order.
        outState.putParcelable("KEY_DEFAULT_PUZZLE_EFFECY_RECT", new RectF(rect[0], rect[1],
                rect[2], rect[3]));
    }

    /**
     * Built without a looper argument, so it binds to the thread that builds the activity, which
     * is the main thread; every view update from the background tasks goes through here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgInit:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    onPictureLoaded();
                    break;
                case msgApplyEffect:
                    // An invalid or missing effect bitmap makes the view call switchBitmap(null,
                    // true).
                    if (BitmapUtils.isValid(effectBitmap)) {
                        puzzleView.switchBitmap(effectBitmap, false);
                    } else {
                        puzzleView.switchBitmap(null, true);
                    }
                    break;
                case msgRenderBitmap:
                    if (BitmapUtils.isValid(originalBitmap)) {
                        int width = originalBitmap.getWidth();
                        int height = originalBitmap.getHeight();
                        puzzleView.setBitmap(originalBitmap, defaultViewRect);
                        // Square images get no tip. Example: 800x600 passes false and shows the
                        // horizontal tip.
                        if (width != height) {
                            showTipDialog(height > width);
                        }
                    }
                    break;
                case msgUpdateBitmaps:
                    // Each bitmap is checked on its own, so one that failed to load does not block
                    // the other.
                    if (BitmapUtils.isValid(backgroundBitmap)) {
                        styleIcon.setImageBitmap(backgroundBitmap);
                    }

                    if (BitmapUtils.isValid(foregroundBitmap)) {
                        puzzleView.setOverlayBitmap(foregroundBitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
