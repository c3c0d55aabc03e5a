// Stand-in for HippoStream's PlayerSurface (the live video device and streaming server are not
// rebuilt): a view that shows nothing; watching a stream reports that playback started, and a stop of
// that stream by a Stream in this process reports that playback stopped.
package com.hippotec.hippostream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PlayerSurface extends View {

    private static final String TAG = "PlayerSurface";

    public interface PlayerListener {
        void onPlayStart();

        void onPlayStop();
    }

    // Surfaces watching a stream; touched on the main thread only.
    private static final List<PlayerSurface> watching = new ArrayList<PlayerSurface>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private String streamId;

    public PlayerSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts playing the stream: the listener hears onPlayStart, or onPlayStop when there is no
     * stream id to watch.
     */
    public void watch(String streamId) {
        Log.i(TAG, "watch " + streamId);
        this.streamId = streamId;
        if (streamId == null || streamId.length() == 0) {
            reportStop();
            return;
        }
        if (!watching.contains(this)) {
            watching.add(this);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        });
    }

    /**
     * Called by Stream.stop (main thread): every surface watching that stream stops playing.
     */
    static void streamStopped(String streamId) {
        for (PlayerSurface surface : new ArrayList<PlayerSurface>(watching)) {
            if (streamId != null && streamId.equals(surface.streamId)) {
                watching.remove(surface);
                surface.reportStop();
            }
        }
    }

    private void reportStop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayStop();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        watching.remove(this);
    }
}
