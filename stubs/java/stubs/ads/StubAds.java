package stubs.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in helper shared by the ad-network stand-ins (AppLovin, Amazon, Chartboost, IronSource,
 * Flurry, InMobi, MoPub, Google DFP). No ad network is reached: a load answers on the main thread,
 * filled unless the id from the waterfall JSON contains "nofill" or is "0"; a show opens
 * StubAdActivity, a plain placeholder screen whose Close button fires the network's closed callback.
 */
public final class StubAds {
    private static final String TAG = "StubAds";
    static Runnable onClosed;

    private StubAds() {
    }

    public static boolean fills(String id) {
        return id != null && !id.contains("nofill") && !id.equals("0");
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a load of the given network id on the main thread. */
    public static void load(String network, String id, Runnable loaded, Runnable failed) {
        boolean fill = fills(id);
        Log.i(TAG, network + " load " + id + ": " + (fill ? "filled" : "no fill"));
        post(fill ? loaded : failed);
    }

    /** Opens the placeholder ad screen; shown runs once it is up, closed when Close is tapped. */
    public static void show(Context context, String network, Runnable shown, Runnable closed) {
        Log.i(TAG, network + " show");
        StubAdActivity.onShown = shown;
        onClosed = closed;
        context.startActivity(new Intent(context, StubAdActivity.class)
                .putExtra(StubAdActivity.NETWORK_EXTRA, network)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
