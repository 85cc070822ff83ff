/*
 * Checks that the score screen lists all 15 levels, with a saved score on its own level and 0 on
 * the rest, after setUp rebuilds the singletons and the launch data.
 */
package com.talririo.yujugame;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talririo.yujugame.manager.ManagerYujuGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // Runs after reset so the data steps act on the new database handle.
        TestSupport.launchData();
    }

    @Test
    public void scoreScreenListsOneLineALevel() {
        ManagerYujuGame.getInstance().saveScore(75, 3, TestSupport.app());
        ScoreActivity screen = Robolectric.buildActivity(ScoreActivity.class).setup().get();

        ListView list = screen.findViewById(R.id.lviPuntuaciones);
        ListAdapter adapter = list.getAdapter();
        assertEquals(15, adapter.getCount());
        for (int i = 0; i < 15; i++) {
            TextView line = (TextView) adapter.getView(i, null, list);
            // Level 3 sits at index 2, so i == 2 expects "Level 3: 75 puntos" and i == 0 expects
            // "Level 1: 0 puntos".
            assertEquals("Level " + (i + 1) + ": " + (i == 2 ? 75 : 0) + " puntos", line.getText().toString());
        }
    }
}
