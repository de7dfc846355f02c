/*
 * Fixes schema version 1 and the set of eleven DAOs. Static helpers create or drop every table,
 * OpenHelper creates them when the database file is first made, and the constructor registers each
 * DAO class so that newSession can build a DaoSession from the shared config map. Each DAO is
 * listed in createAllTables, dropAllTables, the constructor and DaoSession, so adding a table
 * means editing all four.
 */
package com.dorroza.quickkey.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on databases made with a
     * lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        CourseDao.createTable(db, ifNotExists);
        StudentDao.createTable(db, ifNotExists);
        QuizDao.createTable(db, ifNotExists);
        QuizSheetDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        QuestionAnswerDao.createTable(db, ifNotExists);
        AnswerDao.createTable(db, ifNotExists);
        RecentQuizDao.createTable(db, ifNotExists);
        StudentByCourseDao.createTable(db, ifNotExists);
        QuizByCourseDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // QKOpenHelper.onUpgrade passes true, so tables that are missing do not stop the drop.
        UserDao.dropTable(db, ifExists);
        CourseDao.dropTable(db, ifExists);
        StudentDao.dropTable(db, ifExists);
        QuizDao.dropTable(db, ifExists);
        QuizSheetDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        QuestionAnswerDao.dropTable(db, ifExists);
        AnswerDao.dropTable(db, ifExists);
        RecentQuizDao.dropTable(db, ifExists);
        StudentByCourseDao.dropTable(db, ifExists);
        QuizByCourseDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because SQLiteOpenHelper.onUpgrade has no body here; subclasses such as
     * QKOpenHelper provide it.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /**
     * Each registerDaoClass call stores a DaoConfig for that DAO in daoConfigMap; sessions clone
     * these configs instead of changing them.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(CourseDao.class);
        registerDaoClass(StudentDao.class);
        registerDaoClass(QuizDao.class);
        registerDaoClass(QuizSheetDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(QuestionAnswerDao.class);
        registerDaoClass(AnswerDao.class);
        registerDaoClass(RecentQuizDao.class);
        registerDaoClass(StudentByCourseDao.class);
        registerDaoClass(QuizByCourseDao.class);
    }
    
    /**
     * Each call builds a new session with its own identity scopes, so objects loaded in one
     * session are not shared with another.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller choose the identity scope type instead of the session scope.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
