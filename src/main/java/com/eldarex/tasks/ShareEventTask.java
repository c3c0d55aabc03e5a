package com.eldarex.tasks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.eldarex.data_holders.Event;

import java.text.DateFormat;

/**
 * Shares an event as text through the system chooser. It starts as soon as it is constructed and
 * reports to the listener before the constructor returns.
 */
public class ShareEventTask {

	public interface OnShareCompletedListener {
		void onShareCompleted(boolean success);
	}

	public ShareEventTask(Activity activity, Event event, OnShareCompletedListener listener) {
		boolean success;
		try {
			StringBuilder text = new StringBuilder(event.eventName);
			// Date in MEDIUM and time in SHORT style, both in the device's default locale.
			text.append("\n").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(event.eventDate));
			// a hidden location is not shared
			if (!event.hideLocation && event.eventLocationName != null) {
				text.append("\n").append(event.eventLocationName);
			}
			// An empty association name adds no line.
			if (event.amutaName != null && event.amutaName.length() > 0) {
				text.append("\nDonating to ").append(event.amutaName);
			}

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, event.eventName);
			share.putExtra(Intent.EXTRA_TEXT, text.toString());
			activity.startActivity(Intent.createChooser(share, "Share event"));
			// Set once the chooser starts; whether the user shares is not known here.
			success = true;
		} catch (Exception e) {
			// also a null event or no activity to share with (ActivityNotFoundException)
			Log.e("ShareEventTask", "Could not share the event", e);
			success = false;
		}
		// Called exactly once, synchronously, in both outcomes.
		listener.onShareCompleted(success);
	}
}
