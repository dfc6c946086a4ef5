/*
 * Robolectric tests of rules below the UI: SortGames row building, GamesHistoryManager order and
 * length, Zip unpacking of image and game packs, and ParseRelatedGames. game() makes a Game whose
 * title and slug are both the given slug. slugs() joins a row's slugs, so a whole row can be
 * compared as one string.
 */
package com.soltavik.games.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.archive.Zip;
import com.soltavik.games.libraries.games.SortGames;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.games.object.GamesList;
import com.soltavik.games.libraries.parse.ParseRelatedGames;
import com.soltavik.games.libraries.ui.gamesHistory.GamesHistoryManager;
import com.soltavik.games.libraries.ui.grid.object.Row;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the grid, the history strip and the image pack rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Gives each test a fresh directory, deleted after the test, to unzip into.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Game game(String slug, boolean featured) {
        Game game = new Game(slug, slug, 0, 0);
        game.setFeatured(featured);
        return game;
    }

    private static String slugs(Row row) {
        StringBuilder text = new StringBuilder();
        for (Game game : row.gamesList) text.append(game.getSlug());
        return text.toString();
    }

    @Test
    public void sortPutsFeaturedTilesFirstAlternatingSidesThenRegularRows() {
        // Upper-case slugs mark featured games: A and B, among 11 regular ones.
        GamesList list = new GamesList(true);
        for (String slug : Arrays.asList("A", "b", "c", "d", "e", "B", "f", "g", "h", "i", "j", "k", "l")) {
            list.addGame(game(slug, Character.isUpperCase(slug.charAt(0))));
        }
        // Traced with the arguments 4, 2 and true, each featured row takes one featured game and
        // the next four regular ones. A starts the left-featured row Abcde and B the
        // right-featured row Bfghi. The last three regular games fill the plain row jkl, and
        // sort() must return 5, written as 2 + 2 + 1.
        SortGames sort = new SortGames(list, 4, 2, true);

        assertEquals(2 + 2 + 1, sort.sort());
        Row first = (Row) sort.rowsList.get(0);
        Row second = (Row) sort.rowsList.get(1);
        assertTrue(first.featured && first.leftFeatured);
        assertTrue(second.featured && !second.leftFeatured);
        assertEquals("Abcde", slugs(first));
        assertEquals("Bfghi", slugs(second));
        assertEquals("jkl", slugs((Row) sort.rowsList.get(2)));
        assertFalse(((Row) sort.rowsList.get(2)).featured);
    }

    @Test
    public void sortFillsPlainRowsOfColumnsWhenNothingIsFeatured() {
        GamesList list = new GamesList(true);
        for (String slug : Arrays.asList("a", "b", "c", "d", "e")) list.addGame(game(slug, false));
        SortGames sort = new SortGames(list, 4, 2, true);

        // Five regular games split into a row of four and a row of one, abcd then e, and sort()
        // returns 2.
        assertEquals(2, sort.sort());
        assertEquals("abcd", slugs((Row) sort.rowsList.get(0)));
        assertEquals("e", slugs((Row) sort.rowsList.get(1)));
    }

    @Test
    public void historyKeepsNewestFirstWithoutDuplicatesAndOneRowLong() {
        GamesHistoryManager history = GamesHistoryManager.getInstance();
        // After a to e are inserted, only the newest four remain, newest first. Re-inserting c
        // moves it to the front instead of adding a copy.
        for (String slug : Arrays.asList("a", "b", "c", "d", "e")) history.insert(slug);
        assertEquals(Arrays.asList("e", "d", "c", "b"), history.getGamesHistoryList());

        history.insert("c");
        assertEquals(Arrays.asList("c", "e", "d", "b"), history.getGamesHistoryList());
    }

    @Test
    public void imagesPackSkipsEntriesOutsideTheTarget() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds an in-memory zip with one plain entry and one whose name climbs out of the target
        // with ../.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("game.png"));
            zip.write(new byte[]{1, 2, 3});
            zip.putNextEntry(new ZipEntry("../escaped.png"));
            zip.write(new byte[]{4});
        }
        File target = new File(folder.getRoot(), "pack");

        // The target is passed with a trailing separator. game.png must land with its 3 bytes, and
        // escaped.png must not appear beside the target.
        Zip.unzipImagesPack(new ByteArrayInputStream(bytes.toByteArray()), target.getPath() + File.separator);

        assertEquals(3, new File(target, "game.png").length());
        assertFalse(new File(folder.getRoot(), "escaped.png").exists());
    }

    @Test
    public void truncatedGamePackFailsInsteadOfLooping() throws Exception {
        // Seeded random bytes barely compress, so cutting the zip in half leaves the entry's data
        // incomplete.
        byte[] page = new byte[8192];
        new Random(1).nextBytes(page);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(page);
        }
        byte[] truncated = Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2);
        File target = folder.newFolder("game");
        // Unzipping runs on a daemon thread so a stuck loop cannot keep the JVM alive. Only an
        // ExecutionException passes: a normal return reaches fail(), and a hang past 10 seconds
        // throws TimeoutException.
        FutureTask<Void> unzip = new FutureTask<>(() -> {
            Zip.unzipGamePack(new ByteArrayInputStream(truncated), target);
            return null;
        });
        Thread thread = new Thread(unzip);
        thread.setDaemon(true);
        thread.start();

        try {
            unzip.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
        }
    }

    @Test
    public void relatedGamesLeaveOutFallbacksThatAreNotInTheList() {
        // An empty related array for pony-care must give a result with no null entries.
        assertFalse(ParseRelatedGames.parse("pony-care", new JSONArray()).contains(null));
    }
}
