/*
 * A Runnable whose run method returns at once without doing anything.
 */
package com.ixvelio.mybookmanager;

class EmptyRunnable implements Runnable {

	@Override
	public void run() {
		// do nothing
	}
	
}
