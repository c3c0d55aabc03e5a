// Stand-in for Google Analytics' Tracker (the analytics service is not reached): logs what it is
// given and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, trackingId + " hit (not sent): " + params);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, trackingId + " advertising id collection: " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, trackingId + " auto activity tracking: " + enabled);
    }
}
