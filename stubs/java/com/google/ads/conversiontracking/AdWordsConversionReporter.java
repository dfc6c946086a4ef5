package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AdWords conversion reporter (not served): logs what it is sent. */
public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        Log.i("AdWordsConversion", conversionId + " " + label + " " + value);
    }
}
