/*
 * Menu screen whose two buttons share this activity as click listener: Play reports the last level
 * through MixPannel.playScreen and opens GameActivity, and Scores reports through
 * MixPannel.scoreScreen and opens ScoreActivity.
 */
package com.talririo.yujugame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.utils.MixPannel;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btnPlay).setOnClickListener(this);
		findViewById(R.id.btnScores).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPlay) {
			MixPannel.playScreen(this, ManagerYujuGame.getInstance().getLastLevel(this));
			startActivity(new Intent(this, GameActivity.class));
		} else {
			// Only btnPlay and btnScores get this listener, so any other id here is the scores
			// button.
			MixPannel.scoreScreen(this);
			startActivity(new Intent(this, ScoreActivity.class));
		}
	}
}
