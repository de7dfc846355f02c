/*
 * Maps the User entity to the SQLite table USER for greenDAO and back again. Properties,
 * createTable, bindValues and both readEntity methods must all use the same column order, 0 for
 * _id through 12 for GLOBAL_MODIFICATION. Inserts and updates bind an entity's fields into a
 * statement. Cursor reads rebuild the fields or refill an existing entity. attachEntity then hands
 * each entity the session, which User needs for its lazy lists and for delete, update and refresh.
 * Booleans are stored as 0/1 integers and dates as epoch milliseconds.
 */
package com.dorroza.quickkey.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
 * The key is the server's user id, not a local counter.
*/
public class UserDao extends QKAbstractDao<User> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal in each Property is its column index: bind slot = ordinal + 1, and cursor
         * column = offset + ordinal. Reordering a Property without also changing createTable and
         * both readEntity methods would shift every later field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property First_name = new Property(1, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Last_name = new Property(2, String.class, "last_name", false, "LAST_NAME");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property Authentication_token = new Property(4, String.class, "authentication_token", false, "AUTHENTICATION_TOKEN");
        public final static Property Quiz_builder = new Property(5, String.class, "quiz_builder", false, "QUIZ_BUILDER");
        public final static Property Clever_enabled = new Property(6, Boolean.class, "clever_enabled", false, "CLEVER_ENABLED");
        public final static Property Subscribed_to_pro = new Property(7, Boolean.class, "subscribed_to_pro", false, "SUBSCRIBED_TO_PRO");
        public final static Property Quiz_limit = new Property(8, Integer.class, "quiz_limit", false, "QUIZ_LIMIT");
        public final static Property Created_at = new Property(9, java.util.Date.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(10, java.util.Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(11, java.util.Date.class, "deleted_at", false, "DELETED_AT");
        public final static Property Global_modification = new Property(12, java.util.Date.class, "global_modification", false, "GLOBAL_MODIFICATION");
    };

    /**
     * Stays null when the one-argument constructor is used. Users attached then get no session, so
     * their getStudents, getCourses and getQuizzes throw DaoException.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement is a no-op on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid: a bound server id is
        // stored as given, and a null id makes SQLite choose one.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FIRST_NAME\" TEXT," + // 1: first_name
                "\"LAST_NAME\" TEXT," + // 2: last_name
                "\"EMAIL\" TEXT," + // 3: email
                "\"AUTHENTICATION_TOKEN\" TEXT," + // 4: authentication_token
                "\"QUIZ_BUILDER\" TEXT," + // 5: quiz_builder
                "\"CLEVER_ENABLED\" INTEGER," + // 6: clever_enabled
                "\"SUBSCRIBED_TO_PRO\" INTEGER," + // 7: subscribed_to_pro
                "\"QUIZ_LIMIT\" INTEGER," + // 8: quiz_limit
                "\"CREATED_AT\" INTEGER," + // 9: created_at
                "\"UPDATED_AT\" INTEGER," + // 10: updated_at
                "\"DELETED_AT\" INTEGER," + // 11: deleted_at
                "\"GLOBAL_MODIFICATION\" INTEGER);"); // 12: global_modification
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Null fields skip their bind below and must read back as NULL. Clearing resets every slot
        // to NULL, so a reused statement cannot keep the previous entity's value in a slot this
        // entity leaves unbound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement slots are 1-based while Property ordinals are 0-based, so the id (ordinal
            // 0) goes to slot 1.
            stmt.bindLong(1, id);
        }

        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(2, first_name);
        }

        String last_name = entity.getLast_name();
        if (last_name != null) {
            stmt.bindString(3, last_name);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String authentication_token = entity.getAuthentication_token();
        if (authentication_token != null) {
            stmt.bindString(5, authentication_token);
        }

        String quiz_builder = entity.getQuiz_builder();
        if (quiz_builder != null) {
            stmt.bindString(6, quiz_builder);
        }

        Boolean clever_enabled = entity.getClever_enabled();
        if (clever_enabled != null) {
            // Stored as 1 or 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(7, clever_enabled ? 1L: 0L);
        }

        Boolean subscribed_to_pro = entity.getSubscribed_to_pro();
        if (subscribed_to_pro != null) {
            stmt.bindLong(8, subscribed_to_pro ? 1L: 0L);
        }

        Integer quiz_limit = entity.getQuiz_limit();
        if (quiz_limit != null) {
            // The Integer is unboxed and widened to a long, for example 25 is bound as 25L.
            stmt.bindLong(9, quiz_limit);
        }

        java.util.Date created_at = entity.getCreated_at();
        if (created_at != null) {
            // A date is stored as its epoch milliseconds: new Date(1500) is bound as 1500 and read
            // back as new Date(1500).
            stmt.bindLong(10, created_at.getTime());
        }

        java.util.Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(11, updated_at.getTime());
        }

        java.util.Date deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(12, deleted_at.getTime());
        }

        java.util.Date global_modification = entity.getGlobal_modification();
        if (global_modification != null) {
            stmt.bindLong(13, global_modification.getTime());
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Gives the entity the session and, through it, the UserDao, so relation getters and the
        // entity's own delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where the User columns start in the cursor row, so a row that also holds other
        // tables' columns can still be read. A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, because getLong, getShort and getInt cannot return
        // null for an empty column. The boxed fields keep "unset" apart from 0 or false.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // first_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // last_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // email
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authentication_token
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // quiz_builder
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // clever_enabled
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // subscribed_to_pro
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // quiz_limit
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // created_at
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // updated_at
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // deleted_at
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)) // global_modification
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing object in place with the same column mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirst_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLast_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthentication_token(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQuiz_builder(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClever_enabled(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setSubscribed_to_pro(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setQuiz_limit(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreated_at(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUpdated_at(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setDeleted_at(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setGlobal_modification(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Because _id is the rowid, rowId equals the bound server id when one was set. Only a user
        // inserted without an id gets a SQLite-chosen key here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets an existing User object be refilled from a cursor through the three-argument
        // readEntity.
        return true;
    }

}
