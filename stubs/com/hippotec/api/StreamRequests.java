// Stand-in for HippoStream's StreamRequests (the streaming server's API is not reached): scheduling a
// broadcast gives a new unique video id.
package com.hippotec.api;

import android.util.Log;

import java.util.Date;
import java.util.UUID;

public class StreamRequests {

    private static final String TAG = "StreamRequests";

    public interface OnBroadcastScheduledListener {
        void onBroadcastScheduled(String videoID);
    }

    private static StreamRequests instance;

    private StreamRequests() {
    }

    public static synchronized StreamRequests getInstance() {
        if (instance == null) {
            instance = new StreamRequests();
        }
        return instance;
    }

    /**
     * Answers on the calling thread. The caller (TmpEvent.getParseObject, on a background thread)
     * spins on a volatile field that its listener sets.
     */
    public void scheduleBroadcast(String title, Date start, Date end,
            OnBroadcastScheduledListener listener) {
        String videoId = UUID.randomUUID().toString();
        Log.i(TAG, "broadcast \"" + title + "\" " + start + " - " + end + " scheduled as " + videoId);
        listener.onBroadcastScheduled(videoId);
    }
}
