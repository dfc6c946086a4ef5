/*
 * Rebuilds the games catalogue from a JSON string. parseGames clears gamesManager, turns the text
 * into a GamesWrapper with Gson, and registers each game. Each game is added with flag true and,
 * if it is available offline, added again with flag false.
 */
package com.soltavik.games.libraries.parse;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.games.object.GamesWrapper;

import java.util.List;

import timber.log.Timber;

public class ParseGamesList {

	private static final String TAG = ParseGamesList.class.getSimpleName();

	private String gamesListStr;

	public ParseGamesList(@NonNull String gamesListStr) {
		this.gamesListStr = gamesListStr;
	}

	public void parseGames(){
		YoobApplication.gamesManager.resetGames();
		List<Game> gamesList = null;
		Timber.tag(TAG).d(gamesListStr);
		GamesWrapper gamesWrapper = new Gson().fromJson(this.gamesListStr, GamesWrapper.class);
		gamesList = gamesWrapper.getGamesList();
		for(Game game : gamesList) {
			// Sets the pre-cached zip id, looked up by slug, before the game is registered.
			game.setPreCachedZipId(YoobApplication.getGameResId(game.getSlug()));
			// Init Orientation
			game.initOrientation();
			YoobApplication.gamesManager.addGame(game, true);
			if(game.isGameAvailableOffline(true))
				YoobApplication.gamesManager.addGame(game, false);
		}
	}

}
