package com.soltavik.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.activities.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Runs the app under Robolectric the way Android would: the stand-in server behind the proxy
 * setting, SplashScreen started as the launcher does, the main looper run in step with the clock.
 */
public final class AppDriver {
    private static StubServer stub;

    private AppDriver() {
    }

    /** Starts the stand-in server once and points the JVM's HTTP proxy setting at it. */
    public static StubServer stub() throws IOException {
        try {
            // A Facebook SDK thread left over from an earlier test may have bound the Play-services
            // id service before this test's app declared it unbindable; drop its null-binder callback.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException leftover) {
            // that callback's NullPointerException
        }
        if (stub == null) {
            stub = StubServer.start(new File("stubs/data"));
        }
        stub.useAsProxy();
        stub.down = false;
        return stub;
    }

    /** Runs the main looper, with the clock, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /**
     * Launches SplashScreen with the intent's extras and, once it hands over, creates the activity
     * it started; null when the splash finished without starting one.
     */
    public static Activity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        runUntil(splash::isFinishing, 30_000);
        return startNext(splash);
    }

    /** Creates and resumes the activity that the given one started last, if any. */
    public static Activity startNext(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches the device's network on or off and broadcasts the change, as Android does. */
    public static void setConnected(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static MainActivity launchMain(Intent intent) {
        return (MainActivity) launch(intent);
    }
}
