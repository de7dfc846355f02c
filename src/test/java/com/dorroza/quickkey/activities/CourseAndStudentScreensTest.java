/*
 * Robolectric tests that drive the course and student screens through their own views, menus and
 * dialogs, then check what the DataManager from logIn holds afterwards. Each test builds its data
 * with the static course, student and quiz helpers. It opens a screen with start, passing the
 * selected id as a long extra under "intent_selected_course" or "intent_selected_student", and
 * acts through menu, confirm, longPress and contextAction. It then asserts the result code,
 * whether the screen is finishing and the saved objects. Where a screen launches another, the
 * launched intent is read with started and answered with result, as the system would deliver the
 * return.
 */
package com.dorroza.quickkey.activities;

import static com.dorroza.quickkey.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dorroza.quickkey.FrameworkTabHost;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.create.CreateCourseActivity;
import com.dorroza.quickkey.activities.create.CreateStudentActivity;
import com.dorroza.quickkey.activities.detail.CourseDetailActivity;
import com.dorroza.quickkey.activities.detail.StudentDetailActivity;
import com.dorroza.quickkey.activities.edit.EditCourseActivity;
import com.dorroza.quickkey.activities.edit.EditStudentInfo;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * Courses and students through their screens: create, edit, delete, and a student added to and
 * removed from a course on either side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class CourseAndStudentScreensTest {

    // The DataManager the tests read back from; it is replaced before every test by setUp, so no
    // test sees another's data through this field.
    DataManager dm;

    @Before
    public void setUp() {
        // Every test starts from a fresh logIn; the asserts below read what the screens saved
        // through the DataManager it returns.
        dm = logIn();
    }

    @Test
    public void createCourse() {
        // The name carries leading, trailing and doubled inner spaces, and the assert expects
        // "Algebra I", so saving trims the ends and collapses the inner run of spaces to one.
        CreateCourseActivity screen = start(CreateCourseActivity.class);
        ((EditText) screen.findViewById(R.id.txt_course_name)).setText("  Algebra   I ");
        ((EditText) screen.findViewById(R.id.txt_course_description)).setText("Period 2");
        // Saving goes through the options item, as a tap on the action bar would.
        menu(screen, R.id.action_save);

        // A valid save both finishes the screen and reports RESULT_OK to its caller.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, dm.getCourses().size());
        assertEquals("Algebra I", dm.getCourses().get(0).getName());
        assertEquals("Period 2", dm.getCourses().get(0).getDescription());
    }

    @Test
    public void editCourseChangesTheCourseTheDetailHolds() {
        Course course = course("Algebra");
        // The course id goes in as a primitive long; the edit screen looks the course up by it.
        EditCourseActivity screen = start(EditCourseActivity.class,
                new Intent().putExtra("intent_selected_course", course.getId().longValue()));
        EditText name = (EditText) screen.findViewById(R.id.txt_course_name);
        // The edit screen fills its fields from the stored course before any change.
        assertEquals("Algebra", name.getText().toString());

        name.setText("Algebra II");
        ((EditText) screen.findViewById(R.id.txt_course_description)).setText("Room 4");
        menu(screen, R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // assertSame shows that the edit changes the existing Course object in place, so another
        // screen already holding that object sees the new name without reloading.
        assertSame(course, dm.getCourse(course.getId()));
        assertEquals("Algebra II", course.getName());
        assertEquals("Room 4", course.getDescription());
        // An edit also marks the data as needing a sync with the server.
        assertTrue(dm.isShouldSync());
    }

    @Test
    public void deleteCourseAndItsLinksGo() {
        // One student and one quiz are linked, so the delete has links to remove on both kinds of
        // objects.
        Course course = course("Algebra");
        Student ada = student("Ada", "Moe", course);
        Quiz quiz = quiz("Week 1", 2, course);
        Activity detail = start(CourseDetailActivity.class,
                new Intent().putExtra("intent_selected_course", course.getId().longValue()));

        menu(detail, R.id.action_delete);
        // The delete waits on a confirmation dialog; confirm accepts it.
        confirm();

        assertTrue(detail.isFinishing());
        assertNull(dm.getCourse(course.getId()));
        // The course also leaves the lists on the student's and the quiz's side, not just the
        // DataManager.
        assertTrue(ada.getCourses().isEmpty());
        assertTrue(quiz.getCourses().isEmpty());
        // Deleting raises the app-wide need-update flag that other screens check.
        assertTrue(QuickKeyApp.checkNeedUpdate());
    }

    @Test
    public void createStudentInTwoCourses() {
        // Three courses give the list rows 0 Algebra, 1 Biology and 2 Chemistry, in the order they
        // were made.
        course("Algebra");
        course("Biology");
        course("Chemistry");
        CreateStudentActivity screen = start(CreateStudentActivity.class);
        ((EditText) screen.findViewById(R.id.txt_first_name)).setText("Ada");
        ((EditText) screen.findViewById(R.id.txt_last_name)).setText("Moe");
        ((EditText) screen.findViewById(R.id.txt_email)).setText("ada@school.example");
        ((TabHost) screen.findViewById(R.id.tab_host_create_student)).setCurrentTab(1);
        // The course list sits on the second tab, index 1, which is selected just above before the
        // rows are used.
        ListView courses = (ListView) screen.findViewById(R.id.list_available_courses);
        // Row 0 is picked by its toggle layout and row 2 by its checkbox, so both ways of choosing
        // are covered; Biology at row 1 is left out.
        row(courses, 0).findViewById(R.id.layout_toggle).performClick();
        row(courses, 2).findViewById(R.id.checkBox).performClick();
        menu(screen, R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Student ada = dm.getStudents().get(0);
        assertEquals("ada@school.example", ada.getEmail());
        assertEquals(2, ada.getCourses().size());
        // The student's courses keep list order: Algebra before Chemistry.
        assertEquals("Algebra", ada.getCourses().get(0).getName());
        assertEquals("Chemistry", ada.getCourses().get(1).getName());
    }

    /** The dashboard's Students page refuses to open CreateStudentActivity once the quota is reached. */
    @Test
    public void createStudentIsRefusedAtTheStudentQuota() {
        // The limit is given as the string "2", and Ada makes one student, so one more may still
        // be added.
        QuickKeyApp.setStudentLimit("2");
        student("Ada", "Moe");
        DashboardActivity dashboard = start(DashboardActivity.class);
        dashboard.findViewById(R.id.action_button_students).performClick();
        // idle runs the work the page switch posted, so the Students page and its menu exist
        // before the menu item is used.
        idle();

        menu(dashboard, R.id.action_add_student);
        Intent create = started(dashboard);
        // At 1 of 2 students the add item still launches the create screen.
        assertEquals(CreateStudentActivity.class.getName(), create.getComponent().getClassName());

        // Bob is saved directly so the count reaches 2 before the dashboard gets its result.
        student("Bob", "Roe"); // as CreateStudentActivity saves it, then back on the dashboard
        result(dashboard, create, Activity.RESULT_OK, null);
        menu(dashboard, R.id.action_add_student);
        // At 2 of 2 the same menu item shows this quota message instead of launching anything.
        assertEquals("Your plan allows up to 2 students, and you have 2. Please remove a student or upgrade to add more.",
                dialogMessage());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void editStudent() {
        Student ada = student("Ada", "Moe");
        EditStudentInfo screen = start(EditStudentInfo.class,
                new Intent().putExtra("intent_selected_student", ada.getId().longValue()));
        ((EditText) screen.findViewById(R.id.txt_last_name)).setText(" Moe-Roe ");
        ((EditText) screen.findViewById(R.id.txt_email)).setText("ada@school.example");
        // The last name is padded with spaces; the asserts below expect it stored trimmed.
        menu(screen, R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Moe-Roe", dm.getStudent(ada.getId()).getLast_name());
        // The same Student object reflects the new email, so the edit also changes it in place.
        assertEquals("ada@school.example", ada.getEmail());
    }

    @Test
    public void deleteStudentAndItsLinksGo() {
        Course course = course("Algebra");
        Student ada = student("Ada", "Moe", course);
        Activity detail = start(StudentDetailActivity.class,
                new Intent().putExtra("intent_selected_student", ada.getId().longValue()));

        menu(detail, R.id.action_delete);
        // The confirmation dialog must be accepted before the student is removed.
        confirm();

        assertTrue(detail.isFinishing());
        assertNull(dm.getStudent(ada.getId()));
        // The student also disappears from the course's own student list.
        assertTrue(course.getStudents().isEmpty());
    }

    /**
     * Added through SelectionActivity; removed with a long press on the course, which must pick
     * the pressed course even when an earlier course is expanded.
     */
    @Test
    public void addToAndRemoveFromACourseOnTheStudentScreen() {
        Course algebra = course("Algebra");
        Course biology = course("Biology");
        Course chemistry = course("Chemistry");
        // Algebra's quiz gives the expanded Algebra group one child row.
        quiz("Week 1", 2, algebra);
        Student ada = student("Ada", "Moe", algebra);
        Activity detail = start(StudentDetailActivity.class,
                new Intent().putExtra("intent_selected_student", ada.getId().longValue()));

        menu(detail, R.id.action_add_course);
        Intent selection = started(detail);
        assertEquals(SelectionActivity.class.getName(), selection.getComponent().getClassName());
        // select builds the selection result naming the chosen rows by their labels; with Algebra
        // already linked, 1 + 2 makes the 3 courses checked next.
        result(detail, selection, Activity.RESULT_OK, select(selection, "Biology", "Chemistry"));
        assertEquals(3, ada.getCourses().size());

        ExpandableListView courses = (ExpandableListView) detail.findViewById(R.id.listViewCourses);
        courses.expandGroup(0);
        // With group 0 expanded the flat positions are 0 Algebra, 1 its quiz, 2 Biology; the long
        // press at 2 must resolve to Biology, not to group index 2, which is Chemistry.
        longPress(courses, 2); // Algebra, its quiz, then Biology
        contextAction(detail, R.id.action_remove);

        assertEquals(2, ada.getCourses().size());
        assertTrue(biology.getStudents().isEmpty());
        assertEquals(1, chemistry.getStudents().size());
        // The list redraws at once: three groups minus Biology leaves two.
        assertEquals(2, courses.getExpandableListAdapter().getGroupCount());
    }

    /** The add button hides when every student is in the course and comes back after a removal. */
    @Test
    public void addToAndRemoveFromACourseOnTheCourseScreen() {
        Course course = course("Algebra");
        // Two students, neither yet in the course, so the add button starts out shown.
        student("Ada", "Moe");
        student("Bob", "Roe");
        FragmentActivity detail = start(CourseDetailActivity.class,
                new Intent().putExtra("intent_selected_course", course.getId().longValue()));
        // The students tab is a fragment, and its context action is delivered to the fragment
        // rather than the activity.
        Fragment students = detail.getSupportFragmentManager().findFragmentById(R.id.tab_students);
        View add = detail.findViewById(R.id.butt_add_student);

        add.performClick();
        Intent selection = started(detail);
        // Students appear in the selection under "last first" labels.
        result(detail, selection, Activity.RESULT_OK, select(selection, "Moe Ada", "Roe Bob"));
        assertEquals(2, course.getStudents().size());
        // With every student already in the course there is nothing left to add, so the button is
        // GONE.
        assertEquals(View.GONE, add.getVisibility());

        ListView list = (ListView) detail.findViewById(R.id.list_students);
        longPress(list, 0);
        // Removing the first row frees a student to add again, which brings the button back.
        contextAction(students, R.id.action_remove);

        assertEquals(1, course.getStudents().size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    /** After a rotation each tab holds one list, and adding through it still reaches the course. */
    @Test
    public void courseScreenRecreatedKeepsOneWorkingListPerTab() {
        Course course = course("Algebra");
        student("Ada", "Moe");
        // recreate rebuilds the screen as a rotation would and returns the new instance, which the
        // rest of the test uses.
        FragmentActivity detail = recreate(start(CourseDetailActivity.class,
                new Intent().putExtra("intent_selected_course", course.getId().longValue())));
        // One child per tab container shows the tab fragments were not added a second time on
        // recreation.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.tab_students)).getChildCount());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.tab_quizzes)).getChildCount());

        detail.findViewById(R.id.butt_add_student).performClick();
        Intent selection = started(detail);
        // Adding through the recreated screen still reaches the same stored course.
        result(detail, selection, Activity.RESULT_OK, select(selection, "Moe Ada"));
        assertEquals(1, course.getStudents().size());
    }

    @Test
    public void emptyNameOrMalformedEmailIsRefusedWithTheAppsMessage() {
        // A first name of spaces only counts as empty.
        CreateStudentActivity student = start(CreateStudentActivity.class);
        ((EditText) student.findViewById(R.id.txt_first_name)).setText("   ");
        ((EditText) student.findViewById(R.id.txt_last_name)).setText("Moe");
        menu(student, R.id.action_save);
        assertEquals("The field First Name cannot be empty.", dialogMessage());

        ((EditText) student.findViewById(R.id.txt_first_name)).setText("Ada");
        ((EditText) student.findViewById(R.id.txt_email)).setText("ada@school");
        menu(student, R.id.action_save);
        assertEquals("The field Email Address is not a valid email address.", dialogMessage());
        // After a refused save the screen stays open and nothing is stored.
        assertFalse(student.isFinishing());
        assertTrue(dm.getStudents().isEmpty());

        CreateCourseActivity course = start(CreateCourseActivity.class);
        // An untouched course form is saved to reach the empty-name check.
        menu(course, R.id.action_save);
        assertEquals("The field Course Name cannot be empty.", dialogMessage());
        assertFalse(course.isFinishing());
        assertTrue(dm.getCourses().isEmpty());
    }
}
