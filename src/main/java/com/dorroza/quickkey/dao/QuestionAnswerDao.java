/*
 * Maps rows of the QUESTION_ANSWER table to QuestionAnswer objects and back for greenDAO's generic
 * DAO code, reached through QKAbstractDao. Writes pass through bindValues into a reused
 * SQLiteStatement. Reads pass through readKey and the two readEntity forms. All of these use the
 * column order set by Properties and createTable. attachEntity hands the DaoSession to each
 * entity. The one custom query lists a question's answers; it is built once under a lock and then
 * used per thread.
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
 * DAO for table "QUESTION_ANSWER".
*/
public class QuestionAnswerDao extends QKAbstractDao<QuestionAnswer> {

    public static final String TABLENAME = "QUESTION_ANSWER";

    /**
     * Properties of entity QuestionAnswer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column index: bindValues binds it at index + 1 and
         * readEntity reads it at offset + index. The last argument is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Integer.class, "server_id", false, "SERVER_ID");
        public final static Property Answer_letter = new Property(2, String.class, "answer_letter", false, "ANSWER_LETTER");
        public final static Property Answer_text = new Property(3, String.class, "answer_text", false, "ANSWER_TEXT");
        public final static Property Point = new Property(4, Float.class, "point", false, "POINT");
        public final static Property Updated_at = new Property(5, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(6, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        public final static Property Question_id = new Property(7, long.class, "question_id", false, "QUESTION_ID");
    };

    /**
     * Kept here so attachEntity can pass it to entities; it stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Query template for _queryQuestion_Answers, null until the first call builds it inside
     * synchronized(this).
     */
    private Query<QuestionAnswer> question_AnswersQuery;

    public QuestionAnswerDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionAnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does not fail
        // when the table is already there; with false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_ANSWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: server_id
                "\"ANSWER_LETTER\" TEXT," + // 2: answer_letter
                "\"ANSWER_TEXT\" TEXT," + // 3: answer_text
                "\"POINT\" REAL," + // 4: point
                "\"UPDATED_AT\" INTEGER," + // 5: updated_at
                "\"DELETED_AT\" INTEGER," + // 6: deleted_at
                "\"QUESTION_ID\" INTEGER NOT NULL);"); // 7: question_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_ANSWER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionAnswer entity) {
        // The statement is reused for each entity, so clearing first makes every field skipped
        // below as null go in as NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the INTEGER PRIMARY KEY on
        // insert; updateKeyAfterInsert then copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }

        String answer_letter = entity.getAnswer_letter();
        if (answer_letter != null) {
            stmt.bindString(3, answer_letter);
        }

        String answer_text = entity.getAnswer_text();
        if (answer_text != null) {
            stmt.bindString(4, answer_text);
        }

        Float point = entity.getPoint();
        if (point != null) {
            // The Float is widened to double for the REAL column and comes back through getFloat
            // in readEntity, e.g. 0.5f binds 0.5 and reads as 0.5f.
            stmt.bindDouble(5, point);
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Dates are stored as epoch milliseconds: a Date at 1000 ms binds 1000 and readEntity
            // rebuilds new Date(1000).
            stmt.bindLong(6, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(7, deleted_at.getTime());
        }
        // question_id is a primitive long and its column is NOT NULL, so it is always bound.
        stmt.bindLong(8, entity.getQuestion_id());
    }

    @Override
    protected void attachEntity(QuestionAnswer entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this read a row whose columns start partway into a wider cursor; with offset
        // 0 the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuestionAnswer readEntity(Cursor cursor, int offset) {
        QuestionAnswer entity = new QuestionAnswer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // answer_letter
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answer_text
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // point
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updated_at
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // deleted_at
            cursor.getLong(offset + 7) // question_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionAnswer entity, int offset) {
        // Overwrites each field of an existing entity in the same column order as the constructor
        // above. isEntityUpdateable returning true allows greenDAO to use this form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAnswer_letter(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswer_text(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPoint(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDeleted_at(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setQuestion_id(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuestionAnswer entity, long rowId) {
        // rowId is what SQLite produced for the insert; because _id is the INTEGER PRIMARY KEY, it
        // is the key itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuestionAnswer entity) {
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
    
    /**
     * Internal query to resolve the "answers" to-many relationship of Question. Rows come in
     * insertion (_id) order, so index 0 is the primary answer the question was created with.
     */
    public List<QuestionAnswer> _queryQuestion_Answers(long question_id) {
        synchronized (this) {
            if (question_AnswersQuery == null) {
                QueryBuilder<QuestionAnswer> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder that setParameter(0, ...) fills on each call, so
                // one built query serves any question_id.
                queryBuilder.where(Properties.Question_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                question_AnswersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter here does
        // not touch one in use on another thread.
        Query<QuestionAnswer> query = question_AnswersQuery.forCurrentThread();
        query.setParameter(0, question_id);
        return query.list();
    }

}
