/*
 * Checks the game rules apart from the screen: GameView reads a dragged word in any of eight
 * directions and stores its line at cell centres in pixels. Game scores by quarters of the time
 * left and counts a word once, and levels get 180, 120 or 60 seconds by group of five.
 * CountDownTimerWithPause ticks each second, finishes at zero and stops on pause or cancel.
 */
package com.talririo.yujugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.model.Game;
import com.talririo.yujugame.model.MapLine;
import com.talririo.yujugame.utils.CountDownTimerWithPause;
import com.talririo.yujugame.utils.GameView;
import com.talririo.yujugame.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Test
    public void boardReadsAWordInEachOfTheEightDirections() {
        // word, start row, start col, step row, step col
        Object[][] placed = {
                {"SOL", 0, 0, 0, 1}, {"MAR", 1, 9, 0, -1}, {"PAN", 3, 0, 1, 0}, {"LUZ", 9, 1, -1, 0},
                {"RIO", 3, 3, 1, 1}, {"PEZ", 3, 9, 1, -1}, {"UVA", 9, 4, -1, 1}, {"MIEL", 9, 9, -1, -1}};
        // A ten by ten grid of dots, then letter k of each word written at start + k * step; MAR
        // from row 1, column 9 with step (0, -1) fills columns 9, 8 and 7.
        List<List<String>> grid = new ArrayList<>();
        for (int r = 0; r < 10; r++) grid.add(new ArrayList<>(Collections.nCopies(10, ".")));
        List<String> words = new ArrayList<>();
        for (Object[] p : placed) {
            String w = (String) p[0];
            words.add(w.toLowerCase());
            for (int k = 0; k < w.length(); k++)
                grid.get((int) p[1] + k * (int) p[3]).set((int) p[2] + k * (int) p[4], w.substring(k, k + 1));
        }
        Game game = new Game(1, 180, TestSupport.app(), words);
        GameView board = new GameView(TestSupport.app(), null);
        board.layout(0, 0, 300, 300);
        board.setValues(300, 300, grid, game);

        // Dragging SOL from its last letter to its first reads it reversed, which counts no word.
        TestSupport.drag(board, 0, 2, 0, 0);
        assertEquals(0, game.getCantWords());
        for (Object[] p : placed) {
            int n = ((String) p[0]).length() - 1;
            // Each drag runs from the first letter to the last, start + (length - 1) * step; for
            // MIEL 9 + 3 * -1 = 6, so from (9, 9) to (6, 6).
            TestSupport.drag(board, (int) p[1], (int) p[2], (int) p[1] + n * (int) p[3], (int) p[2] + n * (int) p[4]);
        }
        assertEquals(8, game.getCantWords());
        MapLine miel = game.mList.get(7);
        // mList index 7 holds MIEL's line; with 30-pixel cells a cell's centre is 30 * index + 15,
        // so index 9 gives 285 and index 6 gives 195.
        assertEquals(Arrays.asList(285, 285, 195, 195), Arrays.asList(miel.x1, miel.y1, miel.x2, miel.y2));
    }

    @Test
    public void scoreFollowsTheQuartersOfTimeLeftAndWordsCountOnce() {
        Game game = new Game(1, 180, TestSupport.app(), Arrays.asList("perro", "gato"));
        // With 180 seconds the bands are strict: above 135 gives 100, 135 gives 75, 46 gives 50
        // and 45 gives 25.
        assertEquals(100, game.getPuntaje(179));
        assertEquals(100, game.getPuntaje(136));
        assertEquals(75, game.getPuntaje(135));
        assertEquals(50, game.getPuntaje(46));
        assertEquals(25, game.getPuntaje(45));

        // isCorrectWord gives 1 for a new word and -1 for a repeat or a reversed word; one of two
        // words found leaves the game incomplete.
        assertEquals(1, game.isCorrectWord("GATO"));
        assertEquals(-1, game.isCorrectWord("GATO"));
        assertEquals(-1, game.isCorrectWord("OTAG"));
        assertEquals(1, game.getCantWords());
        assertFalse(game.isCompleteWords());

        ManagerYujuGame m = ManagerYujuGame.getInstance();
        assertEquals(Arrays.asList(180, 180, 120, 120, 60, 60),
                Arrays.asList(m.getMaxTime(1), m.getMaxTime(5), m.getMaxTime(6), m.getMaxTime(10), m.getMaxTime(11), m.getMaxTime(15)));
    }

    /**
     * Records each tick as Utils.getTime text and each finish as the word finish.
     */
    private static class Recording extends CountDownTimerWithPause {
        final List<String> calls = new ArrayList<>();

        Recording(long millis, boolean runAtStart) {
            super(millis, 1000, runAtStart);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            calls.add(Utils.getTime(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Test
    public void timerTicksEachSecondFinishesAtZeroAndStopsOnPauseOrCancel() {
        Recording full = new Recording(2000, true);
        full.create();
        // idleFor(0) runs the first tick that create posts, so 2000 ms shows as 0:02.
        TestSupport.idleFor(0);
        assertTrue(full.isRunning());
        TestSupport.idleFor(3000);
        assertEquals(Arrays.asList("0:02", "0:01", "finish"), full.calls);
        assertFalse(full.isRunning());

        // Paused after its first tick, 125000 ms shows once as 2:05; the cancelled timer ticks at
        // 5 and 4 seconds; the timer not run at start records nothing in ten seconds.
        Recording paused = new Recording(125000, true);
        paused.create();
        TestSupport.idleFor(0);
        paused.pause();
        Recording cancelled = new Recording(5000, true);
        cancelled.create();
        TestSupport.idleFor(1000);
        cancelled.cancel();
        Recording idle = new Recording(5000, false);
        idle.create();
        TestSupport.idleFor(10000);
        assertEquals(Arrays.asList("2:05"), paused.calls);
        assertEquals(Arrays.asList("0:05", "0:04"), cancelled.calls);
        assertEquals(Arrays.asList(), idle.calls);
        assertFalse(paused.isRunning() || cancelled.isRunning() || idle.isRunning());
    }
}
