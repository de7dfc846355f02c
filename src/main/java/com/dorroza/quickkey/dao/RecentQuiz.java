package com.dorroza.quickkey.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * RecentQuiz entity: a quiz recently scanned in a course, with the time of the last scan.
 */
public class RecentQuiz {

    private Long id;
    /** Not-null value. */
    private Date updated_at;
    private long quiz_id;
    private long course_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RecentQuizDao myDao;


    public RecentQuiz() {
    }

    public RecentQuiz(Long id) {
        this.id = id;
    }

    /**
     * Also the constructor the screens call, as (new id, now, local quiz id, local course id).
     */
    public RecentQuiz(Long id, Date updated_at, long quiz_id, long course_id) {
        this.id = id;
        this.updated_at = updated_at;
        this.quiz_id = quiz_id;
        this.course_id = course_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRecentQuizDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public Date getUpdated_at() {
        return updated_at;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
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

}
