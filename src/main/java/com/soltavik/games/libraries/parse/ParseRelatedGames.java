/*
 * Builds the related-games list for a game. It reads a JSON array of slug objects, resolves each
 * slug to a Game through gamesManager, and tops the list up from a fixed fallback list.
 */
package com.soltavik.games.libraries.parse;

import android.support.annotation.NonNull;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.games.object.Game;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseRelatedGames {

	private static final String RELATED_SLUG_KEY = "slug";
	private static final int MINIMUM_RELATED_GAMES = 5;
	private static final String[] FALLBACK_SLUGS = new String[]{
			"zombies-td",
			"my-dolphin-show-5",
			"cut-the-rope",
			"super-sprint-karts",
			"juicy-dash",
			"jelly-collapse",
			"frizzle-fraz-6"};
	private static final int TOTAL_FALLBACK_SLUGS = FALLBACK_SLUGS.length;

	public static List<Game> parse(String currentGameSlug, @NonNull JSONArray relatedGames){

        /*
            Collects the related games other than the current one, then fills up
            with fallback games until MINIMUM_RELATED_GAMES are reached, when available.
        */

		List<Game> relatedGamesList = new ArrayList<>();
		List<String> relatedGamesSlugs = new ArrayList<>();
		// A null array counts as empty, so only fallbacks are used.
		int totalRelatedGames = relatedGames == null? 0 : relatedGames.length();
		SoftReference<Game> relatedGame = null;
		for(int i=0; i < totalRelatedGames; i++){
			try {
				JSONObject jsonRelatedGame = (JSONObject) relatedGames.get(i);
				String tempRelatedGameSlug = jsonRelatedGame.getString(RELATED_SLUG_KEY);
				// This is a substring match: for current "cut-the-rope", a related
				// "cut-the-rope-2" is also skipped.
				if (!tempRelatedGameSlug.contains(currentGameSlug)) {
					relatedGame = YoobApplication.gamesManager.getBySlug(tempRelatedGameSlug);
					// A reference holding no game is skipped, and a game already in the list is
					// not added twice.
					if(relatedGame.get() != null) {
						if(!relatedGamesList.contains(relatedGame.get())) {
							relatedGamesList.add(relatedGame.get());
							relatedGamesSlugs.add(tempRelatedGameSlug);
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// Each pass adds at most one fallback, the first eligible one in array order. With 3
		// related games found, passes i=3 and i=4 add two. If the fallbacks run out, the list
		// stays below five.
		for(int i = relatedGamesList.size(); i < MINIMUM_RELATED_GAMES; i++){
			for(int j=0; j < TOTAL_FALLBACK_SLUGS ; j++){
				// Here the test runs the other way: a fallback is skipped when the current slug
				// contains it.
				if(!currentGameSlug.contains(FALLBACK_SLUGS[j]) && !relatedGamesSlugs.contains(FALLBACK_SLUGS[j])) {
					relatedGame = YoobApplication.gamesManager.getBySlug(FALLBACK_SLUGS[j]);
					if(relatedGame.get() != null) {
						if(!relatedGamesList.contains(relatedGame.get())) {
							relatedGamesList.add(relatedGame.get());
							relatedGamesSlugs.add(FALLBACK_SLUGS[j]);
							break;
						}
					}
				}
			}
			// relatedGame stays non-null after any lookup, so this returns early only when no
			// lookup has run at all.
			if(relatedGame == null){
				return relatedGamesList;
			}
		}

		return relatedGamesList;
	}
}
