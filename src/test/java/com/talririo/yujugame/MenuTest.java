/*
 * Clicks the menu's two buttons: Play starts GameActivity and tracks play_screen with level 1, and
 * Scores starts ScoreActivity and tracks score_screen.
 */
package com.talririo.yujugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Data is reset and launched, so the current level is 1.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.launchData();
    }

    @Test
    public void playOpensTheGameAndScoresOpensTheScoreScreen() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

        menu.findViewById(R.id.btnPlay).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestSupport.tracked("play_screen").contains("\"level\":1"));

        menu.findViewById(R.id.btnScores).performClick();
        assertEquals(ScoreActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        TestSupport.tracked("score_screen");
    }
}
