// Stand-in for HippoStream's Stream (the camera broadcast and streaming server are not rebuilt):
// starting and stopping a broadcast send nothing and report back through the StreamListener on the
// main thread.
package com.hippotec.hippostream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Stream {

    private static final String TAG = "Stream";

    public interface StreamListener {
        void onStreamStart();

        void onStreamStop();
    }

    public static class StreamBuilder {

        private int width, height;
        private StreamSurface surface;
        private StreamListener listener;

        public StreamBuilder(Context context) {
        }

        public StreamBuilder setImageSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public StreamBuilder setStreamSurface(StreamSurface surface) {
            this.surface = surface;
            return this;
        }

        public StreamBuilder setStreamListener(StreamListener listener) {
            this.listener = listener;
            return this;
        }

        public Stream build() {
            return new Stream(width, height, surface, listener);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int width, height;
    private final StreamSurface surface;
    private final StreamListener listener;
    private boolean streaming;

    private Stream(int width, int height, StreamSurface surface, StreamListener listener) {
        this.width = width;
        this.height = height;
        this.surface = surface;
        this.listener = listener;
    }

    /**
     * Starts broadcasting; the listener hears onStreamStart. Does nothing while already streaming.
     */
    public void start(String streamId) {
        if (streaming) {
            Log.i(TAG, "start " + streamId + ": already streaming");
            return;
        }
        streaming = true;
        Log.i(TAG, "start " + streamId + " (" + width + "x" + height + ", surface "
                + (surface != null) + "): nothing is sent");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStreamStart();
                }
            }
        });
    }

    /**
     * Stops broadcasting; the listener hears onStreamStop, and players of this stream in this process
     * stop. Does nothing when not streaming.
     */
    public void stop(final String streamId) {
        if (!streaming) {
            Log.i(TAG, "stop " + streamId + ": not streaming");
            return;
        }
        streaming = false;
        Log.i(TAG, "stop " + streamId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerSurface.streamStopped(streamId);
                if (listener != null) {
                    listener.onStreamStop();
                }
            }
        });
    }
}
