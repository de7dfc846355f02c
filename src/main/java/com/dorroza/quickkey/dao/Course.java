package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.exceptions.InvalidSyncDataException;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Course entity.
 *
 */
public class Course {

    /**
     * A server_id of -1 marks a course not yet on the server.
     */
    private Long id;
    private Integer server_id;
    private String name;
    private String description;
    private Boolean clever_enabled;
    private Date updated_at;
    private Date deleted_at;
    private long user_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CourseDao myDao;

    private User user;
    /**
     * Records the user_id that the cached user was loaded for, so that getUser() reloads the user
     * after user_id changes.
     */
    private Long user__resolvedKey;

    private List<QuizByCourse> course_quizByCourseList;
    private List<StudentByCourse> course_studentByCourseList;
    private List<QuizSheet> course_quizSheetList;

    public Course() {
    }

    public Course(Long id) {
        this.id = id;
    }

    public Course(Long id, Integer server_id, String name, String description, Boolean clever_enabled, Date updated_at, Date deleted_at, long user_id) {
        this.id = id;
        this.server_id = server_id;
        this.name = name;
        this.description = description;
        this.clever_enabled = clever_enabled;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.user_id = user_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCourseDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getServer_id() {
        return server_id;
    }

    public void setServer_id(Integer server_id) {
        this.server_id = server_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getClever_enabled() {
        return clever_enabled;
    }

    public void setClever_enabled(Boolean clever_enabled) {
        this.clever_enabled = clever_enabled;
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

    /** Not-null value. */
    public long getUser_id() {
        return user_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        long __key = this.user_id;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        if (user == null) {
            throw new DaoException("To-one property 'user_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            user_id = user.getId();
            user__resolvedKey = user_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuizByCourse> getQuizByCourseList() {
        if (course_quizByCourseList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizByCourseDao targetDao = daoSession.getQuizByCourseDao();
            List<QuizByCourse> course_quizByCourseListNew = targetDao._queryCourse_QuizByCourseList(id);
            synchronized (this) {
                if(course_quizByCourseList == null) {
                    course_quizByCourseList = course_quizByCourseListNew;
                }
            }
        }
        return course_quizByCourseList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizByCourseList() {
        course_quizByCourseList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<StudentByCourse> getStudentByCourseList() {
        if (course_studentByCourseList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StudentByCourseDao targetDao = daoSession.getStudentByCourseDao();
            List<StudentByCourse> course_studentByCourseListNew = targetDao._queryCourse_StudentByCourseList(id);
            synchronized (this) {
                if(course_studentByCourseList == null) {
                    course_studentByCourseList = course_studentByCourseListNew;
                }
            }
        }
        return course_studentByCourseList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStudentByCourseList() {
        course_studentByCourseList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuizSheet> getQuizSheetList() {
        if (course_quizSheetList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizSheetDao targetDao = daoSession.getQuizSheetDao();
            List<QuizSheet> course_quizSheetListNew = targetDao._queryCourse_QuizSheetList(id);
            synchronized (this) {
                if(course_quizSheetList == null) {
                    course_quizSheetList = course_quizSheetListNew;
                }
            }
        }
        return course_quizSheetList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizSheetList() {
        course_quizSheetList = null;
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
	 * A course as the server sent it, under a local id. user_id stays 0 until setUser; the
	 * student and quiz links are made by the caller from student_ids and quiz_ids.
	 */
	public Course(long idCourse, CourseResponse cr) throws ParseException {
		setId(idCourse);
		setServer_id(cr.id);
		setName(cr.name);
		setDescription(cr.description);
		setClever_enabled(cr.clever_enabled);
		setUpdated_at(DateAdapter.getJavaDateFromServerDate(cr.updated_at));
		setDeleted_at(DateAdapter.getJavaDateFromServerDate(cr.deleted_at));
	}

	/**
	 * A course made on this device: server_id -1 until the sync uploads it.
	 */
	public Course(long idCourse, String courseName, String courseDescription) {
		setId(idCourse);
		setServer_id(Constants.INVALID_SERVER_ID);
		setName(courseName);
		setDescription(courseDescription);
		setUpdated_at(new Date());
	}

	/**
	 * Takes over the data of another copy of the same course (same local id). The owner, the
	 * session and the cached relation lists of this entity are kept.
	 * @throws InvalidSyncDataException when c is missing or has another local id.
	 */
	public void copyData(Course c) throws InvalidSyncDataException {
		if (c == null || c.getId() == null || id == null || c.getId().longValue() != id.longValue()) {
			throw new InvalidSyncDataException("The course received is not this course");
		}
		setServer_id(c.getServer_id());
		setName(c.getName());
		setDescription(c.getDescription());
		setClever_enabled(c.getClever_enabled());
		setUpdated_at(c.getUpdated_at());
		setDeleted_at(c.getDeleted_at());
	}

	/**
	 * The quizzes linked to this course, in link order. The loaded links stay cached.
	 */
	public List<Quiz> getQuizzes() {
		List<Quiz> liQuizzes = new ArrayList<Quiz>();

		for( QuizByCourse qc : getQuizByCourseList() ) {
			Quiz quiz = qc.getQuiz();
			// A link whose quiz row is gone gives nothing.
			if( quiz != null )
				liQuizzes.add(quiz);
		}

		return liQuizzes;
	}

	/**
	 * The students enrolled in this course, in link order. The loaded links stay cached.
	 */
	public List<Student> getStudents() {
		List<Student> liStudents = new ArrayList<Student>();

		for( StudentByCourse sc : getStudentByCourseList() ) {
			Student student = sc.getStudent();
			if( student != null )
				liStudents.add(student);
		}

		return liStudents;
	}

	public int getNumberOfStudents() {
		return getStudentByCourseList().size();
	}

	/**
	 * The server_id of each enrolled student already on the server; students still at -1 are
	 * left out.
	 */
	public int[] getStudentsServerIds() {
		List<Integer> liServerIds = new ArrayList<Integer>();

		for( Student student : getStudents() ) {
			Integer serverId = student.getServer_id();
			if( serverId != null && serverId != Constants.INVALID_SERVER_ID )
				liServerIds.add(serverId);
		}

		return toIntArray(liServerIds);
	}

	/**
	 * The server_id of each linked quiz already on the server; quizzes still at -1 are left out.
	 */
	public int[] getQuizzesServerIds() {
		List<Integer> liServerIds = new ArrayList<Integer>();

		for( Quiz quiz : getQuizzes() ) {
			Integer serverId = quiz.getServer_id();
			if( serverId != null && serverId != Constants.INVALID_SERVER_ID )
				liServerIds.add(serverId);
		}

		return toIntArray(liServerIds);
	}

	private static int[] toIntArray(List<Integer> values) {
		int[] result = new int[values.size()];
		for( int indx = 0; indx < result.length; indx++ ) {
			result[indx] = values.get(indx);
		}
		return result;
	}
}
