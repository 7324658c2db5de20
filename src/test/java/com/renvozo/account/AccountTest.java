/*
 * Drives Weibo sign-in through WeiboAuthListener against a local account server, which the JVM's
 * HTTP proxy properties put in the path of the app's requests. It then checks what ends up in the
 * "account" preferences, on the server and in the latest toast. setUp builds the server with
 * AccountManager's encryptKey and points http.proxyHost and http.proxyPort at its port; tearDown
 * stops the server and clears both properties. signIn writes the signed-in account into the
 * SnsRule and waits for the listener's callbacks, while connect calls handleAuthResult directly so
 * a test can pass crafted or null users. The last test covers MTUser's JSON parsing and its
 * preference round trip with no network at all.
 */
package com.renvozo.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mt.mtxx.storage.GlobalConfig;
import com.mt.util.net.net.TestNet;
import com.mt.util.share.managers.BaseUser;
import com.mt.util.share.managers.SinaWeiboManager;
import com.nine.pic.R;
import com.renvozo.account.BaseAuthListener.AuthType;
import com.renvozo.libmtsns.SnsRule;
import com.renvozo.standin.AccountServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Connect and bind after a sign-in to the Weibo stand-in, against the account-server stand-in,
 * which the JVM proxy settings put in place of the app's host.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * signIn writes the account to sign in as into this rule's account.properties before each
	 * login.
	 */
	@Rule public SnsRule weibo = new SnsRule();

	private Activity activity;
	private AccountServer server;
	private SharedPreferences account;

	@Before
	public void setUp() throws Exception {
		// Sets a random 64-bit key, written as 16 hex digits, only when none is already given, so
		// a key set from outside the test is kept; this happens before the activity and server are
		// built.
		if (System.getProperty("mtcrypt.key") == null) {
			System.setProperty("mtcrypt.key", String.format("%016x", new SecureRandom().nextLong()));
		}
		activity = Robolectric.setupActivity(Activity.class);
		// The server gets the key held by the app's AccountManager, so both ends use the same key.
		server = new AccountServer(AccountManager.getInstance(activity).encryptKey);
		// Requests the app sends to its own host now reach this local server through the proxy.
		proxyTo(server.getPort());
		account = activity.getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the proxy keeps later tests from sending requests to a port that is no longer
		// listening.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static BaseUser weiboUser(String uid, String name) {
		BaseUser user = new BaseUser();
		user.uid = uid;
		user.name = name;
		user.token = "weibo-token";
		return user;
	}

	/**
	 * Skips the Weibo login and hands the user straight to the listener, then idles the main
	 * looper so posted work such as toasts runs before the caller asserts.
	 */
	private void connect(BaseUser user) {
		new WeiboAuthListener(activity, AuthType.CONNECT).handleAuthResult(user, "sina", "weibo");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs in to the Weibo stand-in's account and lets the listener connect or bind it; the
	 * caller's listener hears it done, never cancelled or failed.
	 */
	private void signIn(AuthType type, String uid, String name, String avatar) throws Exception {
		// Each line is one key=value property; the avatar line is left out when avatar is null, as
		// in the bind test.
		weibo.write("account.properties", "uid=" + uid + "\nscreen_name=" + name
				+ (avatar == null ? "" : "\navatar=" + avatar) + "\n");
		// onCancel and onFailure both set cancelled, so the assertFalse at the end fails on either
		// outcome.
		AtomicBoolean done = new AtomicBoolean(), cancelled = new AtomicBoolean();
		new SinaWeiboManager(activity).login(new WeiboAuthListener(activity, type, new ExtendedListener() {
			public void onDone() {
				done.set(true);
			}

			public void onCancel() {
				cancelled.set(true);
			}

			public void onFailure() {
				cancelled.set(true);
			}
		}));
		// Waits until onDone has set done, then idles the looper for anything posted after it.
		TestNet.await(done::get);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cancelled.get());
	}

	@Test
	public void connectCreatesThenFindsTheUserAndFetchesTheAvatar() throws Exception {
		// A short body served as the avatar; the test only checks that the cached file matches it
		// byte for byte.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		HttpServer avatars = TestNet.serve(200, png, null);
		try {
			signIn(AuthType.CONNECT, "2001", "微博用户", TestNet.url(avatars, "/a.png"));
			String id = account.getString("id", null);
			assertEquals("微博用户", server.user(id).getString("name"));
			// The first connect for uid 2001 creates the user, so isNewCreated is true and the
			// latest toast is not the login-success text.
			assertTrue(account.getBoolean("isNewCreated", false));
			assertEquals("2001", account.getString("weiboId", null));
			File avatar = new File(GlobalConfig.getCacheDirectory(), "avatar.png");
			assertArrayEquals(png, Files.readAllBytes(avatar.toPath()));
			assertEquals(avatar.getPath(), account.getString("avatarLocalPath", null));
			assertNotEquals(activity.getString(R.string.share_loginSuccess),
					ShadowToast.getTextOfLatestToast());

			// A second connect with the same uid finds that user: the saved id is unchanged,
			// isNewCreated is false and the login-success toast shows.
			signIn(AuthType.CONNECT, "2001", "微博用户", TestNet.url(avatars, "/a.png"));
			assertEquals(id, account.getString("id", null));
			assertFalse(account.getBoolean("isNewCreated", true));
			assertEquals(activity.getString(R.string.share_loginSuccess),
					ShadowToast.getTextOfLatestToast());
		} finally {
			avatars.stop(0);
		}
	}

	@Test
	public void bindSendsTheWeiboUserWithTheSavedAccount() throws Exception {
		signIn(AuthType.CONNECT, "3001", "甲", null);
		String id = account.getString("id", null);

		// Bind runs against the id that the connect above saved, so the server's user with that id
		// gains a weibo entry for uid 3002.
		signIn(AuthType.BIND, "3002", "乙", null);
		JSONObject weibo = server.user(id).getJSONObject("external_platforms").getJSONObject("weibo");
		assertEquals("3002", weibo.getString("id"));
		assertEquals("乙", weibo.getString("screen_name"));
		assertEquals("3002", account.getString("weiboId", null));
		assertEquals("乙", account.getString("weiboName", null));
		assertEquals(activity.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
		// The last broadcast sent must carry the bind action.
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(BaseAuthListener.BIND_SINA_ACTION,
				broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void failuresBecomeTheirMessages() throws Exception {
		// The server refuses an empty name with its error code.
		connect(weiboUser("4001", ""));
		assertEquals(activity.getString(R.string.account_register_name_null),
				ShadowToast.getTextOfLatestToast());
		assertNull(account.getString("id", null));

		// A null user ends with the retry message.
		connect(null);
		assertEquals(activity.getString(R.string.author_failed_retry),
				ShadowToast.getTextOfLatestToast());

		HttpServer failing = TestNet.serve(500, "oops".getBytes(), null);
		try {
			// Points the proxy at a server that answers 500 to every request; the expected toast
			// is the bad-request text followed by the status code, 500.
			proxyTo(failing.getAddress().getPort());
			connect(weiboUser("4001", "丙"));
			assertEquals(activity.getString(R.string.account_badRequestErrorCode) + 500,
					ShadowToast.getTextOfLatestToast());
		} finally {
			failing.stop(0);
		}

		// Nothing listens on the proxy port any more.
		connect(weiboUser("4001", "丙"));
		assertEquals(activity.getString(R.string.share_connectFailed),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userLoadsServerJsonAndSavesToPreferences() throws Exception {
		MTUser user = new MTUser();
		// is_auto_created sets isNewCreated, and external_platforms.weibo fills weiboId and
		// weiboName.
		user.loadInfo(new JSONObject("{\"id\":\"7\",\"name\":\"n\",\"gender\":\"1\","
				+ "\"is_auto_created\":true,\"city_id\":5,"
				+ "\"external_platforms\":{\"weibo\":{\"id\":\"w\",\"screen_name\":\"s\"}}}"));
		assertTrue(user.isNewCreated);
		assertEquals("w", user.weiboId);
		assertEquals("s", user.weiboName);
		// Saving a user with loaded info returns 1; the empty MTUser at the end returns -1.
		assertEquals(1, user.saveAllInfo2SP(activity));

		MTUser read = new MTUser();
		read.getAllInfo4SP(activity);
		assertEquals("7", read.id);
		assertEquals("n", read.name);
		// city_id 5 from the JSON comes back as cityCode.
		assertEquals(5, read.cityCode);
		assertTrue(read.isNewCreated);
		assertEquals("w", read.weiboId);

		assertEquals(-1, new MTUser().saveAllInfo2SP(activity));
	}
}
