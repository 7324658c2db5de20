package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.a.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Sina Weibo SDK and the Weibo service behind it, which no registry serves and
 * this machine cannot reach. It keeps one Weibo account in a folder, named by the system property
 * "weibo.standin.dir" (default: "weibo" under the app's files dir), so a run or a test can give it
 * friends and read its posts back:
 * <pre>
 *   account.properties   the profile: uid, screen_name, avatar, gender, province, city
 *                        (made with a new uid by the first sign-in when absent)
 *   friends.txt          the names the account follows, one a line
 *   tokens.properties    the access tokens signed in: token = expiry time (ms)
 *   pictures/            pictures uploaded and not yet posted
 *   statuses/N/          each posted status: text.txt and its pictures 1.jpg, 2.jpg, ...
 * </pre>
 * Errors carry Weibo's codes: 21332 token invalid or expired, 20019 the same text as the latest
 * status, 20005 a picture that cannot be read. "weibo.standin.latency" (ms, default 0) delays
 * every answer, as a far server does.
 */
public final class WeiboApi {

	public static final String DIR_PROPERTY = "weibo.standin.dir";
	public static final String LATENCY_PROPERTY = "weibo.standin.latency";
	public static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;

	private static final SecureRandom random = new SecureRandom();

	private WeiboApi() {
	}

	public static File folder(Context context) {
		String dir = System.getProperty(DIR_PROPERTY);
		File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "weibo");
		folder.mkdirs();
		return folder;
	}

	/**
	 * Signs in to the folder's account: a new token for its uid.
	 */
	public static synchronized b authorize(Context context) throws WeiboException {
		answerDelay();
		File folder = folder(context);
		Properties account = load(new File(folder, "account.properties"));
		if (account.getProperty("uid") == null) {
			String uid = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
			account.setProperty("uid", uid);
			account.setProperty("screen_name", "weibo_" + uid);
			store(account, new File(folder, "account.properties"));
		}
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		long expiresTime = System.currentTimeMillis() + TOKEN_LIFETIME;
		Properties tokens = load(new File(folder, "tokens.properties"));
		tokens.setProperty(token, String.valueOf(expiresTime));
		store(tokens, new File(folder, "tokens.properties"));
		return new b(token, expiresTime, account.getProperty("uid"));
	}

	/**
	 * The profile of the account the token signs in.
	 */
	public static synchronized Properties showUser(Context context, b token) throws WeiboException {
		answerDelay();
		checkToken(context, token);
		return load(new File(folder(context), "account.properties"));
	}

	/**
	 * The names the account follows.
	 */
	public static synchronized List<String> friends(Context context, b token) throws WeiboException {
		answerDelay();
		checkToken(context, token);
		List<String> names = new ArrayList<String>();
		File file = new File(folder(context), "friends.txt");
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						if (line.trim().length() > 0) {
							names.add(line.trim());
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new WeiboException(10001, e.toString());
			}
		}
		return names;
	}

	/**
	 * Uploads one picture; its id goes into a later update.
	 */
	public static synchronized String uploadPicture(Context context, b token, String path) throws WeiboException {
		answerDelay();
		checkToken(context, token);
		File source = path == null ? null : new File(path);
		if (source == null || !source.isFile()) {
			throw new WeiboException(20005, "picture not readable: " + path);
		}
		File pictures = new File(folder(context), "pictures");
		pictures.mkdirs();
		String picId = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + extension(source.getName());
		copy(source, new File(pictures, picId));
		return picId;
	}

	/**
	 * Posts a status with the pictures uploaded before; returns its number.
	 */
	public static synchronized String update(Context context, b token, String text, List<String> picIds) throws WeiboException {
		answerDelay();
		checkToken(context, token);
		File statuses = new File(folder(context), "statuses");
		statuses.mkdirs();
		int last = 0;
		String[] names = statuses.list();
		for (String name : names) {
			last = Math.max(last, Integer.parseInt(name));
		}
		if (last > 0 && text.equals(readText(new File(statuses, last + "/text.txt")))) {
			throw new WeiboException(20019, "repeated weibo text");
		}
		File status = new File(statuses, String.valueOf(last + 1));
		status.mkdirs();
		File pictures = new File(folder(context), "pictures");
		for (int i = 0; i < picIds.size(); i++) {
			File picture = new File(pictures, picIds.get(i));
			if (!picture.renameTo(new File(status, (i + 1) + extension(picIds.get(i))))) {
				throw new WeiboException(20005, "picture not uploaded: " + picIds.get(i));
			}
		}
		try {
			OutputStream out = new FileOutputStream(new File(status, "text.txt"));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			throw new WeiboException(10001, e.toString());
		}
		return status.getName();
	}

	private static void checkToken(Context context, b token) throws WeiboException {
		String expiry = token == null ? null : load(new File(folder(context), "tokens.properties")).getProperty(token.b());
		if (expiry == null || Long.parseLong(expiry) < System.currentTimeMillis()) {
			throw new WeiboException(21332, "invalid_access_token");
		}
	}

	private static void answerDelay() {
		long latency = Long.getLong(LATENCY_PROPERTY, 0);
		if (latency > 0) {
			try {
				Thread.sleep(latency);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	private static String readText(File file) throws WeiboException {
		try {
			InputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static void copy(File from, File to) throws WeiboException {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			throw new WeiboException(20005, e.toString());
		}
	}

	private static Properties load(File file) throws WeiboException {
		Properties properties = new Properties();
		if (file.exists()) {
			try {
				InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				properties.load(reader);
				reader.close();
			} catch (IOException e) {
				throw new WeiboException(10001, e.toString());
			}
		}
		return properties;
	}

	private static void store(Properties properties, File file) throws WeiboException {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			properties.store(writer, null);
			writer.close();
		} catch (IOException e) {
			throw new WeiboException(10001, e.toString());
		}
	}
}
