/*
 * When started, sends one fixed four-byte command through its owning TagConnectionThread, so the
 * write happens off the calling thread.
 */
package com.melvobex.linquet.service;

final class TagAckThread extends Thread {
	/**
	 * @param tagConnectionThread enclosing class 
	 */
	TagAckThread(TagConnectionThread tagConnectionThread) {
		owner = tagConnectionThread;
	}

	/**
	 * enclosing class
	 */
	final TagConnectionThread owner;

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		byte[] commandBytesArray = {1, 0x10, 'f', 'w'};
		// The owner performs the write; this thread checks no result and does not retry.
		owner.writeBytes(commandBytesArray);
	}
}
