/*
 * Names each pool thread from ExecutorManager.TAG and a running counter; the first thread is
 * ExecutorManager-Thread-0.
 */
package com.mt.util.net.net;

import java.util.concurrent.ThreadFactory;

class NamedThreadFactory implements ThreadFactory {
	private static volatile int threadNumber = 0;

	@Override
	public Thread newThread(Runnable r) {
		NamedThread namethread = new NamedThread(r, ExecutorManager.TAG + "-Thread-"
				+ threadNumber);
		threadNumber++;
		return namethread;
	}
}
