/*
 * Daily job that sends a broadcast to GamePromotionReceiver on every other run. A counter kept in
 * preferences decides which runs send, so the alternation survives process restarts.
 */
package com.soltavik.games.libraries.job;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.receiver.GamePromotionReceiver;

public class ShowNotificationJob extends DailyJob {

    private final Context context;

    public ShowNotificationJob(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {
        //The promotion is only sent every second day
        long day = getDay();

        // getDay returns the value from before the increment: counter 0 sends, 1 skips, 2 sends.
        if(isOdd(day)) return DailyJobResult.SUCCESS;

        Intent intent = new Intent(context, GamePromotionReceiver.class);
        context.sendBroadcast(intent);

        return DailyJobResult.SUCCESS;
    }

    private boolean isOdd(long day) {
        return (day % 2) == 1;
    }

    private long getDay(){
        // Reads, increments and commits together, so each run moves the counter forward by one.
        final long day = YoobApplication.preference.getLong(YoobApplication.JOB_NOTIFICATION_DAY_COUNTER, 0);
        YoobApplication.preference.putLong(YoobApplication.JOB_NOTIFICATION_DAY_COUNTER, day+1);
        YoobApplication.preference.commit();
        return day;
    }
}
