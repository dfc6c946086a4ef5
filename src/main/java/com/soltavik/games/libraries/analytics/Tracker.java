/*
 * Static helpers that send analytics. Screen views and events go to the Google Analytics tracker
 * from YoobApplication, and each event is also logged through Timber. logFacebookEvent sends named
 * events with optional string parameters to the Facebook logger. The string constants are shared
 * category, action and event names that callers pass in. Exceptions from the Google Analytics
 * calls are caught and printed, while the Facebook helpers have no such guard.
 */
package com.soltavik.games.libraries.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.soltavik.games.YoobApplication;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class Tracker {

    private static final String TAG = "Tracker";

    public static final String CLICK_ACTION = "click";
    public static final String CALL_ACTION = "call";
    public static final String ERROR_ACTION = "error";

    public static final String SUCCESSFULLY_LOAD_ACTION = "successfully_load";
    public static final String DOWNLOAD_FINISHED_ACTION = "download_finished";
    public static final String WEB_PAGE_FINISHED_ACTION = "pageLoadFinished";

    public static final String ADX_DOWN_TAG_ACTION = "down_tag";
    public static final String ADX_SELECTED_TAG_ACTION = "selected_tag";

    public static final String MISSION_COMPLETED_ACTION = "complete";
    public static final String MISSION_FAILED_ACTION = "failed";
    public static final String DOWNLOAD_START_LOAD_ACTION = "start_loader";
    public static final String START_ACTION = "session started";
    public static final String DOWNLOAD_ACTION = "download";
    public static final String NOTIFICATION_OPEN_ACTION = "auto_open";


    public static final String GOT_CC_ACTION = "got_cc";
    public static final String FALLBACK_LOAD_ACTION = "fallback";

    public static final String GAME_PROMOTION_ACTION = "auto_open";
    public static final String NO_CONNECTION_LABEL = "no connection";

    public static final String ADX_CATEGORY = "adx";
    public static final String GAME_CATEGORY = "game";
    public static final String PRE_CACHED_CATEGORY = "preCached";
    public static final String NOTIFICATIONS_CATEGORY = "notifications";
    public static final String DOWNLOAD_CATEGORY = "download";
    public static final String WEB_ERROR_CATEGORY = "web_error";
    public static final String SPLASH_CATEGORY = "splash";
    public static final String RELATED_CATEGORY = "web_error";
    public static final String UI_CATEGORY = "user_interface";
    public static final String LOADER_CATEGORY = "loader";
    public static final String API_CATEGORY = "loader";
    public static final String INTERNAL_NOTIFICATIONS_CATEGORY = "internal_notifications";
    public static final String INTERNAL_NOTIFICATION_OPEN = "open";
    public static final String INTERNAL_NOTIFICATION_DELETE = "delete";
    public static final String ERROR_CATEGORY = "error";

    public static void screen(String name) {
        try {
            // The screen name is set on the shared tracker before the hit is sent, so the view hit
            // carries it.
            YoobApplication.getDefaultTracker().setScreenName(name);
            YoobApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void event(@NonNull String category, @NonNull String action, String label) {

        // Logged before the try, so the line appears even if sending fails.
        Timber.tag(TAG).i("Category: " + category + ", Action: " + action + ", Label: " + label);

        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action);

            // Null or empty labels are left off the hit rather than sent as empty.
            if (!TextUtils.isEmpty(label)) {
                builder.setLabel(label);
            }
            // Exceptions from getDefaultTracker or send are caught below and only printed.
            YoobApplication.getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void event(@NonNull String category, @NonNull String action, String label, int value) {

        Timber.tag(TAG).i("Category: " + category + ", Action: " + action + ", Label: " + label + ", Value: " + value);

        try {
            // Same as the three-argument event, with a numeric value attached to the hit.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setValue(value);

            if (!TextUtils.isEmpty(label)) {
                builder.setLabel(label);
            }
            YoobApplication.getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // INFO: event trackers

    public final static String FACEBOOK_EVENT_PLAYED_GAME = "Played Game";
    public final static String FACEBOOK_EVENT_OPENED_INTERNAL_NOTIFICAION = "Opened Internal Notification";
    public final static String FACEBOOK_EVENT_ERROR = "Error";

    public final static String FACEBOOK_EVENT_PARAM_PLAYED_GAME_SLUG = "Slug";
    public final static String FACEBOOK_EVENT_PARAM_ERROR = "Reason";

    public static void logFacebookEvent(String eventName, String parameterName, String parameterValue) {


        // If either the name or the value is null or empty, the event is sent without any
        // parameters.
        if (TextUtils.isEmpty(parameterName) || TextUtils.isEmpty(parameterValue)) {
            YoobApplication.getFacebookLogger().logEvent(eventName);
        } else {
            // Wraps the single pair in one-element lists and delegates to the list variant.
            logFacebookEvent(eventName, Collections.singletonList(parameterName), Collections.singletonList(parameterValue));
        }
    }

    public static void logFacebookEvent(String eventName, List<String> parameterNames, List<String> parameterValues) {

        // If either list is null, the event is sent without parameters.
        if (parameterNames == null || parameterValues == null) {
            YoobApplication.getFacebookLogger().logEvent(eventName);
        } else {
            Bundle parameters = new Bundle();

            // Pairs names and values by index. parameterValues needs at least as many entries as
            // parameterNames, or get throws IndexOutOfBoundsException, and extra values are
            // ignored. For duplicate names the last value wins, since Bundle.putString overwrites.
            for (int i = 0; i < parameterNames.size(); i++) {

                parameters.putString(parameterNames.get(i), parameterValues.get(i));
            }


            YoobApplication.getFacebookLogger().logEvent(eventName, parameters);
        }
    }

}
