package com.dorroza.quickkey.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.ProfileDetailActivity;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.RecentQuiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.fragments.lists.RecentQuizListFragment;
import com.dorroza.quickkey.scanning.ActivitySelectMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DashboardActivityTest.FrameworkTabHost.class, DashboardActivityTest.FrameworkTabSpec.class})
public class DashboardActivityTest {

    /**
     * Robolectric's own TabHost shadow fakes the tabs: its getTabWidget() looks for the widget in the
     * activity, so it is null while a FragmentTabHost built in code is set up in onCreateView. These
     * two shadows implement nothing, so the framework's TabHost runs as on a device.
     */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    private DataManager dm;

    @Before
    public void setUp() {
        UserResponse profile = new UserResponse();
        profile.id = 42;
        profile.email = "teacher@school.example";
        profile.first_name = "Ada";
        profile.last_name = "Byron";
        profile.authentication_token = "token-42";
        profile.updated_at = "2024-01-02T03:04:05.000Z";
        assertTrue(((QuickKeyApp) RuntimeEnvironment.getApplication()).logNewUser(profile));
        dm = QuickKeyApp.getDataManager();
    }

    @Test
    public void opensOnHomeWithTheRecentQuizzes() {
        Course math = course(7, "Math");
        student("Ann", math);
        Quiz quiz = quiz("Week 1", math, "A", "B");
        dm.addRecentQuiz(new RecentQuiz(dm.getNewRecentQuizId(), new Date(), quiz.getId(), math.getId()));

        DashboardActivity activity = start();

        assertEquals("Home", title(activity));
        ListView list = (ListView) activity.findViewById(R.id.list_recent_quiz);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void eachSectionButtonShowsItsPageAndTheScanButtonOpensTheScanModeScreen() {
        DashboardActivity activity = start();
        click(activity, R.id.action_button_quizzes);
        assertEquals("Quizzes", title(activity));
        assertNotNull(activity.findViewById(R.id.list_quizzes));
        click(activity, R.id.action_button_courses);
        assertEquals("Courses", title(activity));
        assertNotNull(activity.findViewById(R.id.list_courses));
        click(activity, R.id.action_button_students);
        assertEquals("Students", title(activity));
        assertNotNull(activity.findViewById(R.id.list_students));
        click(activity, R.id.action_button_results);
        assertEquals("Results", title(activity));

        click(activity, R.id.action_button_rabbit);
        assertEquals(ActivitySelectMode.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheCoursesStudentsAndQuizzes() {
        Course math = course(7, "Math");
        Course art = course(8, "Art");
        student("Ann", math);
        student("Bob", art);
        quiz("Algebra", math, "A");
        quiz("Drawing", art, "B");
        DashboardActivity activity = start();

        click(activity, R.id.action_button_courses);
        assertEquals(Arrays.asList("Art"), search(activity, R.id.list_courses, "ar"));
        click(activity, R.id.action_button_students);
        assertEquals(Arrays.asList("Doe Bob"), search(activity, R.id.list_students, "bo"));
        click(activity, R.id.action_button_quizzes);
        assertEquals(Arrays.asList("Algebra"), search(activity, R.id.list_quizzes, "alg"));
    }

    @Test
    public void theQuizzesListSortsByDateAndByName() {
        Course math = course(7, "Math");
        dm.updatedQuiz(quiz("Beta", math, "A"), new Date(3000));
        dm.updatedQuiz(quiz("Alpha", math, "A"), new Date(1000));
        dm.updatedQuiz(quiz("Gamma", math, "A"), new Date(2000));
        DashboardActivity activity = start();
        click(activity, R.id.action_button_quizzes);

        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), rows(activity, R.id.list_quizzes));
        ((Spinner) activity.findViewById(R.id.spinner_sort)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows(activity, R.id.list_quizzes));
    }

    @Test
    public void theDrawerOpensSupportAndItsRequestFormAboutAndSettings() {
        DashboardActivity activity = start();
        click(activity, R.id.drawer_butt_support);
        assertEquals("Support Center", title(activity));
        click(activity, R.id.butt_support_request);
        assertEquals("Support Request", title(activity));
        click(activity, R.id.drawer_butt_about);
        assertEquals("About", title(activity));
        activity.onBackPressed(); // a page off the bar goes back to Home
        ShadowLooper.idleMainLooper();
        assertEquals("Home", title(activity));

        click(activity, R.id.drawer_butt_settings);
        assertEquals(ProfileDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theResultsQuizzesRedrawAfterAQuizIsDeletedElsewhere() {
        Course math = course(7, "Math");
        Quiz algebra = quiz("Algebra", math, "A");
        quiz("Geometry", math, "A");
        ActivityController<DashboardActivity> controller = launch();
        DashboardActivity activity = controller.get();
        click(activity, R.id.action_button_results);
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Algebra", "Geometry"), shownRows(activity, R.id.list_quizzes));

        // as QuizDetailActivity deletes it before the dashboard comes back
        dm.deleteQuiz(dm.getQuiz(algebra.getId()));
        QuickKeyApp.triggerNeedUpdate();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("Geometry"), shownRows(activity, R.id.list_quizzes));
    }

    @Test
    public void theHomeAndCoursesListsGoWithTheirPagesAndARotationKeepsOne() {
        ActivityController<DashboardActivity> controller = launch();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(controller.get().findViewById(R.id.dashboard_container), R.id.list_recent_quiz));

        click(controller.get(), R.id.action_button_courses);
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof RecentQuizListFragment);
        }
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("Courses", title(controller.get()));
        assertEquals(1, count(controller.get().findViewById(R.id.dashboard_container), R.id.list_courses));
    }

    private DashboardActivity start() {
        return launch().get();
    }

    private ActivityController<DashboardActivity> launch() {
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Labels of the rows the list has laid out. */
    private static List<String> shownRows(DashboardActivity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.lbl_name)).getText().toString());
        }
        return labels;
    }

    private static int count(View view, int id) {
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    private static void click(DashboardActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types in the page's search box; gives the first label of each row then shown. */
    private static List<String> search(DashboardActivity activity, int listId, String text) {
        ((EditText) activity.findViewById(R.id.txt_search)).setText(text);
        ShadowLooper.idleMainLooper();
        return rows(activity, listId);
    }

    private static List<String> rows(DashboardActivity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View label = row.findViewById(R.id.lbl_name);
            if (label == null) label = row.findViewById(R.id.lbl_quiz_name);
            labels.add(((TextView) label).getText().toString());
        }
        return labels;
    }

    private static String title(DashboardActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_custom)).getText().toString();
    }

    private Course course(int serverId, String name) {
        CourseResponse response = new CourseResponse();
        response.id = serverId;
        response.name = name;
        response.updated_at = "2024-01-02T03:04:05.000Z";
        dm.addCourseList(Collections.singletonList(response));
        return dm.getCourseByServerId(serverId);
    }

    private Student student(String firstName, Course... courses) {
        Student student = new Student(dm.getNewStudentId(), firstName, "Doe", firstName + "@school.example");
        dm.addStudent(student);
        for (Course course : courses) dm.addStudentToCourse(student, dm.getCourse(course.getId()), false);
        return student;
    }

    private Quiz quiz(String name, Course course, String... keys) {
        Quiz quiz = new Quiz(dm.getNewQuizId(), name);
        quiz.setIs_locked(false);
        quiz.setIs_active(true);
        dm.addQuizUser(quiz);
        for (int i = 0; i < keys.length; i++) {
            Question question = new Question(dm.getNewQuestionId(), keys[i], "", i,
                    Constants.QUESTION_TYPE_MULTIPLE_CHOICE);
            dm.addQuestionToQuiz(quiz, question, new Date());
            dm.addQuestionAnswerToQuestion(question,
                    new QuestionAnswer(dm.getNewQuestionAnswerId(), keys[i], "", 1f, -1), new Date());
        }
        dm.addQuizToCourse(quiz, dm.getCourse(course.getId()), false);
        return quiz;
    }

    private QuizSheet sheet(Course course, Quiz quiz, Student student, String... letters) {
        QuizSheet sheet = new QuizSheet(dm.getNewQuizSheetId(), course.getId(), quiz.getId(),
                student.getId(), dm.getUser().getId().intValue());
        dm.addQuizSheet(sheet);
        List<Question> questions = quiz.getQuestions();
        for (int i = 0; i < letters.length; i++) {
            dm.addAnswerToQuizSheet(sheet, new Answer(dm.getNewAnswerId(), sheet.getId(),
                    questions.get(i).getId(), letters[i], Constants.ANSWER_TEXT_EMPTY));
        }
        return sheet;
    }
}
