/*
 * Keeps the signed-in user's students, courses, quizzes, questions, answer options, quiz sheets,
 * answers and recent quizzes consistent between the object lists hanging off the User entity and
 * the database behind QuickKeyDao. Many methods reach those lists through the user field, so
 * loadAppData or setUser has to run before them. Local edits write the entity, then usually call
 * touchUser, which stamps the user's modification dates and raises shouldSync;
 * shouldSyncWithServer reads that flag with lastTouch to decide when to push, and syncFinished
 * lowers it. Students, courses, quizzes and quiz sheets are soft-deleted by setting deleted_at,
 * and the OnSyncFromDB variants run the same cascade before removing rows for good. Course
 * membership is held in StudentByCourse and QuizByCourse join rows kept in the lists of both
 * sides.
 */
package com.dorroza.quickkey.dao;

import android.content.Context;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizSheetResponse;

import de.greenrobot.dao.Property;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataManager {
    /**
     * Gateway to the database; every read and write of persisted entities in this class goes
     * through it.
     */
    private QuickKeyDao daoManager;
    /**
     * Current user; null before loadAppData or setUser and after setUserLogout, and touchUser
     * silently does nothing while it is null.
     */
    private User user;
    /**
     * Set by touchUser and cleared only by syncFinished.
     */
    boolean shouldSync;
    /**
     * Real wall-clock time of the latest touch, kept apart from the modification date passed to
     * touchUser, which may be a server timestamp.
     */
    Date lastTouch;

    public DataManager(Context context) {
        daoManager = new QuickKeyDao(context);
    }

    /**
     * When no global modification date is stored, the current time is set on the in-memory user
     * only; nothing is written to the database here.
     */
    public Date getGlobalModificationDate() {
        if (user.getGlobal_modification() == null)
            user.setGlobal_modification(new Date());
        return user.getGlobal_modification();
    }

    /**
     * Reloads the current user from the database by id; unlike setUser it inserts nothing and does
     * not flag a sync.
     */
    public void loadAppData(int user_Id) {
        user = daoManager.getUser(user_Id);
    }

    /**
     * Looks a user up without changing which user is current.
     */
    public User getUserById(int user_Id) {
        return daoManager.getUser(user_Id);
    }

	/**
	 * Makes the given user current and inserts it; no touch follows, so shouldSync and lastTouch
	 * keep their previous values.
	 */
	public void setUser(User user) {
        this.user = user;
        daoManager.insertToDB(user);
	}

    public User getUser() {
        return user;
    }

    /**
     * Adopts a user whose fields were changed elsewhere and persists it through touchUser with the
     * supplied date, which also raises shouldSync.
     */
    public void updatedUser(User user, Date modification) {
        this.user = user;
        touchUser(modification);
    }

    /**
     * Wipes stored data through the DAO; the user field, shouldSync and lastTouch in this object
     * are left as they are.
     */
    public void clearData() {
        daoManager.clearDatabase();
    }


    private void touchUser() {
        touchUser(new Date());
    }

    /**
     * Central change marker: updated_at and global_modification both get the same date, the user
     * row is rewritten, lastTouch records the real current time and a sync is flagged.
     */
    private void touchUser(Date modification) {
        if (user == null)
            return;
        user.setUpdated_at(modification);
        user.setGlobal_modification(modification);
        daoManager.updateInDB(user);
        lastTouch = new Date();
        shouldSync = true;
    }

    /**
     * The order matters: touchUser sets shouldSync to true, so it has to be cleared afterwards or
     * the sync's own stamp would look like a pending change.
     */
    public void syncFinished(Date modification) {
        touchUser(modification);
        shouldSync = false;
    }

    public boolean isShouldSync() {
        return shouldSync;
    }

    public Date getLastTouch() {

        return lastTouch;
    }

    // Sync 15 seconds after a pending change, or at least every 5 minutes.
    public boolean shouldSyncWithServer() {
        // With no touch recorded yet the clock starts now, so the elapsed time measured below is
        // about zero on that call.
        if (lastTouch == null)
            lastTouch = new Date();
        long difference = new Date().getTime() - lastTouch.getTime();
        // The short wait only counts while a change is pending; with shouldSync false only the
        // long wait can trigger, so an idle user still syncs periodically because syncFinished
        // resets lastTouch each round.
        return (shouldSync && difference >= Constants.SYNC_MIN_WAIT_TIME_MILLIS) || difference >= Constants.SYNC_MAX_WAIT_TIME_MILLIS;
    }

    /**
     * The next local id is the table's highest id plus one; nothing is reserved, so two calls
     * before an insert return the same value.
     */
    public long getNewStudentId() {
        return daoManager.getMaxId(StudentDao.TABLENAME) + 1;
    }

    /**
     * Linear scan of the user's students returning the first id match, or null; students removed
     * from the list by deleteStudent are not found here.
     */
    public Student getStudent(long student_Id) {
        for (Student student : getStudents()) {
            if (student.getId() == student_Id) {
                return student;
            }
        }
        return null;
    }

    /**
     * Matches on server id and skips students whose server id is null, so a student not yet
     * uploaded never matches; the first match wins.
     */
    public Student getStudentByServerId(int server_Id) {
        for (Student student : getStudents()) {
            if (student.getServer_id() != null && student.getServer_id() == server_Id) {
                return student;
            }
        }
        return null;
    }

    /**
     * Same scan as getStudentByServerId, but against student_qk_id instead of server_id.
     */
    public Student getStudentByServerIdQK(int server_Id) {
        for (Student student : getStudents()) {
            if (student.getStudent_qk_id() != null && student.getStudent_qk_id() == server_Id) {
                return student;
            }
        }
        return null;
    }

    /**
     * Stamps and writes the student, then touches the user with the same date.
     */
    public void updatedStudent(Student student, Date modification) {
        student.setUpdated_at(modification);
        daoManager.updateInDB(student);
        touchUser(modification);
    }

    /**
     * Resets the Intercom client and forgets the current user; nothing in the database is removed
     * here.
     */
    public void setUserLogout() {
        Intercom.client().reset();
        this.user = null;
    }

    public List<Student> getStudents() {
        return user.getStudents();
    }

    /**
     * Resets the user's cached list of students; the student rows themselves are untouched.
     */
    public void clearStudentsList() {
        user.resetStudents();
    }

	/**
	 * Links the student to the current user before the insert, adds it to the list from
	 * getStudents, then flags a sync.
	 */
	public void addStudent(Student student) {
        student.setUser(user);
        getStudents().add(student);
		daoManager.insertToDB(student);
        touchUser();
    }

    /**
     * Cascade before the soft delete: the student's quiz sheets go first, then each course link
     * through removeStudentFromCourse.
     */
    public void deleteStudent(Student student) {
        for (QuizSheet quizSheet : student.getQuizSheetList()) {
            deleteQuizSheet(quizSheet);
        }

        // Reset after the loop so a later read of the list no longer holds the sheets just
        // detached.
        student.resetQuizSheetList();

        // Courses are copied out first because removeStudentFromCourse removes entries through
        // student.getStudentByCourseList() while it runs, which would break iteration over that
        // list.
        List<Course> courses = new ArrayList<Course>();

        for (StudentByCourse sbc : student.getStudentByCourseList()) {
            courses.add(sbc.getCourse());
        }

        for (Course course : courses) {
           removeStudentFromCourse(student, course);
        }


        // Soft delete: the row stays with deleted_at set so getDeletedLocallyStudents can report
        // it for upload.
        student.setDeleted_at(new Date());
        daoManager.updateInDB(student);
        getStudents().remove(student);
        touchUser();
    }

    /**
     * For deletions coming from the server: the same cascade as a local delete, then the row
     * itself is removed.
     */
    public void deleteStudentOnSyncFromDB(Student student) {
        deleteStudent(student);
        daoManager.deleteFromDB(student);
    }

    public List<Student> getDeletedLocallyStudents() {
        return daoManager.getDeletedStudents();
    }


    /**
     * Same max-plus-one scheme as getNewStudentId, on the course table.
     */
    public long getNewCourseId() {
        return daoManager.getMaxId(CourseDao.TABLENAME) + 1;
    }


    /**
     * Unlike the other lookups this one keeps scanning after a hit, so it returns the last course
     * with that id; null when none matches.
     */
    public Course getCourse(long course_Id) {

        Course targetCourse = null;

        for (Course course : getCourses()) {
            if (course.getId() == course_Id) {
                targetCourse = course;
            }
        }
        return targetCourse;
    }


    /**
     * First course with that server id; courses with a null server id are skipped.
     */
    public Course getCourseByServerId(int server_Id) {
        for (Course course : getCourses()) {
            if (course.getServer_id() != null && course.getServer_id() == server_Id) {
                return course;
            }
        }
        return null;
    }


    public void updatedCourse(Course course, Date modification) {
        course.setUpdated_at(modification);
        daoManager.updateInDB(course);
        touchUser(modification);
    }

    public List<Course> getCourses() {
        return user.getCourses();
    }

    public void clearCoursesList() {
        user.resetCourses();
    }

	/**
	 * Same pattern as addStudent: link to the user, add to the list, insert, touch.
	 */
	public void addCourse(Course course) {
        course.setUser(user);
        getCourses().add(course);
		daoManager.insertToDB(course);
        touchUser();
    }

    /**
     * Join rows are snapshotted first because removeStudentFromCourse trims
     * course.getStudentByCourseList() while the loop would still be walking it.
     */
    public void deleteCourse(Course course) {

        List<StudentByCourse> sbcs = new ArrayList<StudentByCourse>();

        for (StudentByCourse sbc : course.getStudentByCourseList()) {
            sbcs.add(sbc);
        }

        for (StudentByCourse sbc : sbcs) {
            removeStudentFromCourse(sbc.getStudent(), course);
        }

        // Same snapshot for quiz links, which removeQuizFromCourse trims from the course's list.
        List<QuizByCourse> qbcs = new ArrayList<QuizByCourse>();

        for (QuizByCourse qbc : course.getQuizByCourseList()) {
            qbcs.add(qbc);
        }

        for (QuizByCourse qbc : qbcs) {
            removeQuizFromCourse(qbc.getQuiz(), course);
        }

        // Sheets still tied to the course are soft-deleted; deleteQuizSheet also resets the cached
        // sheet lists of each sheet's owners.
        for (QuizSheet quizSheet : course.getQuizSheetList()) {
            deleteQuizSheet(quizSheet);
        }

        course.resetQuizSheetList();


        // The row is kept with deleted_at set so getDeletedLocallyCourses can report it.
        course.setDeleted_at(new Date());
        daoManager.updateInDB(course);
        getCourses().remove(course);
        touchUser();
    }

    /**
     * Runs the whole local cascade, then removes the course row.
     */
    public void deleteCourseOnSyncFromDB(Course course) {
        deleteCourse(course);

        daoManager.deleteFromDB(course);
    }

    public List<Course> getDeletedLocallyCourses() {
        return daoManager.getDeletedCourses();
    }


    public long getNewQuizId() {
        return daoManager.getMaxId(QuizDao.TABLENAME) + 1;
    }


    /**
     * First quiz with the given local id in the user's list, or null.
     */
    public Quiz getQuiz(long quiz_Id) {
        for (Quiz quiz : getQuizzes()) {
            if (quiz.getId() == quiz_Id) {
                return quiz;
            }
        }
        return null;
    }


    /**
     * Quizzes with a null server id never match.
     */
    public Quiz getQuizByServerId(int server_Id) {
        for (Quiz quiz : getQuizzes()) {
            if (quiz.getServer_id() != null && quiz.getServer_id() == server_Id) {
                return quiz;
            }
        }
        return null;
    }


    public void updatedQuiz(Quiz quiz, Date modification) {
        quiz.setUpdated_at(modification);
        daoManager.updateInDB(quiz);
        touchUser(modification);
    }

    /**
     * Changes only the active flag: no timestamp and no touchUser, so this edit alone does not
     * raise shouldSync.
     */
    public void updatedQuizStatus(Quiz quiz, Boolean isActive) {
        quiz.setIs_active(isActive);
        daoManager.updateInDB(quiz);
    }

    public List<Quiz> getQuizzes() {
        return user.getQuizzes();
    }

    /**
     * Works on a copy of the user's list and drops quizzes with deleted_at set; the user's list is
     * not modified.
     */
    public List<Quiz> getActiveQuizzesInstance() {
        List<Quiz> quizzes = new ArrayList<>(getQuizzes());

        Iterator<Quiz> iterator = quizzes.iterator();

        while (iterator.hasNext()) {
            Quiz q = iterator.next();
            if (q.getDeleted_at() != null) {
                iterator.remove();
            }
        }
        return quizzes;
    }

    /**
     * Sorting is delegated to the DAO, scoped to the current user's id.
     */
    public List<Quiz> getQuizzesSortBy(Property column, boolean isAscendingOrder, List<Quiz> listToSort) {
        return daoManager.getQuizzesSortBy(user.getId(), column, isAscendingOrder, listToSort);
    }

    public void clearQuizzesList() {
        user.resetQuizzes();
    }

    /**
     * Same pattern as addStudent: link to the user, add to the list, insert, touch.
     */
    public void addQuiz(Quiz quiz) {
        quiz.setUser(user);
        getQuizzes().add(quiz);
        daoManager.insertToDB(quiz);
        touchUser();
    }

    /**
     * Bulk insert of server responses through the DAO; the user's in-memory quiz list is not
     * updated here.
     */
    public void addQuizList(List<QuizResponse> quizList){

        daoManager.insertToDBQuizList(quizList);
        touchUser();
    }
    /**
     * Bulk insert of course responses; as with quizzes, the in-memory course list is not touched.
     */
    public void addCourseList(List<CourseResponse> courseList){
        daoManager.insertToDBCourseList(courseList);
        touchUser();
    }

    /**
     * Like addQuiz, but also copies the user's id into user_qk_id, narrowing the long id to int.
     */
    public void addQuizUser(Quiz quiz) {

        quiz.setUser(user);
        quiz.setUser_qk_id((int) user.getId().longValue());
        getQuizzes().add(quiz);
        daoManager.insertToDB(quiz);
        touchUser();

    }

    public void filterQuiz(List<Quiz> QuizList){
        for(Quiz quiz : QuizList) {
        }
    }

    /**
     * Null is ignored. Cascade: soft-delete the quiz's sheets, hard-delete each question with its
     * answer options, unlink every course, then soft-delete the quiz itself.
     */
    public void deleteQuiz(Quiz quiz) {

        if (quiz == null) {
            return;
        }

        for (QuizSheet quizSheet : quiz.getQuizSheetList()) {
            deleteQuizSheet(quizSheet);
        }

        quiz.resetQuizSheetList();


        // Questions and their options are removed outright, unlike the quiz, which keeps a
        // soft-deleted row.
        for (Question question : quiz.getQuestions()) {
            for (QuestionAnswer questionAnswer : question.getAnswers()) {
                daoManager.deleteFromDB(questionAnswer);
            }

            daoManager.deleteFromDB(question);
        }

        // Courses are collected first because removeQuizFromCourse removes entries through
        // quiz.getQuizByCourseList() while it runs.
        List<Course> courses = new ArrayList<Course>();

        for (QuizByCourse qbc : quiz.getQuizByCourseList()) {
            courses.add(qbc.getCourse());
        }

        for (Course course : courses) {
            removeQuizFromCourse(quiz, course);
        }

        quiz.setDeleted_at(new Date());
        daoManager.updateInDB(quiz);
        getQuizzes().remove(quiz);
        touchUser();
    }

    /**
     * Variant that soft-deletes only the sheets taken in the given course; the rest of the cascade
     * matches deleteQuiz, including unlinking from every course.
     */
    public void deleteQuiz(Quiz quiz, int course_id) {

        for (QuizSheet quizSheet : quiz.getQuizSheetList()) {
            // Sheets of other courses keep their owner ids; the reset below still clears the
            // quiz's cached list.
            if(quizSheet.getCourse_id() == course_id)
                deleteQuizSheet(quizSheet);
        }

        quiz.resetQuizSheetList();


        for (Question question : quiz.getQuestions()) {
            for (QuestionAnswer questionAnswer : question.getAnswers()) {
                daoManager.deleteFromDB(questionAnswer);
            }

            daoManager.deleteFromDB(question);
        }

        List<Course> courses = new ArrayList<Course>();

        for (QuizByCourse qbc : quiz.getQuizByCourseList()) {
            courses.add(qbc.getCourse());
        }

        for (Course course : courses) {
            removeQuizFromCourse(quiz, course);
        }

        quiz.setDeleted_at(new Date());
        daoManager.updateInDB(quiz);
        getQuizzes().remove(quiz);
        touchUser();
    }

    /**
     * Full local cascade, then the quiz row is removed and the user touched again.
     */
    public void deleteQuizOnSyncFromDB(Quiz quiz) {
        deleteQuiz(quiz);

        daoManager.deleteFromDB(quiz);

        touchUser();
    }


    /**
     * Only the first course id is used for sheet pruning; a null or empty array falls back to the
     * full deleteQuiz.
     */
    public void deleteQuizOnSyncFromDB(Quiz quiz, int[] courses_id) {
        if(courses_id != null && courses_id.length > 0)
            deleteQuiz(quiz, courses_id[0]);
        else
            deleteQuiz(quiz);

        daoManager.deleteFromDB(quiz);

        touchUser();
    }

    public List<Quiz> getDeletedLocallyQuizzes() {
        return daoManager.getDeletedQuizzes();
    }


    public long getNewQuizSheetId() {
        return daoManager.getMaxId(QuizSheetDao.TABLENAME) + 1;
    }

    /**
     * Scans every quiz sheet the DAO returns, not a list held by the user.
     */
    public QuizSheet getQuizSheet(long quizSheet_Id) {

        for (QuizSheet quizSheet : getAllQuizSheetsFromDB()) {
            if (quizSheet.getId() == quizSheet_Id) {
                return quizSheet;
            }
        }
        return null;
    }

    public QuizSheet getQuizSheetByServerId(int server_Id) {
        for (QuizSheet quizSheet : getAllQuizSheetsFromDB()) {
            if (quizSheet.getServer_id() != null && quizSheet.getServer_id() == server_Id) {
                return quizSheet;
            }
        }
        return null;
    }

    /**
     * Both ids are compared with the server ids of each sheet's quiz and student; sheets missing
     * either are skipped and soft-deleted ones never match.
     */
    public QuizSheet getActiveQuizSheetByQuizIdAndStudentId(long quiz_id, long student_id) {

        for (QuizSheet quizSheet : getAllQuizSheetsFromDB()) {
            Quiz quiz = quizSheet.getQuiz();

            Student student = quizSheet.getStudent();

            if(quiz == null || student == null)
                continue;

            if(quiz.getServer_id() == quiz_id && student.getServer_id() == student_id && quizSheet.getDeleted_at() == null) {
                return quizSheet;
            }
        }
        return null;
    }

    /**
     * Stamps and writes the sheet, then touches the user with the same date.
     */
    public void updatedQuizSheet(QuizSheet quizSheet, Date modification) {

        quizSheet.setUpdated_at(modification);
        daoManager.updateInDB(quizSheet);
        touchUser(modification);
    }


    public List<QuizSheet> getAllQuizSheetsFromDB() {
        return daoManager.getAllQuizSheets();
    }

    public void removeAllQuizSheetsFromDB() {
        daoManager.removeAllQuizSheets();
    }

    public List<QuizSheet> getActiveQuizSheetsFromDB() {
        return daoManager.getActiveQuizSheets();
    }


    /**
     * Marks the sheet's quiz as answered (updatedQuiz touches the user too), appends the sheet to
     * the course, quiz and student lists, then inserts it. The local lookups of the sheet's quiz,
     * course and student must each find a match, because their results are used directly.
     */
    public void addQuizSheet(QuizSheet quizSheet) {
        getAllQuizSheetsFromDB().add(quizSheet);

        getQuiz(quizSheet.getQuiz_id()).setHad_answer(true);
        updatedQuiz(getQuiz(quizSheet.getQuiz_id()), new Date());
        getCourse(quizSheet.getCourse_id()).getQuizSheetList().add(quizSheet);
        getQuiz(quizSheet.getQuiz_id()).getQuizSheetList().add(quizSheet);
        getStudent(quizSheet.getStudent_id()).getQuizSheetList().add(quizSheet);

        daoManager.insertToDB(quizSheet);

        touchUser();
    }

    /**
     * isSyncing is handed straight to the DAO's bulk insert.
     */
    public void addQuizSheetList(List<QuizSheetResponse> quizSheetList, boolean isSyncing){
        daoManager.insertToDBQuizSheetList(quizSheetList, isSyncing);
        touchUser();
    }

    // Soft delete: detaches the sheet and resets the cached lists of its former owners.
    public void deleteQuizSheet(QuizSheet quizSheet) {

        // Owner ids are read before they are cleared so the owners' cached lists can still be
        // reset below.
        long course_id = quizSheet.getCourse_id();
        long quiz_id = quizSheet.getQuiz_id();
        long student_id = quizSheet.getStudent_id();

        // Setting the three ids to INVALID_ID detaches the sheet from its course, quiz and student
        // before the row is rewritten.
        quizSheet.setCourse_id(Constants.INVALID_ID);
        quizSheet.setQuiz_id(Constants.INVALID_ID);
        quizSheet.setStudent_id(Constants.INVALID_ID);

        quizSheet.setDeleted_at(new Date());
        daoManager.updateInDB(quizSheet);


        // An id already equal to INVALID_ID means the sheet was detached earlier, so there is no
        // owner to reset; any other id must resolve through the local lookups.
        if(course_id != Constants.INVALID_ID)
            getCourse(course_id).resetQuizSheetList();
        if(quiz_id != Constants.INVALID_ID)
            getQuiz(quiz_id).resetQuizSheetList();
        if(student_id != Constants.INVALID_ID)
            getStudent(student_id).resetQuizSheetList();


        touchUser();
    }

    public void deleteQuizSheetOnSyncFromDB(QuizSheet quizSheet) {

        // Answers are copied to a separate list before each is deleted, so the loop does not walk
        // the sheet's list while rows are removed.
        List<Answer> answers = new ArrayList<Answer>();
        for (Answer answer : quizSheet.getAnswers()) {
            answers.add(answer);
        }

        for (Answer answer : answers) {
            daoManager.deleteFromDB(answer);
        }

        // Soft-delete first so the owners' cached lists are reset, then the DAO removes the sheet.
        deleteQuizSheet(quizSheet);

        daoManager.deleteQuizSheet(quizSheet);

        touchUser();
    }

    public List<QuizSheet> getDeletedLocallyQuizSheets() {
        return daoManager.getDeletedQuizSheets();
    }

    public int getNumberOfActiveQuizSheets() {
        return daoManager.getNumberOfActiveQuizSheets();
    }

    /**
     * Same max-plus-one scheme on the question table.
     */
    public long getNewQuestionId() {
        return daoManager.getMaxId(QuestionDao.TABLENAME) + 1;
    }

    public void updatedQuestion(Question question, Date modification) {
        question.setUpdated_at(modification);
        daoManager.updateInDB(question);
        touchUser(modification);
    }

    /**
     * Attaches the question to the quiz in memory and sets the quiz's updated_at, but only the
     * question is written here; the quiz's new date is not saved by this call.
     */
    public void addQuestionToQuiz(Quiz quiz, Question question, Date modification) {
        question.setQuiz(quiz);
        quiz.getQuestions().add(question);

        quiz.setUpdated_at(modification);

        daoManager.insertToDB(question);
        touchUser();
    }

    /**
     * Options never uploaded (server id equal to INVALID_SERVER_ID) are deleted and dropped from
     * the list; uploaded ones stay, soft-deleted, so their deletion can be synced.
     */
    public void removeQuestionFromQuiz(Quiz quiz, Question question) {


        Iterator<QuestionAnswer> iterator = question.getAnswers().iterator();

        while (iterator.hasNext()) {

            QuestionAnswer questionAnswer = iterator.next();

            if (questionAnswer.getServer_id() == Constants.INVALID_SERVER_ID) {
                daoManager.deleteFromDB(questionAnswer);
                iterator.remove();
            } else {
                questionAnswer.setDeleted_at(new Date());
                daoManager.updateInDB(questionAnswer);
            }
        }

        // The question leaves the quiz's in-memory list whichever delete path follows.
        quiz.getQuestions().remove(question);



        // Same rule as for the options: unsynced questions are deleted, synced ones get
        // deleted_at.
        if(question.getServer_id() == Constants.INVALID_SERVER_ID) {
            daoManager.deleteFromDB(question);
        }
        else {
            question.setDeleted_at(new Date());
            daoManager.updateInDB(question);
        }
        touchUser();
    }

    /**
     * Runs the local rule first, then deletes the question row whether or not it had been
     * soft-deleted.
     */
    public void deleteQuestionOnSyncFromDB(Quiz quiz, Question question) {
        removeQuestionFromQuiz(quiz, question);
        daoManager.deleteFromDB(question);
        touchUser();
    }

    public List<Question> getDeletedLocallyQuestions() {
        return daoManager.getDeletedQuestions();
    }


    /**
     * Same max-plus-one scheme on the question answer table.
     */
    public long getNewQuestionAnswerId() {
        return daoManager.getMaxId(QuestionAnswerDao.TABLENAME) + 1;
    }

    /**
     * Like addQuestionToQuiz: the question's date is set in memory and only the new option is
     * inserted.
     */
    public void addQuestionAnswerToQuestion(Question question, QuestionAnswer questionAnswer, Date modification) {
        questionAnswer.setQuestion(question);
        question.getAnswers().add(questionAnswer);
        question.setUpdated_at(modification);
        daoManager.insertToDB(questionAnswer);
        touchUser();
    }

    /**
     * fromServer forces a hard delete; otherwise only unsynced options are deleted and synced ones
     * soft-deleted. There is no touchUser here, so this call does not set shouldSync.
     */
    public void removeQuestionAnswerFromQuestion(Question question, QuestionAnswer answer, boolean fromServer) {

        question.getAnswers().remove(answer);


        if (fromServer || answer.getServer_id() == Constants.INVALID_SERVER_ID)
            daoManager.deleteFromDB(answer);
        else {
            answer.setDeleted_at(new Date());
            daoManager.updateInDB(answer);
        }
    }

    /**
     * Stamps and writes the option, then touches the user with the same date.
     */
    public void updatedQuestionAnswer(QuestionAnswer questionAnswer, Date modification) {
        questionAnswer.setUpdated_at(modification);

        daoManager.updateInDB(questionAnswer);
        touchUser(modification);
    }

    public List<QuestionAnswer> getDeletedLocallyQuestionAnswers() {
        return daoManager.getDeletedQuestionAnswers();
    }

    
    /**
     * Same max-plus-one scheme on the answer table.
     */
    public long getNewAnswerId() {
        return daoManager.getMaxId(AnswerDao.TABLENAME) + 1;
    }


    public void updatedAnswer(Answer answer, Date modification) {

        answer.setUpdated_at(modification);
        daoManager.updateInDB(answer);
        touchUser(modification);
    }


    /**
     * Links the answer to its sheet, adds it to the sheet's list and inserts it.
     */
    public void addAnswerToQuizSheet(QuizSheet quizSheet, Answer answer) {
        answer.setQuizSheet(quizSheet);
        quizSheet.getAnswers().add(answer);

        daoManager.insertToDB(answer);
        touchUser();
    }

    public List<RecentQuiz> getAllRecentQuizzes() {
        return daoManager.getAllRecentQuizzes();
    }

    /**
     * Lookup by quiz and course id is delegated to the DAO.
     */
    public RecentQuiz getRecentQuiz(long quizId, long courseId) {
        return daoManager.getRecentQuiz(quizId, courseId);
    }

    public long getNewRecentQuizId() {
        return daoManager.getMaxId(RecentQuizDao.TABLENAME) + 1;
    }

    /**
     * Adds the record to the list just fetched from the DAO, then inserts it and touches the user.
     */
    public void addRecentQuiz(RecentQuiz recentQuiz) {
        getAllRecentQuizzes().add(recentQuiz);
        daoManager.insertToDB(recentQuiz);
        touchUser();
    }

    /**
     * The record gets the supplied date, but the user is touched with the current time, unlike the
     * other updated* methods.
     */
    public void updatedRecentQuiz(RecentQuiz recentQuiz, Date modification) {

        recentQuiz.setUpdated_at(modification);
        daoManager.updateInDB(recentQuiz);
        touchUser();
    }


    /**
     * Null student or course is ignored. An existing link only has its onServer flag rewritten
     * when it differs; otherwise a new join row is added to both lists and inserted. The
     * update*Relations methods pass true; only a link made with onServer false stamps both sides
     * and flags a sync.
     */
    public void addStudentToCourse(Student student, Course course, boolean onServer) {


        if (student == null || course == null)
            return;


        StudentByCourse studentByCourse = daoManager.getStudentByCourse(user.Id(), student.getId(), course.getId());


        if (studentByCourse == null) {

            studentByCourse = new StudentByCourse(user.Id(), student.getId(), course.getId(), onServer);

            course.getStudentByCourseList().add(studentByCourse);
            student.getStudentByCourseList().add(studentByCourse);

            daoManager.insertToDB(studentByCourse);
        } else if (studentByCourse.getOnServer() != onServer) {
            studentByCourse.setOnServer(onServer);
            daoManager.updateInDB(studentByCourse);
        }


        if (!onServer) {

            updatedCourse(course, new Date());
            updatedStudent(student, new Date());
            touchUser();
        }
    }

    /**
     * Join rows are deleted while walking the student's list; the course's list is only trimmed in
     * memory. Then the student's sheets for this course are soft-deleted and both sides stamped,
     * which raises shouldSync even when the removal came from the server.
     */
    public void removeStudentFromCourse(Student student, Course course) {

        Iterator<StudentByCourse> iterator = student.getStudentByCourseList().iterator();

        while (iterator.hasNext()) {
            StudentByCourse sbc = iterator.next();

            if (sbc.getCourse_id() == course.getId().longValue()) {
                daoManager.deleteFromDB(sbc);
                iterator.remove();
            }
        }
         

        Iterator<StudentByCourse> iteratorStudents = course.getStudentByCourseList().iterator();

        while (iteratorStudents.hasNext()) {
            StudentByCourse sbc = iteratorStudents.next();

            if (sbc.getStudent_id() == student.getId().longValue()) {
                iteratorStudents.remove();
            }
        }

        // deleteQuizSheet resets the owners' cached lists, including this student's, while this
        // loop walks the list fetched here.
        List<QuizSheet> quizSheets = student.getQuizSheetList();

        for (QuizSheet quizSheet : quizSheets) {
            if (quizSheet.getCourse_id() == course.getId().longValue())
                deleteQuizSheet(quizSheet);
        }

        // Reset after the loop so both sides read their sheets afresh, without the detached ones.
        course.resetQuizSheetList();
        student.resetQuizSheetList();

        updatedStudent(student, new Date());
        updatedCourse(course, new Date());
        touchUser();
    }


    /**
     * Mirror of addStudentToCourse for quizzes: nulls ignored, existing link only has its flag
     * updated, and a local link stamps both sides.
     */
    public void addQuizToCourse(Quiz quiz, Course course, boolean onServer) {

        if (quiz == null || course == null) {
            return;
        }

        QuizByCourse quizByCourse = daoManager.getQuizByCourse(user.Id(), quiz.getId(), course.getId());


        if (quizByCourse == null) {
            quizByCourse = new QuizByCourse(user.Id(), quiz.getId(), course.getId(), onServer);
            course.getQuizByCourseList().add(quizByCourse);
            quiz.getQuizByCourseList().add(quizByCourse);
            daoManager.insertToDB(quizByCourse);
        } else if (quizByCourse.getOnServer() != onServer) {
            quizByCourse.setOnServer(onServer);
            daoManager.updateInDB(quizByCourse);
        }


        if (!onServer) {
            updatedCourse(course, new Date());
            updatedQuiz(quiz, new Date());
            touchUser();
        }
    }


    /**
     * Mirror of removeStudentFromCourse for quizzes; sheets are pruned only when both their course
     * id and quiz id match.
     */
    public void removeQuizFromCourse(Quiz quiz, Course course) {

        if (quiz == null || course == null) {
            return;
        }

        Iterator<QuizByCourse> iterator = quiz.getQuizByCourseList().iterator();

        while (iterator.hasNext()) {
            QuizByCourse qbc = iterator.next();

            if (qbc.getCourse_id() == course.getId().longValue()) {
                daoManager.deleteFromDB(qbc);
                iterator.remove();
            }
        }


        Iterator<QuizByCourse> iteratorQuizzes = course.getQuizByCourseList().iterator();

        while (iteratorQuizzes.hasNext()) {
            QuizByCourse qbc = iteratorQuizzes.next();

            if (qbc.getQuiz_id() == quiz.getId().longValue()) {
                iteratorQuizzes.remove();
            }
        }


        for (QuizSheet quizSheet : quiz.getQuizSheetList()) {
            if (quizSheet.getCourse_id() == course.getId().longValue()) {
                if (quizSheet.getQuiz_id() == quiz.getId().longValue()) {
                    deleteQuizSheet(quizSheet);
                }
            }
        }

        course.resetQuizSheetList();
        quiz.resetQuizSheetList();

        updatedQuiz(quiz, new Date());
        updatedCourse(course, new Date());
        touchUser();
    }

    /**
     * Deletes the given user through the DAO; the current user field is not cleared.
     */
    public void removeUser(User user) {
        daoManager.deleteUsuario(user);
    }


    /**
     * Two-pass reconciliation with the server's course list: unlink courses absent from
     * courseServerIds, then link every listed course found locally with onServer true. Example:
     * links to server courses 3 and 5, input [5, 7]: 3 is unlinked, 5 keeps its link, and 7 is
     * linked only if a local course has that server id.
     */
    public void updateQuizByCourseRelations(Quiz quiz, int[] courseServerIds) {
        List<QuizByCourse> quizByCourseList = quiz.getQuizByCourseList();

        // Removals are gathered first because removeQuizFromCourse edits quizByCourseList while
        // the iterator would still be open.
        List<Course> coursesToRemove = new ArrayList<Course>();

        Iterator<QuizByCourse> iterator = quizByCourseList.iterator();

        while (iterator.hasNext()) {

            QuizByCourse qbc = iterator.next();

            boolean exists = false;

            // The inner loop stops at the first matching server id.
            for (int i = 0; i < courseServerIds.length && !exists; i++) {
                if (qbc.getCourse().getServer_id() == courseServerIds[i]) {
                    exists = true;
                }
            }

            if (!exists) {
                coursesToRemove.add(qbc.getCourse());
            }
        }


        for (Course course : coursesToRemove) {
            removeQuizFromCourse(quiz, course);
        }


        for (int i = 0; i < courseServerIds.length; i++) {

            Course course = getCourseByServerId(courseServerIds[i]);

            if (course != null) {
                addQuizToCourse(quiz, course, true);
            }
        }
        touchUser();
    }


    /**
     * Same two-pass reconciliation seen from a course: quizzes missing from quizServerIds are
     * unlinked, listed quizzes found locally are linked with onServer true.
     */
    public void updateQuizByCourseRelations(Course course, int[] quizServerIds) {
        List<QuizByCourse> quizByCourseList = course.getQuizByCourseList();

        List<Quiz> quizzesToRemove = new ArrayList<Quiz>();

        Iterator<QuizByCourse> iterator = quizByCourseList.iterator();

        while (iterator.hasNext()) {

            QuizByCourse qbc = iterator.next();

            boolean exists = false;

            for (int i = 0; i < quizServerIds.length && !exists; i++) {
                if (qbc.getQuiz().getServer_id() == quizServerIds[i]) {
                    exists = true;
                }
            }

            if (!exists) {
                quizzesToRemove.add(qbc.getQuiz());
            }
        }


        for (Quiz quiz : quizzesToRemove) {
            removeQuizFromCourse(quiz, course);
        }


        for (int i = 0; i < quizServerIds.length; i++) {

            Quiz quiz = getQuizByServerId(quizServerIds[i]);

            if (quiz != null) {
                addQuizToCourse(quiz, course, true);
            }
        }
        touchUser();
    }


    /**
     * Course-side reconciliation of students: unlisted students are removed from the course,
     * listed students found by server id are linked with onServer true.
     */
    public void updateStudentsByCourseRelations(Course course, int[] studentServerIds) {
        List<StudentByCourse> studentByCourseList = course.getStudentByCourseList();

        // Collected first because removeStudentFromCourse trims the course's join list during this
        // walk.
        List<Student> studentsToRemove = new ArrayList<Student>();

        Iterator<StudentByCourse> iterator = studentByCourseList.iterator();

        while (iterator.hasNext()) {

            StudentByCourse sbc = iterator.next();

            boolean exists = false;

            for (int i = 0; i < studentServerIds.length && !exists; i++) {
                if (sbc.getStudent().getServer_id() == studentServerIds[i]) {
                    exists = true;
                }
            }

            if (!exists) {
                studentsToRemove.add(sbc.getStudent());
            }
        }


        for (Student student : studentsToRemove) {
            removeStudentFromCourse(student, course);
        }

        for (int i = 0; i < studentServerIds.length; i++) {
            Student student = getStudentByServerId(studentServerIds[i]);

            if (student != null) {
                addStudentToCourse(student, course, true);
            }
        }
        touchUser();
    }


    /**
     * Student-side reconciliation: courses missing from courseServerIds lose the student, listed
     * courses found locally gain it with onServer true.
     */
    public void updateStudentsByCourseRelations(Student student, int[] courseServerIds) {
        List<StudentByCourse> studentByCourseList = student.getStudentByCourseList();

        List<Course> coursesToRemove = new ArrayList<Course>();

        Iterator<StudentByCourse> iterator = studentByCourseList.iterator();

        while (iterator.hasNext()) {

            StudentByCourse sbc = iterator.next();

            boolean exists = false;

            for (int i = 0; i < courseServerIds.length && !exists; i++) {
                if (sbc.getCourse().getServer_id() == courseServerIds[i]) {
                    exists = true;
                }
            }

            if (!exists) {
                coursesToRemove.add(sbc.getCourse());
            }
        }


        for (Course course : coursesToRemove) {
            removeStudentFromCourse(student, course);
        }


        for (int i = 0; i < courseServerIds.length; i++) {
            Course course = getCourseByServerId(courseServerIds[i]);

            if (course != null) {
                addStudentToCourse(student, course, true);
            }
        }

        touchUser();
    }

    /**
     * Counts are computed by the DAO from stored rows by local course id, not from the in-memory
     * lists.
     */
    public int queryNumberOfQuizzesInCourse(long course_id) {
        return daoManager.getNumberOfQuizzesInCourse(course_id);
    }

    public int queryNumberOfStudentsInCourse(long course_id) {
        return daoManager.getNumberOfStudentsInCourse(course_id);
    }

	/**
	 * Returns the first row the DAO finds for the id, or null when the list is empty.
	 */
	public Question getQuestionById(Long id) {
		List<Question> questions = daoManager.getQuestionById(id);
		if (questions.size() > 0) {
			return questions.get(0);
		}
		return null;
	}



}
