/*
 * Runs wholly in doInBackground: it collects the User pointers from
 * Requests.getParticipants(eventId) and returns early when there are none. Otherwise it builds the
 * guest push data and sends it with the blocking send(), to installations whose installationUser
 * is one of those users.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.eldarex.data.Requests;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the event's participants that the live video started: a push to the installations of the
 * users of the event's EVENT_USER rows. Opening it starts the guest player. Failures are only
 * logged.
 */
public class SendVideoPushTask extends AsyncTask<Void, Void, Void> {

	private String eventId, title, streamId;

	public SendVideoPushTask(String eventId, String title, String streamId) {
		this.eventId = eventId;
		this.title = title;
		this.streamId = streamId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<ParseObject> users = new ArrayList<>();
		for (ParseObject participant : Requests.getParticipants(eventId)) {
			// Rows without a User pointer are skipped, so the installation query is given only
			// real users.
			if (participant.getParseObject("User") != null) {
				users.add(participant.getParseObject("User"));
			}
		}
		if (users.isEmpty()) {
			return null;
		}

		try {
			JSONObject data = new JSONObject();
			data.put("alert", title + " is live now");
			data.put("uriAndroid", "launchVideoPlayer");
			data.put("streamId", streamId);
			data.put("name", title);
			data.put("eventId", eventId);
			// Unlike RegisterVideoPushNotification, which sends its enum name lower-cased (for
			// example "host"), this push is always marked "guest".
			data.put("type", "guest");

			ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
			query.whereContainedIn("installationUser", users);

			ParsePush push = new ParsePush();
			push.setQuery(query);
			push.setData(data);
			// send() blocks until the server answers, which is allowed here only because
			// doInBackground runs off the UI thread; a failure arrives as a ParseException in the
			// catch below.
			push.send();
		} catch (JSONException | ParseException e) {
			Log.e("SendVideoPushTask", "Push to the participants not sent", e);
		}
		return null;
	}
}
