/*
 * Registers AppJobCreator with the job library and schedules the daily promotion-notification job.
 * initialize must run first; if it throws, initialized becomes false and later scheduling or
 * cancelling calls return early.
 */
package com.soltavik.games.libraries.job;

import android.content.Context;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class JobCenter {

    /**
     * Starts true, so calls made before initialize are not blocked by this flag.
     */
    private static boolean initialized = true;

    public static void initialize(Context context) {
        try {
            JobManager.create(context).addJobCreator(new AppJobCreator(context));
        } catch (Exception e) {
            Crashlytics.logException(e);
            Timber.e(e);
            initialized = false;
        }
    }

    public static void scheduleNotification() {
        if (!initialized) return;

        // Removes any earlier request for the tag, so rescheduling leaves a single daily job.
        cancelJob(AppJobCreator.NOTIFICATION_TAG);
        // The two offsets are times after midnight, so the job runs once a day between 15:00
        // (54,000,000 ms) and 20:00.
        DailyJob.schedule(getBuilder(AppJobCreator.NOTIFICATION_TAG), TimeUnit.HOURS.toMillis(15), TimeUnit.HOURS.toMillis(20));
    }

    @NonNull
    private static JobRequest.Builder getBuilder(String tag) {
        return new JobRequest.Builder(tag)
                .setUpdateCurrent(true);
    }

    private static void cancelJob(String tag) {
        if (!initialized) return;


        JobManager.instance().cancelAllForTag(tag);
    }

    private static void checkNotificationRightNow() {
        DailyJob.startNowOnce(getBuilder(AppJobCreator.NOTIFICATION_TAG));
    }

}
