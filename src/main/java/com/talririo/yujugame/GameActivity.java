/*
 * Runs one level of a word-search game. It loads the level's words, topic and time limit from
 * ManagerYujuGame, shows the words in ten text views and hands the word grid to a GameView, which
 * reports each found word back through paintLetter. A pausable countdown calls setLogicTimer once
 * a second. That method updates the timer and score, and when all words are found or time runs out
 * it stops the counter and shows a result dialog. The dialog either reloads level data through
 * getDataLevel for another round or finishes the activity, and levels in the reward list also open
 * a Yuju session and check for a prize.
 */
package com.talririo.yujugame;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.model.Game;
import com.talririo.yujugame.model.bean.Level;
import com.talririo.yujugame.utils.CountDownTimerWithPause;
import com.talririo.yujugame.utils.GameView;
import com.talririo.yujugame.utils.IOlistener;
import com.talririo.yujugame.utils.MixPannel;
import com.talririo.yujugame.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yuju.yujulibrary.Yuju;
import yuju.yujulibrary.YujuCallback;

public class GameActivity extends Activity implements IOlistener, View.OnClickListener{
	
	/**
	 * Time limit of the current level in seconds, from getMaxTime; it is also sent with the
	 * analytics events.
	 */
	private int seconds = 0;
	
	/**
	 * The same list goes to the GameView twice: in getDataLevel and again, with the view's size,
	 * in onWindowFocusChanged.
	 */
	private List<List<String>> listWords = new ArrayList<List<String>>();
	
	public GameActivity getInstance(){
		return this;
	}
	
	public TextView tviWord10;
	public TextView tviWord9;
	public TextView tviWord8;
	public TextView tviWord7;
	public TextView tviWord6;
	public TextView tviWord5;
	public TextView tviWord4;
	public TextView tviWord3;
	public TextView tviWord2;
	public TextView tviWord1;
	TextView tviTopic;
	TextView tviTimer;
	TextView tviScore;
	TextView tviLevel;
	/**
	 * Index i shows word i, and paintLetter colours by that index, so the order must stay tviWord1
	 * through tviWord10.
	 */
	List<TextView> lviListTextViews; 
	private GameView view;
	/**
	 * Levels 1 through 15 open a Yuju session when they load and check for a prize before the win
	 * dialog.
	 */
	List<Integer> levels_to_show_reward = Arrays.asList(1,2,3,4,5,6,7,8,9,10,11,12,13,14,15);
	/**
	 * Set when the final level is completed; it changes the dialog's title and button text and
	 * makes the accept button close the activity.
	 */
	private Boolean isEnd = false;
	private String IdAplicacion = "YOUR_YUJU_APP_ID";
	private String LlaveAplicacion = "YOUR_YUJU_APP_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		tviTopic = (TextView) findViewById(R.id.tviWords);
		tviTimer = (TextView) findViewById(R.id.tviTimer);
		tviScore = (TextView) findViewById(R.id.tviPuntaje);
		tviLevel = (TextView) findViewById(R.id.tviNivel);
		tviWord1 = (TextView) findViewById(R.id.tviWord1);
		tviWord2 = (TextView) findViewById(R.id.tviWord2);
		tviWord3 = (TextView) findViewById(R.id.tviWord3);
		tviWord4 = (TextView) findViewById(R.id.tviWord4);
		tviWord5 = (TextView) findViewById(R.id.tviWord5);
		tviWord6 = (TextView) findViewById(R.id.tviWord6);
		tviWord7 = (TextView) findViewById(R.id.tviWord7);
		tviWord8 = (TextView) findViewById(R.id.tviWord8);
		tviWord9 = (TextView) findViewById(R.id.tviWord9);
		tviWord10 = (TextView) findViewById(R.id.tviWord10);
		btn_Home = (ImageView) findViewById(R.id.btnHome);btn_Home.setOnClickListener(this);
		
