// Stand-in for the AdWords conversion tracking SDK's AdWordsAutomatedUsageReporter (the ads service
// is not reached): logs the call and reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {

    private static final String TAG = "AdWords";

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i(TAG, "automated usage reporting (not reported): id=" + conversionId);
    }
}
