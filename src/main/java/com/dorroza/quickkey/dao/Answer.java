package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.responsemodels.AnswerResponse;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.Date;

/**
 * Answer entity: a student's response to one question on a quiz sheet.
 */
public class Answer {

    /**
     * quiz_question_id holds the local id of the question answered. Multiple-choice and
     * open-response answers keep the response in answer_letter, exact-match answers in
     * answer_text.
     */
    private Long id;
    private Integer server_id;
    private String answer_letter;
    private String answer_text;
    private Long quiz_question_id;
    private Date updated_at;
    private Date deleted_at;
    private long quiz_sheet_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AnswerDao myDao;

    private QuizSheet quizSheet;
    private Long quizSheet__resolvedKey;


    public Answer() {
    }

    public Answer(Long id) {
        this.id = id;
    }

    public Answer(Long id, Integer server_id, String answer_letter, String answer_text, Long quiz_question_id, Date updated_at, Date deleted_at, long quiz_sheet_id) {
        this.id = id;
        this.server_id = server_id;
        this.answer_letter = answer_letter;
        this.answer_text = answer_text;
        this.quiz_question_id = quiz_question_id;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.quiz_sheet_id = quiz_sheet_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAnswerDao() : null;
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

    public Long getQuiz_question_id() {
        return quiz_question_id;
    }

    public void setQuiz_question_id(Long quiz_question_id) {
        this.quiz_question_id = quiz_question_id;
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
    public long getQuiz_sheet_id() {
        return quiz_sheet_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setQuiz_sheet_id(long quiz_sheet_id) {
        this.quiz_sheet_id = quiz_sheet_id;
    }

    /** To-one relationship, resolved on first access. */
    public QuizSheet getQuizSheet() {
        long __key = this.quiz_sheet_id;
        if (quizSheet__resolvedKey == null || !quizSheet__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuizSheetDao targetDao = daoSession.getQuizSheetDao();
            QuizSheet quizSheetNew = targetDao.load(__key);
            synchronized (this) {
                quizSheet = quizSheetNew;
            	quizSheet__resolvedKey = __key;
            }
        }
        return quizSheet;
    }

    public void setQuizSheet(QuizSheet quizSheet) {
        if (quizSheet == null) {
            throw new DaoException("To-one property 'quiz_sheet_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.quizSheet = quizSheet;
            quiz_sheet_id = quizSheet.getId();
            quizSheet__resolvedKey = quiz_sheet_id;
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
     * A response received from the server. questionId is the local id of the question and takes
     * the place of the response's server quiz_question_id. A null letter is stored as "".
     */
    public Answer(long idAnswer, long idQuizSheet, long questionId, AnswerResponse ar) throws ParseException {
        setId(idAnswer);
        setServer_id(ar.id);
        setAnswer_letter(ar.answer_letter != null ? ar.answer_letter : "");
        setAnswer_text(ar.answer_text);
        setQuiz_question_id(questionId);
        setUpdated_at(DateAdapter.getJavaDateFromServerDate(ar.updated_at));
        setDeleted_at(DateAdapter.getJavaDateFromServerDate(ar.deleted_at));
        setQuiz_sheet_id(idQuizSheet);
    }

    /**
     * A response made on this device: server_id -1 (not yet on the server), updated now.
     */
    public Answer(long idAnswer, long idQuizSheet, long questionId, String answerLetter, String answerText) {
        setId(idAnswer);
        setServer_id(Constants.INVALID_SERVER_ID);
        setAnswer_letter(answerLetter);
        setAnswer_text(answerText);
        setQuiz_question_id(questionId);
        setUpdated_at(new Date());
        setQuiz_sheet_id(idQuizSheet);
    }

    /**
     * Takes the server id, response and dates of a. The id, sheet, question, session and
     * cached relations are kept.
     */
    public void copyData(Answer a) {
        setServer_id(a.getServer_id());
        setAnswer_letter(a.getAnswer_letter());
        setAnswer_text(a.getAnswer_text());
        setUpdated_at(a.getUpdated_at());
        setDeleted_at(a.getDeleted_at());
    }

    /**
     * The response as it is compared with a question's answers: the letters, or the text when
     * there are no letters (exact-match responses). Never null.
     */
    public String getAnswerString() {
        if (answer_letter != null && !answer_letter.isEmpty())
            return answer_letter;
        return answer_text != null ? answer_text : "";
    }

}
