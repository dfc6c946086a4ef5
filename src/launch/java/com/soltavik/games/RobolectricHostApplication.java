package com.soltavik.games;

import static org.robolectric.Shadows.shadowOf;

/**
 * YoobApplication as Robolectric hosts it: this host has no Play services, so their advertising-id
 * service is declared unbindable before the app (and the Facebook SDK it starts) can bind it.
 */
public class RobolectricHostApplication extends YoobApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
