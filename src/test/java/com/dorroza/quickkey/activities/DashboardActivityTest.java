/*
 * Robolectric tests of DashboardActivity opened for a signed-in teacher: the Home list of recent
 * quizzes, the section-bar pages and their search and sort, the Results tabs, the drawer, the sync
 * warning and pull-to-sync. One StubServer runs for the whole class and is used by the sync test;
 * the other tests only log in and create local data. Every helper that touches the screen ends
 * with idle so posted main-thread work has run before the next assert. pullToSync chains touch
 * events, a reflective end to the spinner's animation, a SynchronizerService run on the intent the
 * dashboard started and a wait for the refresh to stop. Row text is read either through the
 * adapter's getView, which covers every item, or through the ListView's laid-out children, which
 * covers only what is on screen.
 */
package com.dorroza.quickkey.activities;

import static com.dorroza.quickkey.activities.Screens.confirm;
import static com.dorroza.quickkey.activities.Screens.contextAction;
import static com.dorroza.quickkey.activities.Screens.course;
import static com.dorroza.quickkey.activities.Screens.idle;
import static com.dorroza.quickkey.activities.Screens.logIn;
import static com.dorroza.quickkey.activities.Screens.longPress;
import static com.dorroza.quickkey.activities.Screens.quiz;
import static com.dorroza.quickkey.activities.Screens.sheet;
import static com.dorroza.quickkey.activities.Screens.started;
import static com.dorroza.quickkey.activities.Screens.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.FrameworkTabHost;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.SyncTestSupport;
import com.dorroza.quickkey.activities.detail.ProfileDetailActivity;
import com.dorroza.quickkey.adapters.data.RecentQuizInfo;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.RecentQuiz;
import com.dorroza.quickkey.fragments.lists.CoursesListSearchFragment;
import com.dorroza.quickkey.fragments.lists.RecentQuizListFragment;
import com.dorroza.quickkey.scanning.ActivitySelectMode;
import com.dorroza.quickkey.stubserver.StubServer;
import com.dorroza.quickkey.sync.SynchronizerService;
import com.dorroza.quickkey.utils.RefreshLayoutScrollUp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * DashboardActivity as InitAppActivity opens it for a signed-in teacher: its pages, section bar,
 * drawer, sync warning and pull-to-sync, on data made through DataManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class DashboardActivityTest {

    // Shared by every test in the class, it is started once before the first test and stopped
    // after the last.
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = SyncTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        SyncTestSupport.stopServer(server);
    }

    @Test
    public void opensOnHomeWithTheRecentQuizzes() {
        // Two recent quizzes: Week 1 in Math, which has no students, and Week 2 in Art, where Ann
        // has not taken it.
        DataManager dm = logIn();
        Course math = course("Math");
        Quiz quiz = quiz("Week 1", 2, math);
        dm.addRecentQuiz(new RecentQuiz(dm.getNewRecentQuizId(), new Date(), quiz.getId(), math.getId()));
        Course art = course("Art");
        student("Ann", "Lee", art);
        dm.addRecentQuiz(new RecentQuiz(dm.getNewRecentQuizId(), new Date(), quiz("Week 2", 2, art).getId(), art.getId()));

        DashboardActivity activity = launch().get();

        assertEquals("Home", title(activity));
        ListView list = (ListView) activity.findViewById(R.id.list_recent_quiz);
        // The test does not rely on row order, so it finds Week 1's position and takes the other
        // as 1 - week1.
        int week1 = "Week 1".equals(((RecentQuizInfo) list.getAdapter().getItem(0)).getQuizName()) ? 0 : 1;
        View row = list.getAdapter().getView(week1, null, list);
        assertEquals(Arrays.asList("Math", "Week 1"), Arrays.asList(text(row, R.id.lbl_course), text(row, R.id.lbl_quiz_name)));
        // Only the two recent quizzes are listed, even though more objects exist.
        assertEquals(2, list.getAdapter().getCount());
        // the taken row's success icon goes when the row is recycled for Ann's untaken quiz
        assertNotNull(((TextView) row.findViewById(R.id.lbl_taken)).getCompoundDrawables()[0]);
        // Passing the Week 1 row as convertView makes the adapter reuse it for Ann's quiz, which
        // checks that the icon is cleared when a row is redrawn.
        list.getAdapter().getView(1 - week1, row, list);
        assertEquals("1 Untaken", text(row, R.id.lbl_taken));
        assertNull(((TextView) row.findViewById(R.id.lbl_taken)).getCompoundDrawables()[0]);
    }

    @Test
    public void eachSectionButtonShowsItsPageAndTheScanButtonOpensTheScanModeScreen() {
        logIn();
        DashboardActivity activity = launch().get();
        // Each section button swaps the page, changing both the title and the list on screen.
        click(activity, R.id.action_button_quizzes);
        assertPage(activity, "Quizzes", R.id.list_quizzes);
        click(activity, R.id.action_button_courses);
        assertPage(activity, "Courses", R.id.list_courses);
        click(activity, R.id.action_button_students);
        assertPage(activity, "Students", R.id.list_students);
        click(activity, R.id.action_button_results);
        assertPage(activity, "Results", R.id.list_course_results);

        click(activity, R.id.action_button_rabbit);
        // The rabbit button starts the scan mode screen rather than showing a page.
        assertEquals(ActivitySelectMode.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheCoursesStudentsAndQuizzes() {
        logIn();
        Course math = course("Math");
        Course art = course("Art");
        student("Ann", "Lee", math);
        student("Bob", "Ray", art);
        quiz("Algebra", 1, math);
        quiz("Drawing", 1, art);
        DashboardActivity activity = launch().get();

        click(activity, R.id.action_button_courses);
        // "ar" finds Art but not Math, so matching ignores case; the students page matches "bo" in
        // Bob and lists him as "Ray Bob".
        assertEquals(Arrays.asList("Art"), search(activity, R.id.list_courses, "ar"));
        click(activity, R.id.action_button_students);
        assertEquals(Arrays.asList("Ray Bob"), search(activity, R.id.list_students, "bo"));
        click(activity, R.id.action_button_quizzes);
        assertEquals(Arrays.asList("Algebra"), search(activity, R.id.list_quizzes, "alg"));
    }

    @Test
    public void theQuizzesListSortsByDateAndByName() {
        DataManager dm = logIn();
        Course math = course("Math");
        // Update times of 3000, 1000 and 2000 ms give newest-first order Beta, Gamma, Alpha;
        // spinner position 1 then sorts by name.
        dm.updatedQuiz(quiz("Beta", 1, math), new Date(3000));
        dm.updatedQuiz(quiz("Alpha", 1, math), new Date(1000));
        dm.updatedQuiz(quiz("Gamma", 1, math), new Date(2000));
        DashboardActivity activity = launch().get();
        click(activity, R.id.action_button_quizzes);

        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), rows(activity, R.id.list_quizzes));
        ((Spinner) activity.findViewById(R.id.spinner_sort)).setSelection(1);
        idle();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows(activity, R.id.list_quizzes));
    }

    @Test
    public void theResultsTabListsTheCoursesWithTheirQuizzesAveragesAndTheQuizzes() {
        logIn();
        Course math = course("Math");
        Quiz week1 = quiz("Week 1", 2, math);
        quiz("Draft", 1); // in no course: no results
        // Two sheets on the two-question quiz differ only in the second answer; the Results row
        // below shows their average.
        sheet(math, week1, student("Ann", "Lee", math), "A", "A");
        sheet(math, week1, student("Bob", "Ray", math), "A", "B");
        DashboardActivity activity = launch().get();
        click(activity, R.id.action_button_results);

        // the rows as drawn: the course, then its quizzes once it is expanded
        ExpandableListView courses = (ExpandableListView) activity.findViewById(R.id.list_course_results);
        // The group and child views are drawn straight from the adapter, so the test reads the
        // rows as the list would draw them.
        assertEquals("Math", text(courses.getExpandableListAdapter().getGroupView(0, false, null, courses), R.id.lbl_course_name));
        // The child view wraps the course's quizzes in items_container; its first child is Week
        // 1's row.
        View quizRow = ((ViewGroup) courses.getExpandableListAdapter().getChildView(0, 0, true, null, courses)
                .findViewById(R.id.items_container)).getChildAt(0);
        assertEquals(Arrays.asList("Week 1", "Avg. score: 75.0%"),
                Arrays.asList(text(quizRow, R.id.lbl_quiz_name), text(quizRow, R.id.lbl_avg_score)));

        // The second tab lists quizzes, and Draft, which belongs to no course, is not among the
        // rows on screen.
        tab(activity, 1);
        assertEquals(Arrays.asList("Week 1"), shownRows(activity, R.id.list_quizzes));
    }

    @Test
    public void theResultsQuizzesRedrawAfterAQuizIsDeletedElsewhere() {
        DataManager dm = logIn();
        Course math = course("Math");
        Quiz algebra = quiz("Algebra", 1, math);
        quiz("Geometry", 1, math);
        ActivityController<DashboardActivity> controller = launch();
        DashboardActivity activity = controller.get();
        click(activity, R.id.action_button_results);
        tab(activity, 1);
        assertEquals(Arrays.asList("Algebra", "Geometry"), shownRows(activity, R.id.list_quizzes));

        // as QuizDetailActivity deletes it before the dashboard comes back
        dm.deleteQuiz(dm.getQuiz(algebra.getId()));
        QuickKeyApp.triggerNeedUpdate();
        // Pausing and resuming makes the dashboard check the flag; idle lets the reload finish
        // before the rows are read.
        controller.pause().resume();
        idle();

        assertEquals(Arrays.asList("Geometry"), shownRows(activity, R.id.list_quizzes));
    }

    @Test
    public void theSyncWarningShowsAfterALocalChangeAndGoesAfterAPullToSyncAndARefusedLoginSignsOut() {
        // A real account on the stub server gets a History course whose id is returned, and a
        // first sync brings it down before the dashboard opens.
        UserResponse account = SyncTestSupport.signUpAndSignIn();
        SyncTestSupport.Web web = SyncTestSupport.web(account);
        int history = web.post("/courses/", "{course:{name:'History',description:'Period 2'}}");
        SyncTestSupport.syncWithoutErrors(); // as the start screen syncs before the dashboard
        DashboardActivity activity = launch().get();
        View warning = activity.findViewById(R.id.icon_sync_warning);
        // The warning is INVISIBLE rather than GONE while nothing is waiting to sync.
        assertEquals(View.INVISIBLE, warning.getVisibility());

        // the Courses page deletes a course from its long-press bar
        click(activity, R.id.action_button_courses);
        ListView courses = (ListView) activity.findViewById(R.id.list_courses);
        // The Courses list fragment is the first child fragment of the page in
        // dashboard_container; its context bar is driven through it.
        CoursesListSearchFragment list = (CoursesListSearchFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.dashboard_container).getChildFragmentManager().getFragments().get(0);
        longPress(courses, 0);
        contextAction(list, R.id.action_delete);
        confirm();
        // The local delete alone makes the sync warning visible.
        assertEquals(View.VISIBLE, warning.getVisibility());

        pullToSync(activity);

        assertEquals(View.INVISIBLE, warning.getVisibility());
        // After the sync the server's row has a deleted_at value, so the delete reached the server
        // as a marked row rather than a removed one.
        assertFalse(web.row("courses", history).get("deleted_at").isJsonNull());

        // the server no longer takes the stored token: back to the sign-in, signed out
        QuickKeyApp.getApiHelper().setSession("revoked-token", account.email);
        // With the token refused by the server, the sync sends the app back to InitAppActivity and
        // the stored user is cleared.
        pullToSync(activity);
        assertEquals(InitAppActivity.class.getName(), started(activity).getComponent().getClassName());
        assertNull(QuickKeyApp.getDataManager().getUser());
    }

    @Test
    public void theDrawerOpensSupportAndItsRequestFormAboutAndSettings() {
        logIn();
        DashboardActivity activity = launch().get();
        click(activity, R.id.drawer_butt_support);
        assertEquals("Support Center", title(activity));
        click(activity, R.id.butt_support_request);
        assertEquals("Support Request", title(activity));
        click(activity, R.id.drawer_butt_about);
        assertEquals("About", title(activity));
        // About is not on the section bar, so Back returns to Home instead of leaving the
        // dashboard.
        activity.onBackPressed(); // a page off the section bar goes back to Home
        idle();
        assertEquals("Home", title(activity));

        click(activity, R.id.drawer_butt_settings);
        assertEquals(ProfileDetailActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void theHomeAndCoursesListsGoWithTheirPagesAndARotationKeepsOne() {
        logIn();
        ActivityController<DashboardActivity> controller = launch();
        controller.recreate();
        idle();
        // After a recreation the container holds one recent-quiz list, so the Home fragment was
        // not added twice.
        assertEquals(1, count(controller.get().findViewById(R.id.dashboard_container), R.id.list_recent_quiz));

        click(controller.get(), R.id.action_button_courses);
        // Leaving Home removes its fragment altogether, not just hides it.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof RecentQuizListFragment);
        }
        controller.recreate();
        idle();
        // A recreation keeps the Courses page and shows exactly one courses list.
        assertEquals("Courses", title(controller.get()));
        assertEquals(1, count(controller.get().findViewById(R.id.dashboard_container), R.id.list_courses));
    }

    /* ------------------------------------------------------------------------------------------ */

    private static ActivityController<DashboardActivity> launch() {
        // setup takes the activity through create, start, resume and visible; idle then runs the
        // work posted during launch.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        return c;
    }

    private static void click(DashboardActivity activity, int id) {
        // The click runs synchronously, but whatever it posts only runs in the idle after it.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a tab of the page's segmented control. */
    private static void tab(DashboardActivity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        // Tabs are tapped through their tab views, as a finger would, rather than by setting the
        // current tab directly.
        idle();
    }

    /**
     * A finger pulls the page down; the sync it starts is run as the host runs the service, then
     * the dashboard hears its end.
     */
    private static void pullToSync(DashboardActivity activity) {
        RefreshLayoutScrollUp refresh = (RefreshLayoutScrollUp) activity.findViewById(R.id.dashboard_refresh);
        // Every event carries the same down and event time; the widget here reacts to positions
        // only.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // The finger lands at y 10, moves in 20-pixel steps from 30 to 390 and lifts at 400, far
        // enough to start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 400, 0));
        // If the drag did not reach the refresh threshold, the test fails here with that message.
        assertTrue("the page refused the pull", refresh.isRefreshing());
        // The widget calls its listener once its spinner has settled, from the spinner view's
        // onAnimationEnd, which Robolectric's animation runner never calls.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Only children with a running animation are settled; the spinner is the one the
            // widget animated.
            if (refresh.getChildAt(i).getAnimation() != null) settled(refresh.getChildAt(i));
        }
        idle();
        // The dashboard starts the sync as a service; its intent is taken from the services the
        // application started.
        Intent intent = shadowOf(QuickKeyApp.getInstance()).getNextStartedService();
        ServiceController<SynchronizerService> service =
                Robolectric.buildService(SynchronizerService.class, intent).create().startCommand(0, 1);
        // The main looper is run until the dashboard hears the sync end and stops refreshing.
        SyncTestSupport.idleMainUntil(() -> !refresh.isRefreshing());
        // Destroying the service ends it before the test goes on, so it is not left running.
        service.destroy();
    }

    private static void settled(View spinner) {
        try {
            // onAnimationEnd is protected on View, hence the reflective lookup made accessible.
            Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            onAnimationEnd.setAccessible(true);
            onAnimationEnd.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of silently skipping the settle.
            throw new AssertionError(e);
        }
    }

    private static void assertPage(DashboardActivity activity, String title, int listId) {
        assertEquals(title, title(activity));
        // isShown is true only if the list and all its parents are visible, so it proves the page
        // is on screen.
        assertTrue(activity.findViewById(listId).isShown());
    }

    /** Types in the page's search box; gives the rows then listed. */
    private static List<String> search(DashboardActivity activity, int listId, String text) {
        ((EditText) activity.findViewById(R.id.txt_search)).setText(text);
        // idle lets the filter's posted work run before the rows are read.
        idle();
        return rows(activity, listId);
    }

    /** The name on each row of the list, as its adapter draws it. */
    private static List<String> rows(DashboardActivity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView every row is freshly inflated, covering all adapter items,
            // including those off screen.
            View row = list.getAdapter().getView(i, null, list);
            // Course and student rows carry lbl_name, while quiz rows carry lbl_quiz_name.
            labels.add(text(row, row.findViewById(R.id.lbl_name) != null ? R.id.lbl_name : R.id.lbl_quiz_name));
        }
        return labels;
    }

    /** The name on each row the list has laid out on the screen. */
    private static List<String> shownRows(DashboardActivity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> labels = new ArrayList<>();
        // Only rows the ListView has laid out count, so this shows what is drawn rather than what
        // the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) labels.add(text(list.getChildAt(i), R.id.lbl_name));
        return labels;
    }

    private static int count(View view, int id) {
        // The view itself counts, then every descendant; for a container with two matching
        // children inside, the result is 2.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    private static String title(DashboardActivity activity) {
        // The page title is in the action bar's custom view, not its standard title.
        return text(activity.getActionBar().getCustomView(), R.id.title_custom);
    }

    private static String text(View view, int id) {
        // An id missing from the view makes findViewById return null, so this throws instead of
        // returning empty text.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
