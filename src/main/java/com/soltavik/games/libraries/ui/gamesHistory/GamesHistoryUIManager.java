/*
 * Drives the recently-played strip: it turns the stored slug history into Game objects, hands them
 * to a GamesHistoryAdapter inside a horizontal RecyclerView, and shows rlStars only while that
 * list has entries. init must run first to create the adapter; until then refreshList only hides
 * rlStars.
 */
package com.soltavik.games.libraries.ui.gamesHistory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.UIConfig;
import com.soltavik.games.libraries.ui.grid.listener.OnGameClickListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GamesHistoryUIManager {

    private GamesHistoryAdapter gamesHistoryAdapter;
    private OnGameClickListener onGameClickListener;
    private RecyclerView rvGamesHistory;
    private View rlStars;
    private Context context;

    public GamesHistoryUIManager(OnGameClickListener onGameClickListener, RecyclerView rvGamesHistory, View rlStars, Context context) {
        this.onGameClickListener = onGameClickListener;
        this.rvGamesHistory = rvGamesHistory;
        this.rlStars = rlStars;
        this.context = context;
    }

    public void init() {
        List<Game> gameList = getGamesListFromSlugs();
        // Visibility follows the filtered game list, not the stored slugs, so rlStars is hidden
        // when every stored game is unknown or unavailable.
        if (gameList.isEmpty()) {
            hideView(rlStars);
        } else {
            showView(rlStars);
        }

        UIConfig config = UIConfig.getInstance();
        gamesHistoryAdapter = new GamesHistoryAdapter(context, onGameClickListener, gameList, config.getRegularImageSize());

        // Both scroll checks return false, so the strip never scrolls; GamesHistoryManager caps
        // the history at getColumnsInRow entries.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        rvGamesHistory.setLayoutManager(mLayoutManager);
        rvGamesHistory.setAdapter(gamesHistoryAdapter);
        // Spacing comes from getColumnSpace, the same value GamesGrid uses between its columns.
        rvGamesHistory.addItemDecoration(new GamesHistoryDecoration(config.getColumnSpace()));
    }

    private List<Game> getGamesListFromSlugs() {
        List<Game> gamesList = new ArrayList<>();
        LinkedList<String> slugs = GamesHistoryManager.getInstance().getGamesHistoryList();
        // Slugs are walked in stored order, most recent first. A slug whose game is not found, or
        // whose referent has been cleared, is dropped, and while offline only games reporting
        // isGameAvailableOffline(false) are kept.
        for (String slug : slugs) {
            SoftReference<Game> game = YoobApplication.gamesManager.getBySlug(slug);
            if (game != null && game.get() != null) {
                if (YoobApplication.isOnline || game.get().isGameAvailableOffline(false)) {
                    gamesList.add(game.get());
                }
            }
        }
        return gamesList;
    }

    public void refreshList() {
        if (gamesHistoryAdapter != null) {
            List<Game> gameList = getGamesListFromSlugs();
            // setList redraws every item, so a refresh picks up changes in online state as well as
            // in the history.
            gamesHistoryAdapter.setList(gameList);
            if (gameList.isEmpty()) {
                hideView(rlStars);
            } else {
                showView(rlStars);
            }
        } else {
            hideView(rlStars);
        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

}
