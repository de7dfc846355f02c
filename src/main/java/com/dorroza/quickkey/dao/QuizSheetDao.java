/*
 * Maps QuizSheet entities to rows of the QUIZ_SHEET SQLite table and back by filling in the hooks
 * of the base DAO it extends. Properties, createTable, bindValues (1-based bind indexes) and both
 * readEntity methods (0-based cursor offsets) all use one column order, so a column added or moved
 * must change all four together. Entities read or inserted through a session-backed instance get
 * that session in attachEntity, which lets a QuizSheet load its course, quiz, student and answers.
 * The three _query methods return the sheets of one course, quiz or student, each built once and
 * then reused per thread.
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
 * DAO for table "QUIZ_SHEET".
*/
public class QuizSheetDao extends QKAbstractDao<QuizSheet> {

    public static final String TABLENAME = "QUIZ_SHEET";

    /**
     * Properties of entity QuizSheet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: readEntity reads it at cursor
         * offset + ordinal, and bindValues binds it at index ordinal + 1. Id maps to "_id", which
         * the table declares as INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Integer.class, "server_id", false, "SERVER_ID");
        public final static Property User_id = new Property(2, Integer.class, "user_id", false, "USER_ID");
        public final static Property Updated_at = new Property(3, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(4, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        /**
         * Course_id, Quiz_id and Student_id are primitive long, matching NOT NULL columns, so the
         * read methods never check them for NULL.
         */
        public final static Property Course_id = new Property(5, long.class, "course_id", false, "COURSE_ID");
        public final static Property Quiz_id = new Property(6, long.class, "quiz_id", false, "QUIZ_ID");
        public final static Property Student_id = new Property(7, long.class, "student_id", false, "STUDENT_ID");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity then passes null on, and the
     * attached QuizSheet's relation getters and delete/update/refresh throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Relation queries cached after their first build by the matching _query method.
     */
    private Query<QuizSheet> course_QuizSheetListQuery;
    private Query<QuizSheet> quiz_QuizSheetListQuery;
    private Query<QuizSheet> student_QuizSheetListQuery;

    public QuizSheetDao(DaoConfig config) {
        super(config);
    }
    
    public QuizSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left untouched, even if its columns differ from
        // the ones below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite fills it from the rowid when an insert binds no
        // id; the timestamps are nullable, the three relation ids are not.
        db.execSQL("CREATE TABLE " + constraint + "\"QUIZ_SHEET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: server_id
                "\"USER_ID\" INTEGER," + // 2: user_id
                "\"UPDATED_AT\" INTEGER," + // 3: updated_at
                "\"DELETED_AT\" INTEGER," + // 4: deleted_at
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 5: course_id
                "\"QUIZ_ID\" INTEGER NOT NULL ," + // 6: quiz_id
                "\"STUDENT_ID\" INTEGER NOT NULL);"); // 7: student_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUIZ_SHEET\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuizSheet entity) {
        // The statement is reused between rows, so bindings are cleared first; a value skipped
        // below is then inserted as NULL, not as the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves index 1 unbound, so SQLite picks the rowid, which updateKeyAfterInsert
        // writes back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }

        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(3, user_id);
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Dates are stored as milliseconds since the epoch and read back with new Date(long);
            // a Date one second after the epoch is stored as 1000.
            stmt.bindLong(4, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(5, deleted_at.getTime());
        }
        // The three primitive ids are always bound, and any long, negative ones included, is
        // stored as given.
        stmt.bindLong(6, entity.getCourse_id());
        stmt.bindLong(7, entity.getQuiz_id());
        stmt.bindLong(8, entity.getStudent_id());
    }

    @Override
    protected void attachEntity(QuizSheet entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session, or null, which its lazy relation getters and active
        // delete/update/refresh need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this table's columns start past position 0 of the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuizSheet readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as Java null for the boxed fields, since getInt or
        // getLong alone would return 0.
        QuizSheet entity = new QuizSheet( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // updated_at
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // deleted_at
            cursor.getLong(offset + 5), // course_id
            cursor.getLong(offset + 6), // quiz_id
            cursor.getLong(offset + 7) // student_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuizSheet entity, int offset) {
        // Overwrites all eight fields of an existing instance in place; the course, quiz and
        // student getters reload when their id has changed, but a cached answer list stays until
        // resetAnswers.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUpdated_at(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setDeleted_at(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setCourse_id(cursor.getLong(offset + 5));
        entity.setQuiz_id(cursor.getLong(offset + 6));
        entity.setStudent_id(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuizSheet entity, long rowId) {
        // rowId is the rowid SQLite gave the new row, which is also its _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuizSheet entity) {
        // Both a null entity and an entity not yet inserted give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // QuizSheet has setters, so the base DAO may refill an existing instance through the
        // three-argument readEntity.
        return true;
    }
    
    /**
     * Internal query to resolve the "quizSheetList" to-many relationship of Course.
     */
    public List<QuizSheet> _queryCourse_QuizSheetList(long course_id) {
        // The lock keeps two threads from both building the query; eq(null) only reserves
        // parameter 0, which is set on each call.
        synchronized (this) {
            if (course_QuizSheetListQuery == null) {
                QueryBuilder<QuizSheet> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Course_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                course_QuizSheetListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns the calling thread's copy, so setting parameter 0 on it does
        // not disturb other threads. For example, passing 7 lists every row with COURSE_ID 7 in
        // ascending _id order, soft-deleted rows included, since DELETED_AT is not filtered.
        Query<QuizSheet> query = course_QuizSheetListQuery.forCurrentThread();
        query.setParameter(0, course_id);
        return query.list();
    }
    
    /**
     * Internal query to resolve the "quizSheetList" to-many relationship of Quiz.
     */
    public List<QuizSheet> _queryQuiz_QuizSheetList(long quiz_id) {
        synchronized (this) {
            if (quiz_QuizSheetListQuery == null) {
                QueryBuilder<QuizSheet> queryBuilder = queryBuilder();
                // Same build-once pattern as the course query, filtering on QUIZ_ID.
                queryBuilder.where(Properties.Quiz_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                quiz_QuizSheetListQuery = queryBuilder.build();
            }
        }
        Query<QuizSheet> query = quiz_QuizSheetListQuery.forCurrentThread();
        query.setParameter(0, quiz_id);
        // list() returns an empty list, not null, when no sheet has this quiz id.
        return query.list();
    }
    
    /**
     * Internal query to resolve the "quizSheetList" to-many relationship of Student.
     */
    public List<QuizSheet> _queryStudent_QuizSheetList(long student_id) {
        synchronized (this) {
            if (student_QuizSheetListQuery == null) {
                QueryBuilder<QuizSheet> queryBuilder = queryBuilder();
                // Same build-once pattern, filtering on STUDENT_ID.
                queryBuilder.where(Properties.Student_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                student_QuizSheetListQuery = queryBuilder.build();
            }
        }
        Query<QuizSheet> query = student_QuizSheetListQuery.forCurrentThread();
        query.setParameter(0, student_id);
        return query.list();
    }

}
