// Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter (the ads service is
// not reached): logs each conversion and reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    private static final String TAG = "AdWords";

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
        Log.i(TAG, "conversion (not reported): id=" + conversionId + " label=" + label
                + " value=" + value + " repeatable=" + isRepeatable);
    }
}
