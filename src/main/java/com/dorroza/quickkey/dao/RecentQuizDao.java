/*
 * Maps RecentQuiz entities to rows of the RECENT_QUIZ table and back, with one column order shared
 * by Properties, createTable, bindValues and both readEntity methods. RecentQuiz has no relation
 * getters, so the session passed on in attachEntity only enables the entity's own delete, update
 * and refresh, and this DAO has no relation queries.
 */
package com.dorroza.quickkey.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "RECENT_QUIZ".
*/
public class RecentQuizDao extends QKAbstractDao<RecentQuiz> {

    public static final String TABLENAME = "RECENT_QUIZ";

    /**
     * Properties of entity RecentQuiz.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset + n and bound at index n + 1; Quiz_id, for example,
         * is read at offset + 2 and bound at 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Updated_at = new Property(1, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Quiz_id = new Property(2, long.class, "quiz_id", false, "QUIZ_ID");
        public final static Property Course_id = new Property(3, long.class, "course_id", false, "COURSE_ID");
    };

    /**
     * Null with the one-argument constructor, in which case attached entities' delete, update and
     * refresh throw DaoException.
     */
    private DaoSession daoSession;

    public RecentQuizDao(DaoConfig config) {
        super(config);
    }
    
    public RecentQuizDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UPDATED_AT is NOT NULL here, and both readEntity methods rely on that by reading it
        // without an isNull check.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_QUIZ\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UPDATED_AT\" INTEGER NOT NULL ," + // 1: updated_at
                "\"QUIZ_ID\" INTEGER NOT NULL ," + // 2: quiz_id
                "\"COURSE_ID\" INTEGER NOT NULL);"); // 3: course_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_QUIZ\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecentQuiz entity) {
        // Clears the previous row's bindings; only the id can stay unbound, in which case SQLite
        // assigns the rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // updated_at must be set before an insert or update, since getTime() on a null Date throws
        // NullPointerException before the statement runs.
        stmt.bindLong(2, entity.getUpdated_at().getTime());
        stmt.bindLong(3, entity.getQuiz_id());
        stmt.bindLong(4, entity.getCourse_id());
    }

    @Override
    protected void attachEntity(RecentQuiz entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecentQuiz readEntity(Cursor cursor, int offset) {
        // The Date is built straight from getLong because the NOT NULL column never holds NULL.
        RecentQuiz entity = new RecentQuiz( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new java.util.Date(cursor.getLong(offset + 1)), // updated_at
            cursor.getLong(offset + 2), // quiz_id
            cursor.getLong(offset + 3) // course_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecentQuiz entity, int offset) {
        // Refills every field of an existing instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUpdated_at(new java.util.Date(cursor.getLong(offset + 1)));
        entity.setQuiz_id(cursor.getLong(offset + 2));
        entity.setCourse_id(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecentQuiz entity, long rowId) {
        // The rowid of the new row becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecentQuiz entity) {
        // Gives null both for a null entity and for one not yet inserted.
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

}
