/*
 * Central game manager holding game-wide constants, the current level kept in SharedPreferences,
 * and thin wrappers over ManagerDataBase for scores, levels, words and letter grids. Progress is
 * read from the Score rows. initData seeds one row per level with zero points, saveScore adds
 * points to a level's row, and getLastLevel and getMaxLevel treat the first zero-score row as the
 * next level to play. Letter grids come either from random letters or from stored TableGame rows
 * split into characters.
 */
package com.talririo.yujugame.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.talririo.yujugame.model.bean.Level;
import com.talririo.yujugame.model.bean.Score;
import com.talririo.yujugame.model.bean.TableGame;
import com.talririo.yujugame.model.bean.Words;
import com.talririo.yujugame.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ManagerYujuGame {

    // tiempo en segundos
    public static final int seconds = 60;

    /**
     * Size of the random test grid built by getListWordTest: MAX_FILAS rows of MAX_COLUMNAS
     * letters each.
     */
    public static final int MAX_COLUMNAS = 10;
    public static final int MAX_FILAS = 10;
    public static final int MAX_WORD = 10;
    public static final int MAX_PUNTAJE = 100;
    /**
     * Number of levels; initData seeds this many Score rows, and getMaxLevel falls back to it.
     */
    public static final int MAX_LEVELS = 15;

    public static final String TAG = "YUJU";

    ///////////////////////////////// TOKEN PARA MIXPANEL ////////////////////
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    ///// TIEMPOS QUE DA ///////
    public static final int time_level1 = 3;
    /**
     * Per-band multipliers read by getMaxTime, where each one is multiplied by 60.
     */
    public static final int time_level2 = 2;
    public static final int time_level3 = 1;


    public static ManagerYujuGame managerYujuGame = new ManagerYujuGame();

    public static ManagerYujuGame getInstance() {
        return managerYujuGame;
    }


    public static final String SHARED_PREFERENCE_GLOBAL = "GLOBAL";

    public static final String PREF_FIELD_LEVEL = "level";

    public int getLevel(Context context){
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_GLOBAL, Context.MODE_PRIVATE);
        // Returns 1 when no level has been saved yet.
        return sp.getInt(PREF_FIELD_LEVEL, 1);
    }

    public void setLevel(Context mContext, int level) {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCE_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_FIELD_LEVEL, level);
        // commit writes synchronously before returning, so a following getLevel sees the new
        // value.
        editor.commit();
    }


    public List<Object> getListDataPopup(Utils.TypePopup mType, Context mContext){
        // Returns a new empty list whatever the popup type.
        List<Object> mList = new ArrayList<>();
        return mList;
    }

    public void initData(Context mContext){
        List<Score> mList = ManagerDataBase.getInstance().getListScore(mContext);
        // Seeding runs only when the table is empty, so calling this on every start keeps existing
        // scores; rows are numbered 1 to 15 and named "Level 1" to "Level 15".
        if(mList.size() == 0){
            List<Score> mListNew = new ArrayList<>();
                for(int i = 0;i<MAX_LEVELS;i++){
                    Score score = new Score();
                    score.setLevel(i+1);
                    score.setName("Level "+ (i+1));
                    score.setScore(0);
                    mListNew.add(score);
                }

                ManagerDataBase.getInstance().saveListScore(mContext, mListNew);
        }
    }

    public List<String> getListWords(int level, Context mContext){
        List<String> mList = new ArrayList<>();
        // Calls the overload below, which returns the Words rows stored for the level, and keeps
        // only their names.
        List<Words> mListWords = getInstance().getListWords(mContext, level);
        for(Words words:mListWords){
            mList.add(words.getName());
        }
        return mList;
    }

    public List<List<String>> getListWordTest(){
        List<List<String>> m = new ArrayList<>();
        for(int i = 0;i<MAX_FILAS;i++){
            List<String> m1 = new ArrayList<>();
            for(int j = 0;j<MAX_COLUMNAS;j++){
                m1.add(Utils.getLetterRandom());
            }
            m.add(m1);
        }
        return m;
    }

    public List<List<String>> getListWord(Context mContext, int last_level, int game){
        List<TableGame> mList = ManagerDataBase.getInstance().getListTableGame(mContext , last_level, game);
        List<List<String>> m = new ArrayList<>();
        for(int i = 0;i<mList.size();i++){
            List<String> m1 = new ArrayList<>();
            // Each stored row becomes one grid row of single-character strings; content " CASA "
            // is trimmed and split into "C", "A", "S", "A".
            String word = mList.get(i).getContent().trim();
            for(int j = 0;j<word.length();j++){
                m1.add(word.substring(j, j + 1));
            }
            m.add(m1);
        }
        return m;
    }

    public List<Score> getListScores(Context mContext){
        return ManagerDataBase.getInstance().getListScore(mContext);
    }

    public void saveListScore(Context mContext, List<Score> mList){
        ManagerDataBase.getInstance().saveListScore(mContext, mList);
    }

    public void saveScore(int finalScore, int level, Context mContext){
        // Adds to the level's running total instead of replacing it, so 40 stored plus 25 earned
        // saves 65. It relies on initData having created the level's row; getScore returns null
        // when there is none.
        Score score = ManagerDataBase.getInstance().getScore(level, mContext);
        score.setScore(score.getScore()+finalScore);
        ManagerDataBase.getInstance().saveScore(mContext, score);
    }

    public boolean hasData(Context mContext) {
        List<Level> mlist = getInstance().getListLevels(mContext);
        // True once any Level rows are stored.
        return mlist.size() > 0;
    }

    public List<Level> getListLevels(Context mContext){
        return ManagerDataBase.getInstance().getListLevels(mContext);
    }

    public void saveListLevels(Context mContext, List<Level> mList){
        ManagerDataBase.getInstance().saveListLevels(mContext, mList);
    }

    public Level getLevel(Context mContext, int nivel){
        return ManagerDataBase.getInstance().getLevel(mContext, nivel);
    }

    public void saveListWords(Context mContext, List<Words> mListWords){
        ManagerDataBase.getInstance().saveListWords(mContext, mListWords);
    }

    public List<Words> getListWords(Context mContext, int level){
        return ManagerDataBase.getInstance().getListWords(mContext, level);
    }

    public void saveListTable(Context mContext, List<TableGame> mListTable){
        ManagerDataBase.getInstance().saveListTable(mContext, mListTable);
    }

    public void deleteAllData(Context mContext){
        ManagerDataBase.getInstance().deleteAllData(mContext);
    }

    public int getLastLevel(Context mContext){
        List<Score> mListScore = ManagerDataBase.getInstance().getListScore(mContext);
        // 16 marks that no zero-score row was found, one past the 15 levels.
        int level = 16;
        for(int i = 0;i<mListScore.size();i++){
            // The first row with zero points, in the order the query returns them, gives the level
            // to play; with scores 40, 25, 0 the result is that third row's level.
            if(mListScore.get(i).getScore()==0){
                level = mListScore.get(i).getLevel();
                break;
            }
        }
        // When every level has points, the level saved in preferences is used instead, wrapping
        // back to 1 and saving that once it reaches 16.
        if (level == 16) {
            int lev = getInstance().getLevel(mContext);
            if (lev >= 16) {
                lev = 1;
                getInstance().setLevel(mContext, lev);
            }
            level = lev;
        }
        return level;
    }

    public int getMaxLevel(Context mContext){
        List<Score> mListScore = ManagerDataBase.getInstance().getListScore(mContext);
        int level = 16;
        for(int i = 0;i<mListScore.size();i++) {
            if (mListScore.get(i).getScore() == 0) {

                level = mListScore.get(i).getLevel();
                break;
            }
        }
        // With every level scored, the highest reachable level is MAX_LEVELS, which is 15.
        if(level==16){
            level = MAX_LEVELS;
        }
        return level;
    }

    public int getTotalScore(Context mContext){
        List<Score> mListScore = ManagerDataBase.getInstance().getListScore(mContext);
        int totalScore = 0;
        for(Score score:mListScore){
            totalScore+=score.getScore();
        }
        return totalScore;
    }
    public int getMaxTime(int level){
        int time;
        // Levels 1 to 5 get 60*3 = 180, levels 6 to 10 get 120, and higher levels get 60.
        if(level<=5){
            time = 60*time_level1;
        }else if(level<=10){
            time = 60*time_level2;
        }else{
            time = 60*time_level3;
        }
        return time;
    }

    public void clearLastLevel(Context mContext){
        List<Score> mListScore = getInstance().getListScores(mContext);
        // Resets the last row of the score list in query order to zero points; the list must not
        // be empty.
        Score s = mListScore.get(mListScore.size()-1);
        s.setScore(0);
        ManagerDataBase.getInstance().saveScore(mContext, s);
    }
}
