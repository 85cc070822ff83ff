/*
 * Launches SplashActivity and checks that setup seeds fifteen scores named Level 1 to Level 15 at
 * 0, loads fifteen levels and tracks open_app with total score 0 and top level 1. The menu opens
 * only after at least three seconds, and the splash then finishes.
 */
package com.talririo.yujugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.model.bean.Score;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void launchSeedsScoresLoadsLevelsReportsAndOpensTheMenu() throws Exception {
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has been started by the end of setup.
        assertNull(shadowOf(splash).getNextStartedActivity());

        List<Score> scores = ManagerYujuGame.getInstance().getListScores(splash);
        assertEquals(15, scores.size());
        for (int i = 0; i < 15; i++) {
            assertEquals("Level " + (i + 1), scores.get(i).getName());
            assertEquals(0, scores.get(i).getScore());
        }
        assertEquals(15, ManagerYujuGame.getInstance().getListLevels(splash).size());
        String openApp = TestSupport.tracked("open_app");
        assertTrue(openApp, openApp.contains("\"totalScore\":0") && openApp.contains("\"levelMax\":1"));

        Intent menu = null;
        // Polls every 50 ms in real time, up to ten seconds, keeping the first started intent
        // until the splash is also finishing.
        while (menu == null || !splash.isFinishing()) {
            assertTrue(System.currentTimeMillis() - start < 10000);
            Thread.sleep(50);
            if (menu == null) menu = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
    }
}
