package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionAnswerResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionResponse;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Question entity: one question of a quiz, with its answer key.
 */
public class Question {

    /**
     * answer_letter holds the correct letters of the question and answer_text its correct text.
     * position is the index the question was created at (null for questions from the server).
     */
    private Long id;
    private Integer server_id;
    private String answer_letter;
    private String answer_text;
    private Integer position;
    private String question_type;
    private Date updated_at;
    private Date deleted_at;
    private long quiz_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuestionDao myDao;

    private Quiz quiz;
    private Long quiz__resolvedKey;

    private List<QuestionAnswer> answers;

    public Question() {
    }

    public Question(Long id) {
        this.id = id;
    }

    public Question(Long id, Integer server_id, String answer_letter, String answer_text, Integer position, String question_type, Date updated_at, Date deleted_at, long quiz_id) {
        this.id = id;
        this.server_id = server_id;
        this.answer_letter = answer_letter;
        this.answer_text = answer_text;
        this.position = position;
        this.question_type = question_type;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.quiz_id = quiz_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getQuestionDao() : null;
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

    public String getAnswer_letter() {
        return answer_letter;
    }

    public void setAnswer_letter(String answer_letter) {
        this.answer_letter = answer_letter;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public void setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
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
    public long getQuiz_id() {
        return quiz_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setQuiz_id(long quiz_id) {
        this.quiz_id = quiz_id;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuestionAnswer> getAnswers() {
        if (answers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionAnswerDao targetDao = daoSession.getQuestionAnswerDao();
            List<QuestionAnswer> answersNew = targetDao._queryQuestion_Answers(id);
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
     * A question received from the server. The answer letter and text are those of the primary
     * answer (the first one when none is marked primary), falling back to the question's own
     * answer_letter and answer_text; the letter is never null.
     */
    public Question(long idQuestion, long idQuiz, QuestionResponse qr) throws ParseException {
        setId(idQuestion);
        setServer_id(qr.id);
        setQuiz_id(idQuiz);
        setQuestion_type(qr.question_type);
        setUpdated_at(DateAdapter.getJavaDateFromServerDate(qr.updated_at));
        setDeleted_at(DateAdapter.getJavaDateFromServerDate(qr.deleted_at));

        QuestionAnswerResponse[] answersArray = qr.question_answers_attributes != null ? qr.question_answers_attributes : qr.question_answers;
        QuestionAnswerResponse primary = null;
        if (answersArray != null) {
            for (QuestionAnswerResponse qar : answersArray) {
                if (qar != null && qar.primary) {
                    primary = qar;
                    break;
                }
            }
            if (primary == null && answersArray.length > 0)
                primary = answersArray[0];
        }

        String letter = primary != null && primary.answer_letters != null ? primary.answer_letters : qr.answer_letter;
        String text = primary != null && primary.answer_text != null ? primary.answer_text : qr.answer_text;
        setAnswer_letter(letter != null ? letter : "");
        setAnswer_text(text);
    }

    /**
     * A question made on this device: server_id -1 (not yet on the server), updated now. The quiz
     * is set when the question is added to it.
     */
    public Question(long idQuestion, String answerLetter, String answerText, int position, String questionType) {
        setId(idQuestion);
        setServer_id(Constants.INVALID_SERVER_ID);
        setAnswer_letter(answerLetter);
        setAnswer_text(answerText);
        setPosition(position);
        setQuestion_type(questionType);
        setUpdated_at(new Date());
    }

    /**
     * Takes the server id, answer key, type and dates of q. The id, quiz, position (when q has
     * none), session and cached answers are kept.
     */
    public void copyData(Question q) {
        setServer_id(q.getServer_id());
        setAnswer_letter(q.getAnswer_letter());
        setAnswer_text(q.getAnswer_text());
        if (q.getPosition() != null)
            setPosition(q.getPosition());
        setQuestion_type(q.getQuestion_type());
        setUpdated_at(q.getUpdated_at());
        setDeleted_at(q.getDeleted_at());
    }

    /**
     * The correct answer as it is compared with a student's answer: the text for an exact-match
     * question, otherwise the letters; the other one when the first is empty. Never null.
     */
    public String getAnswerString() {
        String letter = answer_letter != null ? answer_letter : "";
        String text = answer_text != null ? answer_text : "";
        if (Constants.QUESTION_TYPE_EXACT_MATCH.equals(question_type))
            return !text.isEmpty() ? text : letter;
        return !letter.isEmpty() ? letter : text;
    }

}
