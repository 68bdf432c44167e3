/*
 * Writes one fixed four-byte command to the owning TagConnectionThread from a thread of its own,
 * so the caller does not wait on the write.
 */
package com.melvobex.linquet.service;

final class AlarmAckThread extends Thread {
	/**
	 * @param tagConnectionThread enclosing class 
	 */
	AlarmAckThread(TagConnectionThread tagConnectionThread) {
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
		byte[] commandBytesArray = {1, 0x10, 'e', 'v'};
		owner.writeBytes(commandBytesArray);
	}
}
