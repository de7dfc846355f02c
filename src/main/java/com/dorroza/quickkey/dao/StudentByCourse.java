package com.dorroza.quickkey.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity relating a Student to a Course.
 */
public class StudentByCourse {

    private Long id;
    private Integer user_id;
    private Boolean onServer;
    private long student_id;
    private long course_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StudentByCourseDao myDao;

    private Student student;
    /**
     * Records the student_id that the cached student was loaded for, so that getStudent() reloads
     * the student after student_id changes.
     */
    private Long student__resolvedKey;

    private Course course;
    /**
     * Records the course_id that the cached course was loaded for, so that getCourse() reloads the
     * course after course_id changes.
     */
    private Long course__resolvedKey;


    public StudentByCourse() {
    }

    public StudentByCourse(Long id) {
        this.id = id;
    }

    public StudentByCourse(Long id, Integer user_id, Boolean onServer, long student_id, long course_id) {
        this.id = id;
        this.user_id = user_id;
        this.onServer = onServer;
        this.student_id = student_id;
        this.course_id = course_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the active operations then throw DaoException.
        myDao = daoSession != null ? daoSession.getStudentByCourseDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Boolean getOnServer() {
        return onServer;
    }

    public void setOnServer(Boolean onServer) {
        this.onServer = onServer;
    }

    /** Not-null value. */
    public long getStudent_id() {
        return student_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStudent_id(long student_id) {
        this.student_id = student_id;
    }

    /** Not-null value. */
    public long getCourse_id() {
        return course_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCourse_id(long course_id) {
        this.course_id = course_id;
    }

    /** To-one relationship, resolved on first access. */
    public Student getStudent() {
        long __key = this.student_id;
        // The student is reloaded when it was never resolved or when setStudent_id() changed the
        // key. The load can return null if no student row exists.
        if (student__resolvedKey == null || !student__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StudentDao targetDao = daoSession.getStudentDao();
            Student studentNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired assignment is locked, so that student
            // and its key always match.
            synchronized (this) {
                student = studentNew;
            	student__resolvedKey = __key;
            }
        }
        return student;
    }

    public void setStudent(Student student) {
        if (student == null) {
            throw new DaoException("To-one property 'student_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.student = student;
            // The student must already be saved. A null id fails unboxing with NullPointerException
            // before anything is changed.
            student_id = student.getId();
            student__resolvedKey = student_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Course getCourse() {
        long __key = this.course_id;
        // The course is reloaded when it was never resolved or when setCourse_id() changed the
        // key. The load can return null if no course row exists.
        if (course__resolvedKey == null || !course__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseDao targetDao = daoSession.getCourseDao();
            Course courseNew = targetDao.load(__key);
            synchronized (this) {
                course = courseNew;
            	course__resolvedKey = __key;
            }
        }
        return course;
    }

    public void setCourse(Course course) {
        if (course == null) {
            throw new DaoException("To-one property 'course_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.course = course;
            // The course must already be saved. A null id fails unboxing with NullPointerException
            // before anything is changed.
            course_id = course.getId();
            course__resolvedKey = course_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * Creates a new relation without a local id.
     */
    public StudentByCourse( int idUser, long idStudent, long idCourse, Boolean onServer ) {

        // A null id leaves the key to be assigned when the row is inserted. The int user id is
        // boxed into the Integer field.
        this.id = null;
        this.user_id = idUser;
        this.onServer = onServer;
        this.student_id = idStudent;
        this.course_id = idCourse;

    }

}
