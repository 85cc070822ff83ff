/*
 * Builds the greenDAO session for four entity tables and hands out their DAOs. The constructor
 * clones each DAO's config from daoConfigMap, so this session gets its own identity scope of the
 * requested type. It then creates each DAO and registers it under its entity class, and clear
 * empties those four scopes.
 */
package com.talririo.yujugame.model.bean;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig scoreDaoConfig;
    private final DaoConfig wordsDaoConfig;
    private final DaoConfig levelDaoConfig;
    private final DaoConfig tableGameDaoConfig;

    private final ScoreDao scoreDao;
    private final WordsDao wordsDao;
    private final LevelDao levelDao;
    private final TableGameDao tableGameDao;

    /**
     * daoConfigMap must hold an entry for each of the four DAO classes; otherwise get returns null
     * and the clone call throws.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        scoreDaoConfig = daoConfigMap.get(ScoreDao.class).clone();
        scoreDaoConfig.initIdentityScope(type);

        wordsDaoConfig = daoConfigMap.get(WordsDao.class).clone();
        wordsDaoConfig.initIdentityScope(type);

        levelDaoConfig = daoConfigMap.get(LevelDao.class).clone();
        levelDaoConfig.initIdentityScope(type);

        tableGameDaoConfig = daoConfigMap.get(TableGameDao.class).clone();
        tableGameDaoConfig.initIdentityScope(type);

        scoreDao = new ScoreDao(scoreDaoConfig, this);
        wordsDao = new WordsDao(wordsDaoConfig, this);
        levelDao = new LevelDao(levelDaoConfig, this);
        tableGameDao = new TableGameDao(tableGameDaoConfig, this);

        registerDao(Score.class, scoreDao);
        registerDao(Words.class, wordsDao);
        registerDao(Level.class, levelDao);
        registerDao(TableGame.class, tableGameDao);
    }
    
    /**
     * Drops the entities cached in each identity scope; rows in the database are not touched.
     */
    public void clear() {
        scoreDaoConfig.getIdentityScope().clear();
        wordsDaoConfig.getIdentityScope().clear();
        levelDaoConfig.getIdentityScope().clear();
        tableGameDaoConfig.getIdentityScope().clear();
    }

    public ScoreDao getScoreDao() {
        return scoreDao;
    }

    public WordsDao getWordsDao() {
        return wordsDao;
    }

    public LevelDao getLevelDao() {
        return levelDao;
    }

    public TableGameDao getTableGameDao() {
        return tableGameDao;
    }

}
