package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.exceptions.InvalidSyncDataException;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * User entity.
 *
 */
public class User {

    /**
     * The id is the server's user id, so a signed-in user is found again by that id after a
     * restart.
     */
    private Long id;
    private String first_name;
    private String last_name;
    private String email;
    private String authentication_token;
    private String quiz_builder;
    private Boolean clever_enabled;
    private Boolean subscribed_to_pro;
    private Integer quiz_limit;
    private Date created_at;
    private Date updated_at;
    private Date deleted_at;
    private Date global_modification;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    private List<Student> students;
    private List<Course> courses;
    private List<Quiz> quizzes;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public User(Long id, String first_name, String last_name, String email, String authentication_token, String quiz_builder, Boolean clever_enabled, Boolean subscribed_to_pro, Integer quiz_limit, Date created_at, Date updated_at, Date deleted_at, Date global_modification) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.authentication_token = authentication_token;
        this.quiz_builder = quiz_builder;
        this.clever_enabled = clever_enabled;
        this.subscribed_to_pro = subscribed_to_pro;
        this.quiz_limit = quiz_limit;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.global_modification = global_modification;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }

    public void setAuthentication_token(String authentication_token) {
        this.authentication_token = authentication_token;
    }

    public String getQuiz_builder() {
        return quiz_builder;
    }

    public void setQuiz_builder(String quiz_builder) {
        this.quiz_builder = quiz_builder;
    }

    public Boolean getClever_enabled() {
        return clever_enabled;
    }

    public void setClever_enabled(Boolean clever_enabled) {
        this.clever_enabled = clever_enabled;
    }

    public Boolean getSubscribed_to_pro() {
        return subscribed_to_pro;
    }

    public void setSubscribed_to_pro(Boolean subscribed_to_pro) {
        this.subscribed_to_pro = subscribed_to_pro;
    }

    public Integer getQuiz_limit() {
        return quiz_limit;
    }

    public void setQuiz_limit(Integer quiz_limit) {
        this.quiz_limit = quiz_limit;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Date getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(Date deleted_at) {
        this.deleted_at = deleted_at;
    }

    public Date getGlobal_modification() {
        return global_modification;
    }

    public void setGlobal_modification(Date global_modification) {
        this.global_modification = global_modification;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many
     * relations are not persisted, make changes to the target entity. Soft-deleted students are
     * not loaded.
     */
    public List<Student> getStudents() {
        if (students == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StudentDao targetDao = daoSession.getStudentDao();
            List<Student> studentsNew = targetDao._queryUser_Students(id);
            synchronized (this) {
                if(students == null) {
                    students = studentsNew;
                }
            }
        }
        return students;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStudents() {
        students = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many
     * relations are not persisted, make changes to the target entity. Soft-deleted courses are
     * not loaded.
     */
    public List<Course> getCourses() {
        if (courses == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseDao targetDao = daoSession.getCourseDao();
            List<Course> coursesNew = targetDao._queryUser_Courses(id);
            synchronized (this) {
                if(courses == null) {
                    courses = coursesNew;
                }
            }
        }
        return courses;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCourses() {
        courses = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many
     * relations are not persisted, make changes to the target entity. Soft-deleted quizzes are
     * not loaded.
     */
    public List<Quiz> getQuizzes() {
        if (quizzes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizDao targetDao = daoSession.getQuizDao();
            List<Quiz> quizzesNew = targetDao._queryUser_Quizzes(id);
            synchronized (this) {
                if(quizzes == null) {
                    quizzes = quizzesNew;
                }
            }
        }
        return quizzes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizzes() {
        quizzes = null;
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
	 * The server user id becomes the local key. A missing subscribed_to_pro counts as not
	 * subscribed and a missing quiz_limit as Constants.MIN_NR_QUIZ_FREE_VERSION, because both are
	 * read unboxed.
	 */
	public User(UserResponse ur) throws ParseException {
		setId((long) ur.id);
		setFirst_name(ur.first_name);
		setLast_name(ur.last_name);
		setEmail(ur.email);
		setAuthentication_token(ur.authentication_token);
		setQuiz_builder(ur.quiz_builder);
		setClever_enabled(ur.clever_enabled);
		setSubscribed_to_pro(ur.subscribed_to_pro != null ? ur.subscribed_to_pro : Boolean.FALSE);
		setQuiz_limit(ur.quiz_limit != null ? ur.quiz_limit : Constants.MIN_NR_QUIZ_FREE_VERSION);
		setCreated_at(DateAdapter.getJavaDateFromServerDate(ur.created_at));
		setUpdated_at(DateAdapter.getJavaDateFromServerDate(ur.updated_at));
		setDeleted_at(DateAdapter.getJavaDateFromServerDate(ur.deleted_at));
		setGlobal_modification(DateAdapter.getJavaDateFromServerDate(ur.global_modification));
	}

	/**
	 * The server user id as an int, as the API paths and the link rows take it.
	 */
	public int Id() {
		return id.intValue();
	}

	/**
	 * Takes over the profile of another copy of the same user, typically one built from a server
	 * response. A missing email or token in u keeps the local one, since the session depends on
	 * them. global_modification is not copied: DataManager stamps it (touchUser, syncFinished).
	 * The session and the cached lists of this entity are kept.
	 * @throws InvalidSyncDataException when u is missing or belongs to another user.
	 */
	public void copyData(User u) throws InvalidSyncDataException {
		if (u == null || u.getId() == null || id == null || u.getId().longValue() != id.longValue()) {
			throw new InvalidSyncDataException("The profile received belongs to another user");
		}
		setFirst_name(u.getFirst_name());
		setLast_name(u.getLast_name());
		if (u.getEmail() != null)
			setEmail(u.getEmail());
		if (u.getAuthentication_token() != null)
			setAuthentication_token(u.getAuthentication_token());
		setQuiz_builder(u.getQuiz_builder());
		setClever_enabled(u.getClever_enabled());
		setSubscribed_to_pro(u.getSubscribed_to_pro());
		setQuiz_limit(u.getQuiz_limit());
		setCreated_at(u.getCreated_at());
		setUpdated_at(u.getUpdated_at());
		setDeleted_at(u.getDeleted_at());
	}

	/**
	 * The last profile change: updated_at, else created_at, else global_modification. It is never
	 * null; with no date at all it is the epoch, so any dated copy counts as newer.
	 */
	public Date getLastDateUpdated() {
		if (updated_at != null)
			return updated_at;
		if (created_at != null)
			return created_at;
		if (global_modification != null)
			return global_modification;
		return new Date(0);
	}
}
