package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.responsemodels.StudentResponse;
import com.dorroza.quickkey.exceptions.InvalidSyncDataException;
import com.dorroza.quickkey.utils.DataFormater;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Student entity.
 *
 */
public class Student {

    /**
     * A server_id of -1 marks a student not yet on the server. student_qk_id is the student id
     * the server gives for scanning, null until the server has assigned it.
     */
    private Long id;
    private Integer server_id;
    private Integer student_qk_id;
    private String first_name;
    private String last_name;
    private String email;
    private String external_id;
    private Boolean clever_enabled;
    private Date updated_at;
    private Date deleted_at;
    private long user_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StudentDao myDao;

    private User user;
    /**
     * Records the user_id that the cached user was loaded for, so that getUser() reloads the user
     * after user_id changes.
     */
    private Long user__resolvedKey;

    private List<StudentByCourse> student_studentByCourseList;
    private List<QuizSheet> student_quizSheetList;

    public Student() {
    }

    public Student(Long id) {
        this.id = id;
    }

    public Student(Long id, Integer server_id, Integer student_qk_id, String first_name, String last_name, String email, String external_id, Boolean clever_enabled, Date updated_at, Date deleted_at, long user_id) {
        this.id = id;
        this.server_id = server_id;
        this.student_qk_id = student_qk_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.external_id = external_id;
        this.clever_enabled = clever_enabled;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.user_id = user_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getStudentDao() : null;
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

    public Integer getStudent_qk_id() {
        return student_qk_id;
    }

    public void setStudent_qk_id(Integer student_qk_id) {
        this.student_qk_id = student_qk_id;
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

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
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
    public List<StudentByCourse> getStudentByCourseList() {
        if (student_studentByCourseList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StudentByCourseDao targetDao = daoSession.getStudentByCourseDao();
            List<StudentByCourse> student_studentByCourseListNew = targetDao._queryStudent_StudentByCourseList(id);
            synchronized (this) {
                if(student_studentByCourseList == null) {
                    student_studentByCourseList = student_studentByCourseListNew;
                }
            }
        }
        return student_studentByCourseList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStudentByCourseList() {
        student_studentByCourseList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuizSheet> getQuizSheetList() {
        if (student_quizSheetList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizSheetDao targetDao = daoSession.getQuizSheetDao();
            List<QuizSheet> student_quizSheetListNew = targetDao._queryStudent_QuizSheetList(id);
            synchronized (this) {
                if(student_quizSheetList == null) {
                    student_quizSheetList = student_quizSheetListNew;
                }
            }
        }
        return student_quizSheetList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizSheetList() {
        student_quizSheetList = null;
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
	 * A student as the server sent it, under a local id. user_id stays 0 until setUser; the
	 * course links are made by the caller from sr.courses.
	 */
	public Student(long idStudent, StudentResponse sr) throws ParseException {
		setId(idStudent);
		setServer_id(sr.id);
		setStudent_qk_id(sr.student_id);
		setFirst_name(sr.first_name);
		setLast_name(sr.last_name);
		setEmail(sr.email);
		setExternal_id(sr.external_id);
		setClever_enabled(sr.clever_enabled);
		setUpdated_at(DateAdapter.getJavaDateFromServerDate(sr.updated_at));
		setDeleted_at(DateAdapter.getJavaDateFromServerDate(sr.deleted_at));
	}

	/**
	 * A student made on this device: server_id -1 until the sync uploads it.
	 */
	public Student(long idStudent, String firstName, String lastName, String studentEmail) {
		setId(idStudent);
		setServer_id(Constants.INVALID_SERVER_ID);
		setFirst_name(firstName);
		setLast_name(lastName);
		setEmail(studentEmail);
		setUpdated_at(new Date());
	}

	/**
	 * Takes over the data of another copy of the same student (same local id). The owner, the
	 * session and the cached relation lists of this entity are kept.
	 * @throws InvalidSyncDataException when s is missing or has another local id.
	 */
	public void copyData(Student s) throws InvalidSyncDataException {
		if (s == null || s.getId() == null || id == null || s.getId().longValue() != id.longValue()) {
			throw new InvalidSyncDataException("The student received is not this student");
		}
		setServer_id(s.getServer_id());
		setStudent_qk_id(s.getStudent_qk_id());
		setFirst_name(s.getFirst_name());
		setLast_name(s.getLast_name());
		setEmail(s.getEmail());
		setExternal_id(s.getExternal_id());
		setClever_enabled(s.getClever_enabled());
		setUpdated_at(s.getUpdated_at());
		setDeleted_at(s.getDeleted_at());
	}

	/** "Last First", as DataFormater.getFormalName gives it. */
	public String getFormalName() {
		return DataFormater.getFormalName(last_name, first_name);
	}

	/** "First Last", as DataFormater.getFilterName gives it. */
	public String getFilterName() {
		return DataFormater.getFilterName(last_name, first_name);
	}

	/**
	 * The courses the student is enrolled in, in link order. The loaded links stay cached.
	 */
	public List<Course> getCourses() {
		List<Course> liCourses = new ArrayList<Course>();

		for( StudentByCourse sc : getStudentByCourseList() ) {
			Course course = sc.getCourse();
			// A link whose course row is gone gives nothing.
			if( course != null )
				liCourses.add(course);
		}

		return liCourses;
	}

	/**
	 * The server_id of each course of the student already on the server; courses still at -1 are
	 * left out, so a shorter array than getCourses() means some course is not uploaded yet.
	 */
	public int[] getCoursesServerIds() {
		List<Integer> liServerIds = new ArrayList<Integer>();

		for( Course course : getCourses() ) {
			Integer serverId = course.getServer_id();
			if( serverId != null && serverId != Constants.INVALID_SERVER_ID )
				liServerIds.add(serverId);
		}

		int[] arrServerIds = new int[liServerIds.size()];
		for( int indx = 0; indx < arrServerIds.length; indx++ ) {
			arrServerIds[indx] = liServerIds.get(indx);
		}
		return arrServerIds;
	}

	/**
	 * The student's live sheet for this quiz in this course, or null. Soft-deleted sheets are
	 * skipped.
	 */
	public QuizSheet getQuizSheet(long quizId, long courseId) {
		for( QuizSheet quizSheet : getQuizSheetList() ) {
			if( quizSheet.getDeleted_at() == null
					&& quizSheet.getQuiz_id() == quizId
					&& quizSheet.getCourse_id() == courseId ) {
				return quizSheet;
			}
		}
		return null;
	}

	public boolean hasTakenQuiz(long quizId, long courseId) {
		return getQuizSheet(quizId, courseId) != null;
	}

	/**
	 * The percent result (0 to 100) of the student's sheet for this quiz in this course, or 0
	 * when the quiz was not taken there.
	 */
	public int getQuizResult(long quizId, long courseId) {
		QuizSheet quizSheet = getQuizSheet(quizId, courseId);
		return quizSheet != null ? quizSheet.getPercentResult() : 0;
	}

	/**
	 * How many live quizzes of the student's courses the student has not taken in that course. A
	 * quiz linked to two of the student's courses counts once per course.
	 */
	public int getNumberOfUntakenQuizzes() {
		int untaken = 0;

		for( Course course : getCourses() ) {
			for( Quiz quiz : course.getQuizzes() ) {
				if( quiz.getDeleted_at() == null && !hasTakenQuiz(quiz.getId(), course.getId()) )
					untaken++;
			}
		}

		return untaken;
	}
}
