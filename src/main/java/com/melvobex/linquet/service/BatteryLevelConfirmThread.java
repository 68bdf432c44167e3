/*
 * Sends one fixed four-byte confirmation to the tag through the owning TagConnectionThread's
 * writeBytes when the thread runs.
 */
package com.melvobex.linquet.service;

final class BatteryLevelConfirmThread  extends Thread {
	
	/**
	 * @param tagConnectionThread enclosing class
	 */
	BatteryLevelConfirmThread(TagConnectionThread tagConnectionThread) {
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
		
			// The bytes go out exactly as listed, and the debug text is built only when the
			// owner's debugEnabled flag is set.
			byte[] commandBytesArray = {1, 0x10, 'h', 'y'};
			owner.writeBytes(commandBytesArray);
		
		if (owner.debugEnabled) {
			String log = "sent back confirmation for battery level changed from tag " + owner.tag.getMac();
		}
	}
}
