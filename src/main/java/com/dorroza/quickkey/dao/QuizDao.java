/*
 * Stores Quiz entities in the QUIZ table and reads them back for greenDAO, through QKAbstractDao.
 * A quiz row holds a required user_id plus nullable server ids, a name, two timestamps and four
 * Boolean flags kept as INTEGER 0 or 1. Writing binds fields to a reused statement by position.
 * Reading builds or refills entities from a cursor at a given offset. _queryUser_Quizzes lists one
 * user's quizzes whose deleted_at is null, through a query built once and then copied per thread.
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
 * DAO for table "QUIZ".
*/
public class QuizDao extends QKAbstractDao<Quiz> {

    public static final String TABLENAME = "QUIZ";

    /**
     * Properties of entity Quiz.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes 0 to 10 follow the createTable column order. User_id sits at index 9, between
         * the flags, so bind position 10 and cursor offset + 9 belong to it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Integer.class, "server_id", false, "SERVER_ID");
        public final static Property User_qk_id = new Property(2, Integer.class, "user_qk_id", false, "USER_QK_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Updated_at = new Property(4, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(5, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        public final static Property Had_answer = new Property(6, Boolean.class, "had_answer", false, "HAD_ANSWER");
        public final static Property Allow_shared = new Property(7, Boolean.class, "allow_shared", false, "ALLOW_SHARED");
        public final static Property Is_locked = new Property(8, Boolean.class, "is_locked", false, "IS_LOCKED");
        /**
         * The only primitive property, so it is the only one that cannot be null and is always
         * bound.
         */
        public final static Property User_id = new Property(9, long.class, "user_id", false, "USER_ID");
        public final static Property Is_active = new Property(10, Boolean.class, "is_active", false, "IS_ACTIVE");
    };

    /**
     * Filled by the two-argument constructor and passed to every entity in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Built once by _queryUser_Quizzes, then reused through per-thread copies.
     */
    private Query<Quiz> user_QuizzesQuery;

    public QuizDao(DaoConfig config) {
        super(config);
    }
    
    public QuizDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four Boolean flags use INTEGER columns holding 0 or 1, or NULL when unset;
        // bindValues and readEntity make that conversion.
        db.execSQL("CREATE TABLE " + constraint + "\"QUIZ\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: server_id
                "\"USER_QK_ID\" INTEGER," + // 2: user_qk_id
                "\"NAME\" TEXT," + // 3: name
                "\"UPDATED_AT\" INTEGER," + // 4: updated_at
                "\"DELETED_AT\" INTEGER," + // 5: deleted_at
                "\"HAD_ANSWER\" INTEGER," + // 6: had_answer
                "\"ALLOW_SHARED\" INTEGER," + // 7: allow_shared
                "\"IS_LOCKED\" INTEGER," + // 8: is_locked
                "\"USER_ID\" INTEGER NOT NULL ," + // 9: user_id
                "\"IS_ACTIVE\" INTEGER);"); // 10: is_active
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUIZ\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Quiz entity) {
        // Resets all eleven positions, so none keeps a value from the entity this statement bound
        // before.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving _id NULL makes SQLite assign the row id on insert; updateKeyAfterInsert stores
        // it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }

        Integer user_qk_id = entity.getUser_qk_id();
        if (user_qk_id != null) {
            stmt.bindLong(3, user_qk_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Timestamps are stored as epoch milliseconds: a Date at 2000 ms binds 2000.
            stmt.bindLong(5, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(6, deleted_at.getTime());
        }

        Boolean had_answer = entity.getHad_answer();
        if (had_answer != null) {
            // Each flag maps true to 1 and false to 0; a null flag is skipped and stored as NULL.
            stmt.bindLong(7, had_answer ? 1L: 0L);
        }

        Boolean allow_shared = entity.getAllow_shared();
        if (allow_shared != null) {
            stmt.bindLong(8, allow_shared ? 1L: 0L);
        }

        Boolean is_locked = entity.getIs_locked();
        if (is_locked != null) {
            stmt.bindLong(9, is_locked ? 1L: 0L);
        }
        // user_id is bound unconditionally at position 10, matching its NOT NULL column; is_active
        // follows at position 11.
        stmt.bindLong(10, entity.getUser_id());

        Boolean is_active = entity.getIs_active();
        if (is_active != null) {
            stmt.bindLong(11, is_active ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Quiz entity) {
        super.attachEntity(entity);
        // With a session attached, the quiz can load its related rows itself; without one
        // (one-argument constructor) it receives null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset + 0, which is column 0 when the cursor holds only this
        // table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Quiz readEntity(Cursor cursor, int offset) {
        // Flags are read as getShort(...) != 0, so 1 gives true and 0 gives false, while NULL
        // stays null. user_id is read directly with getLong.
        Quiz entity = new Quiz( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // user_qk_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // updated_at
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // deleted_at
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // had_answer
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // allow_shared
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // is_locked
            cursor.getLong(offset + 9), // user_id
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // is_active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Quiz entity, int offset) {
        // Refills an existing Quiz field by field, in the same column order as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUser_qk_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDeleted_at(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setHad_answer(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setAllow_shared(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIs_locked(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setUser_id(cursor.getLong(offset + 9));
        entity.setIs_active(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Quiz entity, long rowId) {
        // Copies the row id SQLite produced into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Quiz entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells greenDAO that entities have setters, so the refill form of readEntity can be
        // used.
        return true;
    }
    
    /**
     * Internal query to resolve the "quizzes" to-many relationship of User. Soft-deleted rows
     * (deleted_at set) are left out, so the owner's list holds only live rows, also after a
     * restart. Rows are ordered by _id.
     */
    public List<Quiz> _queryUser_Quizzes(long user_id) {
        synchronized (this) {
            if (user_QuizzesQuery == null) {
                QueryBuilder<Quiz> queryBuilder = queryBuilder();
                // This eq(null) adds the only parameter, slot 0. The isNull condition below adds
                // none, so setParameter(0, ...) always sets user_id.
                queryBuilder.where(Properties.User_id.eq(null));
                // The two where calls are joined with AND: a row must match the user and have
                // deleted_at NULL.
                queryBuilder.where(Properties.Deleted_at.isNull());
                queryBuilder.orderRaw("T.\"_id\" ASC");
                user_QuizzesQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps each caller's user_id separate when several threads query at
        // once.
        Query<Quiz> query = user_QuizzesQuery.forCurrentThread();
        query.setParameter(0, user_id);
        return query.list();
    }

}
