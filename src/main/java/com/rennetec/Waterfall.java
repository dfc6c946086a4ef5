/*
 * Holds an ordered list of ad adapters built from the server's waterfall JSON, and chooses which
 * filled ad to show or announce. The nested Deserialize class creates one adapter per recognized
 * item, then sorts and renumbers the positions so each ad's position equals its list index. load
 * starts the adapters concurrently on the computation scheduler, either all at once or one
 * priority group at a time. It stores each result in an array by position and walks a cursor
 * forward, so the lowest-position filled result gathered so far is the one selected. The loading
 * flags are shared across threads under the object lock, and each finished batch sends a fill
 * report over a web socket.
 */
package com.rennetec;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rennetec.consent.ConsentStorage;
import com.rennetec.network.Ad;
import com.rennetec.network.AdRequest;
import com.rennetec.network.AmazonAds;
import com.rennetec.network.AppLovin;
import com.rennetec.network.ChartboostNetwork;
import com.rennetec.network.Facebook;
import com.rennetec.network.Flurry;
import com.rennetec.network.InMobi;
import com.rennetec.network.IronSourceNetwork;
import com.rennetec.network.MoPub;
import com.rennetec.network.StartApp;
import com.rennetec.network.doubleduck.Dfp;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Extends ArrayList so that, after deserialization, an ad's list index and its position are the
 * same number; the loaders arrays, the cursor and the fallback in showAd all index by position.
 */
class Waterfall extends ArrayList<Ad> {

    /**
     * The two type values: showAd marks the chosen-ad report from buildTrueCpmReport, and
     * fillReport marks the per-batch report from sendReport.
     */
    private static final String TRUE_CPM_REPORT_TYPE = "showAd";
    private static final String FILL_REPORT_TYPE = "fillReport";
    private static final String TYPE_KEY = "type";
    private static final String SDK_VERSION_KEY = "sdkVersion";
    private static final String ITEMS_KEY = "items";
    private static final String POSITION_KEY = "position";
    private static final String FILL_KEY = "fill";
    private static final String NETWORK_NAME_KEY = "network";
    private static final String WATERFALL_POSITION_KEY = "waterfallPositionKey";
    private static final String PACKAGE_NAME_KEY = "package";
    private static final String TAG_KEY = "tag";
    private static final String EXTRA_DETAILS_KEY = "extra";
    private static final String WATERFALL_ID_KEY = "waterfallId";
    private static final String API_TOKEN_KEY = "apiToken";
    /**
     * Provides the web sockets that both report kinds are sent over; Deserialize also hands it to
     * one adapter type.
     */
    private Server server;
    private static String TAG = "Rennetec_" + Waterfall.class.getSimpleName();
    private String appPackageName;
    private String apiToken;
    /**
     * True from the moment load accepts a request until the walk ends, either with a selected fill
     * or with onAdFailed; written under the object lock, including from completion callbacks on
     * scheduler threads.
     */
    private boolean loading = false;
    /**
     * Set when load is called during a load. Only one pending request is kept, so several calls
     * made while loading collapse into one replay, and newRequestWithAutoShow keeps the autoShow
     * value of the latest call.
     */
    private boolean waitingForAdLoad = false;
    private boolean newRequestWithAutoShow = false;
    /**
     * When set, the selected ad is shown even if the request used autoShow false. Every batch
     * completion clears it, so in priority mode it covers only the group that is loading when it
     * is set.
     */
    private boolean forceAutoShow = false;
    /**
     * Only stored and returned here; Deserialize uses 15 when a fatal-error response gives no ttl.
     */
    private long ttl;
    private InnerAdListener adListener;
    /**
     * Only the two-argument constructor sets this; the main constructor leaves it false.
     */
    private boolean failed = false;
    /**
     * Built when an ad is selected for showing, then sent and cleared by sendTrueCpmReport; null
     * means no report is pending.
     */
    private JSONObject trueCpmReport;
    private String waterfallId;
    /**
     * Defaults to true, so without a priorityEnabled field in the JSON, load takes the
     * priority-group path.
     */
    private boolean priorityGroupsEnabled = true;


