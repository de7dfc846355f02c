/*
 * Shared static helpers for the screen tests. logIn signs a teacher in, and the builders then
 * store courses, students, quizzes and sheets through DataManager with ids from its getNew
 * methods. start keeps each Activity's ActivityController in a static map, so that result and
 * recreate can later move that screen through its lifecycle. Each helper that drives a screen ends
 * by idling the main looper, so queued work has run before the test asserts. The map is cleared at
 * each logIn.
 */
package com.dorroza.quickkey.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.adapters.data.SelectableInfo;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What the screen tests share: a logged-in teacher with data made through DataManager, and the
 * screens started, driven and read as a person would.
 */
final class Screens {

    /**
     * Keyed by activity instance; recreate swaps the key to the new instance, and only logIn
     * clears the rest.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private Screens() {
    }

    /** As LoginFragment signs a teacher in. */
    static DataManager logIn() {
        // A fixed profile with id 1 and its token and update time filled in, the fields a server
        // answer would give at sign-in.
        UserResponse profile = new UserResponse();
        profile.id = 1;
        profile.email = "ann@school.example";
        profile.authentication_token = "token";
        profile.updated_at = "2024-01-02T03:04:05.000Z";
        QuickKeyApp.getInstance().logNewUser(profile);
        controllers.clear(); // the screens of the test before
        return QuickKeyApp.getDataManager();
    }

    static Course course(String name) {
        DataManager dm = QuickKeyApp.getDataManager();
        // Each id comes from DataManager's own counter, so ids never clash with data already
        // stored.
        Course course = new Course(dm.getNewCourseId(), name, "");
        dm.addCourse(course);
        return course;
    }

    static Student student(String first, String last, Course... courses) {
        DataManager dm = QuickKeyApp.getDataManager();
        Student student = new Student(dm.getNewStudentId(), first, last, "");
        dm.addStudent(student);
        for (Course course : courses) dm.addStudentToCourse(student, course, false);
        return student;
    }

    /** A quiz of n multiple choice questions, key "A" worth 1 point each. */
    static Quiz quiz(String name, int n, Course... courses) {
        DataManager dm = QuickKeyApp.getDataManager();
        Quiz quiz = new Quiz(dm.getNewQuizId(), name);
        // Unlocked, active and without answers, so the quiz screens allow editing it.
        quiz.setIs_locked(false);
        quiz.setIs_active(true);
        quiz.setHad_answer(false);
        dm.addQuizUser(quiz);
        for (int i = 0; i < n; i++) {
            // Question i sits at position i with key A.
            Question question = new Question(dm.getNewQuestionId(), "A", "", i, "multiple_choice");
            dm.addQuestionToQuiz(quiz, question, new Date());
            // Each question also gets one QuestionAnswer with letter A worth 1 point, which the
            // detail screens show as its first answer row.
            dm.addQuestionAnswerToQuestion(question, new QuestionAnswer(dm.getNewQuestionAnswerId(), "A", "", 1f, -1), new Date());
        }
        for (Course course : courses) dm.addQuizToCourse(quiz, course, false);
        return quiz;
    }

    /** As EditQuizSheetActivity saves a scanned sheet: the sheet, then one answer per question. */
    static QuizSheet sheet(Course course, Quiz quiz, Student student, String... letters) {
        DataManager dm = QuickKeyApp.getDataManager();
        // Ties the course, quiz, student and signed-in user's id together.
        QuizSheet sheet = new QuizSheet(dm.getNewQuizSheetId(), course.getId(), quiz.getId(), student.getId(),
                dm.getUser().getId().intValue());
        dm.addQuizSheet(sheet);
        // Letters match questions by index: a missing letter leaves that question without an
        // answer, while a surplus letter makes get(i) throw.
        for (int i = 0; i < letters.length; i++) {
            dm.addAnswerToQuizSheet(sheet, new Answer(dm.getNewAnswerId(), sheet.getId(),
                    quiz.getQuestions().get(i).getId(), letters[i], ""));
        }
        // Marked and saved as answered, which is what makes the quiz screens refuse editing.
        quiz.setHad_answer(true);
        dm.updatedQuiz(quiz, new Date());
        return sheet;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so it is visible and
        // interactive when returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Registered so that result and recreate can find this controller from the screen alone.
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * Back on a screen from one it started for a result: it was stopped meanwhile, gets the
     * result once started again, then resumes.
     */
    static void result(Activity screen, Intent started, int resultCode, Intent data) {
        // Only screens started through start are in the map; for any other screen the controller
        // is null and the next line throws.
        ActivityController<?> controller = controllers.get(screen);
        // The order mirrors coming back to a screen: it was paused and stopped while the child
        // ran, then restarted and started before the result arrives.
        controller.pause().stop().restart().start();
        // The result is delivered before resume, as the platform does.
        shadowOf(screen).receiveResult(started, resultCode, data);
        controller.resume();
        idle();
    }

    /** The screen rebuilt as after a rotation: its state saved, a new one made from that state. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T screen) {
        // Removed under the old instance, since recreate puts a new activity behind the same
        // controller.
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(screen);
        controller.recreate();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    static Intent started(Activity from) {
        // Each call takes the next started Intent off the queue, so a second call returns a later
        // one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** SelectionActivity opened with the given Intent: the named rows ticked, then Done. */
    static Intent select(Intent selection, String... names) {
        // Also goes through start, so this screen is registered like the others.
        SelectionActivity screen = start(SelectionActivity.class, selection);
        ListView list = (ListView) screen.findViewById(R.id.list_selection);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SelectableInfo item = (SelectableInfo) list.getAdapter().getItem(i);
            // Names must match exactly; unnamed rows are left alone, and a click flips a row, so
            // naming a row that starts ticked unticks it.
            if (Arrays.asList(names).contains(item.getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.layout_toggle).performClick();
            }
        }
        // Done sets the result Intent that is handed back to the caller.
        menu(screen, R.id.action_done);
        return shadowOf(screen).getResultIntent();
    }

    /** The row at a position of a list, as its adapter draws it. */
    static View row(AbsListView list, int position) {
        // A new view each call, not the one on screen; clicks on it reach the screen through the
        // listeners the adapter sets on the view.
        return list.getAdapter().getView(position, null, list);
    }

    static void longPress(AbsListView list, int position) {
        // Calls the list's listener directly, passing the position as the row id too.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        idle();
    }

    /** Taps an item of the contextual action bar that a long press opened on the host. */
    static void contextAction(Object host, int itemId) {
        try {
            // getDeclaredField looks only at the host's own class for a field named actionMode,
            // not at its superclasses.
            Field field = host.getClass().getDeclaredField("actionMode");
            field.setAccessible(true);
            ActionMode mode = (ActionMode) field.get(host);
            // Null here means the long press opened no action bar.
            assertNotNull("no contextual action bar", mode);
            mode.getMenu().performIdentifierAction(itemId, 0);
            idle();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of passing silently.
            throw new AssertionError(e);
        }
    }

    static void menu(Activity activity, int itemId) {
        // Runs the item as if picked from the options menu; idle lets any work it posts finish.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown since the last reset.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void confirm() {
        // Presses the latest dialog's positive button; with no dialog this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
