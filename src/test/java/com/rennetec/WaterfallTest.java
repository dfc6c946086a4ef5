/*
 * Robolectric tests of how a Waterfall built from server JSON walks its priority groups. Each test
 * deserializes a waterfall with a listener that records the names of loaded networks and counts
 * failures. It then calls load and lets the app driver run until loading ends. The data pairs
 * entries that answer without fill (the flurry space nofill-space, inmobi placement 0, unityads)
 * with amazonads, which fills.
 */
package com.rennetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.rennetec.consent.ConsentStorage;
import com.rennetec.network.Ad;
import com.rennetec.network.MoPub;
import com.soltavik.games.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The waterfall's priority groups: a later group loads only when the earlier ones had no fill. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {
    /**
     * JUnit builds a new instance for each test, so these records start empty every time.
     */
    private final List<String> loaded = new ArrayList<>();
    private int failed;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppDriver.stub();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Waterfall waterfall(String items) {
        // Wraps the given items in the response shape the deserializer reads; an empty string
        // gives a waterfall with no items.
        String json = "{\"waterfall\":{\"status\":\"success\",\"waterfallId\":\"w\",\"ttl\":60,\"items\":[" + items + "]}}";
        Server server = new Server(activity, "token");
        InnerAdListener listener = new InnerAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                loaded.add(ad.getNetworkName());
            }

            @Override
            public void onAdFailed() {
                failed++;
            }

            @Override
            public void onAdOpened(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdClosed(Ad ad) {
            }
        };
        Waterfall waterfall = new GsonBuilder().registerTypeAdapter(Waterfall.class,
                new Waterfall.Deserialize(activity, server, "token", "com.soltavik.games", new ConsentStorage(activity), listener))
                .create().fromJson(json, Waterfall.class);
        return waterfall;
    }

    private Waterfall load(String items) {
        Waterfall waterfall = waterfall(items);
        waterfall.load(false, new Bundle());
        // Waits up to 10 seconds for loading to end and for the listener to have heard either
        // outcome.
        AppDriver.runUntil(() -> !waterfall.isLoading() && (failed > 0 || !loaded.isEmpty()), 10_000);
        return waterfall;
    }

    @Test
    public void secondGroupLoadsWhenTheFirstHasNoFill() {
        Waterfall waterfall = load("{\"type\":\"flurry\",\"position\":0,\"priority\":0,\"apiKey\":\"k\",\"adSpace\":\"nofill-space\"},"
                + "{\"type\":\"amazonads\",\"position\":1,\"priority\":1,\"appKey\":\"amazon-key\"}");

        assertEquals(1, loaded.size());
        assertEquals("amazonads", loaded.get(0));
        // The second group's entry filled, and the listener heard only that one network.
        assertTrue(waterfall.get(1).isLoaded());
    }

    @Test
    public void secondGroupStaysUnloadedWhenTheFirstFills() {
        Waterfall waterfall = load("{\"type\":\"amazonads\",\"position\":0,\"priority\":0,\"appKey\":\"amazon-key\"},"
                + "{\"type\":\"inmobi\",\"position\":1,\"priority\":1,\"accountId\":\"a\",\"placementId\":5}");
        // Runs 300 ms more with a condition that never holds, giving the second group time to
        // start loading if the waterfall went on.
        AppDriver.runUntil(() -> false, 300);

        assertEquals(1, loaded.size());
        assertEquals("amazonads", loaded.get(0));
        assertFalse(waterfall.get(1).isLoaded());
        assertFalse(waterfall.get(1).isLoading());
    }

    @Test
    public void noFillAnywhereReportsFailure() {
        load("{\"type\":\"inmobi\",\"position\":0,\"priority\":0,\"accountId\":\"a\",\"placementId\":0},"
                + "{\"type\":\"unityads\",\"position\":1,\"priority\":1}");

        assertTrue(loaded.isEmpty());
        // Two empty groups end in one failure call, not one per group.
        assertEquals(1, failed);
    }

    @Test
    public void loadStaysRunningUntilTheLastGroupHasAnswered() throws Exception {
        Waterfall waterfall = waterfall("{\"type\":\"inmobi\",\"position\":0,\"priority\":0,\"accountId\":\"a\",\"placementId\":0},"
                + "{\"type\":\"amazonads\",\"position\":1,\"priority\":1,\"appKey\":\"amazon-key\"}");
        // Pending main-looper work is drained before load, so only the networks' answers are left
        // to step through.
        shadowOf(Looper.getMainLooper()).idle();
        waterfall.load(false, new Bundle());
        long end = System.currentTimeMillis() + 10_000;
        while (!waterfall.get(0).isLoading() && System.currentTimeMillis() < end) Thread.sleep(5);
        // The network answers on the main looper: run its tasks one by one until the first group
        // has answered, before the second group's answer can run.
        while (waterfall.get(0).isLoading() && System.currentTimeMillis() < end) {
            // Stepping one task at a time stops the test right after the first group answers. At
            // that moment the waterfall must still report loading, because the second group has
            // not answered yet.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }

        assertTrue(waterfall.isLoading());
        AppDriver.runUntil(() -> !waterfall.isLoading() && !loaded.isEmpty(), 10_000);
        assertEquals("amazonads", loaded.get(0));
    }

    @Test
    public void emptyWaterfallFailsEachLoad() {
        Waterfall waterfall = load("");
        // A second load on the same empty waterfall fails again, so failed reaches 2 and nothing
        // is left loading.
        waterfall.load(false, new Bundle());

        assertEquals(2, failed);
        assertFalse(waterfall.isLoading());
    }

    @Test
    public void moPubLoadedBeforeItsAdsExistAnswersNotLoaded() {
        // The SDK is initialized and the looper idled before the network wrapper is built.
        com.mopub.common.MoPub.initializeSdk(activity, null, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        MoPub mopub = new MoPub(activity, JsonParser.parseString("{\"portraitAdUnitId\":\"p\",\"landscapeAdUnitId\":\"l\"}").getAsJsonObject(),
                new ConsentStorage(activity));

        // test() subscribes to the result and checks the single emitted request, which is not
        // loaded because no ad has been fetched yet.
        mopub.load(null).test().assertValue(request -> !request.isLoaded());
    }
}
