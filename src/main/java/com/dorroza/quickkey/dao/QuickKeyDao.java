/*
 * Wraps one greenDAO session over a writable SQLite database and gives the app's data manager
 * insert, update, delete, count and query helpers for users, courses, quizzes, questions,
 * students, quiz sheets and answers. The three bulk insert methods turn server response models
 * into entities, each inside one transaction. They take new local ids from the DataManager and
 * register each entity in its in-memory lists as they go. Links are made by resolving server ids
 * to stored entities, so students, quizzes and courses must already be stored for the links that
 * refer to them.
 */
package com.dorroza.quickkey.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.api.v2.responsemodels.AnswerResponse;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizSheetResponse;
import com.dorroza.quickkey.utils.DateAdapter;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuickKeyDao {

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    /**
     * Kept beside the session so getMaxId can run raw SQL against the same database.
     */
    private SQLiteDatabase db;

    public QuickKeyDao(Context context) {

        // Initialize the parameters for the connection with the database file
        QKOpenHelper helper = new QKOpenHelper(context, "quickkey-db.db", null);

        // One writable handle is shared by the DaoMaster, its session and the raw query in
        // getMaxId.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        // A single session is kept for this object's lifetime; greenDAO sessions hold loaded
        // entities in an identity scope, which deleteUsuario clears.
        daoSession = daoMaster.newSession();
    }

    protected void insertToDB(Object e) {
        daoSession.insert(e);
    }
    /**
     * All inserts run in one transaction. For each response it builds a Quiz with the next local
     * id, attaches the current user, adds it to the data manager's quiz list and stores it. It
     * then creates the quiz's questions, passing the quiz's server update time to
     * addQuestionToQuiz, and links the quiz to each course listed by server id.
     */
    protected void insertToDBQuizList(List<QuizResponse> quizList) {
        final DataManager dataManager = QuickKeyApp.getDataManager();

        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (QuizResponse q : quizList) {

                    Quiz quiz = null;
                    try {
                        quiz = new Quiz(dataManager.getNewQuizId(), q);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    quiz.setUser(dataManager.getUser());
                    dataManager.getQuizzes().add(quiz);

                    // Stored before its questions and course links are made, since both use the
                    // quiz's local id.
                    daoSession.insertOrReplace(quiz);
                    QuestionResponse[] questions=q.quiz_questions;

                    for (QuestionResponse questionResponse : questions) {
                        try {
                            dataManager.addQuestionToQuiz(quiz,new Question(dataManager.getNewQuestionId(),
                                    quiz.getId(),questionResponse),DateAdapter.getJavaDateFromServerDate(q.updated_at));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    int[] course_ids=q.course_ids;

                    for (int course_id : course_ids) {
                        Course course_selected= dataManager.getCourseByServerId(course_id);
                        dataManager.addQuizToCourse(quiz,course_selected,true);
                    }
                }
            }
        });
    }


    /**
     * Same transaction pattern as the quiz list: each course gets a new local id and the current
     * user, joins the data manager's course list and is stored before any links are made.
     */
    protected void insertToDBCourseList(List<CourseResponse> courseList) {
        final DataManager dataManager = QuickKeyApp.getDataManager();

        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (CourseResponse c : courseList) {

                    Course course = null;
                    try {
                        course = new Course(dataManager.getNewCourseId(), c);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    course.setUser(dataManager.getUser());
                    dataManager.getCourses().add(course);

                    daoSession.insertOrReplace(course);

                    int[] students_ids=c.student_ids;

                    // Student ids with no stored student are skipped, so only students inserted
                    // before their course get linked here.
                    for (int student_id : students_ids) {
                        Student student_selected = dataManager.getStudentByServerId(student_id);
                        if(student_selected!=null)
                            dataManager.addStudentToCourse(student_selected,course,true);
                    }

                    int[] quiz_ids=c.quiz_ids;

                    // Quizzes not yet stored are skipped here. insertToDBQuizList links each quiz to
                    // its courses when quizzes arrive later.
                    for (int quiz_id : quiz_ids) {
                        Quiz quiz_selected = dataManager.getQuizByServerId(quiz_id);
                        if(quiz_selected!=null)
                            dataManager.addQuizToCourse(quiz_selected,course,true);
                    }
                }
            }
        });
    }

    /**
     * A response is used only when its course, quiz and student server ids all resolve to stored
     * entities; any other response is dropped without a log. Each accepted sheet is added to the
     * global sheet list and to the sheet lists of its course, quiz and student. It is then stored
     * and given one Answer per question of its quiz.
     */
    protected void insertToDBQuizSheetList(List<QuizSheetResponse> quizSheetList, boolean isSyncing) {
        final DataManager dataManager = QuickKeyApp.getDataManager();
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (QuizSheetResponse q : quizSheetList) {

                    Course course_selected = dataManager.getCourseByServerId(q.course_id);
                    Quiz quiz_selected = dataManager.getQuizByServerId(q.quiz_id);
                    Student student_selected = dataManager.getStudentByServerId(q.student_id);

                    if (course_selected != null&&quiz_selected!=null&&student_selected!=null) {

                        // The quiz is flagged as answered in every case, but its update time is
                        // set to now only outside a sync, so a sync keeps the quiz's existing
                        // time.
                        quiz_selected.setHad_answer(true);
                        if (!isSyncing) {
                            dataManager.updatedQuiz(quiz_selected, new Date());
                        }

                        QuizSheet quizsheet = null;
                        try {
                            long new_id = dataManager.getNewQuizSheetId();
                            quizsheet = new QuizSheet(new_id, q, course_selected.getId(), quiz_selected.getId(), student_selected.getId());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        // The sheet must be registered in these lists before its answers are
                        // added, because the lookups below go through its local course, quiz and
                        // student ids.
                        dataManager.getAllQuizSheetsFromDB().add(quizsheet);

                        dataManager.getCourse(quizsheet.getCourse_id()).getQuizSheetList().add(quizsheet);
                        dataManager.getQuiz(quizsheet.getQuiz_id()).getQuizSheetList().add(quizsheet);
                        dataManager.getStudent(quizsheet.getStudent_id()).getQuizSheetList().add(quizsheet);
                        daoSession.insertOrReplace(quizsheet);

                        // Answers follow question order: response k answers question k. Example: a
                        // 20-question quiz with 18 responses gets answers 0 to 17 from the server
                        // and X for 18 and 19. Responses beyond the question count are never read.
                        int quiz_size = quiz_selected.getQuestions().size();
                        for (int k = 0; k < quiz_size; k++) {
                            try {
                                if (k < q.quiz_responses.length) {
                                    dataManager.addAnswerToQuizSheet(quizsheet, new Answer(
                                            dataManager.getNewAnswerId(), quizsheet.getId(),
                                            quiz_selected.getQuestions().get(k).getId(), q.quiz_responses[k]));
                                } else { // Questions left without a response are answered with X
                                    AnswerResponse answerResponse=new AnswerResponse(q.id,q.quiz_id, Constants.QUESTION_ANSWER_X,"");

                                    dataManager.addAnswerToQuizSheet(quizsheet, new Answer(
                                        dataManager.getNewAnswerId(), quizsheet.getId(),
                                            quiz_selected.getQuestions().get(k).getId(),answerResponse));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("Insert", "Insert QuizSheet");
                    }
                }
            }
        });
    }

    /**
     * Uses insertOrReplace, so an entity whose key is not yet stored is inserted rather than
     * rejected.
     */
    protected void updateInDB(final Object e) {
        daoSession.insertOrReplace(e);
    }

    protected void deleteFromDB(Object e) {
        daoSession.delete(e);
    }

    /**
     * unique() returns null when no user has this id.
     */
    protected User getUser(int id) {
        return daoSession.getUserDao().queryBuilder().where(UserDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Removes the user row with a bulk delete query that bypasses the session's entity scope,
     * deletes the entity again through the session, then clears the session so no cached entity
     * outlives its row.
     */
    public void deleteUsuario(User user) {
        QueryBuilder<User> qb = daoSession.getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Id.eq(user.getId()));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        daoSession.delete(user);
        daoSession.clear();
    }

    /**
     * Returns the single link row for this user, student and course, or null when none matches;
     * unique() throws if several rows match.
     */
    protected StudentByCourse getStudentByCourse(long user_id, long student_id,
                                                 long course_id) {
        QueryBuilder<StudentByCourse> qb = daoSession
                .getStudentByCourseDao().queryBuilder();
        qb.where(qb.and(
                StudentByCourseDao.Properties.User_id.eq(user_id),
                StudentByCourseDao.Properties.Student_id.eq(student_id),
                StudentByCourseDao.Properties.Course_id.eq(course_id)));
        return qb.unique();
    }

    /**
     * Same lookup as getStudentByCourse for the quiz-course link table.
     */
    protected QuizByCourse getQuizByCourse(long user_id, long quiz_id,
                                           long course_id) {
        QueryBuilder<QuizByCourse> qb = daoSession
                .getQuizByCourseDao().queryBuilder();
        qb.where(qb.and(
                QuizByCourseDao.Properties.User_id.eq(user_id),
                QuizByCourseDao.Properties.Quiz_id.eq(quiz_id),
                QuizByCourseDao.Properties.Course_id.eq(course_id)));
        return qb.unique();
    }

    protected void deleteQuizSheet(QuizSheet qs) {
        daoSession.delete(qs);
    }

    /**
     * Counts link rows, so a quiz linked to the course twice counts twice.
     */
    public int getNumberOfQuizzesInCourse(long course_id) {
        QueryBuilder<QuizByCourse> qb = daoSession
                .getQuizByCourseDao().queryBuilder();
        qb.where(QuizByCourseDao.Properties.Course_id
                .eq(course_id));
        return (int) qb.count();
    }

    public int getNumberOfStudentsInCourse(long course_id) {
        QueryBuilder<StudentByCourse> qb = daoSession
                .getStudentByCourseDao().queryBuilder();
        qb.where(StudentByCourseDao.Properties.Course_id
                .eq(course_id));
        return (int) qb.count();
    }

    /**
     * Soft-deleted sheets carry a Deleted_at value; only rows where it is null are counted.
     */
    public int getNumberOfActiveQuizSheets() {
        QueryBuilder<QuizSheet> qb = daoSession
                .getQuizSheetDao().queryBuilder();
        qb.where(QuizSheetDao.Properties.Deleted_at
                .isNull());
        return (int) qb.count();
    }

    /**
     * table_name is concatenated straight into the SQL, so it must name a table with an _id
     * column. An aggregate without GROUP BY returns exactly one row even for an empty table, so
     * moveToFirst always lands on a row.
     */
    public long getMaxId(String table_name) {
        String query = "SELECT MAX(_id) FROM " + table_name;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        long max_id=cursor.getLong(0);
        cursor.close();
        return max_id;
    }

    // Returns a list of all recentQuizzes from db
    public List<RecentQuiz> getAllRecentQuizzes() {
        QueryBuilder<RecentQuiz> qb = daoSession.getRecentQuizDao()
                .queryBuilder();
        return qb.list();
    }

    /**
     * Matches on local quiz and course ids; null when that pair has no recent entry.
     */
    protected RecentQuiz getRecentQuiz(long quiz_id, long course_id) {
        QueryBuilder<RecentQuiz> qb = daoSession.getRecentQuizDao()
                .queryBuilder();
        qb.where(qb.and(
                RecentQuizDao.Properties.Quiz_id.eq(quiz_id),
                RecentQuizDao.Properties.Course_id.eq(course_id)));
        return qb.unique();
    }


    public List<QuizSheet> getAllQuizSheets() {
        QueryBuilder<QuizSheet> qb = daoSession.getQuizSheetDao()
                .queryBuilder();
        return qb.list();
    }

    /**
     * Empties the quiz-course link, quiz and quiz sheet tables together. Questions, answers and
     * recent quizzes stay in place.
     */
    public void removeAllQuizSheets(){
        daoSession.getQuizByCourseDao().deleteAll();
        daoSession.getQuizDao().deleteAll();
        daoSession.getQuizSheetDao().deleteAll();
    }


    /**
     * Empties eleven tables one after another through their DAOs, outside a transaction. The
     * session's entity scope is not cleared here.
     */
    public void clearDatabase() {
        daoSession.getUserDao().deleteAll();
        daoSession.getAnswerDao().deleteAll();
        daoSession.getCourseDao().deleteAll();
        daoSession.getQuestionDao().deleteAll();
        daoSession.getQuizByCourseDao().deleteAll();
        daoSession.getQuizDao().deleteAll();
        daoSession.getQuizSheetDao().deleteAll();
        daoSession.getRecentQuizDao().deleteAll();
        daoSession.getStudentByCourseDao().deleteAll();
        daoSession.getStudentDao().deleteAll();
        daoSession.getQuestionAnswerDao().deleteAll();
    }

    /**
     * Soft-deleted rows are those with a non-null Deleted_at; the getDeleted methods below all use
     * the same test.
     */
    public List<Student> getDeletedStudents() {
        QueryBuilder<Student> qb = daoSession.getStudentDao().queryBuilder();
        qb.where(StudentDao.Properties.Deleted_at.isNotNull());
        return qb.list();
    }

    public List<Course> getDeletedCourses() {
        QueryBuilder<Course> qb = daoSession.getCourseDao().queryBuilder();
        qb.where(CourseDao.Properties.Deleted_at.isNotNull());
        return qb.list();
    }

    public List<Quiz> getDeletedQuizzes() {
        QueryBuilder<Quiz> qb = daoSession.getQuizDao().queryBuilder();
        qb.list();
        qb.where(QuizDao.Properties.Deleted_at.isNotNull());
        return qb.list();
    }

    public List<Question> getDeletedQuestions() {
        QueryBuilder<Question> qb = daoSession.getQuestionDao().queryBuilder();
        qb.where(QuestionDao.Properties.Deleted_at.isNotNull());
        return qb.list();
    }

    public List<QuizSheet> getDeletedQuizSheets() {
        QueryBuilder<QuizSheet> qb = daoSession.getQuizSheetDao().queryBuilder();
        qb.where(QuizSheetDao.Properties.Deleted_at.isNotNull());
        return qb.list();
    }

    /**
     * Mirror of the deleted-sheet query: only rows whose Deleted_at is null.
     */
    public List<QuizSheet> getActiveQuizSheets () {
        QueryBuilder<QuizSheet> qb = daoSession.getQuizSheetDao().queryBuilder();
        qb.where(QuizSheetDao.Properties.Deleted_at.isNull());
        return qb.list();
    }

    /**
     * Returns a list that is empty when no question has this id.
     */
    public List<Question> getQuestionById (Long question_id) {
        QueryBuilder<Question> qb = daoSession.getQuestionDao().queryBuilder();
        qb.where(QuestionDao.Properties.Id.eq(question_id));
        return qb.list();
    }

    public List<QuestionAnswer> getDeletedQuestionAnswers() {
        QueryBuilder<QuestionAnswer> qb = daoSession.getQuestionAnswerDao().queryBuilder();
        qb.where(QuestionAnswerDao.Properties.Deleted_at.isNotNull());
        return qb.list();
    }

    /**
     * Loads every quiz whose Deleted_at is null, sorted by the given property. It keeps only those
     * whose local id occurs in quizzes, so the result follows database order, not the order of the
     * passed list. Example: sorting ascending with quizzes holding ids 5 and 2 returns quiz 2
     * first if its property value sorts first.
     */
    public List<Quiz> getQuizzesSortBy(long user_id, Property property, boolean isAscendingOrder, List<Quiz> quizzes) {
        QueryBuilder<Quiz> qb = daoSession.getQuizDao().queryBuilder();

        qb.where(QuizDao.Properties.Deleted_at.isNull());
        if(isAscendingOrder)
            qb.orderAsc(property);
        else
            qb.orderDesc(property);
        List<Quiz> quizzesToReturn = qb.list();
        List<Quiz> newQuizzesToReturn = new ArrayList<>();
        // Each membership check scans the passed list, so the cost grows with the product of both
        // list sizes.
        for (Quiz quiz : quizzesToReturn) {
            if(isPresent(quiz.getId(),quizzes)) newQuizzesToReturn.add(quiz);
        }

        return newQuizzesToReturn;
    }

    /**
     * Compares local ids only; an empty list gives false.
     */
    private boolean isPresent(long id, List<Quiz> quizzes) {
        for (Quiz quiz : quizzes) {
            if(quiz.getId()==id){
                return true;
            }
        }
        return false;
    }
}
