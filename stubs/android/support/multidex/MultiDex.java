// Stand-in for the multidex library's MultiDex (not in support-v4 r7): on the JVM every class is on
// the classpath already, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {

    private static final String TAG = "MultiDex";

    private MultiDex() {
    }

    /**
     * Nothing to load: there is no secondary dex file outside Android's class loader.
     */
    public static void install(Context context) {
        Log.i(TAG, "install: no secondary dex files to load");
    }
}
