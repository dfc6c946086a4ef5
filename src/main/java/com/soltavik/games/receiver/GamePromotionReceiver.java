/*
 * Handles broadcasts for game promotion notifications. An intent with no action posts a
 * notification promoting the next game in a rotating list, or a generic one when no game is found.
 * An action made of the package name plus the open or delete suffix from NotificationsUtils logs
 * an analytics event, and opening also relaunches SplashScreen with the notification's extras.
 * getGame walks the games list one entry per call and keeps its position in Preference under
 * CURRENT_GAME_INDEX.
 */
package com.soltavik.games.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.activities.SplashScreen;
import com.soltavik.games.api.API;
import com.soltavik.games.api.VersionsManagement;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.os.Preference;
import com.soltavik.games.libraries.parse.ParseGamesList;
import com.soltavik.games.libraries.userDetails.utils.NotificationsUtils;

import java.util.List;

import timber.log.Timber;

public class GamePromotionReceiver extends BroadcastReceiver
{

	private static final String TAG = "GamePromotionReceiver";

	@SuppressWarnings("unused")
	private static final String GAME_IMAGES_URL = "http://m.games.example/push/";
	private static final String CURRENT_GAME_INDEX = "current_game_index";

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
        String packageName = context.getPackageName();
        // No action means a promotion is posted; getGame returning null falls back to the generic
        // text.
        if (action == null)
        {
            Game game = getGame(context);
            if (game == null)
            {
                NotificationsUtils.showGenericNotification(context, true, context.getString(R.string.app_name), context.getString(R.string.free_games_on_yoob));
            }
            else
            {
                NotificationsUtils.showGamePromotionNotification(context, true, game.getTitle() + " - " + context.getString(R.string.new_game), context.getString(R.string.free_games_on_yoob), game);
            }
        }
        else
        {
            Bundle extras = intent.getExtras();
            // Falls back to an empty string when the extras or the requested game extra are
            // missing, so the tracked label is never null.
            String requestedGame = extras != null && extras.getString(MainActivity.REQUESTED_GAME_EXTRA) != null ? extras.getString(MainActivity.REQUESTED_GAME_EXTRA) : "";
            // Actions are the package name with a suffix appended; any other action is ignored.
            if (action.equals(packageName + NotificationsUtils.OPEN_INTENT))
            {
                Tracker.event(Tracker.INTERNAL_NOTIFICATIONS_CATEGORY, Tracker.INTERNAL_NOTIFICATION_OPEN, "" + requestedGame);
                if (extras != null && extras.getBoolean(NotificationsUtils.IS_INTERNAL_NOTIFICAION_KEY))
                {
                    Tracker.logFacebookEvent(Tracker.FACEBOOK_EVENT_OPENED_INTERNAL_NOTIFICAION, "", "");
                }
                // Forwards every extra, including the requested game, to SplashScreen.
                Intent i = new Intent(context, SplashScreen.class);
                if(extras != null)
                {
                    i.putExtras(extras);
                }
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context; CLEAR_TOP closes activities above an existing SplashScreen in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
            else if(action.equals(packageName + NotificationsUtils.DELETE_INTENT))
            {
                Tracker.event(Tracker.INTERNAL_NOTIFICATIONS_CATEGORY, Tracker.INTERNAL_NOTIFICATION_DELETE, "" + requestedGame);
            }
        }
	}

    public Game getGame(Context context)
    {
        Game game = null;
        Timber.tag(TAG).i("parseGamesList");
        // Creates any missing shared singletons in dependency order, since VersionsManagement is
        // built from both Preference and API.
        if (YoobApplication.preference == null)
        {
            YoobApplication.preference = new Preference(context);
        }
        if (YoobApplication.api == null)
        {
            YoobApplication.api = new API(context);
        }
        if (YoobApplication.versionsManagement == null)
        {
            YoobApplication.versionsManagement = new VersionsManagement(YoobApplication.preference, YoobApplication.api);
        }
        int currentGameIndexId = YoobApplication.preference.getInt(CURRENT_GAME_INDEX, 0);
        String gamesJson = YoobApplication.versionsManagement.getGamesList();
        // No stored games list means there is no game to promote, and the stored index is left
        // unchanged.
        if (TextUtils.isEmpty(gamesJson))
        {
            return null;
        }
        ParseGamesList parseGamesList = new ParseGamesList(gamesJson);
        try
        {
            parseGamesList.parseGames();
            List<Game> allGamesList = YoobApplication.gamesManager.getAllGamesList();
            // Wraps to the start once the stored index passes the end: with three games and a
            // stored 3, game 0 is returned and 1 is stored.
            if (currentGameIndexId >= allGamesList.size())
            {
                currentGameIndexId = 0;
            }
            // The next index is saved before the list is read, so an empty list still stores 1,
            // after which get throws and null is returned.
            YoobApplication.preference.putInt(CURRENT_GAME_INDEX, currentGameIndexId + 1);
            YoobApplication.preference.commit();
            game = allGamesList.get(currentGameIndexId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return game;
    }
}
