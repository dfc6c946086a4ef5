/*
 * Maps job tags to jobs for the job library. Only NOTIFICATION_TAG yields a ShowNotificationJob
 * built with the stored context; any other tag returns null.
 */
package com.soltavik.games.libraries.job;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    public static final String NOTIFICATION_TAG = "notif_tag";

    private final Context context;

    public AppJobCreator(Context context) {
        this.context = context;
    }

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case NOTIFICATION_TAG:
                return new ShowNotificationJob(context);
            default:
                return null;
        }
    }

}
