/*
 * Maps StudentByCourse links between students and courses to rows of the STUDENT_BY_COURSE table
 * and back. Writes go through bindValues and reads through readEntity, both tied to the column
 * order that createTable and Properties fix. attachEntity hands each attached entity the session,
 * so its getStudent and getCourse can load their targets. The two _query methods return the links
 * of one course or one student, each from a query built once and then reused.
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
 * DAO for table "STUDENT_BY_COURSE".
*/
public class StudentByCourseDao extends QKAbstractDao<StudentByCourse> {

    public static final String TABLENAME = "STUDENT_BY_COURSE";

    /**
     * Properties of entity StudentByCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset in
         * readEntity; plus one, it is the statement index in bindValues. Changing one of these
         * orders without the others shifts every column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property OnServer = new Property(2, Boolean.class, "onServer", false, "ON_SERVER");
        public final static Property Student_id = new Property(3, long.class, "student_id", false, "STUDENT_ID");
        public final static Property Course_id = new Property(4, long.class, "course_id", false, "COURSE_ID");
    };

    /**
     * Stays null when the one-argument constructor is used. attachEntity then passes null, and the
     * entity's relation getters and its delete, update and refresh throw DaoException.
     */
    private DaoSession daoSession;

    private Query<StudentByCourse> course_StudentByCourseListQuery;
    private Query<StudentByCourse> student_StudentByCourseListQuery;

    public StudentByCourseDao(DaoConfig config) {
        super(config);
    }
    
    public StudentByCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run on
        // a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STUDENT_BY_COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: user_id
                "\"ON_SERVER\" INTEGER," + // 2: onServer
                "\"STUDENT_ID\" INTEGER NOT NULL ," + // 3: student_id
                "\"COURSE_ID\" INTEGER NOT NULL );"); // 4: course_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STUDENT_BY_COURSE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StudentByCourse entity) {
        // A statement can be reused between rows, so old bindings are cleared first. Any parameter
        // left unbound below, such as a null user_id, is then written as NULL rather than the
        // previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite picks the INTEGER PRIMARY KEY on insert, and
        // updateKeyAfterInsert copies it back to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }

        Boolean onServer = entity.getOnServer();
        if (onServer != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(3, onServer ? 1L: 0L);
        }
        stmt.bindLong(4, entity.getStudent_id());
        stmt.bindLong(5, entity.getCourse_id());
    }

    @Override
    protected void attachEntity(StudentByCourse entity) {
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
    public StudentByCourse readEntity(Cursor cursor, int offset) {
        // offset is the cursor column of _id, so field i is read at offset + i; with offset 5,
        // course_id comes from column 9.
        StudentByCourse entity = new StudentByCourse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // onServer
            cursor.getLong(offset + 3), // student_id
            cursor.getLong(offset + 4) // course_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StudentByCourse entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOnServer(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setStudent_id(cursor.getLong(offset + 3));
        entity.setCourse_id(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StudentByCourse entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StudentByCourse entity) {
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
    
    /** Internal query to resolve the "studentByCourseList" to-many relationship of Course. */
    public List<StudentByCourse> _queryCourse_StudentByCourseList(long course_id) {
        synchronized (this) {
            // The query is built once under the DAO lock, with eq(null) as a placeholder for
            // parameter 0 that each call fills in.
            if (course_StudentByCourseListQuery == null) {
                QueryBuilder<StudentByCourse> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Course_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                course_StudentByCourseListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not disturb a call running on another thread.
        Query<StudentByCourse> query = course_StudentByCourseListQuery.forCurrentThread();
        query.setParameter(0, course_id);
        return query.list();
    }
    
    /** Internal query to resolve the "studentByCourseList" to-many relationship of Student. */
    public List<StudentByCourse> _queryStudent_StudentByCourseList(long student_id) {
        // Student.getStudentByCourseList calls this with the student's own id, which must be set
        // because it is unboxed to long. Results are ordered by _id.
        synchronized (this) {
            if (student_StudentByCourseListQuery == null) {
                QueryBuilder<StudentByCourse> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Student_id.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                student_StudentByCourseListQuery = queryBuilder.build();
            }
        }
        Query<StudentByCourse> query = student_StudentByCourseListQuery.forCurrentThread();
        query.setParameter(0, student_id);
        return query.list();
    }

}
