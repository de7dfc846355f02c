/*
 * Maps Student entities to rows of the STUDENT table and back, and supplies each user's live
 * students. bindValues writes the eleven columns in Properties order, and the two readEntity
 * overloads read them back, with dates as millisecond counts and booleans as 1 or 0. attachEntity
 * gives each attached entity the session, which Student needs for getUser, its relation lists and
 * its delete, update and refresh calls. _queryUser_Students serves User's students relation from
 * one query that is built on first use and then reused.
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
 * DAO for table "STUDENT".
*/
public class StudentDao extends QKAbstractDao<Student> {

    public static final String TABLENAME = "STUDENT";

    /**
     * Properties of entity Student.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal i is cursor column offset + i in readEntity and statement index i + 1 in
         * bindValues, matching the column list in createTable; User_id, at ordinal 10, binds at
         * index 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Integer.class, "server_id", false, "SERVER_ID");
        public final static Property Student_qk_id = new Property(2, Integer.class, "student_qk_id", false, "STUDENT_QK_ID");
        public final static Property First_name = new Property(3, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Last_name = new Property(4, String.class, "last_name", false, "LAST_NAME");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property External_id = new Property(6, String.class, "external_id", false, "EXTERNAL_ID");
        public final static Property Clever_enabled = new Property(7, Boolean.class, "clever_enabled", false, "CLEVER_ENABLED");
        public final static Property Updated_at = new Property(8, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(9, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        /**
         * The only column besides the key that carries a NOT NULL rule. Being a primitive long, it
         * reads 0 when never set, as in a Student built from a server response before setUser.
         */
        public final static Property User_id = new Property(10, long.class, "user_id", false, "USER_ID");
    };

    /**
     * Null when the one-argument constructor is used. attachEntity then leaves entities detached,
     * and their relation getters throw DaoException.
     */
    private DaoSession daoSession;

    private Query<Student> user_StudentsQuery;

    public StudentDao(DaoConfig config) {
        super(config);
    }
    
    public StudentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the mapping below: TEXT for strings, INTEGER for ids, booleans and
        // dates.
        db.execSQL("CREATE TABLE " + constraint + "\"STUDENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: server_id
                "\"STUDENT_QK_ID\" INTEGER," + // 2: student_qk_id
                "\"FIRST_NAME\" TEXT," + // 3: first_name
                "\"LAST_NAME\" TEXT," + // 4: last_name
                "\"EMAIL\" TEXT," + // 5: email
                "\"EXTERNAL_ID\" TEXT," + // 6: external_id
                "\"CLEVER_ENABLED\" INTEGER," + // 7: clever_enabled
                "\"UPDATED_AT\" INTEGER," + // 8: updated_at
                "\"DELETED_AT\" INTEGER," + // 9: deleted_at
                "\"USER_ID\" INTEGER NOT NULL );"); // 10: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STUDENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Student entity) {
        // Clearing first means a null field, such as deleted_at on a live student, leaves its
        // parameter unbound. It is then written as NULL instead of a value left over from the
        // previous row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }

        Integer student_qk_id = entity.getStudent_qk_id();
        if (student_qk_id != null) {
            stmt.bindLong(3, student_qk_id);
        }

        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(4, first_name);
        }

        String last_name = entity.getLast_name();
        if (last_name != null) {
            stmt.bindString(5, last_name);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }

        String external_id = entity.getExternal_id();
        if (external_id != null) {
            stmt.bindString(7, external_id);
        }

        Boolean clever_enabled = entity.getClever_enabled();
        if (clever_enabled != null) {
            stmt.bindLong(8, clever_enabled ? 1L: 0L);
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Dates are stored as getTime(), milliseconds since the epoch, and readEntity rebuilds
            // them with new Date(long); a date of 1500 ms round-trips as 1500.
            stmt.bindLong(9, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(10, deleted_at.getTime());
        }
        // Bound without a null check because the field is a primitive long, so an owner that was
        // never set is written as 0.
        stmt.bindLong(11, entity.getUser_id());
    }

    @Override
    protected void attachEntity(Student entity) {
        // super.attachEntity runs first, then the session is set. Without the session, every lazy
        // relation on Student fails as detached.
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
    public Student readEntity(Cursor cursor, int offset) {
        // Each nullable column read as NULL becomes a null field, so a NULL clever_enabled gives
        // null rather than false. user_id is primitive and is read directly.
        Student entity = new Student( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // student_qk_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // first_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // last_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // external_id
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // clever_enabled
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // updated_at
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // deleted_at
            cursor.getLong(offset + 10) // user_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Student entity, int offset) {
        // Overwrites every field of an existing entity in place. The cached user is not cleared
        // here, but Student.getUser compares user_id with the key it was loaded for, so a changed
        // user_id makes it reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStudent_qk_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFirst_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLast_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExternal_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClever_enabled(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setUpdated_at(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setDeleted_at(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUser_id(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Student entity, long rowId) {
        // Stores the key SQLite chose when _id was left unbound, so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Student entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows existing Student rows to be updated.
        return true;
    }
    
    /**
     * Internal query to resolve the "students" to-many relationship of User. Soft-deleted rows
     * (deleted_at set) are left out, so the owner's list holds only live rows, also after a
     * restart. Rows are ordered by _id.
     */
    public List<Student> _queryUser_Students(long user_id) {
        synchronized (this) {
            if (user_StudentsQuery == null) {
                QueryBuilder<Student> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.User_id.eq(null));
                // The isNull condition takes no parameter, so the user_id placeholder stays
                // parameter 0 for setParameter below.
                queryBuilder.where(Properties.Deleted_at.isNull());
                queryBuilder.orderRaw("T.\"_id\" ASC");
                user_StudentsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own instance from forCurrentThread, so concurrent calls for
        // different users do not overwrite each other's parameter.
        Query<Student> query = user_StudentsQuery.forCurrentThread();
        query.setParameter(0, user_id);
        return query.list();
    }

}
