package com.melvobex.linquet.activity;

import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.util.AppPrefs;

/**
 * Toggles a tag's alarm state on its own thread, away from the UI thread.
 */
final class TagToggleThread extends Thread {

	TagToggleThread(TagClickListener tagClickListener, Tag tag) {
		owner = tagClickListener;
		this.tag = tag;
	}

	@Override
	public final void run() {		
		// When not alarming, the tag is marked alarming, registered, counted and its alarm started. When
		// alarming, the flag is cleared and the tag is registered before and after stopTagAlarm.
		if(!tag.isAlarming()) {
			
		  tag.setAlarming(true);
		  // Registers the tag that CoreService finds by MAC, not the adapter's own instance.
		  CoreService.registerTag(owner.adapter.context, CoreService.findTag(tag.getMac()));
	      AppPrefs.incrementVlpAlarm(owner.adapter.context);
          CoreService.startTagAlarm(tag.getMac());		  

		} else {

          tag.setAlarming(false);
		  CoreService.registerTag(owner.adapter.context, CoreService.findTag(tag.getMac()));	      
		  CoreService.stopTagAlarm(tag.getMac());		
		  CoreService.registerTag(owner.adapter.context, CoreService.findTag(tag.getMac()));
		
		}
		
		// The pause comes after the work. An interrupt only ends it early.
		try {
			sleep(100L);
		} catch (InterruptedException ie) {
			return;
		}
	}
	
	final TagClickListener owner;
  private final Tag tag;

}
