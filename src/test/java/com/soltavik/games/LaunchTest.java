/*
 * Robolectric tests of the app launch under different server and stored states. The cases are a
 * server that is down with only the bundled games list, nothing usable at all, a new server
 * version whose images pack and list are downloaded, and a stored version equal to the server's. A
 * last test checks how request errors are routed. setUp stubs the server and clears its request
 * log, so each test sees only its own requests.
 */
package com.soltavik.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.api.API;
import com.soltavik.games.api.VersionsManagement;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/** The launch, on the bundled list, on a new server version, on the stored version. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The version the stub server reports, which the launch stores after it takes the new list.
     */
    private static final String SERVER_VERSION = "5a1f0c2e9b7d4e3f8a6c1b2d3e4f5a6b";
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.stub();
        stub.requests.clear();
    }

    private static ViewGroup gridOf(MainActivity main) {
        // The grid layout is held by the application object; checking its parent shows it was
        // attached to this activity's grid_container.
        ViewGroup grid = (ViewGroup) YoobApplication.gamesGrid.getLayout();
        assertEquals(main.findViewById(R.id.grid_container), grid.getParent());
        return grid;
    }

    @Test
    public void serverDownLaunchesOnTheBundledListWithThumbsFromThePack() {
        stub.down = true;
        MainActivity main = AppDriver.launchMain(new Intent());

        assertNotNull(main);
        ViewGroup grid = gridOf(main);
        // The bundled list fills the grid with ten children, and three of its games are featured.
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 10, 10_000));
        List<Game> featured = YoobApplication.gamesManager.getOnlineGamesList().getFeaturedList();
        assertEquals(3, featured.size());
        // Without the server, the version name stays the bundled default.
        assertEquals(YoobApplication.DEFAULT_JSON_VERSION_NAME, YoobApplication.versionsManagement.getCurrentVersionName());
        for (Game game : YoobApplication.gamesManager.getAllGamesList()) {
            assertTrue(new File(YoobApplication.getAppPath(), game.getSlug() + ".png").isFile());
            Bitmap[] thumb = new Bitmap[1];
            // Every game in the bundled list has its PNG in the pack, and getThumb answers at once
            // with a bitmap scaled to 50 pixels wide.
            Graphics.getThumb(game, 50, false, new Graphics.BitmapListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    thumb[0] = bitmap;
                }

                @Override
                public void onImageLoading() {
                }
            });
            assertEquals(50, thumb[0].getWidth());
        }
    }

    @Test
    public void nothingUsableToastsAndFinishes() {
        stub.down = true;
        // Clearing the reset flag and storing an empty object as the list leaves no games to fall
        // back on. So launch returns no activity and shows the try-again toast.
        YoobApplication.preference.putBoolean("NEW_JSON_RESET_KEY", false);
        YoobApplication.preference.putString(YoobApplication.GAMES_LIST_KEY, "{}");
        YoobApplication.preference.commit();

        assertNull(AppDriver.launch(new Intent()));
        assertEquals(YoobApplication.getContext().getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newServerVersionDownloadsTheImagesPackAndTheList() {
        MainActivity main = AppDriver.launchMain(new Intent());

        // A new version fetches the images pack and the full list. The list adds candy-castle,
        // whose thumb lands in the app path, giving eleven grid children.
        assertTrue(stub.requests.contains("m.gameportal.example /images/pack-5a1f0c2e.zip"));
        assertTrue(stub.requests.contains("m.gameportal.example /tapV3.json"));
        assertEquals(SERVER_VERSION, YoobApplication.preference.getString(VersionsManagement.CURRENT_VERSION_KEY, null));
        assertTrue(YoobApplication.preference.getString(YoobApplication.GAMES_LIST_KEY, "").contains("candy-castle"));
        assertTrue(new File(YoobApplication.getAppPath(), "candy-castle.png").isFile());
        ViewGroup grid = gridOf(main);
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 11, 10_000));
        assertNotNull(YoobApplication.gamesManager.getBySlug("candy-castle").get());
    }

    @Test
    public void storedVersionEqualToTheServersParsesTheStoredList() {
        // With the stored version equal to the server's, launch requests the version details but
        // not the full list, and parses the stored one-game list.
        YoobApplication.preference.putBoolean("NEW_JSON_RESET_KEY", false);
        YoobApplication.preference.putString(VersionsManagement.CURRENT_VERSION_KEY, SERVER_VERSION);
        YoobApplication.preference.putString(YoobApplication.GAMES_LIST_KEY,
                "{\"Games\":[{\"game_id\":1,\"title\":\"Stored\",\"slug\":\"pet-hotel\",\"orientation\":\"land\",\"related\":[]}]}");
        YoobApplication.preference.commit();

        MainActivity main = AppDriver.launchMain(new Intent());

        assertNotNull(main);
        assertTrue(stub.requests.contains("m.gameportal.example /tapsdk.json"));
        assertFalse(stub.requests.contains("m.gameportal.example /tapV3.json"));
        assertEquals(1, YoobApplication.gamesManager.getAllGamesList().size());
        assertEquals("Stored", YoobApplication.gamesManager.getBySlug("pet-hotel").get().getTitle());
    }

    @Test
    public void aFailedRequestReportsToItsOwnCallerWhileAnotherIsPending() {
        List<String> errors = new CopyOnWriteArrayList<>();
        // The first request goes to a missing path and fails, while the second, pending at the
        // same time, gets no error.
        YoobApplication.api.stringRequest("http://m.gameportal.example/missing.json", response -> { }, error -> errors.add("first"));
        YoobApplication.api.stringRequest(API.VERSION_DETAILS_URL, response -> { }, error -> errors.add("second"));

        assertTrue(AppDriver.runUntil(() -> !errors.isEmpty(), 10_000));
        // Extra looper time shows that the failure never reaches the second caller's error
        // handler.
        AppDriver.runUntil(() -> false, 500);
        assertEquals(Arrays.asList("first"), errors);
    }
}
