package com.dorroza.quickkey.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity relating a Quiz to a Course.
 */
public class QuizByCourse {

    private Long id;
    private Integer user_id;
    private Boolean onServer;
    private long quiz_id;
    private long course_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuizByCourseDao myDao;

    private Quiz quiz;
    /**
     * Records the quiz_id that the cached quiz was loaded for, so that getQuiz() reloads the quiz
     * after quiz_id changes.
     */
    private Long quiz__resolvedKey;

    private Course course;
    /**
     * Records the course_id that the cached course was loaded for, so that getCourse() reloads the
     * course after course_id changes.
     */
    private Long course__resolvedKey;


    public QuizByCourse() {
    }

    public QuizByCourse(Long id) {
        this.id = id;
    }

    public QuizByCourse(Long id, Integer user_id, Boolean onServer, long quiz_id, long course_id) {
        this.id = id;
        this.user_id = user_id;
        this.onServer = onServer;
        this.quiz_id = quiz_id;
        this.course_id = course_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the active operations then throw DaoException.
        myDao = daoSession != null ? daoSession.getQuizByCourseDao() : null;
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
    public long getQuiz_id() {
        return quiz_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setQuiz_id(long quiz_id) {
        this.quiz_id = quiz_id;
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
    public Quiz getQuiz() {
        long __key = this.quiz_id;
        // The quiz is reloaded when it was never resolved or when setQuiz_id() changed the key.
        // The load can return null if no quiz row exists.
        if (quiz__resolvedKey == null || !quiz__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizDao targetDao = daoSession.getQuizDao();
            Quiz quizNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired assignment is locked, so that quiz
            // and its key always match.
            synchronized (this) {
                quiz = quizNew;
            	quiz__resolvedKey = __key;
            }
        }
        return quiz;
    }

    public void setQuiz(Quiz quiz) {
        if (quiz == null) {
            throw new DaoException("To-one property 'quiz_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.quiz = quiz;
            // The quiz must already be saved. A null id fails unboxing with NullPointerException
            // before anything is changed.
            quiz_id = quiz.getId();
            quiz__resolvedKey = quiz_id;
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
    public QuizByCourse( int idUser, long idQuiz, long idCourse, Boolean onServer ) {

        // A null id leaves the key to be assigned when the row is inserted. The int user id is
        // boxed into the Integer field.
        this.id = null;
        this.user_id = idUser;
        this.onServer = onServer;
        this.quiz_id = idQuiz;
        this.course_id = idCourse;

    }

}
