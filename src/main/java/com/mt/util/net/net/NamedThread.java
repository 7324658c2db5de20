/*
 * Thread subclass that only sets the thread's name at construction; run calls the given Runnable.
 */
package com.mt.util.net.net;

class NamedThread extends Thread {

	public NamedThread(Runnable r, String name) {
		super(r, name);
	}

	@Override
	public void run() {
		super.run();
	}
}
