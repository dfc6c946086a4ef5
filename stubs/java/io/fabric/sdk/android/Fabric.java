package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Crashlytics/Fabric (not served): called members only; it logs what it is sent. */
public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
