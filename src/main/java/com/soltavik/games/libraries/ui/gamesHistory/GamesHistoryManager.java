/*
 * Keeps a most-recent-first list of game slugs in preferences, stored as one JSON array string
 * under a fixed key. insert reads the stored list, moves or adds the slug to the front, trims it
 * to the grid's column count and writes it back. getGamesHistoryList is the reading side, used by
 * insert and by the history UI.
 */
package com.soltavik.games.libraries.ui.gamesHistory;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.ui.UIConfig;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;

public class GamesHistoryManager {

    private static final String GAMES_HISTORY_KEY = "GAMES_HISTORY_KEY";
    private static final GamesHistoryManager ourInstance = new GamesHistoryManager();

    public static GamesHistoryManager getInstance() {
        return ourInstance;
    }

    private GamesHistoryManager() {
    }

    public void insert(String gameSlug) {
        LinkedList<String> gameList = getGamesHistoryList();
        int i = 0;
        for (String slug : gameList) {
            if (TextUtils.equals(slug, gameSlug)) {
                // Breaking right after the removal keeps the for-each iterator from advancing over
                // a list that has just changed.
                gameList.remove(i);
                gameList.add(0, slug);
                break;
            }
            i++;
        }
        // i equals the size only when the loop ended without a match: with [a,b,c] and 3 columns,
        // inserting d gives [d,a,b,c], then index 3 is dropped to leave [d,a,b]; inserting b
        // instead moves it to give [b,a,c] with no trimming.
        if (i == gameList.size()) {
            gameList.add(0, gameSlug);
            int requiredSize = UIConfig.getInstance().getColumnsInRow();
            if (gameList.size() > requiredSize) {
                gameList.remove(requiredSize);
            }
        } else {
            saveGamesHistoryList(gameList);
            return;
        }
        saveGamesHistoryList(gameList);
    }

    private void saveGamesHistoryList(@Nullable Queue<String> gameList) {
        // A null or empty list is stored as an empty string, which getGamesHistoryList reads back
        // as an empty list.
        String jsonArray = gameList == null || gameList.isEmpty() ? "" : new JSONArray(gameList).toString();
        YoobApplication.preference.putString(GAMES_HISTORY_KEY, jsonArray);
        YoobApplication.preference.commit();
    }

    public LinkedList<String> getGamesHistoryList() {
        LinkedList<String> gameList = new LinkedList<>();
        String jsonArray = YoobApplication.preference.getString(GAMES_HISTORY_KEY, "");
        if (TextUtils.isEmpty(jsonArray)) {
            return new LinkedList<>();
        }

        JSONArray array = null;
        try {
            array = new JSONArray(jsonArray);
        } catch (JSONException e) {
            // Stored text that is not a valid JSON array yields an empty history; below, a single
            // entry that fails is logged and skipped.
            return gameList;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                gameList.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gameList;
    }

}
