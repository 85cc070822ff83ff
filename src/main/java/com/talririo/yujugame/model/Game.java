/*
 * Tracks one round of the word search: its level, time limit, the words to find and which of them
 * have been found. GameView passes each traced string to isCorrectWord, which records a first-time
 * match by its index and counts it. isCompleteWords and getCantWordsLeft compare that count with
 * ManagerYujuGame.MAX_WORD. The lines for found words are kept in mList and drawn with lineColors,
 * and getPuntaje and saveScore turn elapsed time into points and store them.
 */
package com.talririo.yujugame.model;

import android.content.Context;
import android.graphics.Color;

import com.talririo.yujugame.manager.ManagerYujuGame;

import java.util.ArrayList;
import java.util.List;

public class Game {

    private int level;
    private int time;
    private int cantWords = 0;
    Context mContext;
    private List<String> words;
    private List<Integer> mListWordsCompleted;
    public List<MapLine> mList;
    /**
     * GameView colors the q-th entry of mList with lineColors[q], so at most 11 found lines can be
     * drawn.
     */
    public int[] lineColors = new int[11];

    public Game(int level, int time, Context context, List<String> mWords) {
        super();
        this.level = level;
        this.time = time;
        this.mContext = context;
        words = mWords;
        cantWords = 0;
        mListWordsCompleted = new ArrayList<Integer>();
        mList = new ArrayList<MapLine>();


        /*LOS COLORES DE LAS LETRAS ENCONTRADAS EN PANTALLA */
        lineColors[0] = Color.argb(85, 191, 0, 0);
        lineColors[1] = Color.argb(85, 191, 0, 136);
        lineColors[2] = Color.argb(85, 191, 0, 191);
        lineColors[3] = Color.argb(85, 191, 136, 0);
        lineColors[4] = Color.argb(85, 191, 136, 136);
        lineColors[5] = Color.argb(85, 191, 136, 191);
        lineColors[6] = Color.argb(85, 191, 191, 0);
        lineColors[7] = Color.argb(85, 136, 0, 191);
        lineColors[8] = Color.argb(85, 136, 136, 0);
        lineColors[9] = Color.argb(85, 136, 136, 191);
        lineColors[10] = Color.argb(85, 136, 191, 0);
    }


    public int getCantWords() {
        return cantWords;
    }

    public void setCantWords(int cantWords) {
        this.cantWords = cantWords;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }


    public int getCantWordsLeft() {
        return ManagerYujuGame.MAX_WORD - cantWords;
    }

    /**
     * Splits the time limit into quarters and scores 25 for each quarter started, rounding up. For
     * example, time 120 and timeSpend 70 give quarters of 30; 70/30 = 2, and since 60 < 70 that
     * becomes 3, for a score of 75. time must be at least 4 so that valueTime is not zero.
     */
    public int getPuntaje(int timeSpend) {
        int valueTime = time / 4;
        int canScore = timeSpend / valueTime;

        if (valueTime * canScore < timeSpend) {
            canScore++;
        }
        return canScore * 25;
    }

    /**
     * Raises the stored level by one before saving finalScore under this game's own level, not
     * under the stored one.
     */
    public void saveScore(int finalScore) {
        int levelScore = ManagerYujuGame.getInstance().getLevel(mContext);
        levelScore++;
        ManagerYujuGame.getInstance().setLevel(mContext, levelScore);
        ManagerYujuGame.getInstance().saveScore(finalScore, level, mContext);

    }

    public boolean isCompleteWords() {
        if (cantWords == ManagerYujuGame.MAX_WORD) {
            return true;
        } else {
            return false;
        }
    }

    /*METODO PARA MARCAR LAS PALABRAS ACERTADAS. RETORNA EL INDICE DE LA PALABRA ENCONTRADA O -1*/
    public int isCorrectWord(String word) {
        //Verifica la palabra y la marca como encontrada
        int iPos = -1;
        int cant = 0;
        for (String w : words) {
            // List entries are trimmed and matched case-insensitively, but the argument is not
            // trimmed. With duplicate entries only the first index can ever match.
            if (w.toUpperCase().trim().equalsIgnoreCase(word)) {
                iPos = cant;
                break;
            }
            cant++;
        }
        for (int j = 0; j < mListWordsCompleted.size(); j++) {
            int posW = mListWordsCompleted.get(j);
            if (posW == iPos) {
                iPos = -1;// ya se encontro se descarta la palabra
                break;
            }
        }
        if (iPos != -1) {
            this.mListWordsCompleted.add(iPos);
            this.cantWords++;
        }

        return iPos;

    }
}
