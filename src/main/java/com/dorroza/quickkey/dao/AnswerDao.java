/*
 * Maps Answer entities to and from the ANSWER table of the SQLite database for greenDAO.
 * createTable and dropTable manage the schema. bindValues writes an entity's fields into a
 * prepared statement in column order, and both readEntity methods read a cursor row back into an
 * entity. Dates are stored as epoch milliseconds. attachEntity hands the session to each entity so
 * its relation and save calls work, and _queryQuizSheet_Answers keeps one built query that every
 * thread reuses.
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
 * DAO for table "ANSWER".
*/
public class AnswerDao extends QKAbstractDao<Answer> {

    public static final String TABLENAME = "ANSWER";

    /**
     * Properties of entity Answer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 7 must match the column order in createTable, the bind indexes in
         * bindValues (ordinal plus one) and the cursor offsets in readEntity; changing one order
         * means changing all four.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Integer.class, "server_id", false, "SERVER_ID");
        public final static Property Answer_letter = new Property(2, String.class, "answer_letter", false, "ANSWER_LETTER");
        public final static Property Answer_text = new Property(3, String.class, "answer_text", false, "ANSWER_TEXT");
        public final static Property Quiz_question_id = new Property(4, Long.class, "quiz_question_id", false, "QUIZ_QUESTION_ID");
        public final static Property Updated_at = new Property(5, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(6, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        /**
         * A primitive long, so the column is NOT NULL and is read without an isNull check; a sheet
         * id that was never set is saved as 0.
         */
        public final static Property Quiz_sheet_id = new Property(7, long.class, "quiz_sheet_id", false, "QUIZ_SHEET_ID");
    };

    /**
     * Kept here for attachEntity; with the one-argument constructor it stays null, and entities
     * attached by that DAO throw on getQuizSheet, delete, update and refresh.
     */
    private DaoSession daoSession;

    /**
     * Built on first use, then shared.
     */
    private Query<Answer> quizSheet_AnswersQuery;

    public AnswerDao(DaoConfig config) {
        super(config);
    }
    
    public AnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call does not fail on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite rowid, so an insert with a null id gets a new
        // key, which updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"ANSWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: server_id
                "\"ANSWER_LETTER\" TEXT," + // 2: answer_letter
                "\"ANSWER_TEXT\" TEXT," + // 3: answer_text
                "\"QUIZ_QUESTION_ID\" INTEGER," + // 4: quiz_question_id
                "\"UPDATED_AT\" INTEGER," + // 5: updated_at
                "\"DELETED_AT\" INTEGER," + // 6: deleted_at
                "\"QUIZ_SHEET_ID\" INTEGER NOT NULL);"); // 7: quiz_sheet_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANSWER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Answer entity) {
        // The statement is reused, so old bindings are cleared first; a null field then leaves its
        // slot unbound, which stores NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: id is property 0 and goes to slot 1.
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

        Long quiz_question_id = entity.getQuiz_question_id();
        if (quiz_question_id != null) {
            stmt.bindLong(5, quiz_question_id);
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Stored as milliseconds since the epoch; a Date of 1000 ms is saved as 1000 and read
            // back with new Date(1000).
            stmt.bindLong(6, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(7, deleted_at.getTime());
        }
        // Bound with no null check, since quiz_sheet_id is a primitive.
        stmt.bindLong(8, entity.getQuiz_sheet_id());
    }

    @Override
    protected void attachEntity(Answer entity) {
        super.attachEntity(entity);
        // Without the session the entity's getQuizSheet, delete, update and refresh throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the row, so column 0 here is offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Answer readEntity(Cursor cursor, int offset) {
        // Each isNull check turns SQL NULL back into Java null instead of 0 or an empty string.
        Answer entity = new Answer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // answer_letter
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answer_text
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // quiz_question_id
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updated_at
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // deleted_at
            cursor.getLong(offset + 7) // quiz_sheet_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Answer entity, int offset) {
        // Same reading as above, but fills an existing instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAnswer_letter(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswer_text(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQuiz_question_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDeleted_at(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setQuiz_sheet_id(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Answer entity, long rowId) {
        // The rowId of the insert becomes the entity's id, so the caller's object holds its new
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Answer entity) {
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
     * Internal query to resolve the "answers" to-many relationship of QuizSheet. Rows come in
     * insertion (_id) order, which is the order of the quiz's questions.
     */
    public List<Answer> _queryQuizSheet_Answers(long quiz_sheet_id) {
        synchronized (this) {
            if (quizSheet_AnswersQuery == null) {
                QueryBuilder<Answer> queryBuilder = queryBuilder();
                // The null here is only a placeholder; each call sets the real sheet id as
                // parameter 0, so one built query serves every sheet.
                queryBuilder.where(Properties.Quiz_sheet_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                quizSheet_AnswersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setParameter here does not change a
        // query running on another thread; the synchronized block guards only the one-time build.
        Query<Answer> query = quizSheet_AnswersQuery.forCurrentThread();
        query.setParameter(0, quiz_sheet_id);
        // Runs the query on each call; a sheet with no answers gives an empty list.
        return query.list();
    }

}
