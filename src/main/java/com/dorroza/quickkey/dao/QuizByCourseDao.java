/*
 * Manages the QUIZ_BY_COURSE link table, whose rows each pair a required quiz_id with a required
 * course_id and carry a nullable user id and onServer flag. The class converts rows to
 * QuizByCourse entities and back for greenDAO through QKAbstractDao. It serves the link rows from
 * either side: one lazily built query lists them by quiz, the other by course. Both templates are
 * created under the same lock on this DAO.
 */
package com.dorroza.quickkey.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table "QUIZ_BY_COURSE".
*/
public class QuizByCourseDao extends QKAbstractDao<QuizByCourse> {

    public static final String TABLENAME = "QUIZ_BY_COURSE";

    /**
     * Properties of entity QuizByCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        /**
         * onServer is a boxed Boolean, so it has three states: true, false or null. It is stored
         * in an INTEGER column.
         */
        public final static Property OnServer = new Property(2, Boolean.class, "onServer", false, "ON_SERVER");
        public final static Property Quiz_id = new Property(3, long.class, "quiz_id", false, "QUIZ_ID");
        public final static Property Course_id = new Property(4, long.class, "course_id", false, "COURSE_ID");
    };

    private DaoSession daoSession;

    /**
     * Two separate templates, one per side of the link, each built on its first use and null until
     * then.
     */
    private Query<QuizByCourse> quiz_QuizByCourseListQuery;
    private Query<QuizByCourse> course_QuizByCourseListQuery;

    public QuizByCourseDao(DaoConfig config) {
        super(config);
    }
    
    public QuizByCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // QUIZ_ID and COURSE_ID are NOT NULL, so both must be set on every row; bindValues always
        // binds them.
        db.execSQL("CREATE TABLE " + constraint + "\"QUIZ_BY_COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: user_id
                "\"ON_SERVER\" INTEGER," + // 2: onServer
                "\"QUIZ_ID\" INTEGER NOT NULL ," + // 3: quiz_id
                "\"COURSE_ID\" INTEGER NOT NULL );"); // 4: course_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUIZ_BY_COURSE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuizByCourse entity) {
        // Clears values left from the previous entity, so a null user_id or onServer is written as
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }

        Boolean onServer = entity.getOnServer();
        if (onServer != null) {
            // true binds 1 and false binds 0. Null is left unbound and is stored as NULL, so the
            // three states survive the round trip.
            stmt.bindLong(3, onServer ? 1L: 0L);
        }
        // Both link ids are primitive longs and are bound unconditionally at positions 4 and 5.
        stmt.bindLong(4, entity.getQuiz_id());
        stmt.bindLong(5, entity.getCourse_id());
    }

    @Override
    protected void attachEntity(QuizByCourse entity) {
        super.attachEntity(entity);
        // The session lets the link entity resolve its quiz and course objects; it is null if this
        // DAO was built with the one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's block in the cursor, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuizByCourse readEntity(Cursor cursor, int offset) {
        // onServer is read as getShort(...) != 0, so any nonzero value reads as true, e.g. 1 gives
        // true and 0 gives false, while NULL gives null.
        QuizByCourse entity = new QuizByCourse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // onServer
            cursor.getLong(offset + 3), // quiz_id
            cursor.getLong(offset + 4) // course_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuizByCourse entity, int offset) {
        // Refreshes an existing entity field by field in the same column order as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOnServer(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setQuiz_id(cursor.getLong(offset + 3));
        entity.setCourse_id(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuizByCourse entity, long rowId) {
        // Stores the row id from the insert as the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuizByCourse entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "quizByCourseList" to-many relationship of Quiz. */
    public List<QuizByCourse> _queryQuiz_QuizByCourseList(long quiz_id) {
        synchronized (this) {
            if (quiz_QuizByCourseListQuery == null) {
                QueryBuilder<QuizByCourse> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0 for the quiz id set on each call.
                queryBuilder.where(Properties.Quiz_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                quiz_QuizByCourseListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting quiz_id here cannot clash with another thread.
        Query<QuizByCourse> query = quiz_QuizByCourseListQuery.forCurrentThread();
        query.setParameter(0, quiz_id);
        return query.list();
    }
    
    /** Internal query to resolve the "quizByCourseList" to-many relationship of Course. */
    public List<QuizByCourse> _queryCourse_QuizByCourseList(long course_id) {
        synchronized (this) {
            if (course_QuizByCourseListQuery == null) {
                QueryBuilder<QuizByCourse> queryBuilder = queryBuilder();
                // This filters on Course_id rather than Quiz_id and fills parameter 0 with the
                // course id. It is otherwise the same as the quiz-side query.
                queryBuilder.where(Properties.Course_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                course_QuizByCourseListQuery = queryBuilder.build();
            }
        }
        // Uses the course-side template, which may be built before or after the quiz-side one;
        // they do not depend on each other.
        Query<QuizByCourse> query = course_QuizByCourseListQuery.forCurrentThread();
        query.setParameter(0, course_id);
        return query.list();
    }

}
