/*
 * Runs the app's home screen. It loads two optional channel images from bundled asset paths,
 * scales the icon and buttons from integer resources, and after a 3 second delay plays a 1 second
 * animation that reveals and enables the controls. Opening a picture checks storage, launches the
 * system picker with request code 10, and onActivityResult turns the returned Uri into a path and
 * opens GridPuzzleActivity when the path is valid. Pressing back twice within two seconds clears a
 * temporary style folder and ends the process.
 */
package com.renvozo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.renvozo.gridpuzzle.GridPuzzleActivity;
import com.renvozo.gridpuzzle.util.GridPuzzleSettings;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapLoader;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.SavePathUtils;
import com.mt.mtxx.storage.GlobalConfig;
import com.mt.mtxx.storage.StorageUtil;
import com.mt.util.download.StorageUtils;
import com.nine.pic.R;
import com.umeng.analytics.a_2;

public class MainActivity extends Activity implements View.OnClickListener
{
    private ValueAnimator logoAnimator;
    private long lastBackPressTime = 0L;
    
    public MainActivity() {
        // The animator runs from 0 to 1, and the update listener maps that fraction onto alpha,
        // scale and translation.
        this.logoAnimator = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f });
    }
    
    private void openImagePicker() {
        // Turns off the save-picture-to-SD setting for the application context before every pick.
        GridPuzzleSettings.setSavePictureToSd(this.getApplicationContext(), false);
        final Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        // Request code 10 is the value onActivityResult checks.
        this.startActivityForResult(intent, 10);
    }
    
    private void exitApp() {
        // Resets GlobalConfig.currentMode and empties the style folder under the template
        // directory before finishing. killProcess then ends the whole process, so all static state
        // is lost.
        GlobalConfig.currentMode = 0;
        StorageUtils.clearDirectory(SavePathUtils.getTemplateDir() + "/style");
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    private void openSettings() {
        final Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        // A null result intent returns before the super call as well.
        if (intent == null)
        {
            return;
        }

        // resultCode is not checked; only a non-null data intent with a resolvable path opens the
        // editor.
        if (requestCode == 10)
        {
            final String imagePath = GridPuzzleActivity.getPathFromUri(this, intent.getData());
            // An unresolvable Uri is ignored silently, while a resolved but invalid path shows the
            // load-failure toast.
            if (imagePath == null) {
                return;
            }
            if (GridPuzzleActivity.isValidImagePath(imagePath))
            {
                final Intent intent2 = new Intent(this, GridPuzzleActivity.class);
                intent2.putExtra("EXTRA_EDIT_IMAGE_FILEPATH", imagePath);
                this.startActivity(intent2);
            }
            else
            {
                ToastHelper.showText(this.getString(R.string.grid_puzzle_load_fail));
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.home_setting: {
                this.openSettings();
                break;
            }
            case R.id.home_open_pic: {
                // Both storage checks show the same message, and the picker opens only when both
                // pass.
                if (!StorageUtil.checkCanUse()) {
                    ToastHelper.showTextRes(R.string.storage_no_enough);
                }
                else if (!StorageUtil.hasMinimumSpace()) {
                    ToastHelper.showTextRes(R.string.storage_no_enough);
                }
                else {
                    this.openImagePicker();
                }
            }
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.layout_main);
        a_2.a(AppConfig.getInstance().getChannelId());
        // Each image is optional: a missing asset leaves its ImageView as laid out. Setting
        // density 320 makes the platform scale the bitmap as if it were made for 320 dpi.
        Bitmap channelBitmap = BitmapLoader.loadBitmap(this, "channel/icon_channel.png");
        if (channelBitmap != null) {
            channelBitmap.setDensity(320);
            ((ImageView)this.findViewById(R.id.img_icon_channel)).setImageBitmap(channelBitmap);
        }
        channelBitmap = BitmapLoader.loadBitmap(this, "channel/channel_logo.png");
        if (channelBitmap != null) {
            channelBitmap.setDensity(320);
            ((ImageView)this.findViewById(R.id.img_channel_logo)).setImageBitmap(channelBitmap);
        }
        this.findViewById(R.id.home_open_pic).setOnClickListener(this);
        this.findViewById(R.id.home_setting).setOnClickListener(this);
        // The integer resources give scales in tenths, so a value of 12 gives 1.2f.
        this.findViewById(R.id.icon).setScaleX(this.getResources().getInteger(R.integer.scale) / 10.0f);
        this.findViewById(R.id.icon).setScaleY(this.getResources().getInteger(R.integer.scale) / 10.0f);
        this.findViewById(R.id.icon_txt).setScaleX(this.getResources().getInteger(R.integer.scale_txt) / 10.0f);
        this.findViewById(R.id.icon_txt).setScaleY(this.getResources().getInteger(R.integer.scale_txt) / 10.0f);
        this.findViewById(R.id.home_open_pic).setScaleX(this.getResources().getInteger(R.integer.scale_btn) / 10.0f);
        this.findViewById(R.id.home_open_pic).setScaleY(this.getResources().getInteger(R.integer.scale_btn) / 10.0f);
        this.logoAnimator.setDuration(1000L);
        this.logoAnimator.setInterpolator(new DecelerateInterpolator());
        final int riseDistance = this.getResources().getInteger(R.integer.trans);
        // The button's starting offset is read once here, and the update listener slides it from
        // that offset to 0. With an offset of 100, the fraction 0.5 places it at 50.
        final float translationY = this.findViewById(R.id.home_open_pic).getTranslationY();
        this.logoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animator) {
            }
            
            @Override
            public void onAnimationEnd(final Animator animator) {
                MainActivity.this.findViewById(R.id.home_setting).setClickable(true);
                MainActivity.this.findViewById(R.id.home_open_pic).setClickable(true);
            }
            
            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
            
            // While the animation runs, the top logo, its text and both channel images are hidden
            // and the two buttons stay unclickable. onAnimationEnd makes the buttons clickable
            // again.
            @Override
            public void onAnimationStart(final Animator animator) {
                MainActivity.this.findViewById(R.id.top_logo).setVisibility(View.GONE);
                MainActivity.this.findViewById(R.id.top_txt).setVisibility(View.GONE);
                MainActivity.this.findViewById(R.id.home_setting).setClickable(false);
                MainActivity.this.findViewById(R.id.home_open_pic).setClickable(false);
                MainActivity.this.findViewById(R.id.img_icon_channel).setVisibility(View.GONE);
                MainActivity.this.findViewById(R.id.img_channel_logo).setVisibility(View.GONE);
            }
        });
        this.logoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float floatValue = (Float)valueAnimator.getAnimatedValue();
                MainActivity.this.findViewById(R.id.home_setting).setAlpha(floatValue);
                // home_main grows to 1.2 times its size and rises by the resource distance. At
                // fraction 0.5 it is at scale 1.1 and raised by half that distance.
                MainActivity.this.findViewById(R.id.home_main).setScaleX(1.0f + 0.2f * floatValue);
                MainActivity.this.findViewById(R.id.home_main).setScaleY(1.0f + 0.2f * floatValue);
                MainActivity.this.findViewById(R.id.home_main).setTranslationY(-riseDistance * floatValue);
                MainActivity.this.findViewById(R.id.home_open_pic).setAlpha(floatValue);
                MainActivity.this.findViewById(R.id.home_open_pic).setTranslationY(translationY - translationY * floatValue);
                MainActivity.this.findViewById(R.id.icon_txt).setAlpha(floatValue);
            }
        });
        // The animation waits 3000 ms, then runs for 1000 ms with a decelerating curve.
        this.logoAnimator.setStartDelay(3000L);
        this.logoAnimator.start();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Back key: a second press within two seconds exits the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // A first press, or one more than 2000 ms after the last recorded press, shows the
                // toast and records the time. Presses at 0 and 1500 ms exit, while presses at 0
                // and 2500 ms show the toast again.
                if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
                    ToastHelper.showText("再按一次退出程序");
                    this.lastBackPressTime = System.currentTimeMillis();
                }
                else {
                    this.exitApp();
                }
                return true;
            }
            catch (Exception ex) {
                // If this handling throws, the exception is logged and the key falls through to
                // the default Activity handling.
                Debug.printStackTrace(ex);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