		lviListTextViews = new ArrayList<TextView>();
		view = (GameView) findViewById(R.id.game);
		view.setVisibility(View.VISIBLE);
		view.setObserver(this);
		// Runs after every view is found, because it writes into them and into the GameView.
		getDataLevel();
	}

	@Override
	public void onClick(View v) {
		// Only the home button is given this listener, so any click here stops the timer and
		// closes the game.
		stopAll();
	}
	
	int last_level;
	private ImageView btn_Home;
	private void getDataLevel(){
		lviListTextViews = new ArrayList<TextView>();
		lviListTextViews.add(tviWord1);
		lviListTextViews.add(tviWord2);
		lviListTextViews.add(tviWord3);
		lviListTextViews.add(tviWord4);
		lviListTextViews.add(tviWord5);
		lviListTextViews.add(tviWord6);
		lviListTextViews.add(tviWord7);
		lviListTextViews.add(tviWord8);
		lviListTextViews.add(tviWord9);
		lviListTextViews.add(tviWord10);
		// The level is read from the manager on each call, so a rerun after a win uses whatever
		// level it now reports.
		last_level = ManagerYujuGame.getInstance().getLastLevel(this);
		if( levels_to_show_reward.contains(last_level) ){
			// Both callbacks are empty, so the level loads the same way whether the session opens
			// or fails.
			Yuju.obtenerInstancia(this).iniciarSesion(IdAplicacion, LlaveAplicacion, new YujuCallback() {
				@Override
				public void OperacionTerminada() {
					
				}
				@Override
				public void OperacionFallida(Exception exception) {
				}
			});
		}
		
		tviLevel.setText("Nivel "+last_level);
		seconds = ManagerYujuGame.getInstance().getMaxTime(last_level);
		listWords = ManagerYujuGame.getInstance().getListWord(getInstance(), last_level, Utils.getGameNumber() );
		view.setListWords(listWords);
		lv = ManagerYujuGame.getInstance().getLevel(getInstance(), last_level);
		tviTopic.setText(lv.getName());
		List<String> words = ManagerYujuGame.getInstance().getListWords(last_level, this);
		// Expects at most ten words, since only ten views exist; a longer list throws
		// IndexOutOfBoundsException.
		for( int i=0; i<words.size(); i++){
			lviListTextViews.get(i).setText(words.get(i).toUpperCase());
			lviListTextViews.get(i).setTextColor(getResources().getColor(R.color.white));
		}
		MixPannel.levelStart(getInstance(), lv.getLevel(), lv.getName());
	    init_game = new Game(last_level, seconds, this,words);
		// Converts to milliseconds for the counter, e.g. 90 seconds becomes 90000.
		long s = seconds*1000;
		initCounter(s);
	}
	
	Game init_game;
	Level lv;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int height = view.getHeight();
		int width = view.getWidth();
		view.setValues(height, width,listWords,init_game);
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * isSucces picks the buttons: a win hides reset and shows "Aceptar", or "Jugar de nuevo" after
	 * the final level, while a loss shows "Salir" plus reset.
	 */
	private void showPopup(final String msg,final boolean isSucces ){
		final Dialog dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.popup_result);
		final Button btn_aceptar = (Button) dialog.findViewById(R.id.btnConfirmar);
		Button btn_reset = (Button) dialog.findViewById(R.id.btnReset);
		TextView tviMessage = (TextView) dialog.findViewById(R.id.tviMessage);
		TextView tviTitle = (TextView) dialog.findViewById(R.id.tviTitle);
		tviMessage.setText(msg);
		if( isEnd ){
			tviTitle.setText("Felicidades!");
		}
		if( isSucces ){
			btn_reset.setVisibility(View.GONE);
			btn_aceptar.setText("Aceptar");
			if( isEnd ){
				btn_aceptar.setText("Jugar de nuevo");
			}
		}else{
			btn_aceptar.setText("Salir");
			btn_reset.setVisibility(View.VISIBLE);
		}
		btn_aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if( isSucces ){
					if( isEnd )
						stopAll();	
					newGame(isSucces);
				}
				else
					stopAll();
			}
		});
		btn_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				newGame(isSucces);
			}
		});
		dialog.show();
		// With outside touches and back disabled, the dialog can only be left through one of its
		// two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}
	
	private void stopAll(){
		// Cancelling first keeps ticks from reaching setLogicTimer after the activity closes.
		stopCounter();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		stopAll();
	};
	
	private void newGame(boolean isSuccess){
		// Logs the level result before the counter is dropped, using the last computed score and
		// the words still left.
		MixPannel.levelEnd(getInstance(), lv.getLevel(), lv.getName(), seconds, score, init_game.getCantWordsLeft(), isSuccess);
		stopCounter();
		// Reloads the level data in place unless the final level was won or the level number is
		// past MAX_LEVELS, in which case the activity finishes.
		if( last_level <= ManagerYujuGame.MAX_LEVELS ){
			if( isEnd ){
				stopAll();
			}else{
				getDataLevel();
			}
		}else{
			finish();
		}
    }
	
	CountDownTimerWithPause cp;
	
	private void initCounter(long s){
		// A 1000 ms interval gives one onTick a second; onFinish does nothing because the loss is
		// detected in onTick.
		cp = new CountDownTimerWithPause(s, 1000, true){
		     public void onTick(long millisUntilFinished) {
		    	 setLogicTimer(millisUntilFinished);
	        }
		     public void onFinish() {}
	     };
		cp.create();
	}
	
	

	private void stopCounter(){
		cp.cancel();
	}
	
	int score = 0;
	private void setLogicTimer(long millisUntilFinished){
		// Truncates, e.g. 4999 ms gives 4.
		int seconds_cp = (int) (millisUntilFinished / 1000);
		tviTimer.setText(Utils.getTime(millisUntilFinished));
		// Once one second or less remains, the round counts as lost and the "Game Over" dialog
		// appears.
		if( seconds_cp > 1 ){
			if( seconds_cp < init_game.getTime() & cp.isRunning() ){
				// The score is recomputed on every tick from the seconds left, so it falls as time
				// passes.
				score = init_game.getPuntaje(seconds_cp);
				tviScore.setText("Puntaje :"+score);
				if( init_game.isCompleteWords() ){
					// Reward levels check for a prize before showing the result
					if( levels_to_show_reward.contains(last_level) ){
						Yuju.obtenerInstancia(GameActivity.this).verificarPremio(new YujuCallback() {
							@Override
							public void OperacionTerminada() {
								if( last_level!=ManagerYujuGame.MAX_LEVELS ) showPopup("Completó el nivel", true);
								else{
									isEnd = true;
									showPopup("Completaste todos los niveles del juego", true);
								}
							}
							@Override
							public void OperacionFallida(Exception e) {
								if( last_level!=ManagerYujuGame.MAX_LEVELS ) showPopup("Completó el nivel", true);
								else{
									isEnd = true;
									showPopup("Completaste todos los niveles del juego", true);
								}
							}
						});
						// The counter is stopped and the score saved right after the prize check
						// starts; the dialog waits for the callback, and both outcomes show the
						// same one.
						cp.pause();
						stopCounter();
						init_game.saveScore(score);
					}else{
						cp.pause();
						stopCounter();
						init_game.saveScore(score);	
						if( last_level!=ManagerYujuGame.MAX_LEVELS ) showPopup("Completó el nivel", true);
						else{
							isEnd = true;
							showPopup("Completaste todos los niveles del juego", true);
						}
					}
				}
			}
		}else{
			stopCounter();
			showPopup("Game Over", false);
		}
	}

	@Override
	public void paintLetter(int position) {
		// Yellow marks a found word; position indexes lviListTextViews, whose order matches the
		// word list shown.
		lviListTextViews.get(position).setTextColor(getResources().getColor(R.color.yellow));
		MixPannel.wordFound(getInstance(), lv.getLevel(), lviListTextViews.get(position).getText().toString(), lv.getName(), seconds);
	}
	
}
