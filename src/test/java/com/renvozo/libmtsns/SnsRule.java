package com.renvozo.libmtsns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renvozo.ad.AdController;
import com.renvozo.libmtsns.SinaWeibo.model.SinaUserInfo;
import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.share.SinaShareActivity;
import com.sina.weibo.sdk.WeiboApi;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the SNS tests: a fresh Weibo account folder (the stand-in's "weibo.standin.dir") holding
 * the account "小明" (uid 1234567890); the process-wide state earlier tests leave behind (cached
 * platforms holding an earlier application, the share draft, the ad's share text) is cleared.
 */
public class SnsRule extends TemporaryFolder {
	public static final String NAME = "小明", UID = "1234567890";
	public File folder;

	@Override
	protected void before() throws Throwable {
		super.before();
		folder = newFolder("weibo");
		System.setProperty(WeiboApi.DIR_PROPERTY, folder.getPath());
		write("account.properties", "uid=" + UID + "\nscreen_name=" + NAME + "\ngender=m\n");
		clearStatics();
	}

	@Override
	protected void after() {
		System.clearProperty(WeiboApi.DIR_PROPERTY);
		System.clearProperty(WeiboApi.LATENCY_PROPERTY);
		try {
			clearStatics();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.after();
	}

	private static void clearStatics() throws Exception {
		Field cache = PlatformManager.class.getDeclaredField("mPlatformCache");
		cache.setAccessible(true);
		cache.set(null, null);
		SinaShareActivity.savedText = null;
		Field ad = AdController.class.getDeclaredField("cachedAd");
		ad.setAccessible(true);
		ad.set(null, null);
		setAdShareText(null);
	}

	/** The saved ad's Weibo share text, as AdController keeps it once read. */
	public static void setAdShareText(String text) throws Exception {
		Object shareText = null;
		if (text != null) {
			Constructor<?> make = Class.forName("com.renvozo.ad.ShareText").getDeclaredConstructor();
			make.setAccessible(true);
			shareText = make.newInstance();
			Field sinaText = shareText.getClass().getField("sinaText");
			sinaText.setAccessible(true);
			sinaText.set(shareText, text);
		}
		Field cached = AdController.class.getDeclaredField("cachedShareText");
		cached.setAccessible(true);
		cached.set(null, shareText);
	}

	public void write(String name, String text) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Signed in as the app keeps it after a sign-in: the token and the profile. */
	public void signIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SinaUserInfoFetcher.saveAccessToken(app, WeiboApi.authorize(app));
		SinaUserInfo info = new SinaUserInfo();
		info.id = UID;
		info.name = NAME;
		SinaUserInfoFetcher.saveUserInfo(app, info);
	}

	/** Runs the main looper until the condition holds (the SNS work runs on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** Runs the main looper for the given real time. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Waits, the main looper standing still, until the condition holds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}
}
