// Stand-in for HippoStream's StreamSurface (the camera preview of the broadcasting device is not
// rebuilt): a view that shows nothing and logs the camera and flash switches.
package com.hippotec.hippostream;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class StreamSurface extends View {

    private static final String TAG = "StreamSurface";

    private boolean frontCamera;

    public StreamSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        Log.i(TAG, "camera: " + (frontCamera ? "front" : "back"));
    }

    public void flashOn() {
        Log.i(TAG, "flash on");
    }

    public void flashOff() {
        Log.i(TAG, "flash off");
    }
}
