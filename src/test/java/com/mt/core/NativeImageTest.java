/*
 * Robolectric tests for the native image code: the JNI libraries and a colour check, MTMatrix
 * native handles, and the nine-grid cutter from JNI.getCut9Control. The cutter loads a picture,
 * bounded in size and turned by EXIF, applies effects inside a framed rectangle, and cuts the
 * framed square into nine pieces. The static helpers build JPEGs whose colour is known per cell
 * and compare colours loosely. The tests rely on a load made through one cutter() call being seen
 * by getBitmap through the next.
 */
package com.mt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.mt.mtxx.image.JNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The native image libraries: they load, MTMatrix's native matrix, and the rules of the
 * nine-grid cutter that the editor and the share screen rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeImageTest {

	/** The colours of the 3x3 cells of a grid picture, in reading order. */
	public static final int[] CELLS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.MAGENTA, Color.CYAN, Color.WHITE, Color.BLACK, Color.GRAY};

	/**
	 * Writes a w x h JPEG whose lower w x w square holds the nine CELLS colours as a 3x3 grid;
	 * anything above that square is dark grey.
	 */
	public static File writeGridPicture(File file, int w, int h) throws IOException {
		int[] pixels = new int[w * h];
		int top = h - w;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The cell index is row * 3 + column, where row = (y - top) * 3 / w and column = x
				// * 3 / w, both truncated. For example, in a 90x120 picture top is 30, so (15, 45)
				// is cell 0, red, and (45, 45) is cell 1, green.
				pixels[y * w + x] = y < top ? Color.DKGRAY : CELLS[(y - top) * 3 / w * 3 + x * 3 / w];
			}
		}
		return writeJpeg(file, Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
	}

	static File writeJpeg(File file, Bitmap bitmap) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG is lossy even at quality 100, which is why assertColor allows some slack.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/** JPEG keeps colours only roughly. */
	public static void assertColor(int expected, int actual) {
		// Each of red, green and blue may differ by up to 39, and alpha is not compared.
		assertTrue(String.format("expected %08x, got %08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 40
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	private static ImageCutter cutter() {
		return JNI.getCut9Control(RuntimeEnvironment.getApplication());
	}

	private static Bitmap asset(String path) throws IOException {
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path));
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	@Test
	public void librariesLoadAndMatrixIsCreatedAndFreed() throws IOException {
		JNI jni = new NativeInitializer(RuntimeEnvironment.getApplication()).getJni();
		// The bundled check bitmap gives 0 or more, while a plain 1x1 red bitmap gives -1.
		assertTrue(jni.NDKCheckColorARGB8888Index(asset("ndk_check_color.bmp")) >= 0);
		assertEquals(-1, jni.NDKCheckColorARGB8888Index(
				Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888)));

		MTMatrix first = new MTMatrix();
		MTMatrix second = new MTMatrix();
		// Two live matrices get positive, distinct handles.
		assertTrue(first.nativeHandle > 0);
		assertNotEquals(first.nativeHandle, second.nativeHandle);
		// finalize is called directly so the native matrix is freed at a known point instead of by
		// the garbage collector.
		first.finalize();
		// the freed matrix's handle is given out again
		assertEquals(first.nativeHandle, new MTMatrix().nativeHandle);
	}

	@Test
	public void loadTurnsByExifOrientationAndBoundsTheSize() throws IOException {
		int[] halves = new int[80 * 40];
		for (int i = 0; i < halves.length; i++) {
			// i % 80 is the x coordinate, so columns 0 to 39 are red and 40 to 79 are blue.
			halves[i] = i % 80 < 40 ? Color.RED : Color.BLUE;
		}
		File turned = writeJpeg(file("turned.jpg"),
				Bitmap.createBitmap(halves, 80, 40, Bitmap.Config.ARGB_8888));
		ExifInterface exif = new ExifInterface(turned.getPath());
		// EXIF orientation 6 means the stored picture must be turned a quarter clockwise to be
		// shown upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();

		// loadImage returns 1 on success. The picture is well inside the 500 and 1200 limits, so
		// only the turn changes its size.
		assertEquals(1, cutter().loadImage(turned.getPath(), 500, 1200, 11));
		Bitmap shown = cutter().getBitmap();
		// turned a quarter clockwise: the left half is now on top
		assertEquals(40, shown.getWidth());
		assertEquals(80, shown.getHeight());
		assertColor(Color.RED, shown.getPixel(20, 10));
		assertColor(Color.BLUE, shown.getPixel(20, 70));

		// shorter side at most 500, longer side at most 1200
		cutter().loadImage(writeGridPicture(file("wide.jpg"), 1000, 1100).getPath(), 500, 1200, 11);
		// 1000x1100 is scaled by 500 / 1000 = 0.5 to 500x550, whose long side stays within 1200.
		assertEquals(500, cutter().getBitmap().getWidth());
		assertEquals(550, cutter().getBitmap().getHeight());
		cutter().loadImage(writeGridPicture(file("long.jpg"), 600, 2000).getPath(), 500, 1200, 11);
		// 600x2000 would need 500 / 600 for the short side but 1200 / 2000 = 0.6 for the long
		// side. The smaller factor wins, giving 360x1200.
		assertEquals(360, cutter().getBitmap().getWidth());
		assertEquals(1200, cutter().getBitmap().getHeight());
	}

	@Test
	public void missingFileLoadsNothing() {
		// A path with no file makes loadImage return 0.
		assertEquals(0, cutter().loadImage(file("none.jpg").getPath(), 500, 1200, 11));
		assertNull(cutter().getBitmap());
	}

	@Test
	public void filterChangesOnlyTheFramedPartAndIndexZeroIsPlain() throws IOException {
		File picture = writeGridPicture(file("filter.jpg"), 90, 120);
		cutter().loadImage(picture.getPath(), 500, 1200, 11);
		// The 90x120 picture has its grid in rows 30 to 119, 30 px per cell, so this rectangle,
		// read as left, top, right, bottom, is exactly the top-left red cell.
		float[] firstCell = {0, 30, 30, 60};

		cutter().applyEffect(firstCell, 1, new int[]{100}, 1);
		Bitmap grey = cutter().getBitmap();
		int cell = grey.getPixel(15, 45);
		// Equal channels with red above 50 mean the cell turned grey rather than black.
		assertTrue(Color.red(cell) > 50 && Color.red(cell) == Color.green(cell)
				&& Color.green(cell) == Color.blue(cell));
		// The neighbouring cell outside the rectangle keeps its green, so the effect stays inside
		// the frame.
		assertColor(Color.GREEN, grey.getPixel(45, 45));

		cutter().applyDefaultEffect(firstCell, 0, new int[]{0}, 1);
		// Index 0 brings back the original red, so it leaves the picture plain.
		assertColor(Color.RED, cutter().getBitmap().getPixel(15, 45));
	}

	@Test
	public void cutWritesTheFramedSquareInNineThirdsInReadingOrder() throws IOException {
		// 300x450 puts the 300x300 grid below a 150 px grey band. The rectangle {0, 150, 300, 450}
		// is exactly that square, so each ninth is 100x100 and holds one cell.
		File picture = writeGridPicture(file("cut.jpg"), 300, 450);
		cutter().loadImage(picture.getPath(), 500, 1200, 11);
		// The pieces are read back as prefix_1.jpg to prefix_9.jpg, and the full picture as
		// prefix.jpg.
		String prefix = file("cut").getPath();

		cutter().cutPicture("grid_puzzle/frame_1.png", prefix, new float[]{0, 150, 300, 450}, 1);
		cutter().createFullPicture(prefix);

		for (int i = 1; i <= 9; i++) {
			Bitmap piece = BitmapFactory.decodeFile(prefix + "_" + i + ".jpg");
			assertEquals(100, piece.getWidth());
			assertEquals(100, piece.getHeight());
			// Piece i holds CELLS[i - 1], so numbering starts at 1 and runs in reading order.
			assertColor(CELLS[i - 1], piece.getPixel(50, 50));
		}
		// the frame asset's opaque border is merged over the picture's corner
		assertColor(asset("grid_puzzle/frame_1.png").getPixel(0, 0), BitmapFactory.decodeFile(prefix + "_1.jpg").getPixel(1, 1));
		Bitmap full = BitmapFactory.decodeFile(prefix + ".jpg");
		assertEquals(300, full.getWidth());
		// (150, 150) is the middle cell, magenta. In the uncut 300x450 picture that point would be
		// in the green cell, so the full picture is the framed square only.
		assertColor(CELLS[4], full.getPixel(150, 150));
	}
}
