/*
 * Gson fills gamesList from the JSON array under key "Games"; without that key it stays null.
 */
package com.soltavik.games.libraries.games.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps games list
 */

public class GamesWrapper
{
    @SerializedName("Games")
    List<Game> gamesList;

    public List<Game> getGamesList()
    {
        return gamesList;
    }
}
