/*
 * Maps Course objects to and from the COURSE table for greenDAO. The Properties ordinals, the
 * column order in createTable, the bind indexes in bindValues and the cursor offsets in both
 * readEntity methods describe the same layout, so they must change together. Entities this DAO
 * attaches are given the session, and _queryUser_Courses builds one parameterised query the first
 * time it is called, then reuses it on each thread to list a user's live courses.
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
 * DAO for table "COURSE".
*/
public class CourseDao extends QKAbstractDao<Course> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position: readEntity reads property k at cursor offset+k,
         * and bindValues binds it at index k+1 because statement indexes start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, Integer.class, "server_id", false, "SERVER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Clever_enabled = new Property(4, Boolean.class, "clever_enabled", false, "CLEVER_ENABLED");
        public final static Property Updated_at = new Property(5, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(6, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        /**
         * User_id is the only primitive property, so its column is NOT NULL and it is always bound
         * and read without a null check.
         */
        public final static Property User_id = new Property(7, long.class, "user_id", false, "USER_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryUser_Courses and then shared by all threads; the build is
     * guarded by the lock on this DAO.
     */
    private Query<Course> user_CoursesQuery;

    public CourseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession builds each DAO with this constructor, so attachEntity has a session to hand on.
     */
    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, the CREATE fails if the table already exists; DaoMaster.OpenHelper.onCreate
        // passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0 or 1, and dates as INTEGER milliseconds from
        // Date.getTime(); readEntity decodes both the same way.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: server_id
                "\"NAME\" TEXT," + // 2: name
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"CLEVER_ENABLED\" INTEGER," + // 4: clever_enabled
                "\"UPDATED_AT\" INTEGER," + // 5: updated_at
                "\"DELETED_AT\" INTEGER," + // 6: deleted_at
                "\"USER_ID\" INTEGER NOT NULL );"); // 7: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Course entity) {
        // The same statement is reused across entities, so clearing it first makes a null field
        // stay NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null, _id is left NULL and SQLite assigns a new rowid on insert, because
            // _id is an INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }

        Integer server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        Boolean clever_enabled = entity.getClever_enabled();
        if (clever_enabled != null) {
            // true is stored as 1 and false as 0; readEntity treats any non-zero value as true.
            stmt.bindLong(5, clever_enabled ? 1L: 0L);
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Stored as epoch milliseconds; a Date 1500 ms after the epoch is written as 1500 and
            // read back as the same instant.
            stmt.bindLong(6, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(7, deleted_at.getTime());
        }
        // Bound unconditionally because the getter returns a primitive long and the column is NOT
        // NULL.
        stmt.bindLong(8, entity.getUser_id());
    }

    @Override
    protected void attachEntity(Course entity) {
        // Gives each entity this DAO attaches a reference to the session, which it needs to reach
        // other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same reader works when
        // other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Each nullable column becomes null, not 0 or false; clever_enabled is true for any
        // non-zero value, and user_id is read directly because its column is NOT NULL.
        Course entity = new Course( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // clever_enabled
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updated_at
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // deleted_at
            cursor.getLong(offset + 7) // user_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Fills an existing object rather than creating one, with the same mapping as the other
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClever_enabled(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDeleted_at(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setUser_id(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Course entity, long rowId) {
        // Since _id is an INTEGER PRIMARY KEY, the rowid returned by the insert is the _id;
        // writing it back gives the object the key it was stored under. For example, the row that
        // receives rowid 8 gets id 8.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Course entity) {
        // A null entity gives a null key instead of throwing.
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
     * Internal query to resolve the "courses" to-many relationship of User. Soft-deleted rows
     * (deleted_at set) are left out, so the owner's list holds only live rows, also after a
     * restart. Rows are ordered by _id.
     */
    public List<Course> _queryUser_Courses(long user_id) {
        // Locking on the DAO ensures that only one thread builds and stores the shared query.
        synchronized (this) {
            if (user_CoursesQuery == null) {
                QueryBuilder<Course> queryBuilder = queryBuilder();
                // eq(null) puts placeholder parameter 0 into the WHERE clause; setParameter below
                // supplies the real user id, so one built query serves every user.
                queryBuilder.where(Properties.User_id.eq(null));
                queryBuilder.where(Properties.Deleted_at.isNull());
                // T is the alias greenDAO gives the queried table in the SQL it generates.
                queryBuilder.orderRaw("T.\"_id\" ASC");
                user_CoursesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own copy of the query, so setting the
        // parameter here cannot change a query running on another thread.
        Query<Course> query = user_CoursesQuery.forCurrentThread();
        query.setParameter(0, user_id);
        // When no course matches, QKAbstractDao.loadAllFromCursor returns a new ArrayList instead
        // of the empty list.
        return query.list();
    }

}
