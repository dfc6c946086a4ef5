/*
 * Robolectric tests of the app's notifications: the promotion from the daily android-job job, the
 * generic promotion from GamePromotionReceiver, tapping and dismissing a posted notification, and
 * notifications built from Firebase push messages. setUp resets android-job's per-process
 * JobManager and initialises JobCenter against this test's application, so jobs are scheduled
 * afresh in each test. runScheduledJob does the system's part by starting PlatformJobService for
 * its pending jobs. latest then reads the most recent notification from the NotificationManager
 * shadow.
 */
package com.soltavik.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.v21.PlatformJobService;
import com.soltavik.games.activities.GameActivity;
import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.activities.SplashScreen;
import com.soltavik.games.libraries.job.JobCenter;
import com.soltavik.games.receiver.GamePromotionReceiver;
import com.soltavik.games.service.FacebookFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.server.StubServer;

/** The daily promotion, notification taps and dismissals, push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private NotificationManager notifications;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.stub();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // android-job keeps one JobManager per process: bind it to this test's application.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        // Proxies cached by an earlier test are dropped as well, so the new JobManager does not
        // reuse them.
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
        JobCenter.initialize(app);
    }

    /** Starts android-job's platform job service for the scheduled job, as the system would. */
    private void runScheduledJob() {
        // Only pending jobs that target PlatformJobService are started. Each gets JobParameters
        // built from that JobInfo's id and extras.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(PlatformJobService.class.getName())) {
                Robolectric.setupService(PlatformJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                        job.getExtras(), job.getTransientExtras(), null, 0, true, false, false, null, null, null));
            }
        }
        // Runs for a fixed period after the jobs start, so work they hand off can finish before
        // notifications are read.
        AppDriver.runUntil(() -> false, 1500);
    }

    private Notification latest() {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Gives null when nothing has been posted; otherwise gives the last entry in the shadow's
        // list.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Launching MainActivity first is what gives the job a game list to promote;
     * withoutAStoredListThePromotionIsGeneric covers the case without it.
     */
    private Notification postPromotion() {
        AppDriver.launchMain(new Intent());
        runScheduledJob();
        return latest();
    }

    @Test
    public void dailyJobPromotesTheNextGameEverySecondDayWrappingAtTheEnd() {
        // The first run posts a title ending in " - " plus the new-game string, and the stub
        // server must have logged a /push/ request to m.arcade.example.
        String first = title(postPromotion());
        assertTrue(first.endsWith(" - " + app.getString(R.string.new_game)));
        assertTrue(stub.requests.stream().anyMatch(request -> request.startsWith("m.arcade.example /push/")));

        // A second run repeats the same game with current_game_index at 1; only the third run
        // moves on, hence every second day.
        runScheduledJob();
        assertEquals(first, title(latest()));
        assertEquals(1, YoobApplication.preference.getInt("current_game_index", 0));

        runScheduledJob();
        assertNotEquals(first, title(latest()));

        // Setting the index to the list size with the day counter at 4 makes the next run pass the
        // end of the list and wrap back to the first game.
        YoobApplication.preference.putInt("current_game_index", YoobApplication.gamesManager.getAllGamesList().size());
        YoobApplication.preference.putLong(YoobApplication.JOB_NOTIFICATION_DAY_COUNTER, 4);
        YoobApplication.preference.commit();
        runScheduledJob();
        assertEquals(first, title(latest()));
    }

    @Test
    public void withoutAStoredListThePromotionIsGeneric() {
        // Broadcasting to the receiver without launching the main screen leaves no stored list.
        // The title is then the app name and the text the free-games string.
        app.sendBroadcast(new Intent(app, GamePromotionReceiver.class));
        AppDriver.runUntil(() -> latest() != null, 3000);

        assertEquals(app.getString(R.string.app_name), title(latest()));
        assertEquals(app.getString(R.string.free_games_on_yoob), text(latest()));
    }

    @Test
    public void tapOpensTheSplashWithTheGameAndTheGameScreenFollows() throws Exception {
        Notification notification = postPromotion();
        // Earlier intents are cleared, so the intent read after send can only come from the tap.
        shadowOf(app).clearNextStartedActivities();

        // Firing contentIntent acts as a tap; the short run lets it be delivered.
        notification.contentIntent.send();
        AppDriver.runUntil(() -> false, 200);

        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // The splash carries the game slug in REQUESTED_GAME_EXTRA, and the notification title
        // must start with that game's title.
        String slug = splash.getStringExtra(MainActivity.REQUESTED_GAME_EXTRA);
        assertTrue(title(notification).startsWith(YoobApplication.gamesManager.getBySlug(slug).get().getTitle()));
        // Relaunching MainActivity with the splash intent must start GameActivity next and set
        // currentGame to that same slug.
        MainActivity main = AppDriver.launchMain(splash);
        Activity game = AppDriver.startNext(main);
        assertTrue(game instanceof GameActivity);
        assertEquals(slug, YoobApplication.currentGame.get().getSlug());
    }

    @Test
    public void dismissIsTrackedAndOpensNothing() throws Exception {
        Notification notification = postPromotion();
        shadowOf(app).clearNextStartedActivities();
        // Logs are cleared so the GoogleAnalytics line checked below can only come from the
        // dismissal.
        ShadowLog.clear();

        // Firing deleteIntent acts as a swipe-away. It must start nothing, leave one notification
        // recorded and log the internal_notifications delete event.
        notification.deleteIntent.send();
        AppDriver.runUntil(() -> false, 200);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .anyMatch(log -> log.msg.contains("category=internal_notifications") && log.msg.contains("action=delete")));
    }

    /**
     * Delivers a MESSAGING_EVENT intent carrying title, body and game_slug extras by creating the
     * service and starting it. It then waits up to 3000 for a notification.
     */
    private void push(String title, String body, String slug) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", title).putExtra("body", body).putExtra("game_slug", slug);
        Robolectric.buildService(FacebookFirebaseMessagingService.class, message).create().startCommand(0, 1);
        AppDriver.runUntil(() -> latest() != null, 3000);
    }

    @Test
    public void pushForAKnownGamePromotesItWithTheMessageText() {
        AppDriver.launchMain(new Intent());

        // For a slug the games manager knows, the push's own title and body are shown, with the
        // BigPictureStyle template.
        push("Hello", "Try it", "pony-care");

        assertEquals("Hello", title(latest()));
        assertEquals("Try it", text(latest()));
        assertEquals(Notification.BigPictureStyle.class.getName(), latest().extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void pushForAnUnknownGameIsGenericWithDefaultTexts() {
        AppDriver.launchMain(new Intent());

        // An empty title, a null body and an unknown slug fall back to the app name and the
        // new-games text, with no template set.
        push("", null, "no-such-game");

        assertEquals(app.getString(R.string.app_name), title(latest()));
        assertEquals(app.getString(R.string.new_games_for_you), text(latest()));
        assertNull(latest().extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
