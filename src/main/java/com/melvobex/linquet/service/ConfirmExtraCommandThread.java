/*
 * Writes one fixed four-byte confirmation command to the tag through the owning
 * TagConnectionThread's writeBytes when the thread runs.
 */
package com.melvobex.linquet.service;

final class ConfirmExtraCommandThread extends Thread {
	/**
	 * @param tagConnectionThread enclosing class 
	 */
	ConfirmExtraCommandThread(TagConnectionThread tagConnectionThread) {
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
		byte[] commandBytesArray = {1, 0x10, 'j', '{'};
		owner.writeBytes(commandBytesArray);
		if (owner.debugEnabled) {
			String log = "sent confirm extra command1 command to " + owner.tag.getMac();
		}
	}
}
