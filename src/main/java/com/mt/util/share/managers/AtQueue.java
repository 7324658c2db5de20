package com.mt.util.share.managers;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The @ history: the names picked most recently, newest first, each once, at most maxCount.
 */
public class AtQueue implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final int maxCount = 3;
	private final LinkedList<String> names = new LinkedList<String>();

	public void enqueue(String name) {
		names.remove(name);
		names.addFirst(name);
		while (names.size() > maxCount) {
			names.removeLast();
		}
	}

	public void clearQueue() {
		names.clear();
	}

	/**
	 * Null when the history is empty.
	 */
	public String[] getStrArray() {
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}
}
