package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.api.v2.responsemodels.QuizResponse;
import com.dorroza.quickkey.exceptions.InvalidSyncDataException;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Quiz entity.
 *
 */
public class Quiz {

    /**
     * The user_qk_id column holds the server-side user id taken from QuizResponse, while user_id
     * is the local key used to load the User relation.
     */
    private Long id;
    private Integer server_id;
    private Integer user_qk_id;
    private String name;
    private Date updated_at;
    private Date deleted_at;
    private Boolean had_answer;
    private Boolean allow_shared;
    private Boolean is_locked;
    private long user_id;
    private Boolean is_active;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuizDao myDao;

    private User user;
    /**
     * Records the user_id that the cached user was loaded for, so that getUser() reloads the user
     * after user_id changes.
     */
    private Long user__resolvedKey;

    private List<Question> questions;
    private List<QuizSheet> quiz_quizSheetList;
    private List<QuizByCourse> quiz_quizByCourseList;

    public Quiz() {
    }

    public Quiz(Long id) {
        this.id = id;
    }

    public Quiz(Long id, Integer server_id, Integer user_qk_id, String name, Date updated_at, Date deleted_at, Boolean had_answer, Boolean allow_shared, Boolean is_locked, long user_id, Boolean is_active) {
        this.id = id;
        this.server_id = server_id;
        this.user_qk_id = user_qk_id;
        this.name = name;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.had_answer = had_answer;
        this.allow_shared = allow_shared;
        this.is_locked = is_locked;
        this.user_id = user_id;
        this.is_active = is_active;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete(), update() and refresh() then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getQuizDao() : null;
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

    public Integer getUser_qk_id() {
        return user_qk_id;
    }

    public void setUser_qk_id(Integer user_qk_id) {
        this.user_qk_id = user_qk_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Boolean getHad_answer() {
        return had_answer;
    }

    public void setHad_answer(Boolean had_answer) {
        this.had_answer = had_answer;
    }

    public Boolean getAllow_shared() {
        return allow_shared;
    }

    public void setAllow_shared(Boolean allow_shared) {
        this.allow_shared = allow_shared;
    }

    public Boolean getIs_locked() {
        return is_locked;
    }

    public void setIs_locked(Boolean is_locked) {
        this.is_locked = is_locked;
    }

    public Boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(Boolean is_active) {
        this.is_active = is_active;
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
        // The user is reloaded when it was never resolved or when setUser_id() changed the key
        // since the last load. The load can return null when no row has that key.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired assignment is locked, so that user
            // and its key always match.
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
            // The user must already have an id. A null id fails unboxing with
            // NullPointerException, and the entity is left unchanged.
            user_id = user.getId();
            user__resolvedKey = user_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Question> getQuestions() {
        if (questions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            List<Question> questionsNew = targetDao._queryQuiz_Questions(id);
            synchronized (this) {
                // The null check is repeated under the lock, so the first list stored stays if two
                // threads load at once. A later loser's query result is dropped.
                if(questions == null) {
                    questions = questionsNew;
                }
            }
        }
        return questions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuestions() {
        questions = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuizSheet> getQuizSheetList() {
        if (quiz_quizSheetList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizSheetDao targetDao = daoSession.getQuizSheetDao();
            List<QuizSheet> quiz_quizSheetListNew = targetDao._queryQuiz_QuizSheetList(id);
            synchronized (this) {
                if(quiz_quizSheetList == null) {
                    quiz_quizSheetList = quiz_quizSheetListNew;
                }
            }
        }
        return quiz_quizSheetList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizSheetList() {
        quiz_quizSheetList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuizByCourse> getQuizByCourseList() {
        if (quiz_quizByCourseList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizByCourseDao targetDao = daoSession.getQuizByCourseDao();
            List<QuizByCourse> quiz_quizByCourseListNew = targetDao._queryQuiz_QuizByCourseList(id);
            synchronized (this) {
                if(quiz_quizByCourseList == null) {
                    quiz_quizByCourseList = quiz_quizByCourseListNew;
                }
            }
        }
        return quiz_quizByCourseList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizByCourseList() {
        quiz_quizByCourseList = null;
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
	 * The server user id is stored in both user_qk_id and user_id. had_answer is left null. A
	 * server date that cannot be parsed throws ParseException before the later fields are set.
	 */
	public Quiz(long idQuiz, QuizResponse qr) throws ParseException {
		setId(idQuiz);
		setServer_id(qr.id);
		setName(qr.name);
		setUpdated_at(DateAdapter.getJavaDateFromServerDate(qr.updated_at));
		setDeleted_at(DateAdapter.getJavaDateFromServerDate(qr.deleted_at));
		setUser_qk_id(qr.user_id);
		setUser_id(qr.user_id);
		setAllow_shared(qr.allow_shared);
		setIs_locked(qr.is_locked);
		setIs_active(qr.is_active);
	}

	/**
	 * A server_id of -1 marks a quiz not yet on the server, as the course checks below also
	 * assume. user_id stays 0 and the Boolean flags stay null.
	 */
	public Quiz(long idQuiz, String quizName) {
		setId(idQuiz);
		setServer_id(Constants.INVALID_SERVER_ID);
		setName(quizName);
		setUpdated_at(new Date());
	}

	/**
	 * user_qk_id and had_answer are not copied. The session and any cached relation lists of this
	 * entity are also kept.
	 */
	public void copyData(Quiz q) throws InvalidSyncDataException {
		setId(q.getId());
		setServer_id(q.getServer_id());
		setName(q.getName());
		setUpdated_at(q.getUpdated_at());
		setDeleted_at(q.getDeleted_at());
		setUser_id(q.getUser_id());
		setIs_locked(q.getIs_locked());
		setAllow_shared(q.getAllow_shared());
		setIs_active(q.getIs_active());
	}


	/**
	 * Obtener los Estudiantes relacionados con el Quiz.
	 * @return Lista con los estudiantes relacionados con un Quiz.
	 */
	public List<Student> getAssociatedStudents() {

    	// This records whether the course links were already cached. If this call loads them, they
    	// are reset afterwards, so the call leaves the cache as it found it.
    	boolean resetList = false;
    	if( quiz_quizByCourseList == null ) {
    		resetList = true;
    	}

		List<Student> liStudents = new ArrayList<Student>();

		for( QuizByCourse qc : getQuizByCourseList() ){

			for( StudentByCourse sc : qc.getCourse().getStudentByCourseList() ) {

				// A student enrolled in two courses of this quiz is added once per course.
				liStudents.add(sc.getStudent());

			}
		}

		// En caso de que haya generado el getQuizByCourseList una lista de los QuizByCourses a este
		//  Quiz se debe eliminar dicha lista.
		if( resetList ){
			resetQuizByCourseList();
		}
		// Fin en caso necesario de limpiar quiz_quizByCourseList

		return liStudents;
	}

	/**
	 * Obtener los Estudiantes relacionados con el Quiz. La diferencia con el metodo original
	 * es que este metodo no devolvera estudiantes duplicados, y la principal forma en que lo
	 * previene es mediante el ID de cada estudiante remanente en la lista de retorno.
	 * @return Lista con los estudiantes relacionados con un Quiz.
	 */
	public List<Student> getAssociatedStudentsFilter() {

    	boolean resetList = false;
    	if( quiz_quizByCourseList == null) {
    		resetList = true;
    	}

		List<Student> liStudents = new ArrayList<Student>();

		for( QuizByCourse qc : getQuizByCourseList() ){

			for( StudentByCourse sc : qc.getCourse().getStudentByCourseList() ) {

				Student student = sc.getStudent();

				boolean studentExists = false;
				// Students are compared by their id values, not by Long references. Only the first
				// occurrence is kept. The scan is quadratic in the number of students.
				for( Student existStudent : liStudents ) {
					if( existStudent.getId().longValue() == student.getId().longValue() ) {
						studentExists = true;
					}
				}

				if( !studentExists ) {
					liStudents.add(sc.getStudent());
				}

			}
		}

		// En caso de que haya generado el getQuizByCourseList una lista de los QuizByCourses a este
		//  Quiz se debe eliminar dicha lista.
		if( resetList ){
			resetQuizByCourseList();
		}
		// Fin en caso necesario de limpiar quiz_quizByCourseList

		return liStudents;
	}


	/**
	 * Obtener los Courses relacionados con el Quiz.
	 * @return Lista con todos los cursos relacionados con el Quiz
	 */
	public List<Course> getCourses() {

		List<Course> liCourses = new ArrayList<Course>();

		// Unlike getAssociatedStudents(), this leaves the loaded course links cached.
		for( QuizByCourse qc : getQuizByCourseList() ){

			liCourses.add(qc.getCourse());

		}

		return liCourses;
	}

	/**
	 * Devuelve los server_id de los cursos relacionados con el Quiz que ya existen en el servidor.
	 */
	public int [] getCoursesServerIds() {

		List <Integer> liCoursesServIds = new ArrayList<Integer>();

		for(Course course : this.getCourses()) {
			// A server_id of -1 marks a course that is not yet on the server. For example, courses
			// with ids 12, -1 and 40 give [12, 40].
			if( course.getServer_id() != Constants.INVALID_SERVER_ID ) /// solo consideraremos los cursos que se han agregado al servidor
				liCoursesServIds.add(course.getServer_id());
		}

		int [] arrCoursesServIds = new int[liCoursesServIds.size()];
		for(int indx = 0; indx < liCoursesServIds.size(); indx++) {
			arrCoursesServIds[indx] = liCoursesServIds.get(indx);
		}

		return arrCoursesServIds;
	}

	/**
	 * Este metodo devolver la lista de las letras de las respuesta de
	 * cada una de las preguntas del quiz actual.
	 * @return String[] con arreglo de las respuestas del quiz actual
	 */
	public String[] getQuestionsAnswers() {

		List<Question> liQuestions = this.getQuestions();
		// Index i matches question i in getQuestions() order, and every getQuestion* array uses
		// that same order.
		String[] arQuestionsAnswers = new String[liQuestions.size()];
		for(int indx = 0; indx < liQuestions.size(); indx++) {
			arQuestionsAnswers[indx] = liQuestions.get(indx).getAnswer_letter();
		}

		return arQuestionsAnswers;
	}

    public int[][] getQuestionMultiAnswerServerId(){
        // This builds a jagged array where row i holds the answers of question i. For example,
        // questions with 3 and 2 answers give rows of length 3 and 2. Both getQuestions() calls
        // return the same cached list unless it is reset in between.
        int[][] returnResult = new int[getQuestions().size()][];
        List<Question> liQuestions = this.getQuestions();
        for (int i=0; i<liQuestions.size(); i++) {
            List<QuestionAnswer> liAnswers = liQuestions.get(i).getAnswers();
            returnResult[i] = new int[liAnswers.size()];
            for (int j=0; j<liAnswers.size(); j++) {
                returnResult[i][j] = liAnswers.get(j).getServer_id();
            }
        }
        return returnResult;
    }
	
	public String[][] getQuestionMultiAnswers() {
		String[][] returnResult = new String[getQuestions().size()][];
		List<Question> liQuestions = this.getQuestions();
		for (int i=0; i<liQuestions.size(); i++) {
			List<QuestionAnswer> liAnswers = liQuestions.get(i).getAnswers();
			returnResult[i] = new String[liAnswers.size()];
			for (int j=0; j<liAnswers.size(); j++) {
				returnResult[i][j] = liAnswers.get(j).getAnswer_letter();
			}
		}
		return returnResult;
	}

    public String[][] getQuestionMultiAnswerTexts(){
        String[][] returnResult = new String[getQuestions().size()][];
        List<Question> liQuestions = this.getQuestions();
        for (int i=0; i<liQuestions.size(); i++) {
            List<QuestionAnswer> liAnswers = liQuestions.get(i).getAnswers();
            returnResult[i] = new String[liAnswers.size()];
            for (int j=0; j<liAnswers.size(); j++) {
                returnResult[i][j] = liAnswers.get(j).getAnswer_text();
            }
        }
        return returnResult;
    }
	
	public float[][] getQuestionMultiAnswerPoints() {
		float[][] returnResult = new float[getQuestions().size()][];
		List<Question> liQuestions = this.getQuestions();
		for (int i=0; i<liQuestions.size(); i++) {
			List<QuestionAnswer> liAnswers = liQuestions.get(i).getAnswers();
			returnResult[i] = new float[liAnswers.size()];
			for (int j=0; j<liAnswers.size(); j++) {
				returnResult[i][j] = liAnswers.get(j).getPoint();
			}
		}
		return returnResult;
	}

	/**
	 * Obtiene los server_id de cada una de las preguntas de un quiz en especifico.
	 * @return Arreglo con los ids de cada una de las preguntas del quiz en especifico.
	 */
	public int[] getQuestionsServerIDs() {
		List<Integer> liQuestionsServerIDs = new ArrayList<Integer>();

		for(Question q : this.getQuestions()) {
			liQuestionsServerIDs.add(q.getServer_id());
		}

		int[] retQuestionServIDs = new int[liQuestionsServerIDs.size()];
		for(int indx = 0; indx < retQuestionServIDs.length; indx++) {
			retQuestionServIDs[indx] = liQuestionsServerIDs.get(indx);
		}

		return retQuestionServIDs;
	}

	public String[] getQuestionTypes() {
		List<String> liQuestionsTypes = new ArrayList<String>();

		for(Question q : this.getQuestions()) {
			liQuestionsTypes.add(q.getQuestion_type());
		}

		return liQuestionsTypes.toArray(new String[liQuestionsTypes.size()]);
	}

	public Question getQuestionByServerId(int server_id) {
		Question resultQ = null;

		for(Question q : this.getQuestions()) {
			// If several questions share the server id, the last match wins. Null is returned when
			// there is no match.
			if(q.getServer_id() == server_id)
				resultQ = q;
		}

		return resultQ;
	}

	public Question getQuestionByLocalId(long local_id) {
		Question resultQ = null;

		for(Question q : this.getQuestions()) {
			// Only the int value of each local id is compared. If several ids match, the last one
			// wins, and null means none matched.
			if(q.getId().intValue() == local_id)
				resultQ = q;
		}

		return resultQ;
	}

	public void fillTakenAndUntakenStudentsLists(List<StudentInfo> liTakenStudents,
												 List<StudentInfo> liNotTakenStudents) {
		// The caller's lists are emptied first, so earlier contents never survive the call.
		liTakenStudents.clear();
		liNotTakenStudents.clear();

		// The filtered list is used, so a student enrolled in two of this quiz's courses is
		// visited once.
		for(Student studentQ : this.getAssociatedStudentsFilter() ) {
			boolean hasAddedStudent = false;
			// Every course of the student is checked, not only the courses linked to this quiz.
			// hasAddedStudent adds at most one entry per visit.
			for(StudentByCourse sbcQ : studentQ.getStudentByCourseList()) {
				if( studentQ.hasTakenQuiz(this.getId(), sbcQ.getCourse_id()) && !hasAddedStudent) {
					liTakenStudents.add(new StudentInfo(studentQ));
					// Cada alumno se añade una sola vez a la lista de quienes presentaron el quiz.
					hasAddedStudent = true;
				}
			}
			if( !hasAddedStudent )
				liNotTakenStudents.add(new StudentInfo(studentQ));
		}
	}

	/**
	 * This returns a sum, not an average. For example, undeleted sheets at 80 and 60 give 140. A
	 * student counts once per course in which the quiz was taken.
	 */
	public float getTotalScore() {
		float totalScore = 0;

		List<Student> liStudents = this.getAssociatedStudentsFilter();
		for(Student studentQ : liStudents) {
			for(StudentByCourse sbcQ : studentQ.getStudentByCourseList()) {
				if( studentQ.hasTakenQuiz(this.getId(), sbcQ.getCourse_id()) ) {
					QuizSheet qzsQ = studentQ.getQuizSheet(this.getId(), sbcQ.getCourse_id());
					// Missing sheets and soft-deleted sheets add nothing to the total.
					if( qzsQ != null )
						if(qzsQ.getDeleted_at() == null)
							totalScore += qzsQ.getPercentResult();
				}
			}
		}

		return totalScore;
	}

	/**
	 * Este metodo devolver un arreglo con los course_server_ids correspondientes
	 * a cada Course de donde fue importado el Quiz en cuestion.
	 * @return Arreglo con todos los server_id de los cursos en que este quiz fue timbrado.
	 */
	public int [] getCourseServerIds() {

		// This behaves the same as getCoursesServerIds() and also keeps the course links cached.
		List <Integer> liCoursesServIds = new ArrayList<Integer>();

		for(Course course : this.getCourses()) {
			if( course.getServer_id() != Constants.INVALID_SERVER_ID ) /// solo consideraremos los cursos que se han agregado al servidor
				liCoursesServIds.add(course.getServer_id());
		}

		int [] arrCoursesServIds = new int[liCoursesServIds.size()];
		for(int indx = 0; indx < liCoursesServIds.size(); indx++) {
			arrCoursesServIds[indx] = liCoursesServIds.get(indx);
		}

		return arrCoursesServIds;
	}

	/**
	 * Verifica si el quiz tiene preguntas no eliminadas de tipo open-response
	 * @return true si al menos existe una sola pregunta de tipo open-response en el quiz actual.
	 */
	public boolean hasOpenResponse() {
		boolean result = false;
		for( Question question : this.getQuestions() ) {
			// Soft-deleted questions are skipped. The loop stops at the first open-response match.
			if( question.getDeleted_at() == null &&
					question.getQuestion_type().equals(Constants.QUESTION_TYPE_OPEN_RESPONSE) ) {
				result = true;
				break;
			}
		}
		return result;
	}
}
