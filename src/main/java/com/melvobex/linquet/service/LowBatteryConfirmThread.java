/*
 * Writes one fixed four-byte confirmation command to the tag through the owning
 * TagConnectionThread's writeBytes when the thread runs.
 */
package com.melvobex.linquet.service;

final class LowBatteryConfirmThread extends Thread {
	
	/**
	 * @param tagConnectionThread enclosing class 
	 */
	LowBatteryConfirmThread(TagConnectionThread tagConnectionThread) {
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
		// The array is sent verbatim: two leading values followed by two characters narrowed to
		// byte.
		byte[] commandBytesArray = {1, 0x10, 'g', 'x'};
		owner.writeBytes(commandBytesArray);
		if (owner.debugEnabled) {
			String log = "sent back confirm low battery command to " + owner.tag.getMac();
		}

	}
}
