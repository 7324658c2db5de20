/*
 * Copies one file's bytes onto another path through StreamUtils.copyStream, closing both streams
 * even when the copy throws.
 */
package com.renvozo.library.util.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Overwrites dst with the bytes of src.
	 */
	public static void copyFile(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			// Opened only after the source opened, so a source that cannot be opened leaves dst as
			// it was.
			OutputStream out = new FileOutputStream(dst);
			try {
				StreamUtils.copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
