/*
 * Converts between QUESTION rows and Question entities for greenDAO, through QKAbstractDao. Each
 * question row holds a required quiz_id plus nullable server id, answer letter and text, position,
 * type and timestamps. bindValues fills a reused insert or update statement. The readEntity forms
 * either build a new entity or refill an existing one from a cursor, and both must follow the
 * column order of createTable. _queryQuiz_Questions lazily builds one parameterised query keyed on
 * quiz_id. It reuses that query for every later call.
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
 * DAO for table "QUESTION".
*/
public class QuestionDao extends QKAbstractDao<Question> {

    public static final String TABLENAME = "QUESTION";

    /**
     * Properties of entity Question.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property indexes 0 to 8 follow the createTable column order. Quiz_id uses primitive long
         * to match its NOT NULL column, while the others are boxed and may be null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Integer.class, "server_id", false, "SERVER_ID");
        public final static Property Answer_letter = new Property(2, String.class, "answer_letter", false, "ANSWER_LETTER");
        public final static Property Answer_text = new Property(3, String.class, "answer_text", false, "ANSWER_TEXT");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property Question_type = new Property(5, String.class, "question_type", false, "QUESTION_TYPE");
        public final static Property Updated_at = new Property(6, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(7, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        public final static Property Quiz_id = new Property(8, long.class, "quiz_id", false, "QUIZ_ID");
    };

    /**
     * Set only by the two-argument constructor and passed to entities in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryQuiz_Questions and then kept for the life of this DAO.
     */
    private Query<Question> quiz_QuestionsQuery;

    public QuestionDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Any column added here needs matching entries in Properties, bindValues and both
        // readEntity methods, at the same index.
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: server_id
                "\"ANSWER_LETTER\" TEXT," + // 2: answer_letter
                "\"ANSWER_TEXT\" TEXT," + // 3: answer_text
                "\"POSITION\" INTEGER," + // 4: position
                "\"QUESTION_TYPE\" TEXT," + // 5: question_type
                "\"UPDATED_AT\" INTEGER," + // 6: updated_at
                "\"DELETED_AT\" INTEGER," + // 7: deleted_at
                "\"QUIZ_ID\" INTEGER NOT NULL);"); // 8: quiz_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Question entity) {
        // Without this, a statement reused from an earlier entity would keep its old value in any
        // position that this entity leaves null.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving _id NULL on insert lets SQLite pick the row id, which updateKeyAfterInsert
        // stores back into the entity.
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

        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer position is bound through bindLong because SQLite has one integer type.
            // readEntity reads it back with getInt.
            stmt.bindLong(5, position);
        }

        String question_type = entity.getQuestion_type();
        if (question_type != null) {
            stmt.bindString(6, question_type);
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // updated_at and deleted_at become epoch milliseconds in INTEGER columns, e.g. 1500 ms
            // is stored as 1500.
            stmt.bindLong(7, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(8, deleted_at.getTime());
        }
        // quiz_id is bound last at position 9, with no null check, because it is a primitive long.
        stmt.bindLong(9, entity.getQuiz_id());
    }

    @Override
    protected void attachEntity(Question entity) {
        super.attachEntity(entity);
        // Gives the loaded or inserted question its session so it can reach related data; it is
        // null if this DAO was built without a session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset + 0; with a join that places this table at offset 4, the key
        // comes from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Question readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getInt, getLong and getString
        // cannot return null themselves. quiz_id is read directly.
        Question entity = new Question( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // answer_letter
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answer_text
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // question_type
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // updated_at
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // deleted_at
            cursor.getLong(offset + 8) // quiz_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Question entity, int offset) {
        // Same mapping as the constructor path but applied through setters, which refresh uses to
        // reload an entity already in memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAnswer_letter(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswer_text(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setQuestion_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdated_at(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setDeleted_at(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setQuiz_id(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Question entity, long rowId) {
        // Puts the SQLite row id into the entity's id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Question entity) {
        // Returns null for a null entity; for an unsaved entity it returns its id, which may also
        // be null.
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
     * Internal query to resolve the "questions" to-many relationship of Quiz. Rows come in
     * insertion (_id) order: callers pair this list by index with each sheet's answers and with
     * the server's questions.
     */
    public List<Question> _queryQuiz_Questions(long quiz_id) {
        // Only the one-time build is locked; once the template exists, later calls read it inside
        // the lock and skip the build.
        synchronized (this) {
            if (quiz_QuestionsQuery == null) {
                QueryBuilder<Question> queryBuilder = queryBuilder();
                // eq(null) creates parameter slot 0, which setParameter fills with the quiz_id
                // below.
                queryBuilder.where(Properties.Quiz_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                quiz_QuestionsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy holds its own parameter value, so concurrent callers with different
        // quiz ids do not overwrite each other.
        Query<Question> query = quiz_QuestionsQuery.forCurrentThread();
        query.setParameter(0, quiz_id);
        return query.list();
    }

}
