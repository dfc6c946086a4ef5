/*
 * Provides a StartApp entry with no behaviour of its own; it ignores any constructor arguments and
 * acts exactly as DummyAd.
 */
package com.rennetec.network;

public class StartApp extends DummyAd {

    public StartApp(Object... args) {
        super();
        // do nothing
    }
}
