package com.eldarex.tasks;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SendCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Locale;

/**
 * Sends a live video event's push to one installation as soon as it is constructed. Opening the
 * push starts the video player (ActivityMain reads its data); the listener gets the result on the
 * UI thread.
 */
public class RegisterVideoPushNotification {

	/**
	 * Who the player opens for; sent lower case as the push's "type".
	 */
	public enum Type {
		HOST
	}

	public interface OnPushNotificationRegisteredListener {
		void onPushRegistered(boolean result);
	}

	public RegisterVideoPushNotification(String eventId, String name, String streamId, Type type,
			String installationId, Date startDate, final OnPushNotificationRegisteredListener listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("alert", "Your live video event " + name + " is ready to go live");
			data.put("uriAndroid", "launchVideoPlayer");
			data.put("streamId", streamId);
			data.put("name", name);
			data.put("eventId", eventId);
			data.put("type", type.name().toLowerCase(Locale.US));
			// startDate must not be null; it goes out as milliseconds since the epoch.
			data.put("startDate", startDate.getTime());
		} catch (JSONException e) {
			Log.e("RegisterVideoPush", "Cannot build the push data", e);
			// On this path the listener runs before the constructor returns; otherwise it runs
			// later from the send callback.
			listener.onPushRegistered(false);
			return;
		}

		ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
		query.whereEqualTo("installationId", installationId);

		ParsePush push = new ParsePush();
		push.setQuery(query);
		push.setData(data);
		push.sendInBackground(new SendCallback() {
			@Override
			public void done(ParseException e) {
				if (e != null) {
					Log.e("RegisterVideoPush", "Push not sent", e);
				}
				// true only when the send reported no error.
				listener.onPushRegistered(e == null);
			}
		});
	}
}
