/*
 * Drives GameActivity on Robolectric through whole levels: the screen shows the level's number,
 * topic, ten words and one of its grids, and clock and score fall with time. Dragging marks each
 * word once, and ten words save the score, with Accept loading the next level. Level 15
 * congratulates, a time-out offers replay or exit, and Home or Back close the screen with the
 * clock stopped.
 */
package com.talririo.yujugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.talririo.yujugame.manager.ManagerYujuGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.launchData();
    }

    /**
     * Turns the timer text m:ss into seconds, for example 2:05 into 2 * 60 + 5 = 125.
     */
    private static int secondsLeft(GameActivity a) {
        String[] t = TestSupport.text(a, R.id.tviTimer).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    @Test
    public void levelShowsItsTopicWordsAndGridAndTheClockCountsDown() throws Exception {
        GameActivity a = TestSupport.startGame().get();

        assertEquals("Nivel 1", TestSupport.text(a, R.id.tviNivel));
        assertEquals("Animales", TestSupport.text(a, R.id.tviWords));
        List<String> words = ManagerYujuGame.getInstance().getListWords(1, a);
        for (int i = 0; i < 10; i++) assertEquals(words.get(i).toUpperCase(), TestSupport.words(a).get(i));
        List<List<String>> grid = TestSupport.grid(TestSupport.board(a));
        boolean shipped = false;
        // The shown grid may be any of level 1's five games, so the check passes if it equals one
        // of them.
        for (int game = 1; game <= 5; game++) shipped |= grid.equals(ManagerYujuGame.getInstance().getListWord(a, 1, game));
        assertTrue(shipped);
        // Level 1 starts with 180 seconds; 179 leaves room for one tick having passed.
        assertTrue(secondsLeft(a) >= 179);

        TestSupport.idleFor(60000);
        // After a minute about 120 of 180 seconds remain, at most 135, three quarters of 180, so
        // the score shows 75.
        assertTrue(secondsLeft(a) >= 118 && secondsLeft(a) <= 120);
        assertEquals("Puntaje :75", TestSupport.text(a, R.id.tviPuntaje));
        assertTrue(TestSupport.tracked("level_start").contains("\"tema\":\"Animales\""));
    }

    @Test
    public void dragOverAWordMarksItOnceAndOtherSelectionsChangeNothing() throws Exception {
        GameActivity a = TestSupport.startGame().get();
        String word = TestSupport.words(a).get(0);

        // Finding the first word adds one line, counts one word, turns tviWord1 yellow and tracks
        // word_found with that word.
        TestSupport.findWord(a, word);
        assertEquals(1, a.init_game.mList.size());
        assertEquals(1, a.init_game.getCantWords());
        assertEquals(a.getResources().getColor(R.color.yellow), a.tviWord1.getCurrentTextColor());
        assertTrue(TestSupport.tracked("word_found").contains("\"word\":\"" + word + "\""));

        // A second drag over the same word and a drag across two cells of row 0 add no line or
        // count, and tviWord2 stays white.
        TestSupport.findWord(a, word);
        TestSupport.drag(TestSupport.board(a), 0, 0, 0, 1);
        assertEquals(1, a.init_game.mList.size());
        assertEquals(1, a.init_game.getCantWords());
        assertEquals(a.getResources().getColor(R.color.white), a.tviWord2.getCurrentTextColor());
    }

    @Test
    public void allTenWordsFinishTheLevelKeepTheScoreAndAcceptLoadsTheNext() throws Exception {
        ActivityController<GameActivity> c = TestSupport.startGame();
        GameActivity a = c.get();
        // Five seconds pass first, so the level ends with about 175 of 180 seconds, above 135, and
        // the saved score is 100.
        TestSupport.idleFor(5000);
        TestSupport.findAll(a);
        TestSupport.idleFor(1000);

        Dialog popup = TestSupport.popup();
        assertEquals("Completó el nivel", TestSupport.text(popup, R.id.tviMessage));
        assertEquals("Aceptar", TestSupport.text(popup, R.id.btnConfirmar));
        assertEquals(View.GONE, popup.findViewById(R.id.btnReset).getVisibility());
        assertFalse(a.cp.isRunning());
        assertEquals(100, ManagerYujuGame.getInstance().getListScores(a).get(0).getScore());
        // The finished level has already raised the saved level to 2 before the popup is answered.
        assertEquals(2, ManagerYujuGame.getInstance().getLevel(a));

        popup.findViewById(R.id.btnConfirmar).performClick();
        // Accept is followed by the window regaining focus before level 2 is checked.
        c.windowFocusChanged(true);
        assertEquals("Nivel 2", TestSupport.text(a, R.id.tviNivel));
        assertEquals("Frutas", TestSupport.text(a, R.id.tviWords));
        // Level 2 runs a new clock and the word count starts again, so its first word gives 1.
        assertTrue(a.cp.isRunning());
        assertTrue(TestSupport.tracked("level_end").contains("\"success\":true"));
        TestSupport.findWord(a, TestSupport.words(a).get(0));
        assertEquals(1, a.init_game.getCantWords());
    }

    @Test
    public void theLastLevelCongratulatesAndPlayAgainClosesTheScreen() throws Exception {
        // With levels 1 to 14 scored, level 15 is the first unscored one and gets 60 seconds.
        for (int level = 1; level <= 14; level++) ManagerYujuGame.getInstance().saveScore(25, level, TestSupport.app());
        GameActivity a = TestSupport.startGame().get();
        assertEquals("Nivel 15", TestSupport.text(a, R.id.tviNivel));
        assertTrue(secondsLeft(a) >= 59 && secondsLeft(a) <= 60);

        TestSupport.findAll(a);
        TestSupport.idleFor(1000);
        Dialog popup = TestSupport.popup();
        assertEquals("Felicidades!", TestSupport.text(popup, R.id.tviTitle));
        assertEquals("Jugar de nuevo", TestSupport.text(popup, R.id.btnConfirmar));
        popup.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void timeOutShowsGameOverWhereResetReplaysAndSalirLeaves() throws Exception {
        GameActivity a = TestSupport.startGame().get();
        // 180 seconds run out level 1's whole clock.
        TestSupport.idleFor(180000);

        Dialog popup = TestSupport.popup();
        assertEquals("Game Over", TestSupport.text(popup, R.id.tviMessage));
        assertEquals("Salir", TestSupport.text(popup, R.id.btnConfirmar));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btnReset).getVisibility());
        assertFalse(a.cp.isRunning());

        // Reset closes the popup and replays level 1 on the same activity with a full new clock,
        // at least 178 seconds after one second.
        popup.findViewById(R.id.btnReset).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Nivel 1", TestSupport.text(a, R.id.tviNivel));
        TestSupport.idleFor(1000);
        assertTrue(a.cp.isRunning());
        assertTrue(secondsLeft(a) >= 178);
        assertFalse(a.isFinishing());

        // A second time-out, after which Salir closes the screen.
        TestSupport.idleFor(180000);
        popup = TestSupport.popup();
        popup.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeAndBackStopTheClockAndCloseTheScreen() {
        GameActivity a = TestSupport.startGame().get();
        a.findViewById(R.id.btnHome).performClick();
        assertTrue(a.isFinishing());
        assertFalse(a.cp.isRunning());

        GameActivity b = TestSupport.startGame().get();
        // Back is sent as a key down followed by a key up, as a real press delivers it.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        assertFalse(b.cp.isRunning());
    }
}
