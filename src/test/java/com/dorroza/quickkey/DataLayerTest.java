/*
 * Drives DataManager under Robolectric through the same calls the app's screens make, then checks
 * what it stores and lists. The helpers build records in a set order: signIn first, since it sets
 * the shared dm field every other helper uses; then courses from server responses, students and
 * quizzes linked to those courses, and sheets with one answer per question. Some tests read
 * everything back through a fresh DataManager and loadAppData, so they check what was persisted
 * rather than what dm holds in memory. The limit test needs no sign-in and works only through
 * QuickKeyApp's stored settings.
 */
package com.dorroza.quickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorroza.quickkey.api.v2.responsemodels.AnswerResponse;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizSheetResponse;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The data layer as the app joins it: QuickKeyApp from the manifest, DataManager called the way
 * the sign-in, the sync and the create/edit screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The id in signIn's profile, used again by loadAppData and by the restored-user checks.
     */
    private static final int USER_ID = 42;

    private QuickKeyApp app;
    /**
     * Set only by signIn and null until then, so every other helper must run after it.
     */
    private DataManager dm;

    @Before
    public void setUp() {
        // Robolectric creates the application declared in the manifest, so the cast yields the app
        // before each test.
        app = (QuickKeyApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartsSignedOutThenRestoresTheStoredUser() {
        // The database file already exists before any sign-in, so creating the app alone is
        // expected to open it.
        assertTrue(app.getDatabasePath("quickkey-db.db").exists());
        assertNull(QuickKeyApp.getDataManager().getUser());

        signIn();
        // Calling onCreate again stands in for a restart; the checks below expect a new manager
        // that reads the stored user back.
        app.onCreate(); // the next start of the app

        // dm still holds the manager from before the restart, so this proves a new one was built.
        assertNotSame(dm, QuickKeyApp.getDataManager());
        assertEquals(Long.valueOf(USER_ID), QuickKeyApp.getDataManager().getUser().getId());
        assertEquals("token-42", QuickKeyApp.getDataManager().getUser().getAuthentication_token());
    }

    @Test
    public void recordsPersistAndSoftDeletedOnesAreGoneFromTheUserLists() {
        signIn();
        Course math = course(7, "Math");
        Course history = course(8, "History");
        Student ada = student("Ada", math);
        Student bob = student("Bob", math);
        Quiz week1 = quiz("Week 1", math, "A", "C");
        Quiz old = quiz("Old", math, "B");
        sheet(math, week1, ada, "A", "B");

        // as the detail screens delete them
        dm.deleteStudent(dm.getStudent(bob.getId()));
        // Each record is fetched again through dm before deleting, as the screens pass the
        // manager's own instance.
        dm.deleteCourse(dm.getCourse(history.getId()));
        dm.deleteQuiz(dm.getQuiz(old.getId()));

        // A new manager reading the database shows what was persisted, not the in-memory state of
        // dm.
        DataManager reread = new DataManager(app);
        reread.loadAppData(USER_ID);

        assertEquals(1, reread.getStudents().size());
        assertEquals(1, reread.getCourses().size());
        assertEquals(1, reread.getQuizzes().size());
        // Soft-deleted records stay readable through the deleted-locally lists: one each here,
        // Bob, History and Old.
        assertEquals(bob.getId(), reread.getDeletedLocallyStudents().get(0).getId());
        assertEquals(history.getId(), reread.getDeletedLocallyCourses().get(0).getId());
        assertEquals(old.getId(), reread.getDeletedLocallyQuizzes().get(0).getId());

        Course course = reread.getCourses().get(0);
        Student student = reread.getStudents().get(0);
        Quiz quiz = reread.getQuizzes().get(0);
        assertEquals("Math", course.getName());
        // Course member lists also drop soft-deleted records, so Math keeps only Ada and Week 1.
        assertEquals("Ada", course.getStudents().get(0).getFirst_name());
        assertEquals(1, course.getStudents().size());
        assertEquals("Week 1", course.getQuizzes().get(0).getName());
        assertEquals(1, course.getQuizzes().size());

        assertEquals(2, quiz.getQuestions().size());
        // Index 1 is the second question, keyed "C" by the quiz helper, whose single option is
        // worth 1 point.
        QuestionAnswer key = quiz.getQuestions().get(1).getAnswers().get(0);
        assertEquals("C", key.getAnswer_letter());
        assertEquals(1f, key.getPoint(), 0f);

        QuizSheet sheet = student.getQuizSheet(quiz.getId(), course.getId());
        assertEquals("B", sheet.getAnswers().get(1).getAnswer_letter());
        assertEquals(quiz.getQuestions().get(1).getId(), sheet.getAnswers().get(1).getQuiz_question_id());
        // Ada answered A and B against keys A and C: one of two one-point questions right, so 1 of
        // 2 gives 50.
        assertEquals(50, sheet.getPercentResult());
    }

    @Test
    public void monthlySheetQuotaStartsAgainInANewMonth() {
        signIn();
        Course math = course(7, "Math");
        Quiz quiz = quiz("Week 1", math, "A");
        sheet(math, quiz, student("Ada", math), "A");
        // the quota was last counted in an earlier month, with no sheets then
        QuickKeyApp.saveSecure(Constants.QUIZ_SHEET_QUOTA_LAST_MONTH_KEY, "200001");
        QuickKeyApp.saveSecure(Constants.QUIZ_SHEET_QUOTA_LAST_AMOUNT_KEY, "0");

        assertEquals(Constants.QUIZ_SHEET_QUOTA_MONTHLY, QuickKeyApp.getRemainingQuizSheetMonthly());

        // Each sheet made after the reset lowers the remaining quota by one.
        sheet(math, quiz, student("Bob", math), "A");
        assertEquals(Constants.QUIZ_SHEET_QUOTA_MONTHLY - 1, QuickKeyApp.getRemainingQuizSheetMonthly());
    }

    @Test
    public void limitsFallBackWhenTheStoredValueIsMissingEmptyOrNotANumber() {
        // With nothing stored, the sheet limit falls back to the monthly quota and the student
        // limit to STUDENT_QUOTA.
        assertEquals(Constants.QUIZ_SHEET_QUOTA_MONTHLY, QuickKeyApp.getQuizSheetLimit());
        assertEquals(Integer.valueOf(Constants.STUDENT_QUOTA), QuickKeyApp.getStudentLimit());

        // The sheet limit is written straight under its key, the student limit through its setter;
        // both get the empty string.
        QuickKeyApp.saveSecure(Constants.QUIZ_SHEET_QUOTA_LIMIT_KEY, "");
        QuickKeyApp.setStudentLimit("");
        // An empty sheet limit still falls back, whereas the empty student limit below becomes
        // null.
        assertEquals(Constants.QUIZ_SHEET_QUOTA_MONTHLY, QuickKeyApp.getQuizSheetLimit());
        assertNull(QuickKeyApp.getStudentLimit()); // empty: no student limit

        // A value that is not a number falls back to the default for both limits.
        QuickKeyApp.setQuizSheetLimit("lots");
        QuickKeyApp.setStudentLimit("lots");
        assertEquals(Constants.QUIZ_SHEET_QUOTA_MONTHLY, QuickKeyApp.getQuizSheetLimit());
        assertEquals(Integer.valueOf(Constants.STUDENT_QUOTA), QuickKeyApp.getStudentLimit());

        // Numeric strings are parsed and returned as set.
        QuickKeyApp.setQuizSheetLimit("250");
        QuickKeyApp.setStudentLimit("30");
        assertEquals(250, QuickKeyApp.getQuizSheetLimit());
        assertEquals(Integer.valueOf(30), QuickKeyApp.getStudentLimit());
    }

    @Test
    public void removingAStudentFromOneCourseKeepsTheirSheetsInAnother() {
        signIn();
        Course math = course(7, "Math");
        Course art = course(8, "Art");
        // Ada is in both courses and the quiz is added to Art as well, so she gets one sheet per
        // course for the same quiz.
        Student ada = student("Ada", math, art);
        Quiz quiz = quiz("Week 1", math, "A");
        dm.addQuizToCourse(dm.getQuiz(quiz.getId()), art, false);
        QuizSheet inMath = sheet(math, quiz, ada, "A");
        QuizSheet inArt = sheet(art, quiz, ada, "A");

        // Only sheets tied to Math are expected to be soft-deleted.
        dm.removeStudentFromCourse(dm.getStudent(ada.getId()), math); // as CourseDetailActivity

        assertNotNull(inMath.getDeleted_at());
        assertNull(inArt.getDeleted_at());
        // The student's sheet list leaves out the soft-deleted Math sheet.
        assertEquals(Collections.singletonList(inArt), ada.getQuizSheetList());
        assertEquals(1, dm.getActiveQuizSheetsFromDB().size());
    }

    @Test
    public void aNewSheetIsListedOnceByItsCourseQuizAndStudent() {
        signIn();
        Course math = course(7, "Math");
        Student ada = student("Ada", math);
        Student bob = student("Bob", math);
        Quiz quiz = quiz("Week 1", math, "A");
        // The server sheet below names the student and the quiz by these server ids, 200 and 300,
        // and the course by 7, Math's server id, so it links to Bob, this quiz and Math.
        bob.setServer_id(200); // as after the upload
        quiz.setServer_id(300);

        // from the sync, then from the sheet editor
        QuizSheetResponse fromServer = new QuizSheetResponse();
        fromServer.id = 400;
        fromServer.course_id = 7;
        fromServer.quiz_id = 300;
        fromServer.student_id = 200;
        fromServer.updated_at = "2024-01-02T03:04:05.000Z";
        fromServer.quiz_responses = new AnswerResponse[] { new AnswerResponse(400, 300, "A", "") };
        dm.addQuizSheetList(Collections.singletonList(fromServer), true);
        sheet(math, quiz, ada, "A");

        // Two sheets, one per student, each counted once in the course and quiz lists despite
        // arriving by different paths.
        assertEquals(2, math.getQuizSheetList().size());
        assertEquals(2, quiz.getQuizSheetList().size());
        assertEquals(1, bob.getQuizSheetList().size());
        assertEquals(1, ada.getQuizSheetList().size());
    }

    /** As LoginFragment signs in with the profile the server returned. */
    private void signIn() {
        UserResponse profile = new UserResponse();
        profile.id = USER_ID;
        profile.email = "teacher@school.example";
        profile.authentication_token = "token-42";
        profile.updated_at = "2024-01-02T03:04:05.000Z";
        // logNewUser must report success, and dm is read only after it, so dm is the manager
        // holding the signed-in user.
        assertTrue(app.logNewUser(profile));
        dm = QuickKeyApp.getDataManager();
    }

    /** As CoursesSync stores a course received from the server. */
    private Course course(int serverId, String name) {
        CourseResponse response = new CourseResponse();
        response.id = serverId;
        response.name = name;
        response.updated_at = "2024-01-02T03:04:05.000Z";
        // The course is stored from a one-element response list, then looked up by server id to
        // return the stored record with its local id.
        dm.addCourseList(Collections.singletonList(response));
        return dm.getCourseByServerId(serverId);
    }

    /** As CreateStudentActivity saves a student and the courses toggled on. */
    private Student student(String firstName, Course... courses) {
        // The local id comes from getNewStudentId; each course is fetched again through dm by id
        // before the student is linked.
        Student student = new Student(dm.getNewStudentId(), firstName, "Doe", firstName + "@school.example");
        dm.addStudent(student);
        for (Course course : courses) {
            dm.addStudentToCourse(student, dm.getCourse(course.getId()), false);
        }
        return student;
    }

    /** As CreateQuizActivity.saveNewQuiz: one answer-key option worth a point per question. */
    private Quiz quiz(String name, Course course, String... keys) {
        Quiz quiz = new Quiz(dm.getNewQuizId(), name);
        // Unlocked and active, like a newly created quiz.
        quiz.setIs_locked(false);
        quiz.setIs_active(true);
        dm.addQuizUser(quiz);
        for (int i = 0; i < keys.length; i++) {
            // The order is i, and the tests read questions by index in this same order, with index
            // i keyed keys[i].
            Question question = new Question(dm.getNewQuestionId(), keys[i], "", i,
                    Constants.QUESTION_TYPE_MULTIPLE_CHOICE);
            dm.addQuestionToQuiz(quiz, question, new Date());
            // One answer-key option per question, with the key letter, worth 1 point.
            dm.addQuestionAnswerToQuestion(question,
                    new QuestionAnswer(dm.getNewQuestionAnswerId(), keys[i], "", 1f, -1), new Date());
        }
        // Linked to the course last, once all questions and options exist.
        dm.addQuizToCourse(quiz, dm.getCourse(course.getId()), false);
        return quiz;
    }

    /** As EditQuizSheetActivity.createQuizSheet: the sheet first, then one answer per question. */
    private QuizSheet sheet(Course course, Quiz quiz, Student student, String... letters) {
        // The sheet's user id comes from the signed-in user, so signIn must have run first.
        QuizSheet sheet = new QuizSheet(dm.getNewQuizSheetId(), course.getId(), quiz.getId(),
                student.getId(), dm.getUser().getId().intValue());
        // The sheet is stored before its answers, each of which carries the sheet's id.
        dm.addQuizSheet(sheet);
        List<Question> questions = quiz.getQuestions();
        for (int i = 0; i < letters.length; i++) {
            // letters[i] answers questions.get(i), so passing more letters than the quiz has
            // questions throws IndexOutOfBoundsException.
            dm.addAnswerToQuizSheet(sheet, new Answer(dm.getNewAnswerId(), sheet.getId(),
                    questions.get(i).getId(), letters[i], Constants.ANSWER_TEXT_EMPTY));
        }
        // Tests read deleted_at from this returned instance after later manager calls.
        return sheet;
    }
}
