package com.renvozo.library.net;

/**
 * The download a DownloadListener is told about: the name shown to the user and the file path.
 */
public class DownloadInfo {

	private final String name;
	private final String path;

	public DownloadInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
