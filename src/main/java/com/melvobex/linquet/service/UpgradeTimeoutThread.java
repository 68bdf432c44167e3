/*
 * Acts as a one-shot timer for a tag upgrade: after a minute it clears a still-pending upgrade
 * command whose tag has gone over 50 seconds without an update, then notifies
 * TagSettingsActivity's handler.
 */
package com.melvobex.linquet.service;

import com.melvobex.linquet.activity.TagSettingsActivity;

final class UpgradeTimeoutThread extends Thread {
	
	/**
	 * @param tagConnectionThread enclosing class
	 */
	UpgradeTimeoutThread(TagConnectionThread tagConnectionThread) {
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
		// An interrupt during the sleep ends the thread with no reset.
		try {
			Thread.sleep(60000L);
			
			// an upgrade command still pending without recent update is reset
			if ("upgrade".equals(owner.tag.getLastCommand()) && 
				(System.currentTimeMillis() - owner.tag.getLastUpdated()) > 50000L) {
				owner.tag.setLastCommand("None");
				TagSettingsActivity.notifyHandler(9, null);
			}
		} catch (InterruptedException e) {
			// if exception happens here, no problem, just ignore
		}
	}
}
