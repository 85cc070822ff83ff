/*
 * Checks the level data that launching loads, on Robolectric. Every grid of levels 1 to 15 is ten
 * by ten, and a GameView finds each of the level's ten words by dragging. Finished games add to a
 * level's score and outlast a relaunch, and the current level is the first unscored one, wrapping
 * after fifteen. A data file whose last line is a grid row keeps that row; before each test
 * TestSupport.reset runs and then launchData.
 */
package com.talririo.yujugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.model.Game;
import com.talririo.yujugame.utils.GameView;
import com.talririo.yujugame.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final ManagerYujuGame manager = ManagerYujuGame.getInstance();

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.launchData();
    }

    @Test
    public void everyGridOfEveryLevelHoldsItsTenWordsAsTheBoardSelectsThem() {
        for (int level = 1; level <= 15; level++) {
            assertFalse(manager.getLevel(TestSupport.app(), level).getName().isEmpty());
            List<String> words = manager.getListWords(level, TestSupport.app());
            assertEquals(10, words.size());
            for (int game = 1; game <= 5; game++) {
                List<List<String>> grid = manager.getListWord(TestSupport.app(), level, game);
                assertEquals(10, grid.size());
                for (List<String> row : grid) assertEquals(10, row.size());

                Game g = new Game(level, 60, TestSupport.app(), words);
                GameView board = new GameView(TestSupport.app(), null);
                // The board is laid out and given the same 300 by 300 size, so each of the ten
                // cells per side is 30 pixels.
                board.layout(0, 0, 300, 300);
                board.setValues(300, 300, grid, g);
                for (String w : words) {
                    // locate returns four ints, passed to drag as start row, start column, end row
                    // and end column; null means the upper-cased word is not in the grid.
                    int[] p = TestSupport.locate(grid, w.toUpperCase());
                    assertTrue("level " + level + " game " + game + " lacks " + w, p != null);
                    TestSupport.drag(board, p[0], p[1], p[2], p[3]);
                }
                assertTrue("level " + level + " game " + game, g.isCompleteWords());
            }
        }
    }

    @Test
    public void aFinishedLevelAddsToItsScoreAndTheNextLaunchKeepsIt() {
        List<String> words = manager.getListWords(1, TestSupport.app());
        // Two finished games on level 1 with 75 and 25 points; the relaunch below must keep their
        // sum, 100, rather than the last value.
        new Game(1, 180, TestSupport.app(), words).saveScore(75);
        new Game(1, 180, TestSupport.app(), words).saveScore(25);

        TestSupport.launchData();

        assertEquals(100, manager.getListScores(TestSupport.app()).get(0).getScore());
        // The relaunch adds no rows: still 15 scores, 15 levels and ten words for level 1, while
        // the saved level reads 3 after the two saves.
        assertEquals(15, manager.getListScores(TestSupport.app()).size());
        assertEquals(15, manager.getListLevels(TestSupport.app()).size());
        assertEquals(10, manager.getListWords(1, TestSupport.app()).size());
        assertEquals(3, manager.getLevel(TestSupport.app()));
        assertEquals(100, manager.getTotalScore(TestSupport.app()));
    }

    @Test
    public void currentLevelIsTheFirstUnscoredOneElseTheSavedLevelWrappingAfterFifteen() {
        // On fresh data level 1 is current; with levels 1 and 3 scored, level 2 is the first
        // unscored one, so getLastLevel and getMaxLevel both give 2.
        assertEquals(1, manager.getLastLevel(TestSupport.app()));
        manager.saveScore(50, 1, TestSupport.app());
        manager.saveScore(50, 3, TestSupport.app());
        assertEquals(2, manager.getLastLevel(TestSupport.app()));
        assertEquals(2, manager.getMaxLevel(TestSupport.app()));

        for (int level = 2; level <= 15; level++) manager.saveScore(25, level, TestSupport.app());
        assertEquals(15, manager.getMaxLevel(TestSupport.app()));
        // Once all fifteen levels hold a score, getLastLevel returns the level saved by setLevel,
        // and a saved 16 wraps to 1 for getLastLevel and getLevel alike.
        manager.setLevel(TestSupport.app(), 7);
        assertEquals(7, manager.getLastLevel(TestSupport.app()));
        manager.setLevel(TestSupport.app(), 16);
        assertEquals(1, manager.getLastLevel(TestSupport.app()));
        assertEquals(1, manager.getLevel(TestSupport.app()));
    }

    @Test
    public void aFileThatEndsOnAGridRowKeepsThatRow() {
        // A context whose resources answer any raw resource id with a fixed text: one level with
        // its topic and one word, then one game whose grid has two rows, the last with no newline
        // after it.
        Context file = new ContextWrapper(TestSupport.app()) {
            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream("NIVEL 1\nTEMA: Sol\nPALABRAS\nSOL\nJUEGO 1\nSOL\nXYZ".getBytes());
                    }
                };
            }
        };
        // Data is cleared first, so level 1, game 1 holds only what readFile parses from this
        // text.
        manager.deleteAllData(TestSupport.app());
        Utils.readFile(file);
        assertEquals(2, manager.getListWord(TestSupport.app(), 1, 1).size());
    }
}
