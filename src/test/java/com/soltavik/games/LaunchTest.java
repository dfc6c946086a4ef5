package com.soltavik.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.soltavik.games.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.stub().down = true;
    }

    @Test
    public void launchOnBundledListShowsTheGrid() {
        MainActivity main = AppDriver.launchMain(new Intent());
        assertNotNull(main);
        ViewGroup grid = (ViewGroup) YoobApplication.gamesGrid.getLayout();
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 10, 10_000));
        assertEquals(10, YoobApplication.gamesManager.getOnlineGamesList().getListSize());
    }
}
