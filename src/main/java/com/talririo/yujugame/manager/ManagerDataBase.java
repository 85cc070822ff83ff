/*
 * Holds one shared greenDAO database for the game and exposes load and save calls for scores,
 * levels, words and game tables. Every public method first calls setDataBase. That call opens the
 * writable database the first time it is needed, then builds a fresh DaoMaster and DaoSession over
 * the same connection, so callers need no setup order beyond passing a Context. Saves use
 * insert-or-replace in one transaction, lookups filter by level, and deleteAllData clears
 * everything except scores.
 */
package com.talririo.yujugame.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talririo.yujugame.R;
import com.talririo.yujugame.model.bean.DaoMaster;
import com.talririo.yujugame.model.bean.DaoSession;
import com.talririo.yujugame.model.bean.Level;
import com.talririo.yujugame.model.bean.LevelDao;
import com.talririo.yujugame.model.bean.Score;
import com.talririo.yujugame.model.bean.ScoreDao;
import com.talririo.yujugame.model.bean.TableGame;
import com.talririo.yujugame.model.bean.TableGameDao;
import com.talririo.yujugame.model.bean.Words;
import com.talririo.yujugame.model.bean.WordsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ManagerDataBase {

    /**
     * Created when the class loads; getInstance hands back this field.
     */
    public static ManagerDataBase managerDataBase = new ManagerDataBase();

    /**
     * Stays null until the first call that needs it, then is reused by every later call.
     */
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public static ManagerDataBase getInstance() {
        return managerDataBase;
    }


    public void startDB(Context context){
        setupDatabase(context);
    }

    private void setupDatabase(Context context) {
        // The database file name comes from the dB_name string resource.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, context.getString(R.string.dB_name), null);
        db = helper.getWritableDatabase();
    }

    private void setDataBase(Context context){
        // Only the first call opens the database; later calls go straight to building a new
        // session on the cached connection.
        if(db == null){
            startDB(context);
        }
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public List<Score> getListScore(Context mContext){
        setDataBase(mContext);
        ScoreDao dao = daoSession.getScoreDao();
        QueryBuilder<Score> qb = dao.queryBuilder();
        return qb.list();
    }

    public void saveListScore(Context mContext, List<Score> mList){
        setDataBase(mContext);
        ScoreDao dao = daoSession.getScoreDao();
        // Rows whose key already exists are replaced rather than duplicated, and the whole list is
        // written in one transaction.
        dao.insertOrReplaceInTx(mList);
    }

    public void saveScore(Context mContext, Score score){
        setDataBase(mContext);
        ScoreDao dao = daoSession.getScoreDao();
        dao.insertOrReplaceInTx(score);
    }

    public Score getScore(int level, Context mContext){
        setDataBase(mContext);
        ScoreDao dao = daoSession.getScoreDao();
        QueryBuilder<Score> qb = dao.queryBuilder();
        qb.where(ScoreDao.Properties.Level.eq(level));
        // Returns the first row with a matching level, or null if there is none; if several rows
        // share a level, only the first one returned is used.
        return qb.list().size()>0?qb.list().get(0):null;
    }

    public List<Level> getListLevels(Context mContext){
        setDataBase(mContext);
        LevelDao dao = daoSession.getLevelDao();
        QueryBuilder<Level> qb = dao.queryBuilder();
        return qb.list();
    }

    public void saveListLevels(Context mContext, List<Level> mList){
        setDataBase(mContext);
        LevelDao dao = daoSession.getLevelDao();
        dao.insertOrReplaceInTx(mList);
    }

    public Level getLevel(Context mContext, int nivel){
        setDataBase(mContext);
        LevelDao dao = daoSession.getLevelDao();
        QueryBuilder<Level> qb = dao.queryBuilder();
        qb.where(LevelDao.Properties.Level.eq(nivel));
        return qb.list().size()>0?qb.list().get(0):null;
    }

    public void saveListWords(Context mContext, List<Words> mListWords){
        setDataBase(mContext);
        WordsDao dao = daoSession.getWordsDao();
        dao.insertOrReplaceInTx(mListWords);
    }

    public List<Words> getListWords(Context mContext, int level){
        setDataBase(mContext);
        WordsDao dao = daoSession.getWordsDao();
        QueryBuilder<Words> qb = dao.queryBuilder();
        qb.where(WordsDao.Properties.Level.eq(level));
        return qb.list();
    }

    public void saveListTable(Context mContext, List<TableGame> mListTable){
        setDataBase(mContext);
        TableGameDao dao = daoSession.getTableGameDao();
        dao.insertOrReplaceInTx(mListTable);
    }

    public List<TableGame> getListTableGame(Context mContext, int last_level, int game){
        setDataBase(mContext);
        TableGameDao dao = daoSession.getTableGameDao();
        QueryBuilder<TableGame> qb = dao.queryBuilder();
        // Both conditions must hold, so only tables for that level and that game number are
        // returned.
        qb.where(TableGameDao.Properties.Level.eq(last_level), TableGameDao.Properties.Game.eq(game));
        return qb.list();
    }

    /**
     * Score rows are left untouched, so progress survives a reset of the level, word and table
     * data.
     */
    public void deleteAllData(Context mContext){
        setDataBase(mContext);
        TableGameDao dao = daoSession.getTableGameDao();
        dao.deleteAll();
        LevelDao daoL = daoSession.getLevelDao();
        daoL.deleteAll();
        WordsDao daoW = daoSession.getWordsDao();
        daoW.deleteAll();
    }

}
