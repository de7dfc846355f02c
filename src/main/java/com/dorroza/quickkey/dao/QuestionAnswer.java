package com.dorroza.quickkey.dao;

import com.dorroza.quickkey.api.v2.responsemodels.QuestionAnswerResponse;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

/**
 * QuestionAnswer entity: one accepted answer of a question and the points it is worth. The
 * question's first answer (lowest id) is its primary, full-mark answer.
 */
public class QuestionAnswer {

    private Long id;
    private Integer server_id;
    private String answer_letter;
    private String answer_text;
    private Float point;
    private Date updated_at;
    private Date deleted_at;
    private long question_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuestionAnswerDao myDao;

    private Question question;
    private Long question__resolvedKey;


    public QuestionAnswer() {
    }

    public QuestionAnswer(Long id) {
        this.id = id;
    }

    public QuestionAnswer(Long id, Integer server_id, String answer_letter, String answer_text, Float point, Date updated_at, Date deleted_at, long question_id) {
        this.id = id;
        this.server_id = server_id;
        this.answer_letter = answer_letter;
        this.answer_text = answer_text;
        this.point = point;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
        this.question_id = question_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getQuestionAnswerDao() : null;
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

    public Float getPoint() {
        return point;
    }

    public void setPoint(Float point) {
        this.point = point;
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
    public long getQuestion_id() {
        return question_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setQuestion_id(long question_id) {
        this.question_id = question_id;
    }

    /** To-one relationship, resolved on first access. */
    public Question getQuestion() {
        long __key = this.question_id;
        if (question__resolvedKey == null || !question__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            Question questionNew = targetDao.load(__key);
            synchronized (this) {
                question = questionNew;
            	question__resolvedKey = __key;
            }
        }
        return question;
    }

    public void setQuestion(Question question) {
        if (question == null) {
            throw new DaoException("To-one property 'question_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.question = question;
            question_id = question.getId();
            question__resolvedKey = question_id;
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
     * Orders answers by local id, which is creation order. Callers sort a question's cached
     * answer list in place with it, so it must keep the primary answer (the first created) at
     * index 0, as the scoring and the next upload expect.
     */
    public static final Comparator<QuestionAnswer> ANSWER_COMPARATOR = new Comparator<QuestionAnswer>() {
        @Override
        public int compare(QuestionAnswer lhs, QuestionAnswer rhs) {
            long l = lhs.getId() != null ? lhs.getId() : Long.MAX_VALUE;
            long r = rhs.getId() != null ? rhs.getId() : Long.MAX_VALUE;
            return l < r ? -1 : (l == r ? 0 : 1);
        }
    };

    /**
     * An answer received from the server: answer_letters and points map to answer_letter and
     * point (0 when absent).
     */
    public QuestionAnswer(long idQuestionAnswer, long idQuestion, QuestionAnswerResponse qar) throws ParseException {
        setId(idQuestionAnswer);
        setServer_id(qar.id);
        setAnswer_letter(qar.answer_letters);
        setAnswer_text(qar.answer_text);
        setPoint(qar.points != null ? qar.points : 0f);
        setUpdated_at(DateAdapter.getJavaDateFromServerDate(qar.updated_at));
        setDeleted_at(DateAdapter.getJavaDateFromServerDate(qar.deleted_at));
        setQuestion_id(idQuestion);
    }

    /**
     * An answer made on this device (serverId -1 when not on the server), updated now. The
     * question is set when the answer is added to it.
     */
    public QuestionAnswer(long idQuestionAnswer, String answerLetters, String answerText, float point, int serverId) {
        setId(idQuestionAnswer);
        setServer_id(serverId);
        setAnswer_letter(answerLetters);
        setAnswer_text(answerText);
        setPoint(point);
        setUpdated_at(new Date());
    }

    /**
     * The answer as it is compared with a student's answer: the letters, or the text when there
     * are no letters (exact-match answers). Never null.
     */
    public String getAnswerString() {
        if (answer_letter != null && !answer_letter.isEmpty())
            return answer_letter;
        return answer_text != null ? answer_text : "";
    }

}
