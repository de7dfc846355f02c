/*
 * Checks the numbers and navigation of the result screens under Robolectric, with FrameworkTabHost
 * and its Spec registered as shadows. setUp stores four sheets over two quizzes, Fractions in Math
 * and Art and Decimals in Math only, so each average can be traced by hand against
 * ResultsFixture's four-point quiz. The navigation tests call resultsByCourseTab first, which sets
 * the dashboard field, then use start to build the screen each click asked for. The other tests
 * build QuizResultActivity or CourseAndQuizResultsActivity from an intent, or host the student
 * fragment given its quiz by setQuiz.
 */
package com.dorroza.quickkey.results;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.FrameworkTabHost;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.DashboardActivity;
import com.dorroza.quickkey.activities.results.CourseAndQuizResultsActivity;
import com.dorroza.quickkey.activities.results.CourseResultActivity;
import com.dorroza.quickkey.activities.results.QuizResultActivity;
import com.dorroza.quickkey.activities.results.StudentInCourseResults;
import com.dorroza.quickkey.adapters.data.results.CourseResultInfo;
import com.dorroza.quickkey.adapters.data.results.QuestionQuizInfo;
import com.dorroza.quickkey.adapters.data.results.StudentCourseQuizInfo;
import com.dorroza.quickkey.adapters.data.results.StudentQuizInfo;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionAnswerResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionResponse;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.fragments.results.ResultQuizStudentsFragment;
import com.dorroza.quickkey.scanning.ActivitySelectMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result screens, reached as the app reaches them: the Results tab's list by course, the
 * course results with one student's results, the course-and-quiz results and the quiz results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ResultsScreensTest {

    ResultsFixture data;
    Course math, art;
    Student bo, cy, di;
    Quiz fractions, decimals;
    // Set by resultsByCourseTab and null until then; start and the checks on started activities
    // read it.
    DashboardActivity dashboard;

    @Before
    public void setUp() {
        data = new ResultsFixture();
        math = data.course("Math");
        art = data.course("Art");
        cy = data.student("Cy", "Brown", math);
        bo = data.student("Bo", "Adams", math, art);
        di = data.student("Di", "Clark", math);
        // Fractions is in both courses; Bo is in Art but has no Art sheet here.
        fractions = data.quiz("Fractions", math, art);
        decimals = data.quiz("Decimals", math);
        // Each percent below is points over 4: A, B, A earns 1 + 1 + 2; B, C, A earns 0 + 0 + 2;
        // A, B, blank earns 1 + 1 + 0; B, C, B earns 0 + 0 + 1 for the open response's B.
        data.sheet(bo, fractions, math, "A", "B", "A");   // 100 %
        data.sheet(cy, fractions, math, "B", "C", "A");   //  50 %
        data.sheet(bo, decimals, math, "A", "B", "");     //  50 %, open response not graded
        data.sheet(di, decimals, math, "B", "C", "B");    //  25 %, partial credit on the open response
    }

    @Test
    public void courseResultsShowEachStudentsTakenCountAndAverageAndOneStudentsResults() {
        ExpandableListView courses = resultsByCourseTab();
        ExpandableListAdapter tab = courses.getExpandableListAdapter();
        // Group 0 is Math and group 1 Art.
        CourseResultInfo mathResults = (CourseResultInfo) tab.getGroup(0);
        assertEquals(Arrays.asList("Math", "Art"), Arrays.asList(mathResults.getName(),
                ((CourseResultInfo) tab.getGroup(1)).getName()));
        // Fractions in Math: (100 + 50) / 2.
        assertEquals(75f, mathResults.getQuizzes().get(0).getAvgScore(), 0f);
        assertEquals(2, mathResults.getQuizzes().get(1).getNumberOfTakens());
        // Decimals has Bo's and Di's sheets: (50 + 25) / 2.
        assertEquals(37.5f, mathResults.getQuizzes().get(1).getAvgScore(), 0f);

        // Tapping the course opens its results: one row per student, by name, then by score.
        tab.getGroupView(0, false, null, courses).findViewById(R.id.lay_click_course).performClick();
        // The course row's click asked the dashboard to start CourseResultActivity; start checks
        // that and builds it.
        Activity courseResults = start(dashboard, CourseResultActivity.class);
        ListView students = courseResults.findViewById(R.id.list_students);
        // Taken|total counts Math's two quizzes, and the score is the mean of the taken percents,
        // so Bo's is (100 + 50) / 2 = 75.
        assertEquals(Arrays.asList("Adams Bo 2|2 75.0", "Brown Cy 1|2 50.0", "Clark Di 1|2 25.0"), rows(students));
        courseResults.findViewById(R.id.tab_score).performClick();
        // The scores 75, 50, 25 already follow the name order, so Cy is the middle row whichever
        // way the score sort runs.
        assertEquals("Brown Cy 1|2 50.0", rows(students).get(1));

        // One student's results in that course.
        students.performItemClick(null, 1, 0);
        // Position 1 is Cy, whose row click started StudentInCourseResults.
        Activity studentResults = start(courseResults, StudentInCourseResults.class);
        assertEquals("Brown Cy", text(studentResults, R.id.lbl_student_name));
        assertEquals("1 Taken", text(studentResults, R.id.lbl_taken));
        assertEquals("1 Untaken", text(studentResults, R.id.lbl_untaken));
        // 50 % is Fractions alone: the untaken Decimals is not averaged in as 0, which would give
        // 25.
        assertEquals("50.0%", text(studentResults, R.id.lbl_total_percent));
        ListAdapter quizzes = ((ListView) studentResults.findViewById(R.id.list_quizzes)).getAdapter();
        // Item 0 is the taken Fractions, item 1 the untaken Decimals.
        assertTrue(((StudentQuizInfo) quizzes.getItem(0)).isTaken());
        assertFalse(((StudentQuizInfo) quizzes.getItem(1)).isTaken());
    }

    @Test
    public void courseAndQuizResultsListTheStudentsAndOpenASheetOrTheScanner() {
        ExpandableListView courses = resultsByCourseTab();
        ExpandableListAdapter tab = courses.getExpandableListAdapter();
        // The quizzes of a course; an untaken quiz opens nothing, a taken one its results.
        View quizRows = tab.getChildView(1, 0, true, null, courses);
        ((ViewGroup) quizRows.findViewById(R.id.items_container)).getChildAt(0).performClick();
        // Art's only quiz, Fractions, has no sheet in Art, so the click starts no screen.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // Math's first quiz row, Fractions, which has sheets.
        View mathQuizzes = tab.getChildView(0, 0, true, null, courses);
        ((ViewGroup) mathQuizzes.findViewById(R.id.items_container)).getChildAt(0).performClick();
        Activity results = start(dashboard, CourseAndQuizResultsActivity.class);
        ListView students = results.findViewById(R.id.list_students);
        // Switches the list to the score order.
        results.findViewById(R.id.tab_score).performClick();
        List<String> byScore = new ArrayList<String>();
        for (int i = 0; i < students.getAdapter().getCount(); i++) {
            StudentCourseQuizInfo row = (StudentCourseQuizInfo) students.getAdapter().getItem(i);
            byScore.add(row.getName() + " " + row.getScore());
        }
        // Di, in Math with no Fractions sheet, is listed with 0.0; 100, 50, 0 shows the scores
        // descend.
        assertEquals(Arrays.asList("Adams Bo 100.0", "Brown Cy 50.0", "Clark Di 0.0"), byScore);

        // A taken row opens the sheet viewer, an untaken one the scanner for this course and quiz.
        students.performItemClick(null, 0, 0);
        // Row 0 is Bo's taken row; the sheet viewer was started for a result with his id as a long
        // extra.
        assertEquals(bo.getId().longValue(), shadowOf(results).getNextStartedActivityForResult()
                .intent.getLongExtra("intent_selected_student", 0));
        // Row 2 is Di's untaken row.
        students.performItemClick(null, 2, 0);
        Intent scan = shadowOf(results).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySelectMode.class.getName(), scan.getComponent().getClassName());
        // The scanner gets the course under Constants.ik_course_id.
        assertEquals(math.getId().longValue(), scan.getLongExtra(Constants.ik_course_id, 0));
    }

    @Test
    public void quizResultsByStudentTakenAndUntakenAndByQuestionSortedBothWays() {
        // Built straight from an intent, without the dashboard.
        Activity results = Robolectric.buildActivity(QuizResultActivity.class,
                new Intent().putExtra("intent_selected_quiz", fractions.getId())).setup().get();

        // By student: Bo took it in Math but not in Art, so he is in both lists.
        View byStudents = results.findViewById(R.id.tab_by_students);
        ExpandableListView students = byStudents.findViewById(R.id.list_students);
        // Taken: Bo's Math sheet and Cy's.
        assertEquals(Arrays.asList("Adams", "Brown"), lastNames(students));
        byStudents.findViewById(R.id.tab_untaken).performClick();
        // Untaken: Bo for Art and Di for Math, so a student counts once per course the quiz is in.
        assertEquals(Arrays.asList("Adams", "Clark"), lastNames(students));

        // By question: the average of each question, in number order, then by score.
        View byQuestions = results.findViewById(R.id.tab_by_questions);
        ListView questions = byQuestions.findViewById(R.id.list_students);
        // Question 1: Bo's A right, Cy's B wrong, 1 of 2 = 50; question 2 the same with B and C;
        // question 3: both A for full points, 100.
        assertEquals(Arrays.asList("Question 1 50.0", "Question 2 50.0", "Question 3 100.0"), questionRows(questions));
        byQuestions.findViewById(R.id.tab_score).performClick();
        // Scores descend, and the tied 50s keep question order.
        assertEquals(Arrays.asList("Question 3 100.0", "Question 1 50.0", "Question 2 50.0"), questionRows(questions));
        byQuestions.findViewById(R.id.tab_number).performClick();
        // The number tab brings back the question order.
        assertEquals("Question 1 50.0", questionRows(questions).get(0));

        // A question answered only with a partial-credit letter still has its average.
        results = Robolectric.buildActivity(QuizResultActivity.class,
                new Intent().putExtra("intent_selected_quiz", decimals.getId())).setup().get();
        questions = results.findViewById(R.id.tab_by_questions).findViewById(R.id.list_students);
        // Bo's blank counts as 0 and Di's B earns 1 of 2 points, 50, so (0 + 50) / 2 = 25.
        assertEquals("Question 3 25.0", questionRows(questions).get(2));
    }

    /** A quiz from the server, as QuizzesSync stores it: an exact-match option with a text and no letters. */
    @Test
    public void anExactMatchQuestionIsMarkedByItsText() throws Exception {
        // Stored with addQuiz rather than the fixture's quiz, and given only this one question.
        Quiz capitals = new Quiz(data.dm.getNewQuizId(), "Capitals");
        data.dm.addQuiz(capitals);
        data.dm.addQuizToCourse(capitals, math, false);
        QuestionAnswerResponse paris = new QuestionAnswerResponse();
        paris.primary = true;
        paris.answer_text = "Paris";
        paris.points = 1f;
        QuestionResponse response = new QuestionResponse();
        response.question_type = Constants.QUESTION_TYPE_EXACT_MATCH;
        response.question_answers = new QuestionAnswerResponse[] { paris };
        // The question and its answer are built from the response objects, not from letters.
        Question question = new Question(data.dm.getNewQuestionId(), capitals.getId(), response);
        data.dm.addQuestionToQuiz(capitals, question, new Date());
        data.dm.addQuestionAnswerToQuestion(question,
                new QuestionAnswer(data.dm.getNewQuestionAnswerId(), question.getId(), paris), new Date());
        // Lower-case "paris" against the option text "Paris"; sheet stores it as text because the
        // type is exact match.
        data.sheet(bo, capitals, math, "paris");
        data.sheet(cy, capitals, math, "Rome");

        Activity results = Robolectric.buildActivity(QuizResultActivity.class,
                new Intent().putExtra("intent_selected_quiz", capitals.getId())).setup().get();
        ListView questions = results.findViewById(R.id.tab_by_questions).findViewById(R.id.list_students);
        // One right of two gives 50; "Rome" cannot match, so the lower-case "paris" is the one
        // marked right.
        assertEquals(Arrays.asList("Question 1 50.0"), questionRows(questions));
        assertEquals(1, ((QuestionQuizInfo) questions.getAdapter().getItem(0)).getNrResponsesOk());
    }

    /** Given its quiz with setQuiz, the list by student is there again after a rotation. */
    @Test
    public void quizResultsByStudentGivenTheQuizComeBackAfterARecreation() {
        // A bare FragmentActivity host, so after the rebuild the list can come only from the
        // fragment.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // setQuiz returns the fragment, so it chains straight into add.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ResultQuizStudentsFragment().setQuiz(fractions)).commit();
        idle();
        // Destroys and rebuilds the activity; the fragment manager restores the fragment into the
        // new one.
        host.recreate();
        idle();
        // The same two taken students as before the rebuild.
        assertEquals(Arrays.asList("Adams", "Brown"), lastNames((ExpandableListView) host.get().findViewById(R.id.list_students)));
    }

    /** Rebuilt as after a rotation, each tab holds one list, not the restored one and a new one. */
    @Test
    public void quizResultScreensRecreatedHoldOneListPerTab() {
        // setup then recreate rebuilds the activity the way a rotation does before the tabs are
        // read.
        Activity quizResults = Robolectric.buildActivity(QuizResultActivity.class,
                new Intent().putExtra("intent_selected_quiz", fractions.getId())).setup().recreate().get();
        // Each tab's container has exactly one child, its list.
        assertEquals(1, ((ViewGroup) quizResults.findViewById(R.id.tab_by_students)).getChildCount());
        assertEquals(1, ((ViewGroup) quizResults.findViewById(R.id.tab_by_questions)).getChildCount());

        // Both ids are passed as ints here.
        Activity courseQuiz = Robolectric.buildActivity(CourseAndQuizResultsActivity.class, new Intent()
                .putExtra("intent_selected_course", math.getId().intValue())
                .putExtra("intent_selected_quiz", fractions.getId().intValue())).setup().recreate().get();
        assertEquals(1, ((ViewGroup) courseQuiz.findViewById(R.id.tab_by_questions)).getChildCount());
    }

    /* ------------------------------------------------------------------------------------------ */

    /** The list by course of the dashboard's Results page: the results button, then the by-course tab. */
    private ExpandableListView resultsByCourseTab() {
        // Sets the dashboard field that start and the started-activity checks read later.
        dashboard = Robolectric.setupActivity(DashboardActivity.class);
        // Runs the button's posted work so the Results page and its tabs exist before the tab is
        // clicked.
        dashboard.findViewById(R.id.action_button_results).performClick();
        idle();
        ((TabWidget) dashboard.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
        idle();
        return (ExpandableListView) dashboard.findViewById(R.id.list_course_results);
    }

    /** Starts the screen the given one has just asked for, which must be the expected one. */
    private static Activity start(Activity from, Class<? extends Activity> screen) {
        // If the click started nothing, intent is null and the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from that same intent, so the new screen gets the extras the click put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            View row = list.getAdapter().getView(i, null, list);
            // Name, taken and score joined by single spaces, for example "Adams Bo 2|2 75.0".
            rows.add(text(row, R.id.lbl_name) + " " + text(row, R.id.lbl_taken) + " " + text(row, R.id.lbl_score_value));
        }
        return rows;
    }

    private static List<String> lastNames(ExpandableListView list) {
        List<String> names = new ArrayList<String>();
        // Each group of the by-student list is a StudentQuizInfo.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            names.add(((StudentQuizInfo) list.getExpandableListAdapter().getGroup(i)).getStudentLastName());
        return names;
    }

    private static List<String> questionRows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            QuestionQuizInfo question = (QuestionQuizInfo) list.getAdapter().getItem(i);
            // The float average prints with a decimal, such as "50.0".
            rows.add(question.getQuestionName() + " " + question.getAvgScore());
        }
        return rows;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper by the clicks before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // Searches from the window's root view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
