/*
 * Keeps the game catalogue: a slug-keyed map of online games plus an online and a local GamesList.
 * addGame puts online games in both the map and the online list, and offline ones only in the
 * local list. updateLocalVersions later rebuilds the local list from the map, and lookups by slug
 * or id read the map alone.
 */
package com.soltavik.games.libraries.games;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.soltavik.games.activities.GameActivity;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.games.object.GamesList;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesManager
{
    private Map<String, Game> gamesMap;
    private GamesList onlineGamesList;
    private GamesList localGamesList;

    public GamesManager()
    {
        gamesMap = new HashMap<>();
        onlineGamesList = new GamesList(true);
        localGamesList = new GamesList(false);
    }
    
    public SoftReference<Game> getBySlug(@NonNull String slug)
    {
        // An unknown slug gives a reference whose get() returns null.
        return new SoftReference<>(gamesMap.get(slug));
    }
    
    public static Intent getGameIntent(@NonNull Context context, @NonNull SoftReference<Game> game)
    {
        Intent intent = new Intent(context, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
    
    public void updateLocalVersions()
    {
        if(gamesMap == null)
            return;
        
        // The local list was built without featured support, so featured games land in its normal
        // list too. Games added only offline are dropped here because they are not in the map.
        localGamesList.clear();
        for(Map.Entry<String, Game> e : gamesMap.entrySet())
        {
            try
            {
                Game g = e.getValue();
                // Passing false uses the stored localVersionExists flag instead of checking
                // storage again.
                if(g.isGameAvailableOffline(false))
                    localGamesList.addGame(g);
            }catch(Exception ex)
            {
                // A game that throws is skipped so the rest of the rebuild goes on.
                ex.printStackTrace();
            }
        }
    }

    public GamesList getLocalGamesList()
    {
        return localGamesList;
    }

    public GamesList getOnlineGamesList() {
        return onlineGamesList;
    }

    public void addGame(final Game game, final boolean online)
    {
        if(online)
        {
            // A repeated slug replaces the map entry, but the online list then holds both objects.
            gamesMap.put(game.getSlug(), game);
            onlineGamesList.addGame(game);
        }
        else
            localGamesList.addGame(game);
    }

    public void resetGames()
    {
        gamesMap.clear();
        onlineGamesList.clear();
        localGamesList.clear();
    }

    public List<Game> getAllGamesList() {
        // Returns a new list on each call, in HashMap order, holding online games only.
        return new ArrayList<>(gamesMap.values());
    }

    public List<Game> getGamesByIds(final List<Long> ids)
    {
        final List<Game> gamesList = new ArrayList<>();
        if(gamesMap == null)
            return gamesList;

        // Results follow the order of ids: unmatched ids are skipped, and a repeated id adds its
        // game again. Each id scans the whole map.
        for(Long gameId : ids){
            for(Map.Entry<String, Game> e : gamesMap.entrySet())
            {
                Game g = e.getValue();
                if(g.getGameId() == gameId)
                {
                    gamesList.add(g);
                    break;
                }
            }
        }
        return gamesList;
    }
}
