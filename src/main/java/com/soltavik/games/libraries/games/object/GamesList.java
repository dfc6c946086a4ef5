package com.soltavik.games.libraries.games.object;

import java.util.ArrayList;
import java.util.List;

/*
 * Games list helper class, gives the same interface for managing the featured and normal games
 */
public class GamesList
{
    private boolean supportsFeaturedGames;

    private List<Game> gamesList;
    private List<Game> featuredList;
    
    /**
     * When featured games are not supported they go to gamesList, so featuredList stays empty.
     */
    public GamesList(boolean supportsFeaturedGames)
    {
        this.supportsFeaturedGames = supportsFeaturedGames;
        
        gamesList = new ArrayList<>();
        featuredList = new ArrayList<>();
    }
    
    public void addGame(Game game)
    {
        // make sure to not add featured games to featured list if not supported
        if(supportsFeaturedGames && game.isFeatured())
            featuredList.add(game);
        else
            gamesList.add(game);
    }

    public void clear()
    {
        featuredList.clear();
        gamesList.clear();
    }

    /**
     * Featured and normal games together.
     */
    public int getListSize()
    {
        return featuredList.size() + gamesList.size();
    }
    
    /**
     * The live internal list, so changes made by callers show up here. SortGames reads it by
     * index.
     */
    public List<Game> getGamesList()
    {
        return gamesList;
    }
    
    public List<Game> getFeaturedList()
    {
        return featuredList;
    }

    @Override
    public String toString() {
        return "GamesList{" +
                ", gamesList=" + gamesList +
                ", featuredList=" + featuredList +
                '}';
    }
}
