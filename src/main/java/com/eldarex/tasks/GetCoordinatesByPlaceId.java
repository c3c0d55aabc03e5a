/*
 * Pairs a place name that the caller supplies with coordinates fetched off the UI thread. The
 * constructor keeps the name and the listener, doInBackground turns params[0] into a LatLng or
 * null, and onPostExecute forwards only a non-null point, together with the stored name.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.eldarex.general.App;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Looks up a place's coordinates with the Places details service, execute(placeId). The listener
 * gets the place name and point on the UI thread; on any failure it is not called and the error
 * is logged.
 */
public class GetCoordinatesByPlaceId extends AsyncTask<String, Void, LatLng> {

	public interface OnLocationRecievedListener {
		void onLocationRecived(String name, LatLng point);
	}

	private String placeName;
	private OnLocationRecievedListener listener;

	public GetCoordinatesByPlaceId(String placeName, OnLocationRecievedListener listener) {
		this.placeName = placeName;
		this.listener = listener;
	}

	@Override
	protected LatLng doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			// The place id is URL-encoded as UTF-8, so characters that are not safe in a query
			// string survive the trip; the base URL, output format and key all come from App.
			URL url = new URL(App.Places_Api_Base + "/details" + App.Places_Out_Json + "?placeid="
					+ URLEncoder.encode(params[0], "utf8") + "&key=" + App.Places_Api_Key);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			StringBuilder json = new StringBuilder();
			int read;
			char[] buff = new char[1024];
			// Reads the whole body in chunks of up to 1024 chars; read returns -1 at the end of
			// the stream.
			while ((read = in.read(buff)) != -1) {
				json.append(buff, 0, read);
			}
			// If any of result, geometry or location is missing, a JSONException is thrown, and
			// the catch turns it into a null result.
			JSONObject location = new JSONObject(json.toString()).getJSONObject("result")
					.getJSONObject("geometry").getJSONObject("location");
			return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
		} catch (Exception e) {
			Log.e(App.Places_Log_Tag, "Cannot get the place details", e);
			return null;
		} finally {
			// conn is still null if building the URL or openConnection failed, so disconnect is
			// guarded.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(LatLng point) {
		if (point != null) {
			// The name passed here is the one given to the constructor, not a name read from the
			// response.
			listener.onLocationRecived(placeName, point);
		}
	}
}
