/*
 * Opens an installed app by package name, or else sends the user to get it. openOrInstallApp first
 * asks bringAppToFront to raise an existing task of that package, and starts the launch intent
 * only when that fails. With no launch intent, and only when the network status check returns 1,
 * it opens a store page or downloads the APK, depending on the platform.
 */
package com.renvozo.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.mtxx.config.AppConfig;
import com.mt.util.download.DownloadUtils;
import com.nine.pic.R;

import java.io.File;
import java.util.List;

public class AppLauncher {


    public static void openApp(final Activity activity) {
        openOrInstallApp(activity, "https://download.example/app.apk", "com.mt.mtxx.mtxx");
    }

    public static void openOrInstallApp(Activity activity, String downUrl, String packageName) {
        // A null or empty URL or package name makes the whole call do nothing.
        if (!TextUtils.isEmpty(downUrl) && !TextUtils.isEmpty(packageName)) {
            Intent intent = AppUtils.getLaunchIntent(activity, packageName);
            if (intent != null) {
                // A true result means an existing task was shown, so no second launch is made.
                if (!bringAppToFront(activity, packageName)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else if (NetworkUtils.getNetworkStatus(activity) == 1) {
                if (AppConfig.isGooglePlatform()) {
                    openMarketPage(activity, "https://play.google.com/store/apps/details?id=com.mt.mtxx.mtxx", packageName);
                } else {
                    // The file name comes from the package: com.a.b becomes com_a_b.apk in the
                    // download directory.
                    String fileName = packageName.replace('.', '_') + ".apk";
                    DownloadUtils.startDownload(activity, downUrl, DownloadUtils.getDownloadPath() + File.separator + fileName);
                }
            } else {
                ToastHelper.showText("网络连接失败,请检测网络");
            }
        }
    }

    private static void openMarketPage(Context activity, String marketPage, String packageName) {
        try {
            // If the store app is absent, this intent is null and setComponent throws; the catch
            // then opens the web page instead.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(comp);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketPage)));
        }
    }

    @SuppressLint("NewApi")
    private static boolean bringAppToFront(Context activity, String packageName) {
        int sdk = Build.VERSION.SDK_INT;
        // Below API level 11 no task lookup is tried, and the caller launches normally.
        if (sdk < 11) {
            return false;
        }

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        // Scans at most 128 recent tasks; the first one whose base component belongs to the
        // package decides the result.
        List<ActivityManager.RecentTaskInfo> taskList = am.getRecentTasks(128, 1);

        if (taskList != null) {
            for (ActivityManager.RecentTaskInfo ti : taskList) {
                if (packageName.equals(ti.baseIntent.getComponent().getPackageName())) {

                    // An id of -1 marks a task that is not running, so it cannot be moved and the
                    // caller must launch it fresh.
                    if (ti.id == -1) {
                        return false;
                    }

                    try {
                        am.moveTaskToFront(ti.id, 0);
                    } catch (AndroidRuntimeException are) {
                        ti.baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(ti.baseIntent);
                        } catch (SecurityException se) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }
}
