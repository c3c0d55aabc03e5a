// Stand-in for the multidex library's MultiDexApplication (not in support-v4 r7): a plain Application,
// since there is nothing to install before onCreate on the JVM (see MultiDex).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
