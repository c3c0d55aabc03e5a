// Stand-in for support-v4's MotionEventCompat (r7 lacks what slidinguppanel 3.0.0 calls); proven in the recipe build.
package android.support.v4.view;

import android.view.MotionEvent;

/** Replaces support-v4 r7's MotionEventCompat: r7's API plus getPointerCount (SlidingUpPanelLayout 3.x). */
public class MotionEventCompat {
    public static final int ACTION_MASK = 0xff;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_POINTER_UP = 6;
    public static final int ACTION_HOVER_MOVE = 7;
    public static final int ACTION_SCROLL = 8;
    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    public static int getActionMasked(MotionEvent e) { return e.getActionMasked(); }
    public static int getActionIndex(MotionEvent e) { return e.getActionIndex(); }
    public static int findPointerIndex(MotionEvent e, int pointerId) { return e.findPointerIndex(pointerId); }
    public static int getPointerId(MotionEvent e, int pointerIndex) { return e.getPointerId(pointerIndex); }
    public static float getX(MotionEvent e, int pointerIndex) { return e.getX(pointerIndex); }
    public static float getY(MotionEvent e, int pointerIndex) { return e.getY(pointerIndex); }
    public static int getPointerCount(MotionEvent e) { return e.getPointerCount(); }
}
