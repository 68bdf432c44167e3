package com.melvobex.linquet.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.tag.StandInTag;

import org.robolectric.RuntimeEnvironment;

/** The setup of the screen tests: a user registered and logged in on the replacement server. */
public final class LinquetUser {
	static final String EMAIL = "ann@example.com";
	static final String MAC = "00:11:22:33:44:55";

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
	}

	/** Registers and logs in the user through the app's client, as the login screen does. */
	static LinquetServer login() throws Exception {
		// The service and the tags are static: start from none, as a new process does.
		CoreService.instance = null;
		// Without the reset, a service or tags from an earlier test would survive because they are
		// static.
		CoreService.clearTags();
		return LinquetHost.signIn(EMAIL);
	}

	/** A stand-in tag the app has stored under the name; out of range until it comes back. */
	static StandInTag storedTag(String name) {
		StandInTag tag = StandInTag.install(MAC);
		// The tag starts out of range, so the stored tag shows as disconnected until connect is
		// called.
		tag.goOutOfRange();
		CoreService.addNewTag(RuntimeEnvironment.getApplication(), MAC, name);
		return tag;
	}

	/** The tag comes back and the service's next pass connects it. */
	static void connect(StandInTag tag) throws Exception {
		tag.comeBack();
		// Asks the service to fetch the tag now, so the connection does not wait for a later pass.
		CoreService.fetchTagData(RuntimeEnvironment.getApplication(), MAC);
		// Fails after 5 s if no running worker appears for the tag.
		if (!LinquetHost.waitFor(5000, () -> {
			Tag app = CoreService.findTag(MAC);
			return app.getWorker() != null && app.getWorker().running;
		}))
			throw new AssertionError("the tag did not connect");
	}
}
