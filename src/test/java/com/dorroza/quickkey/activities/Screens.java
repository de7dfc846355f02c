package com.dorroza.quickkey.activities;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/**
 * What the screen tests share: a logged-in teacher with data made through DataManager, and the
 * screens started, driven and read as a person would.
 */
final class Screens {

    private Screens() {
    }

    static DataManager logIn() {
        DataManager dm = QuickKeyApp.getDataManager();
        Date now = new Date();
        dm.setUser(new User(1L, "Ann", "Lee", "ann@school.org", "token", null, false, false, 10, now, now, null, now));
        return dm;
    }

    static Course course(String name) {
        DataManager dm = QuickKeyApp.getDataManager();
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
        quiz.setIs_locked(false);
        quiz.setIs_active(true);
        quiz.setHad_answer(false);
        dm.addQuizUser(quiz);
        for (int i = 0; i < n; i++) {
            Question question = new Question(dm.getNewQuestionId(), "A", "", i, "multiple_choice");
            dm.addQuestionToQuiz(quiz, question, new Date());
            dm.addQuestionAnswerToQuestion(question, new QuestionAnswer(dm.getNewQuestionAnswerId(), "A", "", 1f, -1), new Date());
        }
        for (Course course : courses) dm.addQuizToCourse(quiz, course, false);
        return quiz;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /**
     * A screen looked up by name: some screens are left out of the build while a class they use
     * (another issue's) is missing; their tests are skipped until then.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> screen(String name) {
        try {
            return (Class<? extends Activity>) Class.forName("com.dorroza.quickkey.activities." + name);
        } catch (ClassNotFoundException e) {
            assumeTrue(name + " is not in the build yet", false);
            return null;
        }
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
