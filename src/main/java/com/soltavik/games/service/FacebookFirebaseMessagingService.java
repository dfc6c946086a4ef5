/*
 * Turns Firebase data messages into notifications. Title and body come from the payload with
 * string-resource fallbacks, and a game_slug entry is looked up in the parsed games list. A found
 * game yields a promotion notification for it; otherwise a generic notification with the same
 * title and body is shown. The lookup first creates any missing shared singletons, and any failure
 * along the way ends in the generic notification.
 */
package com.soltavik.games.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.api.API;
import com.soltavik.games.api.VersionsManagement;
import com.soltavik.games.libraries.games.GamesManager;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.os.Preference;
import com.soltavik.games.libraries.parse.ParseGamesList;
import com.soltavik.games.libraries.userDetails.utils.NotificationsUtils;

import java.lang.ref.SoftReference;
import java.util.Map;

public class FacebookFirebaseMessagingService extends FirebaseMessagingService {

	public static final String NOTIFICATION_TITLE_KEY = "title";

    public static final String NOTIFICATION_TEXT_KEY = "body";

    public static final String NOTIFICATION_GAME_SLUG_KEY = "game_slug";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map<String, String> data = remoteMessage.getData();
        Context context = getApplicationContext();
        String title = data.get(NOTIFICATION_TITLE_KEY);
        String body = data.get(NOTIFICATION_TEXT_KEY);
        // Empty or missing values fall back to the app name and the default new-games text.
        title = TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
        body = TextUtils.isEmpty(body) ? context.getString(R.string.new_games_for_you) : body;
        String slug = data.get(NOTIFICATION_GAME_SLUG_KEY);
        SoftReference<Game> gameSoftReference = getGame(context, slug);
        // A null reference and one whose game has already been cleared both lead to the generic
        // notification.
        if(gameSoftReference != null && gameSoftReference.get() != null)
        {
            NotificationsUtils.showGamePromotionNotification(context, false, title, body, gameSoftReference.get());
        }
        else
        {
            NotificationsUtils.showGenericNotification(context, false, title, body);
        }
    }

    /**
     * Each singleton is created only if null; VersionsManagement comes after Preference and API
     * because it is built from both.
     */
    private void initSingletons(Context context)
    {
        if(YoobApplication.preference == null)
        {
            YoobApplication.preference = new Preference(context);
        }
        if(YoobApplication.api == null)
        {
            YoobApplication.api = new API(context);
        }
        if(YoobApplication.versionsManagement == null)
        {
            YoobApplication.versionsManagement = new VersionsManagement(YoobApplication.preference, YoobApplication.api);
        }
        if(YoobApplication.gamesManager == null)
        {
            YoobApplication.gamesManager = new GamesManager();
        }
    }

    private SoftReference<Game> getGame(Context context, String slug)
    {

        try
        {
            // A missing slug returns before any singleton setup or parsing.
            if(TextUtils.isEmpty(slug))
            {
                return null;
            }
            initSingletons(context);

            String gamesJson = YoobApplication.versionsManagement.getGamesList();
            // Only null stops here; an empty string goes on to parsing, where any thrown exception
            // is caught and null is returned.
            if(gamesJson == null)
            {
                return null;
            }
            ParseGamesList parseGamesList = new ParseGamesList(gamesJson);
            // The games list is parsed before the slug is looked up in gamesManager.
            parseGamesList.parseGames();
            return YoobApplication.gamesManager.getBySlug(slug);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
