package com.soltavik.games.libraries.rateus;

import android.app.Activity;
import android.content.Intent;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.activities.RateUsActivity;

import tap.lib.rateus.dialog.RateUsDialog;

/**
 * Decides when RateUsActivity opens.
 */
public class RateUsManagement {

    /**
     * @param checkAlreadyRated   skip users who already rated
     * @param ignoreEnabled       show even when the rate-us library says rating is disabled
     * @param force               show whatever the launch count (the arrow tap); otherwise only on
     *                            every RATE_US_EACH_SESSIONS-th launch
     */
    public static void showRateUs(Activity activity, boolean checkAlreadyRated, boolean ignoreEnabled, boolean force) {
        if (checkAlreadyRated && YoobApplication.getPreference().getBoolean(YoobApplication.ALREADY_RATE_US_PREF_KEY, false)) {
            return;
        }
        if (!ignoreEnabled && !RateUsDialog.getEnabled(activity)) {
            return;
        }
        int sessions = YoobApplication.getPreference().getInt(YoobApplication.SESSIONS_COUNTER_PREF_KEY, 0);
        if (force || (sessions > 0 && sessions % MainActivity.RATE_US_EACH_SESSIONS == 0)) {
            activity.startActivity(new Intent(activity, RateUsActivity.class));
        }
    }
}