    /**
     * Creates an empty waterfall; Deserialize adds the adapters afterwards with add.
     */
    public Waterfall(Server server, String appPackageName, String apiToken, String waterfallId,
                     long ttl) {
        this.server = server;
        this.waterfallId = waterfallId;
        this.ttl = ttl;
        this.appPackageName = appPackageName;
        this.apiToken = apiToken;
    }

    /**
     * Leaves the id, token, package name and ttl unset, so this waterfall has no values for those
     * report fields.
     */
    public Waterfall(Server server, boolean failed) {
        this.server = server;
        this.failed = failed;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setAdListener(InnerAdListener adListener) {
        this.adListener = adListener;
    }

    public void setPriorityGroupsEnabled(boolean priorityGroupsEnabled) {
        this.priorityGroupsEnabled = priorityGroupsEnabled;
    }

    /**
     * Hands the groups, lowest priority number first, to loadByGroups together with one loaders
     * array sized for the whole waterfall and one shared cursor, so positions stay global across
     * groups. It is reached from load, which already holds the lock and has set loading.
     */
    public synchronized void loadByPriority(boolean autoShow, Bundle bundle) {
        Map<Integer, List<Ad>> chunks = groupsByPriority();
        Iterator<List<Ad>> iterator = chunks.values().iterator();
        loadByGroups(iterator, new AdRequest[this.size()], new AtomicInteger(), this.size(),
                autoShow, bundle);
    }

    /**
     * Loads one priority group and, when it completes, either stops or recurses into the next
     * group. An empty iterator ends the walk: loading is cleared and onAdFailed fires, which
     * happens at once for an empty waterfall. The loaders array and currentIndex persist across
     * groups, so a result stored by an earlier group can still be reached by the cursor in a later
     * one.
     */
    private void loadByGroups(final Iterator<List<Ad>> ads, final AdRequest[] loaders, final AtomicInteger currentIndex, final int size, final boolean autoShow, final Bundle bundle) {
        if (!ads.hasNext()) {
            Timber.tag(TAG).i("No fill for you ;)");
            loading = false;
            if (adListener != null) adListener.onAdFailed();
            return;
        }
        List<Ad> chunk = ads.next();
        StringBuilder chunkNames = new StringBuilder("New group:\n");
        for (Ad ad : chunk) {
            chunkNames.append("\t").append(ad.getNetworkName()).append("\n");
        }
        Timber.tag(TAG).i(chunkNames.toString());
        // Each emission is one adapter's result. Its position picks the slot, and results can
        // arrive in any order because the group's loads run concurrently.
        loadChunk(chunk, bundle).doOnNext(loader -> {
                    int index = loader.getAd().getPosition();
                    if (index >= 0 && index <= size) {
                        loaders[index] = loader;
                        Timber.tag(TAG).i(loaders[index].getAd().getNetworkName() + " loaded: " + loaders[index].isLoaded() + " pos: " + index + " current: " + currentIndex.get());
                        // Only the result at the cursor can move the cursor; results at later
                        // positions are just stored and get picked up when the walk passes over
                        // them.
                        if (index == currentIndex.get()) {
                            if (!loader.isLoaded()) {
                                // The cursor ad did not fill, so the cursor steps past consecutive
                                // unfilled results. Example with size 3: position 0 unfilled while
                                // 1 is stored as filled selects 1; if slot 1 is still empty, the
                                // walk stops at 1 and waits for that result.
                                do {
                                    // Running past the last position leaves the cursor equal to
                                    // size, which the completion check treats as no fill.
                                    if (currentIndex.incrementAndGet() >= size) {
                                        return;
                                    }

                                    if (loaders[currentIndex.get()] != null) {
                                        if (loaders[currentIndex.get()].isLoaded()) {
                                            Timber.tag(TAG).w("OnAdReady(Chain) %s",loaders[currentIndex.get()].getAd().getNetworkName());
                                            if (forceAutoShow || autoShow) {
                                                // The report is built before showAd, because showAd
                                                // is what sends it.
                                                trueCpmReport = buildTrueCpmReport(loaders[currentIndex.get()]);
                                                showAd(loaders[currentIndex.get()].getAd());
                                            } else {
                                                if (adListener != null) {
                                                    adListener.onAdLoaded(loaders[currentIndex.get()].getAd());
                                                }
                                            }
                                            return;
                                        }
                                    } else {
                                        // An empty slot means that position has not reported yet;
                                        // its own arrival resumes the walk from here.
                                        return;
                                    }
                                } while (true);
                            } else {
                                // The cursor ad itself filled. The cursor is not advanced, so
                                // later results at other positions do not trigger a second
                                // selection.
                                Timber.tag(TAG).w("OnAdReady " + loaders[currentIndex.get()].getAd().getNetworkName());
                                if (forceAutoShow || autoShow) {
                                    trueCpmReport = buildTrueCpmReport(loaders[currentIndex.get()]);
                                    showAd(loaders[currentIndex.get()].getAd());
                                } else {
                                    if (adListener != null) {
                                        adListener.onAdLoaded(loaders[currentIndex.get()].getAd());
                                    }
                                }
                            }
                        }
                    }
                }
        ).doOnComplete(
                () -> {
                    Timber.tag(TAG).w("Stop loading");
                    // this inside the lambda is the Waterfall, so this block takes the same lock
                    // as load.
                    synchronized (this) {
                        forceAutoShow = false;
                        // The next priority group is loaded only when no ad at currentIndex is
                        // loaded, and the load goes on meanwhile. Once the iterator is empty, the
                        // recursive call ends the load and reports onAdFailed.
                        if (size < 1 || currentIndex.get() >= size || loaders[currentIndex.get()] == null || !loaders[currentIndex.get()].isLoaded()) {
                            loadByGroups(ads, loaders, currentIndex, size, autoShow, bundle);
                        } else {
                            // A filled ad sits at the cursor, so the remaining groups are never
                            // loaded.
                            loading = false;
                        }
                        // Replays a load request that arrived while this one was running, once
                        // the walk has ended.
                        if (waitingForAdLoad && !loading) {
                            waitingForAdLoad = false;
                            // The replay reuses this load's bundle; only the autoShow value of the
                            // queued request was kept.
                            load(newRequestWithAutoShow, bundle);
                            newRequestWithAutoShow = false;
                        }
                    }
                    // In priority mode this runs after every group, so each report covers all
                    // results gathered so far, not just the latest group.
                    sendReport(loaders);
                }
        ).subscribe();

    }

    /**
     * TreeMap iterates its keys in ascending order, so priority 0 loads before 1. Example:
     * positions 0, 1, 2 with priorities 1, 0, 1 give {0: [pos 1], 1: [pos 0, pos 2]}; within a
     * group, waterfall order is kept.
     */
    private synchronized Map<Integer, List<Ad>> groupsByPriority() {
        Map<Integer, List<Ad>> groups = new TreeMap<>();
        List<Ad> group;
        Ad ad;
        for (int i = 0; i < this.size(); i++) {
            ad = this.get(i);
            if (groups.get(ad.getPriority()) == null) {
                groups.put(ad.getPriority(), new ArrayList<Ad>());
            }
            group = groups.get(ad.getPriority());
            group.add(ad);
        }
        return groups;
    }


    /**
     * Starts every ad in the list concurrently, each subscribed on the computation scheduler, and
     * merges their results. A timeout after RenneTec.AD_LOADING_TIMEOUT milliseconds, or any
     * error, becomes an unfilled AdRequest for that ad, so one failing adapter does not end the
     * merged stream for the others.
     */
    public Observable<AdRequest> loadChunk(List<Ad> ads, Bundle bundle) {
        return Observable.range(0, ads.size()).flatMap(
                (index) -> {
                    return ads.get(index).load(bundle)
                            .timeout(RenneTec.AD_LOADING_TIMEOUT, TimeUnit.MILLISECONDS)
                            .onErrorReturnItem(new AdRequest(ads.get(index), false))
                            .subscribeOn(Schedulers.computation());
                }
        );
    }

    /**
     * synchronized guards the loading check against concurrent callers. The completion callbacks
     * that clear loading run on other threads and take the same lock.
     */
    public synchronized void load(boolean autoShow, Bundle bundle) {
        Timber.tag(TAG).w("try to load %s", loading);

        if (loading) {
            // A call made during a load does not start anything; it is remembered, and the
            // completion callback replays it once the current walk ends.
            waitingForAdLoad = true;
            newRequestWithAutoShow = autoShow;
            return;
        } else {
            loading = true;
            Timber.tag(TAG).w("loading");
        }

        // The priority path clears loading and reports onAdFailed itself. The code below is the
        // flat path, which starts every ad in one batch.
        if (priorityGroupsEnabled) {
            loadByPriority(autoShow, bundle);
            return;
        }

        // One slot per position; this relies on positions running from 0 to size-1, as Deserialize
        // renumbers them.
        final int size = size();
        final AtomicInteger currentIndex = new AtomicInteger();
        final AdRequest[] loaders = new AdRequest[size];

        // Applies the same timeout and error replacement as loadChunk, but to the whole waterfall
        // at once.
        Observable.range(0, size).flatMap(
                (index) -> {
                    return this.get(index).load(bundle)
                            .timeout(RenneTec.AD_LOADING_TIMEOUT, TimeUnit.MILLISECONDS)
                            .onErrorReturnItem(new AdRequest(this.get(index), false))
                            .subscribeOn(Schedulers.computation());
                }
        ).doOnNext(
                loader -> {
                    int index = loader.getAd().getPosition();
                    if (index >= 0 && index <= size) {
                        loaders[index] = loader;
                        Timber.tag(TAG).i(loaders[index].getAd().getNetworkName() + " " + loaders[index].isLoaded());
                        // Same cursor walk as in loadByGroups: the first filled result in position
                        // order reachable from the cursor is selected.
                        if (index == currentIndex.get()) {
                            if (!loader.isLoaded()) {
                                do {
                                    if (currentIndex.incrementAndGet() >= size) {
                                        return;
                                    }

                                    if (loaders[currentIndex.get()] != null) {
                                        if (loaders[currentIndex.get()].isLoaded()) {
                                            Timber.tag(TAG).i("OnAdReady(Chain) " + loaders[currentIndex.get()].getAd().getNetworkName());
                                            if (forceAutoShow || autoShow) {
                                                trueCpmReport = buildTrueCpmReport(loaders[currentIndex.get()]);
                                                showAd(loaders[currentIndex.get()].getAd());
                                            } else {
                                                if (adListener != null) {
                                                    adListener.onAdLoaded(loaders[currentIndex.get()].getAd());
                                                }
                                            }
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } while (true);
                            } else {
                                Timber.tag(TAG).i("OnAdReady " + loaders[currentIndex.get()].getAd().getNetworkName());
                                if (forceAutoShow || autoShow) {
                                    trueCpmReport = buildTrueCpmReport(loaders[currentIndex.get()]);
                                    showAd(loaders[currentIndex.get()].getAd());
                                } else {
                                    if (adListener != null) {
                                        adListener.onAdLoaded(loaders[currentIndex.get()].getAd());
                                    }
                                }
                            }
                        }
                    }
                }
        ).doOnError(throwable -> {
                    // Errors from the individual loads were already replaced by unfilled results
                    // before the merge, so only failures in the stream itself are logged here.
                    Timber.tag(TAG).e(throwable.getMessage());
                }
        ).doOnComplete(
                () -> {
                    Timber.tag(TAG).w("Stop loading");
                    synchronized (this) {
                        // On this path loading clears on every completion, because there is no
                        // further group to try.
                        loading = false;
                        forceAutoShow = false;
                        // No fill is reported if the waterfall is empty, if the cursor ran past
                        // the end, or if the cursor slot is empty or unfilled. Example: three
                        // results arriving unfilled in order 0, 1, 2 move the cursor to 3, which
                        // equals size.
                        if (size < 1 || currentIndex.get() >= size || loaders[currentIndex.get()] == null || !loaders[currentIndex.get()].isLoaded()) {
                            Timber.tag(TAG).i("No fill for you ;)");
                            if (adListener != null) adListener.onAdFailed();
                        }
                        // Unlike the priority path, no loading check is needed here, because
                        // loading was just cleared above.
                        if (waitingForAdLoad) {
                            waitingForAdLoad = false;
                            load(newRequestWithAutoShow, bundle);
                            newRequestWithAutoShow = false;
                        }
                    }
                    sendReport(loaders);
                }
        ).subscribe();

    }

    /**
     * Builds a fill report from every non-null slot and sends it over a new socket from the
     * computation scheduler. Positions that never returned a result are left out. The emitter
     * signals right after server.socket returns; the send itself happens later in onOpen.
     */
    private void sendReport(AdRequest[] loaders) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> emitter) throws Exception {

                final JSONObject report = new JSONObject();
                try {
                    report.put(TYPE_KEY, FILL_REPORT_TYPE);
                    // A fixed SDK version number is sent with both report kinds.
                    report.put(SDK_VERSION_KEY, 7);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject networkJsonObject;
                    for (AdRequest adRequest : loaders) {
                        if (adRequest != null) {
                            networkJsonObject = new JSONObject();
                            // Each item carries the network name under the type key, not under the
                            // network key that the chosen-ad report uses.
                            networkJsonObject.put(TYPE_KEY, adRequest.getAd().getNetworkName());
                            networkJsonObject.put(POSITION_KEY, adRequest.getAd().getPosition());
                            networkJsonObject.put(FILL_KEY, adRequest.isLoaded());
                            networkJsonObject.put(TAG_KEY, adRequest.getAd().getLastTag());
                            if (adRequest.getAd().getExtraDetailsForReport() != null) {
                                networkJsonObject.put(EXTRA_DETAILS_KEY, adRequest.getAd().getExtraDetailsForReport());
                            }
                            jsonArray.put(networkJsonObject);
                        }
                    }
                    report.put(ITEMS_KEY, jsonArray);
                    Timber.tag(TAG).i(report.toString());
                    server.socket(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {

                            super.onOpen(webSocket, response);
                            try {
                                webSocket.send(report.toString());
                            }catch (Exception e){
                                RennetecCrashlyticsUtils.logException(e);
                            }
                            // The socket is closed with the normal-closure code after the single
                            // send, whether or not the send threw.
                            webSocket.close(1000, null);
                        }

                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            super.onMessage(webSocket, text);
                            Timber.tag(TAG).i("Report onMessage %s", text);
                        }

                        @Override
                        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                            super.onFailure(webSocket, t, response);
                            // On failure the socket is closed as well, and the report is not sent
                            // again.
                            webSocket.close(1000, null);
                        }
                    });
                } catch (Exception e) {
                    RennetecCrashlyticsUtils.logException(e);
                }

                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).subscribe();
    }

    /**
     * Snapshots the selected ad's network, position and extra details, plus this waterfall's id,
     * token and package name. A JSON error is printed, and the report built so far is returned.
     */
    private JSONObject buildTrueCpmReport(AdRequest adRequest) {
        JSONObject report = new JSONObject();
        try {
            report.put(TYPE_KEY, TRUE_CPM_REPORT_TYPE);
            report.put(SDK_VERSION_KEY, 7);
            report.put(PACKAGE_NAME_KEY, appPackageName);
            report.put(API_TOKEN_KEY, apiToken);
            report.put(WATERFALL_ID_KEY, waterfallId);
            report.put(NETWORK_NAME_KEY, adRequest.getAd().getNetworkName());
            report.put(WATERFALL_POSITION_KEY, adRequest.getAd().getPosition());
            if (adRequest.getAd().getExtraDetailsForReport() != null) {
                report.put(EXTRA_DETAILS_KEY, adRequest.getAd().getExtraDetailsForReport());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Does nothing while no report is pending. The field is read when the socket opens, not when
     * this runs, and it is cleared after the send or on failure.
     */
    private void sendTrueCpmReport() {
        if (trueCpmReport == null) return;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> emitter) throws Exception {


                try {
                    Timber.tag(TAG).i("TrueCpm report");
                    server.socket(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            super.onOpen(webSocket, response);
                            try {
                                webSocket.send(trueCpmReport.toString());
                                Timber.tag(TAG).i(trueCpmReport.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            trueCpmReport = null;
                            webSocket.close(1000, null);
                        }

                        @Override
                        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                            super.onFailure(webSocket, t, response);
                            trueCpmReport = null;
                            webSocket.close(1000, null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).subscribe();
    }

    /**
     * Gson deserializer that turns the server's waterfall JSON into a Waterfall of adapters. It
     * gives each adapter the activity and the consent storage, and wires in the shared listener.
     */
    static class Deserialize implements JsonDeserializer<Waterfall> {
        private static final String TAG = "WaterfallDeserializer";
        private static final String AMAZONADS = "amazonads";
        private static final String FACEBOOK = "facebook";
        private static final String INMOBI = "inmobi";
        private static final String MOPUB = "mopub";
        private static final String FLURRY = "flurry";
        private static final String DFP = "dfp";
        private static final String CHARTBOOST = "chartboost";
        private static final String IRONSOURCE = "ironsource";
        private static final String APPLOVIN = "applovin";
        private static final String UNITYADS = "unityads";
        private static final String STARTAPP = "startapp";
        private final Activity activity;
        private final Server server;
        private final String apiToken;
        private final String appPackageName;
        private final ConsentStorage consentStorage;
        private final InnerAdListener adListener;


        public Deserialize(Activity activity, Server server, String apiToken, String appPackageName, ConsentStorage consentStorage, InnerAdListener adListener) {
            this.activity = activity;
            this.server = server;
            this.apiToken = apiToken;
            this.appPackageName = appPackageName;
            this.consentStorage = consentStorage;
            this.adListener = adListener;
        }

        @Override
        public Waterfall deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject waterfallJsonObject = json.getAsJsonObject().get("waterfall").getAsJsonObject();
            JsonArray endPointsArray;
            int skipAdapters = 0;

            if (waterfallJsonObject != null) {
                RennetecCrashlyticsUtils.setString("status", waterfallJsonObject.toString());
            }

            // For a non-success status, the msg field is logged if present. A fatal error returns
            // an empty waterfall right away, with an empty id and a ttl of 15 unless the JSON
            // gives them, and with no listener set.
            if (!waterfallJsonObject.get("status").getAsString().equals("success")) {
                String msg = null;
                try {
                    msg = waterfallJsonObject.get("msg").getAsString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.tag(TAG).e("Fatal error: %s", msg);
                Timber.tag(TAG).e("Contact Rennetec support for any inquiry - support@sdk.example");
                if (waterfallJsonObject.has("isFatalError") && waterfallJsonObject.get("isFatalError").getAsBoolean()) {
                    String waterfallId = "";
                    long ttl = 15;
                    if (waterfallJsonObject.has(WATERFALL_ID_KEY)) {
                        waterfallId = waterfallJsonObject.get(WATERFALL_ID_KEY).getAsString();
                    }
                    if (waterfallJsonObject.has("ttl")) {
                        ttl = waterfallJsonObject.get("ttl").getAsLong();
                    }
                    return new Waterfall(server, appPackageName, apiToken, waterfallId, ttl);
                }
            }

            // Reaching this line requires waterfallId and ttl fields. A non-fatal, non-success
            // response still gets the listener and priority flag, and is then returned empty
            // below.
            Waterfall waterfall = new Waterfall(server, appPackageName, apiToken, waterfallJsonObject.get(WATERFALL_ID_KEY).getAsString(), waterfallJsonObject.get("ttl").getAsLong());
            waterfall.setAdListener(adListener);

            // If reading priorityEnabled throws, the error is printed and the default of true
            // stays.
            if (waterfallJsonObject.has("priorityEnabled")) {
                try {
                    waterfall.setPriorityGroupsEnabled(waterfallJsonObject.get("priorityEnabled").getAsBoolean());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (waterfallJsonObject.get("status").getAsString().equals("success")) {
                endPointsArray = waterfallJsonObject.get(ITEMS_KEY).getAsJsonArray();

            } else {
                return waterfall;
            }

            Timber.tag(TAG).i(waterfallJsonObject.toString());
            JsonObject endPointObject;
            int size = endPointsArray.size();
            Ad ad;
            // Each item becomes one adapter chosen by its type string. A type with no case, or any
            // exception while building the adapter, counts as a skipped adapter.
            for (int i = 0; i < size; i++) {
                try {
                    ad = null;
                    endPointObject = endPointsArray.get(i).getAsJsonObject();
                    switch (endPointObject.get(TYPE_KEY).getAsString()) {
                        case FACEBOOK:
                            ad = new Facebook(activity, endPointObject, consentStorage);
                            break;
                        case CHARTBOOST:
                            ad = new ChartboostNetwork(activity, endPointObject, consentStorage);
                            break;
                        case DFP:
                            ad = new Dfp(activity, server, endPointObject, apiToken, consentStorage);
                            break;
                        case MOPUB:
                            ad = new MoPub(activity, endPointObject, consentStorage);
                            break;
                        case FLURRY:
                            ad = new Flurry(activity, endPointObject, consentStorage);
                            break;
                        case APPLOVIN:
                            ad = new AppLovin(activity, consentStorage);
                            break;
                        case AMAZONADS:
                            ad = new AmazonAds(activity, endPointObject, consentStorage);
                            break;
                        case STARTAPP:
                            ad = new StartApp(activity, endPointObject, consentStorage);
                            break;
                        case INMOBI:
                            ad = new InMobi(activity, endPointObject, consentStorage);
                            break;
                        case IRONSOURCE:
                            ad = new IronSourceNetwork(activity, endPointObject, consentStorage);
                            break;
                        default:
                    }

                    if (ad != null) {
                        ad.setAdListener(adListener);
                        // Positions are shifted down by the number of items skipped so far.
                        // Example: items at positions 0, 1 and 2, where item 1 has an unknown
                        // type, end up at positions 0 and 1.
                        ad.setWaterfallPosition(endPointObject.get(POSITION_KEY).getAsInt() - skipAdapters);
                        ad.setNetworkName(endPointObject.get(TYPE_KEY).getAsString());
                        // A missing priority defaults to 0, which puts the ad in the first group
                        // loaded.
                        ad.setPriority(endPointObject.has("priority")?endPointObject.get("priority").getAsInt():0);
                        waterfall.add(ad);
                    } else {
                        skipAdapters++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    skipAdapters++;
                }
            }

            // Sorting by position puts the list in waterfall order even when the items came in
            // another order.
            Collections.sort(waterfall, new Comparator<Ad>() {
                @Override
                public int compare(Ad ad, Ad t1) {
                    return ad.getPosition().compareTo(t1.getPosition());
                }
            });

            // Renumbers positions to list indexes, so every position lies in 0..size-1. Example:
            // sorted positions 0, 2 and 5 become 0, 1 and 2.
            for (int i = 0, len = waterfall.size(); i < len; i++) {
                try {
                    if (!waterfall.get(i).getPosition().equals(i)) {
                        waterfall.get(i).setWaterfallPosition(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return waterfall;
        }
    }

    /**
     * Affects selections made before the next batch completes, because completion clears it.
     */
    public void setForceAutoShow(boolean forceAutoShow) {
        this.forceAutoShow = forceAutoShow;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setTTL(long ttl) {
        this.ttl = ttl;
    }


    /**
     * Shows the ad on the main thread; if showing fails, the next loaded ad in the waterfall is shown.
     */

    public void showAd(@android.support.annotation.NonNull final Ad ad) {
        if (ad == null) return;
        // The pending chosen-ad report is sent first, and show is then posted to the main looper.
        sendTrueCpmReport();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ad.show();
            } catch (Exception e) {
                // If show throws, the ads after this one in list order are scanned. The first
                // whose isLoaded returns true goes through showAd, which posts again and can fall
                // through further. Scanning by index relies on list index being equal to position.
                int size = size();
                for (int i = ad.getPosition() + 1; i < size; i++) {
                    if (get(i).isLoaded()) {
                        showAd(get(i));
                        return;
                    }
                }
            }
        });
    }

    public long getTTL() {
        return ttl;
    }
}
