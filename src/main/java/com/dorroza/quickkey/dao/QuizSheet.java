package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.responsemodels.QuizSheetResponse;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * QuizSheet entity: one student's answers to one quiz in one course.
 */
public class QuizSheet {

    /**
     * course_id, quiz_id and student_id are local ids. A soft-deleted sheet (deleted_at set) has
     * all three set to -1. A server_id of -1 marks a sheet not yet on the server.
     */
    private Long id;
    private Integer server_id;
    private Integer user_id;
    private Date updated_at;
    private Date deleted_at;
    private long course_id;
    private long quiz_id;
    private long student_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuizSheetDao myDao;

    private Course course;
    private Long course__resolvedKey;

    private Quiz quiz;
    private Long quiz__resolvedKey;

    private Student student;
    private Long student__resolvedKey;

    private List<Answer> answers;

    public QuizSheet() {
    }

    public QuizSheet(Long id) {
        this.id = id;
    }

    public QuizSheet(Long id, Integer server_id, Integer user_id, Date updated_at, Date deleted_at, long course_id, long quiz_id, long student_id) {
        this.id = id;
        this.server_id = server_id;
        this.user_id = user_id;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.course_id = course_id;
        this.quiz_id = quiz_id;
        this.student_id = student_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getQuizSheetDao() : null;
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

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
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
    public long getCourse_id() {
        return course_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCourse_id(long course_id) {
        this.course_id = course_id;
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
    public long getStudent_id() {
        return student_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStudent_id(long student_id) {
        this.student_id = student_id;
    }

    /** To-one relationship, resolved on first access. */
    public Course getCourse() {
        long __key = this.course_id;
        // A soft-deleted sheet has course_id -1, for which the load returns null.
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
            course_id = course.getId();
            course__resolvedKey = course_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Quiz getQuiz() {
        long __key = this.quiz_id;
        if (quiz__resolvedKey == null || !quiz__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizDao targetDao = daoSession.getQuizDao();
            Quiz quizNew = targetDao.load(__key);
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
            quiz_id = quiz.getId();
            quiz__resolvedKey = quiz_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Student getStudent() {
        long __key = this.student_id;
        if (student__resolvedKey == null || !student__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StudentDao targetDao = daoSession.getStudentDao();
            Student studentNew = targetDao.load(__key);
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
            student_id = student.getId();
            student__resolvedKey = student_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Answer> getAnswers() {
        if (answers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnswerDao targetDao = daoSession.getAnswerDao();
            List<Answer> answersNew = targetDao._queryQuizSheet_Answers(id);
            synchronized (this) {
                if(answers == null) {
                    answers = answersNew;
                }
            }
        }
        return answers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAnswers() {
        answers = null;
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
     * Sorts sheets by their student's last name, then first name, ignoring case. Sheets whose
     * student cannot be loaded (soft-deleted sheets) go last; ties keep local id order.
     */
    public static final Comparator<QuizSheet> COMPARATOR_STUDENT = new Comparator<QuizSheet>() {
        @Override
        public int compare(QuizSheet lhs, QuizSheet rhs) {
            Student lhsStudent = lhs.getStudent();
            Student rhsStudent = rhs.getStudent();
            if (lhsStudent == null || rhsStudent == null) {
                if (lhsStudent != rhsStudent)
                    return lhsStudent == null ? 1 : -1;
            } else {
                int result = compareText(lhsStudent.getLast_name(), rhsStudent.getLast_name());
                if (result == 0)
                    result = compareText(lhsStudent.getFirst_name(), rhsStudent.getFirst_name());
                if (result != 0)
                    return result;
            }
            return compareIds(lhs.getId(), rhs.getId());
        }
    };

    /**
     * A sheet received from the server. The course, quiz and student ids are the local ids of
     * the rows the server ids resolve to. user_id is left null.
     */
    public QuizSheet(long idQuizSheet, QuizSheetResponse qsr, long courseId, long quizId, long studentId) throws ParseException {
        setId(idQuizSheet);
        setServer_id(qsr.id);
        setUpdated_at(DateAdapter.getJavaDateFromServerDate(qsr.updated_at));
        setDeleted_at(DateAdapter.getJavaDateFromServerDate(qsr.deleted_at));
        setCourse_id(courseId);
        setQuiz_id(quizId);
        setStudent_id(studentId);
    }

    /**
     * A sheet made on this device: server_id -1 (not yet on the server), updated now.
     */
    public QuizSheet(long idQuizSheet, long courseId, long quizId, long studentId, int userId) {
        setId(idQuizSheet);
        setServer_id(Constants.INVALID_SERVER_ID);
        setUser_id(userId);
        setUpdated_at(new Date());
        setCourse_id(courseId);
        setQuiz_id(quizId);
        setStudent_id(studentId);
    }

    /**
     * Takes the server id and update time of qs. A local soft delete is kept: deleted_at is only
     * copied when qs carries one, and the course, quiz and student ids of a soft-deleted sheet
     * stay at -1. The id, the session and the cached answers are kept.
     */
    public void copyData(QuizSheet qs) {
        setServer_id(qs.getServer_id());
        setUpdated_at(qs.getUpdated_at());
        if (qs.getUser_id() != null)
            setUser_id(qs.getUser_id());
        if (qs.getDeleted_at() != null)
            setDeleted_at(qs.getDeleted_at());
        if (getDeleted_at() == null) {
            setCourse_id(qs.getCourse_id());
            setQuiz_id(qs.getQuiz_id());
            setStudent_id(qs.getStudent_id());
        }
    }

    /**
     * The score from 0 to 100: the points of the answer options chosen, over the points of each
     * question's first (primary) option, rounded. Soft-deleted answers, questions and options,
     * and answers whose question no longer exists, count for nothing. 0 when nothing is worth
     * points.
     */
    public int getPercentResult() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        QuestionDao questionDao = daoSession.getQuestionDao();

        float totalPoints = 0;
        float earnedPoints = 0;
        for (Answer answer : getAnswers()) {
            if (answer.getDeleted_at() != null || answer.getQuiz_question_id() == null)
                continue;
            Question question = questionDao.load(answer.getQuiz_question_id());
            if (question == null || question.getDeleted_at() != null)
                continue;

            QuestionAnswer primary = null;
            QuestionAnswer chosen = null;
            String answerString = answer.getAnswerString();
            for (QuestionAnswer option : question.getAnswers()) {
                if (option.getDeleted_at() != null)
                    continue;
                if (primary == null)
                    primary = option;
                if (chosen == null && option.getAnswerString().compareToIgnoreCase(answerString) == 0)
                    chosen = option;
            }
            totalPoints += points(primary);
            earnedPoints += points(chosen);
        }

        if (totalPoints <= 0)
            return 0;
        return Math.round(earnedPoints * 100f / totalPoints);
    }

    /**
     * The sheet's first answer to the given question, or null. Screens that skip answers whose
     * question is gone find an answer by this, since their row positions can differ.
     */
    public Answer getAnswerOfQuestion(long questionId) {
        for (Answer answer : getAnswers()) {
            if (Long.valueOf(questionId).equals(answer.getQuiz_question_id())) {
                return answer;
            }
        }
        return null;
    }

    /**
     * The answer letters in answer order. With emptyForNull a missing letter is sent as "" (an
     * update clears it on the server) instead of null (left out of the JSON).
     */
    public String[] getAnswerLettersArray(boolean emptyForNull) {
        List<Answer> liAnswers = getAnswers();
        String[] letters = new String[liAnswers.size()];
        for (int indx = 0; indx < letters.length; indx++) {
            String letter = liAnswers.get(indx).getAnswer_letter();
            letters[indx] = (letter == null && emptyForNull) ? "" : letter;
        }
        return letters;
    }

    /**
     * The answer texts in answer order, with the same null rule as getAnswerLettersArray.
     */
    public String[] getAnswerTextsArray(boolean emptyForNull) {
        List<Answer> liAnswers = getAnswers();
        String[] texts = new String[liAnswers.size()];
        for (int indx = 0; indx < texts.length; indx++) {
            String text = liAnswers.get(indx).getAnswer_text();
            texts[indx] = (text == null && emptyForNull) ? "" : text;
        }
        return texts;
    }

    /**
     * The server ids of the answers in answer order; -1 for answers not yet on the server.
     */
    public int[] getAnswersServerIds() {
        List<Answer> liAnswers = getAnswers();
        int[] serverIds = new int[liAnswers.size()];
        for (int indx = 0; indx < serverIds.length; indx++) {
            Integer serverId = liAnswers.get(indx).getServer_id();
            serverIds[indx] = serverId != null ? serverId : Constants.INVALID_SERVER_ID;
        }
        return serverIds;
    }

    private static float points(QuestionAnswer option) {
        if (option == null || option.getPoint() == null)
            return 0;
        return option.getPoint();
    }

    private static int compareText(String lhs, String rhs) {
        return (lhs != null ? lhs : "").compareToIgnoreCase(rhs != null ? rhs : "");
    }

    private static int compareIds(Long lhs, Long rhs) {
        long l = lhs != null ? lhs : Long.MAX_VALUE;
        long r = rhs != null ? rhs : Long.MAX_VALUE;
        return l < r ? -1 : (l == r ? 0 : 1);
    }

}
