/*
 * Runs sign-in and two-way sync scenarios under Robolectric against one server that is started
 * before the first test and stopped after the last. Each test signs up a new account through
 * SyncTestSupport. It then puts data on the server through the Web helper (seed) or in the local
 * database through DataManager (createQuiz, takeQuiz), runs a sync, and checks the local records
 * or the server's JSON rows. The small helpers at the bottom turn students, sheets and JSON arrays
 * into plain lists so that whole orders can be compared in one assertEquals. All tests share the
 * static server and the singletons QuickKeyApp hands out, so each one works under its own freshly
 * made account.
 */
package com.dorroza.quickkey.sync;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.SyncTestSupport;
import com.dorroza.quickkey.SyncTestSupport.ProfileAnswer;
import com.dorroza.quickkey.SyncTestSupport.SyncReport;
import com.dorroza.quickkey.SyncTestSupport.Web;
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
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.stubserver.StubServer;
import com.dorroza.quickkey.utils.DateAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.dorroza.quickkey.SyncTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in and the two-way sync against the REST stand-in, through ApiHelperRetrofit, the sync
 * stages and DataManager as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Shared by every test: startServer assigns it before any test runs and stopServer receives it
     * after the last one.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = SyncTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        SyncTestSupport.stopServer(server);
    }

    // ---- jobs ----

    @Test
    public void signUpThenSignInStoresTheUserAndTheSession() {
        String email = SyncTestSupport.newEmail();
        ProfileAnswer signedUp = SyncTestSupport.signUp(email, PASSWORD);
        assertEquals(email, signedUp.user.email);

        // A wrong password must give the server's error text and must store no user locally.
        assertEquals("Invalid email or password.", SyncTestSupport.signIn(email, "wrong-password").error);
        assertNull(QuickKeyApp.getDataManager().getUser());

        // The user row is written only after the right password, together with its id under kpUser
        // and its token under kpToken in secure storage.
        ProfileAnswer signedIn = SyncTestSupport.signIn(email, PASSWORD);
        User user = QuickKeyApp.getDataManager().getUser();
        assertEquals(signedUp.user.id, user.Id());
        assertEquals(email, QuickKeyApp.getDataManager().getUserById(user.Id()).getEmail());
        assertEquals(String.valueOf(user.Id()), QuickKeyApp.getSecure(Constants.kpUser));
        assertEquals(signedIn.user.authentication_token, QuickKeyApp.getSecure(Constants.kpToken));
        // at the next start of the app the stored session goes with its calls
        QuickKeyApp.getInstance().onCreate();
        ProfileAnswer profile = new ProfileAnswer();
        QuickKeyApp.getApiHelper().getProfile(user.Id(), profile);
        // getProfile answers through the main thread, so idleMainUntil runs the main looper until
        // answered() is true; only then is profile.user read.
        SyncTestSupport.idleMainUntil(profile::answered);
        assertEquals(email, profile.user.email);
    }

    @Test
    public void firstSyncBringsDownWhatIsOnTheServer() {
        // The server is seeded before any sync, so the first sync finds every record new.
        Seed s = seed(SyncTestSupport.web(SyncTestSupport.signUpAndSignIn()));

        SyncTestSupport.syncWithoutErrors();

        DataManager dm = QuickKeyApp.getDataManager();
        // The names come back in the order the seed posted them.
        assertEquals(Arrays.asList("Ada", "Alan", "Grace"), firstNames(dm.getStudents()));
        Student ada = dm.getStudentByServerId(s.ada);
        // A student brought down from the server is given a local quick-key id.
        assertNotNull(ada.getStudent_qk_id());
        Course algebra = dm.getCourseByServerId(s.algebra);
        Quiz fractions = dm.getQuizByServerId(s.fractions);
        assertEquals(Arrays.asList("Ada", "Alan", "Grace"), firstNames(algebra.getStudents()));
        assertEquals(Collections.singletonList(fractions), algebra.getQuizzes());
        assertEquals(Collections.singletonList(dm.getQuizByServerId(s.dates)), dm.getCourseByServerId(s.history).getQuizzes());
        // the answer key: the correct answer first, with the points of every answer
        List<Question> questions = fractions.getQuestions();
        assertEquals(2, questions.size());
        assertEquals("B", questions.get(0).getAnswer_letter());
        assertEquals("D", questions.get(1).getAnswer_letter());
        List<QuestionAnswer> answers = questions.get(1).getAnswers();
        assertEquals("D", answers.get(0).getAnswer_letter());
        assertEquals(2f, answers.get(0).getPoint(), 0f);
        assertEquals("C", answers.get(1).getAnswer_letter());
        assertEquals(1f, answers.get(1).getPoint(), 0f);
        // the sheet's answers, one per question in order: B right (1 of 1), C half right (1 of 2)
        QuizSheet sheet = ada.getQuizSheet(fractions.getId(), algebra.getId());
        assertEquals(Arrays.asList("B", "C"), letters(sheet));
        assertEquals(questions.get(1).getId(), sheet.getAnswers().get(1).getQuiz_question_id());
        // The points are 1 for B on question 1 and 1 for C on question 2, out of 1 + 2 = 3
        // possible, so the result is 2 / 3 = 66.7 %, asserted as 67.
        assertEquals(67, sheet.getPercentResult());
        // The two sheets are Ada's and Alan's, both seeded on the server.
        assertEquals(2, dm.getActiveQuizSheetsFromDB().size());
    }

    @Test
    public void localChangesGoUpAtTheNextSyncAndTheSyncAfterLeavesThemUnchanged() {
        // The Web handle is kept because the later assertions read the server rows directly.
        Web web = SyncTestSupport.web(SyncTestSupport.signUpAndSignIn());
        Seed s = seed(web);
        SyncTestSupport.syncWithoutErrors();
        DataManager dm = QuickKeyApp.getDataManager();
        Course algebra = dm.getCourseByServerId(s.algebra);
        Quiz fractions = dm.getQuizByServerId(s.fractions);

        // students: a new one in Algebra, Ada renamed, Grace deleted
        Student edsger = new Student(dm.getNewStudentId(), "Edsger", "Dijkstra", "edsger@school.example");
        dm.addStudent(edsger);
        dm.addStudentToCourse(edsger, algebra, false);
        Student ada = dm.getStudentByServerId(s.ada);
        ada.setFirst_name("Augusta");
        // Passing the current date marks the student as changed, and the next sync sends that
        // change up.
        dm.updatedStudent(ada, new Date());
        dm.deleteStudent(dm.getStudentByServerId(s.grace));
        // courses: a new one, Algebra renamed, History deleted
        Course geometry = new Course(dm.getNewCourseId(), "Geometry", "Period 3");
        dm.addCourse(geometry);
        algebra.setName("Algebra I");
        dm.updatedCourse(algebra, new Date());
        dm.deleteCourse(dm.getCourseByServerId(s.history));
        // quizzes: a new one in Algebra, Fractions renamed, Dates deleted
        Quiz decimals = createQuiz("Decimals", algebra, new String[]{"A", "B"}, new String[]{"C"});
        fractions.setName("Fractions II");
        dm.updatedQuiz(fractions, new Date());
        dm.deleteQuiz(dm.getQuizByServerId(s.dates));
        // quiz sheets: Edsger takes Fractions, Ada's second answer corrected, Alan's deleted
        takeQuiz(edsger, algebra, fractions, "B", "D");
        // Ada's second answer was C and becomes D; the sheet holding it is marked updated as well,
        // two lines down.
        Answer adaSecond = ada.getQuizSheet(fractions.getId(), algebra.getId()).getAnswers().get(1);
        adaSecond.setAnswer_letter("D");
        dm.updatedAnswer(adaSecond, new Date());
        dm.updatedQuizSheet(ada.getQuizSheet(fractions.getId(), algebra.getId()), new Date());
        dm.deleteQuizSheet(dm.getStudentByServerId(s.alan).getQuizSheet(fractions.getId(), algebra.getId()));

        // This sync sends up every local change made above.
        SyncTestSupport.syncWithoutErrors();

        assertEquals("Augusta", web.row("students", s.ada).get("first_name").getAsString());
        assertTrue(deleted(web.row("students", s.grace)));
        JsonObject edsgerRow = web.row("students", edsger.getServer_id());
        assertEquals("Dijkstra", edsgerRow.get("last_name").getAsString());
        // Edsger's server row lists Algebra as its first course, which comes from the
        // addStudentToCourse call above.
        assertEquals(s.algebra, edsgerRow.getAsJsonArray("courses").get(0).getAsJsonObject().get("id").getAsInt());
        JsonObject algebraRow = web.row("courses", s.algebra);
        assertEquals("Algebra I", algebraRow.get("name").getAsString());
        // Algebra keeps Ada and Alan, loses the deleted Grace, and gains Edsger last.
        assertEquals(Arrays.asList(s.ada, s.alan, edsger.getServer_id()), ints(algebraRow.getAsJsonArray("student_ids")));
        assertEquals(Arrays.asList(s.fractions, decimals.getServer_id()), ints(algebraRow.getAsJsonArray("quiz_ids")));
        assertTrue(deleted(web.row("courses", s.history)));
        assertEquals("Period 3", web.row("courses", geometry.getServer_id()).get("description").getAsString());
        assertEquals("Fractions II", web.row("quizzes", s.fractions).get("name").getAsString());
        assertTrue(deleted(web.row("quizzes", s.dates)));
        JsonArray decimalsQuestions = web.row("quizzes", decimals.getServer_id()).getAsJsonArray("quiz_questions");
        assertEquals(Arrays.asList("A", "B"), answerLetters(decimalsQuestions.get(0)));
        assertEquals(Collections.singletonList("C"), answerLetters(decimalsQuestions.get(1)));
        assertEquals(Arrays.asList("B", "D"), responses(web.row("quiz_sheets", s.adaSheet)));
        // Deleted rows stay on the server with deleted_at set, so the list still holds Alan's
        // sheet; that is why index 2 below is Edsger's.
        assertTrue(deleted(web.row("quiz_sheets", s.alanSheet)));
        JsonObject edsgerSheet = web.list("quiz_sheets").get(2); // the sheets are listed as they were made
        assertEquals((int) edsger.getServer_id(), edsgerSheet.get("student_id").getAsInt());
        assertEquals(Arrays.asList("B", "D"), responses(edsgerSheet));

        // The snapshot captures all four lists as text. A further sync must leave it identical and
        // report the no-data summary, showing that nothing was sent again.
        String server = snapshot(web);
        SyncReport next = SyncTestSupport.syncWithoutErrors();
        assertEquals(server, snapshot(web));
        assertEquals(QuickKeyApp.getInstance().getString(R.string.sync_nodata_sync), next.summary);
        // nothing deleted comes back, nothing new is doubled
        assertEquals(Arrays.asList("Augusta", "Alan", "Edsger"), firstNames(dm.getStudents()));
        assertEquals(Arrays.asList(algebra, geometry), dm.getCourses());
        assertEquals(Arrays.asList(fractions, decimals), dm.getQuizzes());
        assertEquals(2, dm.getActiveQuizSheetsFromDB().size());
    }

    @Test
    public void aTokenTheServerRefusesAsksForANewLogin() {
        UserResponse user = SyncTestSupport.signUpAndSignIn();
        // The token is swapped for one the server never issued, so the sync must end with
        // CHANGE_USERNAME as its single error.
        QuickKeyApp.getApiHelper().setSession("revoked-token", user.email);

        SyncReport report = SyncTestSupport.sync();

        assertEquals(Collections.singletonList(Constants.CHANGE_USERNAME), report.errors);
    }

    // ---- the rules the sync rests on ----

    @Test
    public void aNewAccountFinishesItsSyncAndWhatWasMadeAndDeletedOfflineNeverGoesUp() throws ParseException {
        // The new account has nothing on the server; every record below is created and then
        // deleted locally before its first sync.
        Web web = SyncTestSupport.web(SyncTestSupport.signUpAndSignIn());
        DataManager dm = QuickKeyApp.getDataManager();
        Student student = new Student(dm.getNewStudentId(), "Edsger", "Dijkstra", "edsger@school.example");
        dm.addStudent(student);
        Course course = new Course(dm.getNewCourseId(), "Geometry", "Period 3");
        dm.addCourse(course);
        dm.addStudentToCourse(student, course, false);
        Quiz quiz = createQuiz("Decimals", course, new String[]{"A"});
        // The records are deleted in reverse order of creation: the sheet first, then the quiz,
        // course and student it hangs on.
        dm.deleteQuizSheet(takeQuiz(student, course, quiz, "A"));
        dm.deleteQuiz(quiz);
        dm.deleteCourse(course);
        dm.deleteStudent(student);

        SyncTestSupport.syncWithoutErrors();

        // All four server lists must be empty, so none of the records made offline went up.
        for (String kind : new String[]{"students", "courses", "quizzes", "quiz_sheets"}) {
            assertEquals(kind, 0, web.list(kind).size());
        }
        // the end of the sync was recorded with the server's modification date
        String serverModification = web.call("GET", "/users/" + dm.getUser().Id(), null).get("global_modification").getAsString();
        // The server's global_modification string, parsed by DateAdapter, must equal the date
        // stored on the local user.
        assertEquals(DateAdapter.getJavaDateFromServerDate(serverModification), dm.getUser().getGlobal_modification());
    }

    @Test
    public void aQuizDeletedOnTheServerGoesWithItsAnswerKeyAndSheets() {
        Web web = SyncTestSupport.web(SyncTestSupport.signUpAndSignIn());
        Seed s = seed(web);
        SyncTestSupport.syncWithoutErrors();
        // The quiz is deleted directly on the server after the first sync has brought it down.
        web.call("DELETE", "/quizzes/" + s.fractions, null);

        SyncTestSupport.syncWithoutErrors();

        DataManager dm = QuickKeyApp.getDataManager();
        assertNull(dm.getQuizByServerId(s.fractions));
        // Both seeded sheets belonged to Fractions, so no active sheet is left.
        assertTrue(dm.getActiveQuizSheetsFromDB().isEmpty());
        assertTrue(dm.getCourseByServerId(s.algebra).getQuizzes().isEmpty());
        // The app's database file is opened read-only. The query counts QUESTION_ANSWER rows whose
        // QUESTION_ID matches no QUESTION row, and that count must be 0, so the quiz's answer rows
        // went together with its questions.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                QuickKeyApp.getInstance().getDatabasePath("quickkey-db.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM QUESTION_ANSWER WHERE QUESTION_ID NOT IN (SELECT _id FROM QUESTION)", null));
        db.close();
    }

    // ---- helpers ----

    /** What the web app put on the server: three students, two courses, two quizzes, two sheets. */
    private static final class Seed {
        /**
         * These hold the server ids the posts returned. They are used to find local copies with
         * the get...ByServerId methods and server rows with web.row.
         */
        int ada, alan, grace, algebra, history, fractions, dates, adaSheet, alanSheet;
    }

    /**
     * The posts must run in this order: Algebra needs the student ids, each quiz needs a course
     * id, and the sheets need the question ids read from the Fractions reply.
     */
    private static Seed seed(Web web) {
        Seed s = new Seed();
        s.ada = web.post("/students/", "{student:{first_name:'Ada',last_name:'Lovelace',email:'ada@school.example'}}");
        s.alan = web.post("/students/", "{student:{first_name:'Alan',last_name:'Turing',email:'alan@school.example'}}");
        s.grace = web.post("/students/", "{student:{first_name:'Grace',last_name:'Hopper',email:'grace@school.example'}}");
        s.algebra = web.post("/courses/", "{course:{name:'Algebra',description:'Period 1',student_ids:["
                + s.ada + "," + s.alan + "," + s.grace + "]}}");
        s.history = web.post("/courses/", "{course:{name:'History',description:'Period 2'}}");
        // Fractions goes through call rather than post because its full reply is needed for the
        // question ids. Question 1 has only B, worth 1; question 2 has D, worth 2 and primary, and
        // C, worth 1.
        JsonObject fractions = web.call("POST", "/quizzes/", "{quiz:{name:'Fractions',course_ids:[" + s.algebra + "],"
                + "quiz_questions_attributes:[{question_type:'multiple_choice',question_answers_attributes:["
                + "{answer_letters:'B',answer_text:'',points:1,primary:true}]},"
                + "{question_type:'multiple_choice',question_answers_attributes:["
                + "{answer_letters:'D',answer_text:'',points:2,primary:true},"
                + "{answer_letters:'C',answer_text:'',points:1,primary:false}]}]}}");
        s.fractions = fractions.get("id").getAsInt();
        s.dates = web.post("/quizzes/", "{quiz:{name:'Dates',course_ids:[" + s.history + "],"
                + "quiz_questions_attributes:[{question_type:'multiple_choice',question_answers_attributes:["
                + "{answer_letters:'A',answer_text:'',points:1,primary:true}]}]}}");
        JsonArray questions = fractions.getAsJsonArray("quiz_questions");
        String q1 = questions.get(0).getAsJsonObject().get("id").getAsString();
        String q2 = questions.get(1).getAsJsonObject().get("id").getAsString();
        // Ada answers B then C, and Alan answers A then D, each against the two Fractions
        // questions in order.
        s.adaSheet = web.post("/quiz_sheets/", sheet(s.algebra, s.fractions, s.ada, q1, "B", q2, "C"));
        s.alanSheet = web.post("/quiz_sheets/", sheet(s.algebra, s.fractions, s.alan, q1, "A", q2, "D"));
        return s;
    }

    /**
     * The body is written like the other request bodies here, with unquoted keys and single-quoted
     * strings. It holds two responses, each naming its quiz_question_id.
     */
    private static String sheet(int course, int quiz, int student, String q1, String a1, String q2, String a2) {
        return "{quiz_sheet:{course_id:" + course + ",quiz_id:" + quiz + ",student_id:" + student
                + ",quiz_responses_attributes:[{quiz_question_id:" + q1 + ",answer_letter:'" + a1 + "',answer_text:''},"
                + "{quiz_question_id:" + q2 + ",answer_letter:'" + a2 + "',answer_text:''}]}}";
    }

    /** A quiz as the create-quiz screen saves it; each question lists its answers, the correct one first. */
    private static Quiz createQuiz(String name, Course course, String[]... questions) {
        DataManager dm = QuickKeyApp.getDataManager();
        Quiz quiz = new Quiz(dm.getNewQuizId(), name);
        quiz.setIs_locked(false);
        quiz.setIs_active(true);
        dm.addQuizUser(quiz);
        for (int q = 0; q < questions.length; q++) {
            // The first letter of each array becomes the question's answer letter, and q gives its
            // position in the quiz.
            Question question = new Question(dm.getNewQuestionId(), questions[q][0], "", q, Constants.QUESTION_TYPE_MULTIPLE_CHOICE);
            dm.addQuestionToQuiz(quiz, question, new Date());
            for (int a = 0; a < questions[q].length; a++) {
                // The first answer of each question is worth 1 point and every other answer is
                // worth 0.
                dm.addQuestionAnswerToQuestion(question, new QuestionAnswer(dm.getNewQuestionAnswerId(),
                        questions[q][a], "", a == 0 ? 1f : 0f, -1), new Date());
            }
        }
        // The quiz is attached to the course only after all its questions and answers exist.
        dm.addQuizToCourse(quiz, course, false);
        return quiz;
    }

    /** A sheet as the grading screen saves it, one answer letter per question. */
    private static QuizSheet takeQuiz(Student student, Course course, Quiz quiz, String... letters) {
        DataManager dm = QuickKeyApp.getDataManager();
        // The sheet's owner is the signed-in user's id, so a user must already be stored locally.
        QuizSheet sheet = new QuizSheet(dm.getNewQuizSheetId(), course.getId(), quiz.getId(), student.getId(),
                dm.getUser().getId().intValue());
        dm.addQuizSheet(sheet);
        // letters[i] answers the i-th question in quiz order, so there can be no more letters than
        // the quiz has questions.
        for (int i = 0; i < letters.length; i++) {
            dm.addAnswerToQuizSheet(sheet, new Answer(dm.getNewAnswerId(), sheet.getId(),
                    quiz.getQuestions().get(i).getId(), letters[i], Constants.ANSWER_TEXT_EMPTY));
        }
        // The quiz is locked once a sheet exists, and both the quiz and the sheet are marked
        // updated so the next sync picks them up.
        quiz.setIs_locked(true);
        dm.updatedQuiz(quiz, new Date());
        dm.updatedQuizSheet(sheet, new Date());
        return sheet;
    }

    private static List<String> firstNames(List<Student> students) {
        List<String> names = new ArrayList<>();
        for (Student student : students) {
            names.add(student.getFirst_name());
        }
        return names;
    }

    private static List<String> letters(QuizSheet sheet) {
        List<String> letters = new ArrayList<>();
        for (Answer answer : sheet.getAnswers()) {
            letters.add(answer.getAnswer_letter());
        }
        return letters;
    }

    private static boolean deleted(JsonObject row) {
        // A row counts as deleted when deleted_at holds a value rather than JSON null.
        return !row.get("deleted_at").isJsonNull();
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> ints = new ArrayList<>();
        for (JsonElement e : array) {
            ints.add(e.getAsInt());
        }
        return ints;
    }

    private static List<String> answerLetters(JsonElement question) {
        List<String> letters = new ArrayList<>();
        for (JsonElement answer : question.getAsJsonObject().getAsJsonArray("question_answers")) {
            letters.add(answer.getAsJsonObject().get("answer_letters").getAsString());
        }
        return letters;
    }

    private static List<String> responses(JsonObject sheet) {
        List<String> letters = new ArrayList<>();
        for (JsonElement response : sheet.getAsJsonArray("quiz_responses")) {
            letters.add(response.getAsJsonObject().get("answer_letter").getAsString());
        }
        return letters;
    }

    private static String snapshot(Web web) {
        // The four lists' JSON text is joined so that two snapshots can be compared as one string.
        return web.list("students") + "\n" + web.list("courses") + "\n" + web.list("quizzes") + "\n" + web.list("quiz_sheets");
    }

    // ---- quizzes and sheets as the server sends them ----

    @Test
    public void quizzesComeInPagesOfTheSizeAskedAndAnswersWithoutAPrimaryKeepTheirOrder() {
        Web web = SyncTestSupport.web(SyncTestSupport.signUpAndSignIn());
        // The Shapes answers A and C carry no primary flag and are worth the same, so only their
        // order can tell them apart. Angles has no questions at all.
        JsonObject shapes = web.call("POST", "/quizzes/", "{quiz:{name:'Shapes',quiz_questions_attributes:[{question_type:"
                + "'multiple_choice',question_answers_attributes:[{answer_letters:'A',answer_text:'',points:1},"
                + "{answer_letters:'C',answer_text:'',points:1}]}]}}");
        web.post("/quizzes/", "{quiz:{name:'Angles'}}");
        // Asking for page 1 with a page size of 1 must return exactly one of the two quizzes.
        assertEquals(1, QuickKeyApp.getApiHelper().getQuizzes(1, 1).getAllQuizzes().length);

        SyncTestSupport.syncWithoutErrors();

        List<QuestionAnswer> answers = QuickKeyApp.getDataManager().getQuizByServerId(shapes.get("id").getAsInt())
                .getQuestions().get(0).getAnswers();
        JsonArray sent = shapes.getAsJsonArray("quiz_questions").get(0).getAsJsonObject().getAsJsonArray("question_answers");
        assertEquals(2, answers.size());
        // Each local answer must keep, at the same position, the letter and the server id of the
        // answer the server sent.
        for (int a = 0; a < 2; a++) {
            assertEquals(sent.get(a).getAsJsonObject().get("answer_letters").getAsString(), answers.get(a).getAnswer_letter());
            assertEquals(sent.get(a).getAsJsonObject().get("id").getAsInt(), (int) answers.get(a).getServer_id());
        }
    }

    @Test
    public void aSheetReplyWithAResponseToAQuestionTheQuizLacksStillLinksTheSheet() {
        Seed s = seed(SyncTestSupport.web(SyncTestSupport.signUpAndSignIn()));
        SyncTestSupport.syncWithoutErrors();
        DataManager dm = QuickKeyApp.getDataManager();
        Quiz fractions = dm.getQuizByServerId(s.fractions);
        // Grace had no sheet, so takeQuiz makes one locally that has no server id yet.
        QuizSheet sheet = takeQuiz(dm.getStudentByServerId(s.grace), dm.getCourseByServerId(s.algebra), fractions, "B", "D");
        // The reply carries server id 99999, matching responses for both real questions, and a
        // third response to question 424242, which Fractions does not have.
        QuizSheetResponse reply = new Gson().fromJson("{id:99999,course_id:" + s.algebra + ",quiz_id:" + s.fractions
                + ",student_id:" + s.grace + ",updated_at:'2026-01-01T00:00:00.000Z',quiz_responses:[{id:1,quiz_question_id:"
                + fractions.getQuestions().get(0).getServer_id() + ",answer_letter:'B'},{id:2,quiz_question_id:"
                + fractions.getQuestions().get(1).getServer_id() + ",answer_letter:'D'},{id:3,quiz_question_id:424242,"
                + "answer_letter:'A'}]}", QuizSheetResponse.class);
        // prepareStage is called before updateServerId, and the reply is then handed to the stage
        // directly instead of coming from the server.
        QuizSheetsSync stage = new QuizSheetsSync();
        stage.prepareStage();

        stage.updateServerId(new QuizSheetResponse[]{reply});

        // The sheet takes the reply's id, and its answers stay B and D, with nothing added for the
        // unknown question.
        assertEquals(99999, (int) sheet.getServer_id());
        assertEquals(Arrays.asList("B", "D"), letters(sheet));
    }
}
