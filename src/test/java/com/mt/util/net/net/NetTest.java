/*
 * Checks two parts of the net package. The first is JsonParser, which turns JSON text into nested
 * maps and lists and reports two kinds of error message. The second is HttpManager.download, run
 * against two local TestNet servers: one answers 200 with a fixed body and the other answers 404.
 * Download progress goes to a Handler on the main looper and is collected only once that looper is
 * idled.
 */
package com.mt.util.net.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.net.ProgressData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

	@Test
	public void jsonBecomesMapsAndLists() {
		JsonParser parser = new JsonParser();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		assertEquals("success", parser.parseJson(map,
				"{\"a\":1,\"o\":{\"b\":\"x\",\"in\":{\"c\":true}},\"l\":[{\"d\":2},{\"d\":3}]}"));
		// Numbers come back as Integer, objects as Map and arrays as List, two levels deep here,
		// so 1 compares equal to the int literal.
		assertEquals(1, map.get("a"));
		Map<?, ?> o = (Map<?, ?>) map.get("o");
		assertEquals("x", o.get("b"));
		assertEquals(true, ((Map<?, ?>) o.get("in")).get("c"));
		List<?> l = (List<?>) map.get("l");
		assertEquals(3, ((Map<?, ?>) l.get(1)).get("d"));

		// A top-level array merges its objects into one map; parseJsonArray keeps them apart.
		Map<String, Object> merged = new LinkedHashMap<String, Object>();
		assertEquals("success", parser.parseJson(merged, "[{\"k\":1},{\"k\":2,\"m\":3}]"));
		// Objects in a top-level array merge in order, so k's later value 2 overwrites 1 and m
		// from the second object is kept.
		assertEquals(2, merged.get("k"));
		assertEquals(3, merged.get("m"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		assertEquals("success", parser.parseJsonArray(list, "[{\"k\":1},{\"k\":2}]"));
		assertEquals(1, list.get(0).get("k"));
		assertEquals(2, list.get(1).get("k"));
	}

	@Test
	public void invalidJsonIsReported() {
		JsonParser parser = new JsonParser();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Text that is not JSON and a null string both give invalidJsonMessage. Well-formed JSON
		// of the wrong shape gives parseErrorMessage: an array of numbers for parseJson, or an
		// object for parseJsonArray.
		assertEquals(parser.invalidJsonMessage, parser.parseJson(map, "not json"));
		assertEquals(parser.invalidJsonMessage, parser.parseJson(map, null));
		assertEquals(parser.parseErrorMessage, parser.parseJson(map, "[1,2]"));
		assertEquals(parser.parseErrorMessage,
				parser.parseJsonArray(new ArrayList<Map<String, Object>>(), "{\"a\":1}"));
	}

	@Test
	public void downloadSavesTheFileAndReportsProgress() throws Exception {
		// A fixed seed makes the 50000-byte body the same on every run, so the saved file can be
		// compared byte for byte.
		byte[] body = new byte[50000];
		new Random(7).nextBytes(body);
		HttpServer files = TestNet.serve(200, body, null);
		HttpServer missing = TestNet.serve(404, new byte[0], null);
		try {
			final List<ProgressData> progress = new ArrayList<ProgressData>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					progress.add((ProgressData) msg.obj);
				}
			};
			String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/net/";
			String url = TestNet.url(files, "/f.bin");
			NetResponse response = HttpManager.getInstance().download(url, dir, "f.bin", handler,
					null, null, null);
			// download has already returned, but its progress messages sit in the main looper's
			// queue until this idle hands them to the handler.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(response.success);
			assertArrayEquals(body, Files.readAllBytes(new File(dir, "f.bin").toPath()));
			assertEquals(ProgressData.DownloadState.TRANSFERRING, progress.get(0).state);
			ProgressData last = progress.get(progress.size() - 1);
			assertEquals(ProgressData.DownloadState.SUCCESS, last.state);
			assertEquals(body.length, last.current);
			assertEquals(body.length, last.total);
			assertEquals(url, last.tag);

			// A null handler is passed here, so download must work with no progress receiver; a
			// 404 must yield ERROR_PIC_NOT_FOUND and leave no g.bin behind.
			NetResponse gone = HttpManager.getInstance().download(TestNet.url(missing, "/g.bin"),
					dir, "g.bin", null, null, null, null);
			assertFalse(gone.success);
			assertEquals(HttpManager.ERROR_PIC_NOT_FOUND, gone.error);
			assertFalse(new File(dir, "g.bin").exists());
		} finally {
			// Each server runs on its own thread pool, so both are stopped even when an assertion
			// fails.
			files.stop(0);
			missing.stop(0);
		}
	}
}
