package com.renvozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does: Robolectric creates the application named in the manifest,
 * the activity that answers MAIN/LAUNCHER starts, the splash animation runs to its end, then the
 * window is written as a PNG (-Dlaunch.screenshot, default target/launch.png) and the texts it
 * shows are printed. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
		intent.setClassName(info.packageName, info.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String path = System.getProperty("launch.screenshot", "target/launch.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("application: " + app.getClass().getName() + ", activity: " + info.name);
		System.out.println("screenshot: " + path);
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
