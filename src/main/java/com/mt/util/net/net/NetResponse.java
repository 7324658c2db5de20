package com.mt.util.net.net;

import android.os.Handler;

import com.renvozo.net.ProgressData;
import com.renvozo.net.ProgressData.DownloadState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What HttpManager.request and download return: the status, the raw text and its JSON for a
 * request, the saved file for a download, and one of HttpManager's ERROR_* values when the
 * exchange failed.
 */
public class NetResponse {

	/** One of HttpManager's ERROR_* values, unset while nothing failed. */
	public String error;
	/** The status of an answer other than 200. */
	public int errorCode;
	/** Set once a download is written completely. */
	public boolean success;
	public InputStream stream;

	private HttpMethod method;
	private int statusCode;
	private String rawData;

	public void setMethod(HttpMethod method) throws IOException {
		this.method = method;
		statusCode = method.getStatusCode();
		if (statusCode != HttpManager.OK_CODE) {
			errorCode = statusCode;
		}
		stream = method.getResponseBodyAsStream();
	}

	/**
	 * Reads the body as text in the charset the answer names.
	 */
	public void readContent() throws IOException {
		rawData = method.getResponseBodyAsString();
		if (stream != null) {
			closeStream();
		}
	}

	/**
	 * Writes the body to path, appending after completeSize when the server answered a range.
	 * Progress goes to handler, when there is one, as a ProgressData tagged with url. The body is
	 * one stream written by the calling thread, so threadSize is not used.
	 */
	public void saveToFile(String path, Handler handler, int threadSize, Integer completeSize,
			String url) throws IOException {
		if (statusCode == HttpManager.NOT_FOUND_CODE) {
			error = HttpManager.ERROR_PIC_NOT_FOUND;
			return;
		} else if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
			error = HttpManager.ERROR_SERVER;
			return;
		}
		boolean append = statusCode == HttpStatus.SC_PARTIAL_CONTENT && completeSize != null;
		long current = append ? completeSize : 0;
		Header length = method.getResponseHeader("Content-Length");
		long total = length == null ? -1 : current + Long.parseLong(length.getValue());
		OutputStream out = new FileOutputStream(path, append);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = stream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				current += read;
				report(handler, new ProgressData(current, total, DownloadState.TRANSFERRING), url);
			}
		} finally {
			out.close();
		}
		success = true;
		report(handler, new ProgressData(current, total, DownloadState.SUCCESS), url);
	}

	private void report(Handler handler, ProgressData progress, String url) {
		if (handler != null) {
			progress.tag = url;
			handler.sendMessage(handler.obtainMessage(0, progress));
		}
	}

	public void closeStream() {
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		stream = null;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getRawData() {
		return rawData;
	}

	/**
	 * The raw text as a JSON object, or null when it is not one.
	 */
	public JSONObject getJson() {
		try {
			return new JSONObject(rawData);
		} catch (JSONException e) {
			return null;
		}
	}
}
