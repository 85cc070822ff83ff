/*
 * Shows saved scores: on creation it loads the score list from ManagerYujuGame and binds it
 * through a ScoreAdapter to the list view of the score layout.
 */
package com.talririo.yujugame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.talririo.yujugame.adapter.ScoreAdapter;
import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.model.bean.Score;

import java.util.List;

public class ScoreActivity extends Activity {
	
	ListView lviData;
	ScoreAdapter mAdapter;
	List<Score> mListScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntuacion);
        lviData = (ListView) findViewById(R.id.lviPuntuaciones);
        mListScore = ManagerYujuGame.getInstance().getListScores(this);
        mAdapter = new ScoreAdapter(mListScore, this);
        lviData.setAdapter(mAdapter);
	}
}
