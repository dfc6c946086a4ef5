package com.soltavik.games.libraries.games;

import com.soltavik.games.libraries.games.object.GamesList;
import com.soltavik.games.libraries.ui.grid.object.Row;

import java.util.LinkedList;

/**
 * Lays games out as grid rows. Each featured game opens a row with its big square, and the cells
 * beside it are filled with normal games. The normal games left over fill plain rows of
 * columnsInRow.
 */
public class SortGames
{
    // holds the sorted games objects
    public LinkedList rowsList;

    // the manager with the games to be sorted
    private GamesList gamesList;
    
    // the total rows on the list;
    private int totalRows;
    
    // amount of columns in the grid
    private int columnsInRow;
    
    // column size of the 'the big square' (big square = the size of featured game)
    private int featuredSize;
    
    // side of the featured square in the current row, alternates every featured row
    private boolean leftLine;

    /**
     * featuredSize should be below ColumnsInRow, or featured rows get no room for small squares.
     */
    public SortGames(GamesList gamesList, int ColumnsInRow, int featuredSize, boolean startFromLeft)
    {
        this.gamesList = gamesList;

        columnsInRow = ColumnsInRow;
        this.featuredSize = featuredSize;
        leftLine = startFromLeft;
    }

    /**
     * Returns the number of grid lines, not of Row objects. leftLine is not reset here, so a
     * second call keeps alternating from where the last one stopped.
     */
    public int sort()
    {
        // init total rows
        totalRows = 0;
        
        // init games list
        rowsList = new LinkedList();
        
        int featuredCount = gamesList.getFeaturedList().size();
        int normalSize = gamesList.getGamesList().size();
        int i = 0, j = 0, k = 0;
        
        // handle the featured games first (insert them as the first item in the row)
        // fill the first rows with featured games and place the 'normal squares' after it until it's full
        for(i = 0; i < featuredCount; i++)
        {
            try
            {
                // the first square will always be the big one  (in each row)
                Row row = new Row(true, leftLine);
                row.gamesList.add(gamesList.getFeaturedList().get(i));
                
                // filling the empty space with smaller squares
                for(j = 0; j < ((columnsInRow - featuredSize) * featuredSize) && j < normalSize; j++)
                {
                    // guard against index errors
                    try
                    {
                        // secondary row item starts from now on
                        row.gamesList.add(gamesList.getGamesList().get(k));
                        
                        // increase the secondary games index
                        k++;
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // row layout structure finished, add it to the rows list
                rowsList.add(row);
                
                // increase total rows amount in list
                totalRows += featuredSize;
                
                // switch between right and left every row
                leftLine = !leftLine;
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // now continue with normal squares rows
        for(i = k; i < normalSize; i += columnsInRow)
        {
            Row row = new Row(false);
            // process a full row
            for(j = i;j < columnsInRow + i && j < normalSize; j++)
            {
                try
                {
                    // add current game to the row
                    row.gamesList.add(gamesList.getGamesList().get(j));
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            // skip empty rows
            if(row.gamesList.size() > 0)
            {
                rowsList.add(row);
                totalRows++;
            }
        }
        
        return totalRows;
    }
    
    public int getTotalRows()
    {
        return totalRows;
    }
}
