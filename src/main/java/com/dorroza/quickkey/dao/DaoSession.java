/*
 * Holds one DAO per entity type for a single database. The constructor clones each DaoConfig from
 * DaoMaster's shared map and gives the clone its own identity scope. It then builds each DAO with
 * that clone and this session, and finally registers each DAO under its entity class. The getters
 * return these same DAO instances for the session's whole life, and clear empties every identity
 * scope together.
 */
package com.dorroza.quickkey.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * Every entity class is registered, so insert, insertOrReplace and delete work on any entity.
 * DaoMaster.newSession() uses the session identity scope: a row loaded twice gives the same
 * object, which the cached lists of DataManager rely on.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies, so the identity scope each one holds belongs to this session
     * only; clear reaches the scopes through these fields.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig courseDaoConfig;
    private final DaoConfig studentDaoConfig;
    private final DaoConfig quizDaoConfig;
    private final DaoConfig quizSheetDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig questionAnswerDaoConfig;
    private final DaoConfig answerDaoConfig;
    private final DaoConfig recentQuizDaoConfig;
    private final DaoConfig studentByCourseDaoConfig;
    private final DaoConfig quizByCourseDaoConfig;

    /**
     * Each DAO is created once in the constructor and never replaced.
     */
    private final UserDao userDao;
    private final CourseDao courseDao;
    private final StudentDao studentDao;
    private final QuizDao quizDao;
    private final QuizSheetDao quizSheetDao;
    private final QuestionDao questionDao;
    private final QuestionAnswerDao questionAnswerDao;
    private final AnswerDao answerDao;
    private final RecentQuizDao recentQuizDao;
    private final StudentByCourseDao studentByCourseDao;
    private final QuizByCourseDao quizByCourseDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A DAO class missing from the map makes get return null and this line throw a
        // NullPointerException. Only the clone receives the identity scope, so the master's config
        // is left unchanged for the next session.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        studentDaoConfig = daoConfigMap.get(StudentDao.class).clone();
        studentDaoConfig.initIdentityScope(type);

        quizDaoConfig = daoConfigMap.get(QuizDao.class).clone();
        quizDaoConfig.initIdentityScope(type);

        quizSheetDaoConfig = daoConfigMap.get(QuizSheetDao.class).clone();
        quizSheetDaoConfig.initIdentityScope(type);

        questionDaoConfig = daoConfigMap.get(QuestionDao.class).clone();
        questionDaoConfig.initIdentityScope(type);

        questionAnswerDaoConfig = daoConfigMap.get(QuestionAnswerDao.class).clone();
        questionAnswerDaoConfig.initIdentityScope(type);

        answerDaoConfig = daoConfigMap.get(AnswerDao.class).clone();
        answerDaoConfig.initIdentityScope(type);

        recentQuizDaoConfig = daoConfigMap.get(RecentQuizDao.class).clone();
        recentQuizDaoConfig.initIdentityScope(type);

        studentByCourseDaoConfig = daoConfigMap.get(StudentByCourseDao.class).clone();
        studentByCourseDaoConfig.initIdentityScope(type);

        quizByCourseDaoConfig = daoConfigMap.get(QuizByCourseDao.class).clone();
        quizByCourseDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope; each DAO receives this
        // session, which CourseDao stores and passes on to the entities it attaches.
        userDao = new UserDao(userDaoConfig, this);
        courseDao = new CourseDao(courseDaoConfig, this);
        studentDao = new StudentDao(studentDaoConfig, this);
        quizDao = new QuizDao(quizDaoConfig, this);
        quizSheetDao = new QuizSheetDao(quizSheetDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        questionAnswerDao = new QuestionAnswerDao(questionAnswerDaoConfig, this);
        answerDao = new AnswerDao(answerDaoConfig, this);
        recentQuizDao = new RecentQuizDao(recentQuizDaoConfig, this);
        studentByCourseDao = new StudentByCourseDao(studentByCourseDaoConfig, this);
        quizByCourseDao = new QuizByCourseDao(quizByCourseDaoConfig, this);

        // The mapping is by exact entity class, and the session's generic operations use it to
        // find the DAO for an object.
        registerDao(User.class, userDao);
        registerDao(Course.class, courseDao);
        registerDao(Student.class, studentDao);
        registerDao(Quiz.class, quizDao);
        registerDao(QuizSheet.class, quizSheetDao);
        registerDao(Question.class, questionDao);
        registerDao(QuestionAnswer.class, questionAnswerDao);
        registerDao(Answer.class, answerDao);
        registerDao(RecentQuiz.class, recentQuizDao);
        registerDao(StudentByCourse.class, studentByCourseDao);
        registerDao(QuizByCourse.class, quizByCourseDao);
    }
    
    public void clear() {
        // Clearing drops every cached object, so the next load reads the row again and builds a
        // new object; objects already handed out keep their state but are no longer the ones
        // returned.
        userDaoConfig.getIdentityScope().clear();
        courseDaoConfig.getIdentityScope().clear();
        studentDaoConfig.getIdentityScope().clear();
        quizDaoConfig.getIdentityScope().clear();
        quizSheetDaoConfig.getIdentityScope().clear();
        questionDaoConfig.getIdentityScope().clear();
        questionAnswerDaoConfig.getIdentityScope().clear();
        answerDaoConfig.getIdentityScope().clear();
        recentQuizDaoConfig.getIdentityScope().clear();
        studentByCourseDaoConfig.getIdentityScope().clear();
        quizByCourseDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same instance on every call; nothing is created lazily.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public StudentDao getStudentDao() {
        return studentDao;
    }

    public QuizDao getQuizDao() {
        return quizDao;
    }

    public QuizSheetDao getQuizSheetDao() {
        return quizSheetDao;
    }

    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    public QuestionAnswerDao getQuestionAnswerDao() {
        return questionAnswerDao;
    }

    public AnswerDao getAnswerDao() {
        return answerDao;
    }

    public RecentQuizDao getRecentQuizDao() {
        return recentQuizDao;
    }

    public StudentByCourseDao getStudentByCourseDao() {
        return studentByCourseDao;
    }

    public QuizByCourseDao getQuizByCourseDao() {
        return quizByCourseDao;
    }

}
