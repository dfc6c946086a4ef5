/*
 * Posts status-bar notifications for the app: a big-picture game promotion or a plain text
 * message. Both paths share getNotificationBuilder for the base content and buildNotification for
 * the tap and dismiss actions. buildNotification copies only the extras of the given intent into
 * two broadcast intents, restricted to this package, whose actions are the package name plus
 * OPEN_INTENT or DELETE_INTENT. Each post uses the same notification id and records an analytics
 * event.
 */
package com.soltavik.games.libraries.userDetails.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.soltavik.games.R;
import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.activities.SplashScreen;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.Graphics;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class NotificationsUtils {

    /**
     * The promotion image URL is this base plus the game slug and ".png".
     */
    public static final String GAME_IMAGES_URL = "http://m.arcade.example/push/";
    /**
     * These suffixes are appended to the package name to form the broadcast actions.
     */
    public static final String OPEN_INTENT = ".intent.OPEN";
    public static final String DELETE_INTENT = ".intent.DELETE";
    /**
     * Because every post reuses this id, a new notification replaces the one already shown.
     */
    public static final int DEFAULT_NOTIFICATION_ID = 978;
    public static final String IS_INTERNAL_NOTIFICAION_KEY = "IS_INTERNAL_NOTIFICAION_KEY";

    public static void showGamePromotionNotification(final Context context, final boolean isInternalPush, final String title, final String message, final Game game) {
        // Only the extras of this intent reach the notification, through buildNotification. The
        // activity class it names is not carried over.
        final String gameImageUrl = GAME_IMAGES_URL + game.getSlug() + ".png";
        final Intent intent = new Intent(context, SplashScreen.class);
        intent.putExtra(MainActivity.REQUESTED_GAME_EXTRA, game.getSlug());

        // The work starts on a background thread because the promotion image is downloaded with a
        // blocking URL read.
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // A 100 px thumb is requested first. It serves as the large icon and as the
                // fallback picture.
                Graphics.getThumb(game, 100, false, new Graphics.BitmapListener() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        Bitmap promotionImage = null;
                        boolean hasThumb = bitmap != null;

                        try {
                            // A failed download falls back to the thumb. Such failures are
                            // expected and are not logged.
                            try (InputStream imageStream = (InputStream) new URL(gameImageUrl).getContent()) {
                                promotionImage = BitmapFactory.decodeStream(imageStream);
                            }
                        } catch (Exception e) {
                            if(hasThumb){
                                //Exceptions are very common here no need to log them or anything
                                promotionImage = bitmap;
                            }
                        }

                        // This covers a stream that downloads but does not decode, because
                        // BitmapFactory.decodeStream returns null rather than throwing.
                        if(promotionImage == null && hasThumb){
                            promotionImage = bitmap;
                        }

                        //No image available, skip the notification
                        if(promotionImage == null){
                            return;
                        }

                        try {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                            bigPictureStyle.setBigContentTitle(title);
                            bigPictureStyle.setSummaryText(message);
                            bigPictureStyle.bigPicture(promotionImage);

                            NotificationCompat.Builder notificationBuilder = getNotificationBuilder(context, title, message);

                            notificationBuilder.setStyle(bigPictureStyle);

                            // The large icon is set only when the thumb exists, even if the
                            // downloaded image is shown.
                            if (hasThumb) {
                                notificationBuilder.setLargeIcon(bitmap);
                            }

                            buildNotification(context, intent, isInternalPush, DEFAULT_NOTIFICATION_ID, notificationBuilder, game.getSlug());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onImageLoading() {

                    }
                });

                return null;
            }
        }.execute();
    }

    private static void buildNotification(Context context, Intent intent, boolean isInternalPush, int notificationId, NotificationCompat.Builder builder, String gameSlug) {
        // Random request codes make each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of earlier notifications.
        Random random = new Random();

        int openIntentRequestCode = random.nextInt();
        int deleteIntentRequestCode = random.nextInt();

        Bundle extras = intent.getExtras();

        // getExtras returns null for an intent with no extras, as in the generic path.
        if(extras == null){
            extras = new Bundle();
        }

        extras.putBoolean(IS_INTERNAL_NOTIFICAION_KEY, isInternalPush);

        String packageName = context.getPackageName();

        Intent openIntent = new Intent(packageName + NotificationsUtils.OPEN_INTENT);

        openIntent.putExtras(extras);

        // Setting the package limits the broadcast to receivers in this app.
        openIntent.setPackage(packageName);

        Intent deleteIntent = new Intent(packageName + NotificationsUtils.DELETE_INTENT);

        deleteIntent.putExtras(extras);
        deleteIntent.setPackage(packageName);

        PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, openIntentRequestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is removed when tapped and uses the default sound, vibration and
        // lights.
        builder.setContentIntent(openPendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());

        // This event is logged for generic notifications too, with an empty slug.
        Tracker.event(Tracker.INTERNAL_NOTIFICATIONS_CATEGORY, Tracker.GAME_PROMOTION_ACTION, gameSlug);
    }

    /**
     * Besides the internal flag, the broadcasts carry no extras here.
     */
    public static void showGenericNotification(Context context, boolean internalPush, String title, String message) {
        Intent intent = new Intent(context, SplashScreen.class);

        NotificationCompat.Builder builder = getNotificationBuilder(context, title, message);

        buildNotification(context, intent, internalPush, DEFAULT_NOTIFICATION_ID, builder, "");
    }

    /**
     * This is the base content shared by both paths. The small icon is required for posting.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context, String title, String message) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.y_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
    }
}
