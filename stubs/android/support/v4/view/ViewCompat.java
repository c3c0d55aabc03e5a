// Stand-in for support-v4's ViewCompat (r7 lacks what slidinguppanel 3.0.0 calls); proven in the recipe build.
package android.support.v4.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Replaces support-v4 r7's ViewCompat (this class comes first on the classpath): same public API as r7,
 * written straight against API 14+, plus postInvalidateOnAnimation, which SlidingUpPanelLayout 3.x calls.
 */
public class ViewCompat {
    public static final int OVER_SCROLL_ALWAYS = 0;
    public static final int OVER_SCROLL_IF_CONTENT_SCROLLS = 1;
    public static final int OVER_SCROLL_NEVER = 2;

    public static boolean canScrollHorizontally(View v, int direction) { return v.canScrollHorizontally(direction); }
    public static boolean canScrollVertically(View v, int direction) { return v.canScrollVertically(direction); }
    public static int getOverScrollMode(View v) { return v.getOverScrollMode(); }
    public static void setOverScrollMode(View v, int mode) { v.setOverScrollMode(mode); }
    public static void onPopulateAccessibilityEvent(View v, AccessibilityEvent event) { v.onPopulateAccessibilityEvent(event); }
    public static void onInitializeAccessibilityEvent(View v, AccessibilityEvent event) { v.onInitializeAccessibilityEvent(event); }
    public static void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
        v.onInitializeAccessibilityNodeInfo((AccessibilityNodeInfo) info.getImpl());
    }
    public static void setAccessibilityDelegate(View v, AccessibilityDelegateCompat delegate) {
        v.setAccessibilityDelegate(delegate == null ? null : (View.AccessibilityDelegate) delegate.getBridge());
    }
    /**
     * Calls the API 16 method directly; the support library falls back to a delayed invalidate
     * below API 16.
     */
    public static void postInvalidateOnAnimation(View v) { v.postInvalidateOnAnimation(); }
    public static void postInvalidateOnAnimation(View v, int l, int t, int r, int b) { v.postInvalidateOnAnimation(l, t, r, b); }
    public static void postOnAnimation(View v, Runnable action) { v.postOnAnimation(action); }
}
