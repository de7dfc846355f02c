/*
 * Drives the quiz screens the way a person would, through the helpers in Screens, and checks both
 * the stored quiz and the labels shown. Each test first builds its courses, students, quizzes and
 * sheets through DataManager. It then starts a screen with an Intent, clicks its views or menu
 * items, and takes the Intent that screen started to open the next one. A child screen's answer
 * travels back only when the test hands its result Intent to the parent through Screens.result, so
 * the child must have saved before that call. setUp signs in before every test, which also forgets
 * the screens of the test before.
 */
package com.dorroza.quickkey.activities;

import static com.dorroza.quickkey.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.create.CreateQuizActivity;
import com.dorroza.quickkey.activities.detail.QuestionDetailActivity;
import com.dorroza.quickkey.activities.detail.QuizDetailActivity;
import com.dorroza.quickkey.activities.detail.TakenQuizDetailActivity;
import com.dorroza.quickkey.activities.edit.EditQuizActivity;
import com.dorroza.quickkey.activities.selections.ChooseCourseToScanActivity;
import com.dorroza.quickkey.activities.selections.CourseSelectionActivity;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.adapters.QuestionCheckAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuestionInfo;
import com.dorroza.quickkey.adapters.data.SelectableInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Quizzes through their screens: create with an answer key, edit, delete, and the two detail
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizScreensTest {

    /**
     * The logged-in user's DataManager, used to read quizzes back after the screens have saved
     * them.
     */
    DataManager dm;

    @Before
    public void setUp() {
        // logIn also clears the map of screen controllers, so result and recreate only find
        // screens started in this test.
        dm = logIn();
    }

    /**
     * Six questions; the second keyed C on its row; the first given a second answer and points in
     * QuestionDetailActivity; then the course picked in CourseSelectionActivity.
     */
    @Test
    public void createQuizWithItsAnswerKeyForACourse() {
        // Kept to check by identity later: the test expects the course selection list to show this
        // course at row 0, ahead of the second course.
        Course algebra = course("Algebra");
        course("Biology");
        Activity create = start(CreateQuizActivity.class);
        ((EditText) create.findViewById(R.id.txt_quiz_name)).setText("Week 1");
        EditText count = (EditText) create.findViewById(R.id.txt_custom_nr_questions);
        count.setText("6");
        count.setText("-"); // no number: the count before it stays
        // The field itself is shown with the earlier count again, not just the count held behind
        // it.
        assertEquals("6", count.getText().toString());
        ListView rows = (ListView) create.findViewById(R.id.list_questions);
        // Six rows come from the count typed into the field.
        assertEquals(6, rows.getAdapter().getCount());

        // On a list row a second letter replaces the first: clicking A and then C leaves C as the
        // key asserted at the end, not AC.
        View second = row(rows, 1);
        second.findViewById(R.id.question_a).performClick();
        second.findViewById(R.id.question_c).performClick();

        // advance_info1 opens QuestionDetailActivity for the first question; started() takes the
        // Intent it fired, and that same Intent must be passed to result so the create screen
        // matches its request.
        row(rows, 0).findViewById(R.id.advance_info1).performClick();
        Intent detailIntent = started(create);
        QuestionDetailActivity detail = start(QuestionDetailActivity.class, detailIntent);
        // In the detail screen the answers are child views of a LinearLayout, reached by the same
        // id that names the question list on the create screen.
        LinearLayout answers = (LinearLayout) detail.findViewById(R.id.list_questions);
        ((EditText) answers.getChildAt(0).findViewById(R.id.edt_point)).setText("2");
        // Adds a second answer row under the first one; that first row kept key A from the quiz
        // defaults and was just given 2 points.
        detail.findViewById(R.id.butt_add_answer).performClick();
        answers.getChildAt(1).findViewById(R.id.question_b).performClick();
        ((EditText) answers.getChildAt(1).findViewById(R.id.edt_point)).setText("1");
        // Saving sets the detail's result; result then cycles the create screen through stop and
        // restart before delivering it with RESULT_OK.
        menu(detail, R.id.action_save);
        result(create, detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        // Next does not save yet; it opens the course selection for the new quiz.
        menu(create, R.id.action_next);
        Intent coursesIntent = started(create);
        Activity courses = start(CourseSelectionActivity.class, coursesIntent);
        ListView courseRows = (ListView) courses.findViewById(R.id.list_selection);
        // Ticks the first course row, which the test expects to be the first course made.
        row(courseRows, 0).findViewById(R.id.layout_toggle).performClick();
        courses.findViewById(R.id.button_save).performClick();
        // The result code is read from the selection screen rather than fixed, so this follows
        // whatever code its save button sets.
        result(create, coursesIntent, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());

        // Once the courses come back, the create screen saves and finishes by itself with
        // RESULT_OK.
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Quiz quiz = dm.getQuizzes().get(0);
        assertEquals("Week 1", quiz.getName());
        assertEquals(6, quiz.getQuestions().size());
        // The first question's answers keep their order: the default A now worth 2 points, then
        // the added B worth 1.
        List<QuestionAnswer> first = quiz.getQuestions().get(0).getAnswers();
        assertEquals(2, first.size());
        assertEquals("A", first.get(0).getAnswer_letter());
        assertEquals(2f, first.get(0).getPoint(), 0);
        assertEquals("B", first.get(1).getAnswer_letter());
        assertEquals(1f, first.get(1).getPoint(), 0);
        assertEquals("C", quiz.getQuestions().get(1).getAnswer_letter());
        assertEquals(1, quiz.getCourses().size());
        assertSame(algebra, quiz.getCourses().get(0));
    }

    /** The user's toggles outlive a rotation, over the courses the screen was started with. */
    @Test
    public void courseSelectionKeepsItsTogglesOverARotation() {
        Course algebra = course("Algebra");
        course("Biology");
        // Started with only the first course preselected through the "selectedCourses" extra.
        Activity courses = start(CourseSelectionActivity.class, new Intent().putParcelableArrayListExtra(
                "selectedCourses", new ArrayList<SelectableInfo>(List.of(new CourseInfo(algebra)))));
        // The user also ticks row 1; after the rebuild both rows must be ticked, so the toggle is
        // restored from saved state and does not fall back to the extra's single course.
        row((ListView) courses.findViewById(R.id.list_selection), 1).findViewById(R.id.layout_toggle).performClick();

        ListView rows = (ListView) recreate(courses).findViewById(R.id.list_selection);
        assertTrue(((SelectableInfo) rows.getAdapter().getItem(0)).isSelected());
        assertTrue(((SelectableInfo) rows.getAdapter().getItem(1)).isSelected());
    }

    /** Opened with no quiz id, and none kept from before, the course choice for a scan closes. */
    @Test
    public void courseChoiceToScanClosesWithoutAQuiz() {
        // Given a scan mode but no quiz id, the screen is already finishing right after setup.
        Activity choose = start(ChooseCourseToScanActivity.class, new Intent().putExtra("intent_scan_mode_result", 1));
        assertTrue(choose.isFinishing());
    }

    /**
     * From QuizDetailActivity: renamed; its second question toggled and removed; a question added
     * and keyed D, and a fourth added; the first question's answers changed in
     * QuestionDetailActivity; moved from one course to another, with a student; the detail's
     * header shows the new count and the untaken student.
     */
    @Test
    public void editQuiz() {
        Course algebra = course("Algebra");
        Course biology = course("Biology");
        // The second course's only student; once the quiz moves to that course, this student is
        // the one counted as untaken.
        student("Eve", "Doe", biology);
        Quiz quiz = quiz("Week 1", 3, algebra);
        // Kept to check that it is gone from the quiz after the edit.
        Question removed = quiz.getQuestions().get(1);
        QuizDetailActivity quizDetail = start(QuizDetailActivity.class,
                new Intent().putExtra("intent_selected_quiz", quiz.getId().longValue()));
        menu(quizDetail, R.id.action_edit);
        // The edit Intent is kept so the detail screen can be handed the edit's result at the end.
        Intent editIntent = started(quizDetail);
        EditQuizActivity edit = start(EditQuizActivity.class, editIntent);
        EditText name = (EditText) edit.findViewById(R.id.txt_quiz_name);
        EditText count = (EditText) edit.findViewById(R.id.txt_custom_nr_questions);
        ListView rows = (ListView) edit.findViewById(R.id.list_questions);
        assertEquals("Week 1", name.getText().toString());
        assertEquals("3", count.getText().toString());

        name.setText("Week 1 (b)");
        // question_selector1 marks row 1 for removal; action_remove then deletes the marked rows,
        // and the count field follows from 3 to 2.
        row(rows, 1).findViewById(R.id.question_selector1).performClick();
        menu(edit, R.id.action_remove);
        assertEquals("2", count.getText().toString());
        // Raising the count back to 3 appends a fresh row at position 2, which is then keyed A and
        // then D, leaving D.
        count.setText("3");
        View added = row(rows, 2);
        added.findViewById(R.id.question_a).performClick();
        added.findViewById(R.id.question_d).performClick();
        // A fourth row is added and left with its default key.
        count.setText("4");

        // On the edit screen the edit_button of a row opens the question detail, as advance_info1
        // did on the create screen.
        row(rows, 0).findViewById(R.id.edit_button).performClick();
        Intent detailIntent = started(edit);
        QuestionDetailActivity detail = start(QuestionDetailActivity.class, detailIntent);
        LinearLayout answers = (LinearLayout) detail.findViewById(R.id.list_questions);
        ((EditText) answers.getChildAt(0).findViewById(R.id.edt_point)).setText("3");
        detail.findViewById(R.id.butt_add_answer).performClick();
        // Unlike a list row, an answer row in the detail screen combines letters: B and then C
        // give "BC", as asserted below.
        answers.getChildAt(1).findViewById(R.id.question_b).performClick();
        answers.getChildAt(1).findViewById(R.id.question_c).performClick();
        ((EditText) answers.getChildAt(1).findViewById(R.id.edt_point)).setText("1");
        menu(detail, R.id.action_save);
        result(edit, detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        menu(edit, R.id.action_next);
        // The edit screen opens the generic SelectionActivity here, not CourseSelectionActivity.
        Intent selection = started(edit);
        assertEquals(SelectionActivity.class.getName(), selection.getComponent().getClassName());
        // The quiz starts linked to the first course, so naming both courses flips the first off
        // and the second on; only the second course remains, as asserted below.
        result(edit, selection, Activity.RESULT_OK, select(selection, "Algebra", "Biology"));

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Week 1 (b)", quiz.getName());
        List<Question> questions = quiz.getQuestions();
        assertEquals(4, questions.size());
        assertFalse(questions.contains(removed));
        // After the removal and the two additions, positions run 0 to 3 with no gap.
        for (int i = 0; i < 4; i++) assertEquals(i, questions.get(i).getPosition().intValue());
        List<QuestionAnswer> first = questions.get(0).getAnswers();
        assertEquals(2, first.size());
        assertEquals(3f, first.get(0).getPoint(), 0);
        assertEquals("BC", first.get(1).getAnswer_letter());
        // The question's own letter and its first QuestionAnswer both read D, so the edit screen
        // keeps the two in step.
        assertEquals("D", questions.get(2).getAnswer_letter());
        assertEquals("D", questions.get(2).getAnswers().get(0).getAnswer_letter());
        assertEquals(1, quiz.getCourses().size());
        assertSame(biology, quiz.getCourses().get(0));
        // The link is dropped on the course's side as well, not only from the quiz.
        assertTrue(algebra.getQuizzes().isEmpty());

        // The detail screen gets the edit's OK with no data and refreshes its header: the new
        // name, 4 questions and the one untaken student of the new course.
        result(quizDetail, editIntent, Activity.RESULT_OK, null);
        assertEquals("Week 1 (b)", text(quizDetail, R.id.lbl_quiz_name));
        assertEquals("4 questions", text(quizDetail, R.id.lbl_nr_questions));
        assertEquals("1 Untaken", text(quizDetail, R.id.lbl_nr_untaken));
    }

    /** A gridded-response row keeps its caption; a toggle on a row with no delegate is harmless. */
    @Test
    public void griddedQuestionRowsShowTheirCaption() {
        Quiz quiz = quiz("Week 1", 2, course("Algebra"));
        Question gridded = quiz.getQuestions().get(1);
        // Question 1 becomes an exact-match question with an answer text, saved through
        // updatedQuestion before the screen opens so its list reads the new type.
        gridded.setQuestion_type(Constants.QUESTION_TYPE_EXACT_MATCH);
        gridded.setAnswer_text("12");
        dm.updatedQuestion(gridded, new Date());
        QuizDetailActivity detail = start(QuizDetailActivity.class,
                new Intent().putExtra("intent_selected_quiz", quiz.getId().longValue()));
        ListView rows = (ListView) detail.findViewById(R.id.list_questions);
        // Such a row shows the caption in the label that otherwise holds the answer count.
        assertEquals("Gridded Response", ((TextView) row(rows, 1).findViewById(R.id.lbl_answers_count)).getText().toString());

        menu(detail, R.id.action_edit);
        EditQuizActivity edit = start(EditQuizActivity.class, started(detail));
        rows = (ListView) edit.findViewById(R.id.list_questions);
        assertEquals("Gridded Response", ((TextView) row(rows, 1).findViewById(R.id.lbl_answers_count)).getText().toString());

        // Built with no delegate; toggling its selector must not throw, and the test passes as
        // long as nothing does.
        QuestionCheckAdapter bare = new QuestionCheckAdapter(edit, R.layout.item_adapter_question_selector);
        bare.add(new QuestionInfo("A", "", -1));
        ((ToggleButton) bare.getView(0, null, rows).findViewById(R.id.question_selector1)).toggle();
    }

    /** Locked as the scanning screens save it; answered by a saved sheet. */
    @Test
    public void editIsRefusedForALockedOrAnsweredQuiz() {
        Course algebra = course("Algebra");
        Quiz locked = quiz("Locked", 2, algebra);
        locked.setIs_locked(true);
        // The lock only counts once it is saved through updatedQuiz.
        dm.updatedQuiz(locked, new Date());
        Quiz answered = quiz("Answered", 2, algebra);
        // sheet marks the quiz as having had answers, the second reason edit is refused.
        sheet(algebra, answered, student("Ada", "Moe", algebra), "A", "A");

        for (Quiz quiz : new Quiz[]{locked, answered}) {
            // Cleared each round so dialogMessage reads this quiz's dialog, not the one left from
            // the previous quiz.
            ShadowAlertDialog.reset();
            Activity detail = start(QuizDetailActivity.class,
                    new Intent().putExtra("intent_selected_quiz", quiz.getId().longValue()));
            menu(detail, R.id.action_edit);
            assertEquals("This quiz already has results or is locked, so it cannot be modified.", dialogMessage());
            // Besides the message, no edit screen was started.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void deleteQuizAndItsLinksGo() {
        Course algebra = course("Algebra");
        Quiz quiz = quiz("Week 1", 2, algebra);
        Activity detail = start(QuizDetailActivity.class,
                new Intent().putExtra("intent_selected_quiz", quiz.getId().longValue()));

        menu(detail, R.id.action_delete);
        // Delete asks first; confirm presses the dialog's positive button.
        confirm();

        assertTrue(detail.isFinishing());
        assertNull(dm.getQuiz(quiz.getId()));
        // The quiz is gone from the store and from the course's own list.
        assertTrue(algebra.getQuizzes().isEmpty());
    }

    /** Ada scores 75 % in Algebra, Cid 100 % in Biology; Bob has not taken it. */
    @Test
    public void quizDetailShowsItsQuestionsCoursesAndAverage() {
        Course algebra = course("Algebra");
        Course biology = course("Biology");
        Quiz quiz = quiz("Week 1", 4, algebra, biology);
        // The first sheet has B on question 3, so 3 of the 4 match the key A: 75 %.
        sheet(algebra, quiz, student("Ada", "Moe", algebra), "A", "A", "B", "A");
        student("Bob", "Roe", algebra);
        // All four match in the other course's sheet: 100 %.
        sheet(biology, quiz, student("Cid", "Poe", biology), "A", "A", "A", "A");
        Activity detail = start(QuizDetailActivity.class,
                new Intent().putExtra("intent_selected_quiz", quiz.getId().longValue()));

        assertEquals("Week 1", text(detail, R.id.lbl_quiz_name));
        assertEquals("4 questions", text(detail, R.id.lbl_nr_questions));
        // The average is over the two sheets only, (75 + 100) / 2 = 87.5; the student without a
        // sheet is not counted as zero.
        assertEquals("87.5%", text(detail, R.id.lbl_avg_score));
        // Among the students of both courses, only the one without a sheet counts as untaken.
        assertEquals("1 Untaken", text(detail, R.id.lbl_nr_untaken));
        TabHost tabs = (TabHost) detail.findViewById(R.id.quiz_detail_tabhost);
        // The tab's indicator view is reached through the shadow of its spec, found by the tag
        // "courses".
        View coursesTab = shadowOf(shadowOf(tabs).getSpecByTag("courses")).getIndicatorAsView();
        assertEquals("Courses: 2", ((TextView) coursesTab.findViewById(R.id.tab_txt_view)).getText().toString());
        assertEquals(4, ((ListView) detail.findViewById(R.id.list_questions)).getAdapter().getCount());
        assertEquals(2, ((ListView) detail.findViewById(R.id.list_courses)).getAdapter().getCount());
    }

    /** Linked to every course, the quiz has no course to add until one is removed. */
    @Test
    public void removingACourseFromAQuizInEveryCourseShowsTheAddButtonAgain() {
        Quiz quiz = quiz("Week 1", 1, course("Algebra"), course("Biology"));
        QuizDetailActivity detail = start(QuizDetailActivity.class,
                new Intent().putExtra("intent_selected_quiz", quiz.getId().longValue()));
        View add = detail.findViewById(R.id.butt_add_course);
        // Hidden because every course that exists is already linked to the quiz.
        assertEquals(View.GONE, add.getVisibility());

        // The long press opens a contextual action bar on the fragment held in tab_courses;
        // contextAction then taps Remove in it.
        longPress((ListView) detail.findViewById(R.id.list_courses), 0);
        contextAction(detail.getSupportFragmentManager().findFragmentById(R.id.tab_courses), R.id.action_remove);
        assertEquals(1, quiz.getCourses().size());
        // With one course free again, the add button shows.
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    /** Ada, in both courses of the quiz, is listed once. */
    @Test
    public void takenQuizDetailSplitsItsStudents() {
        Course algebra = course("Algebra");
        Course biology = course("Biology");
        Quiz quiz = quiz("Week 1", 2, algebra, biology);
        // This student is in both courses but has one sheet, made in the first course; the list
        // must hold them once.
        sheet(algebra, quiz, student("Ada", "Moe", algebra, biology), "A", "B");
        student("Bob", "Roe", algebra);
        Activity detail = start(TakenQuizDetailActivity.class,
                new Intent().putExtra("intent_selected_quiz", quiz.getId().longValue()));

        // Rows show the last name before the first.
        assertEquals(List.of("Moe Ada"), names((ListView) detail.findViewById(R.id.listViewTaken)));
        assertEquals(List.of("Roe Bob"), names((ListView) detail.findViewById(R.id.listViewUntaken)));
    }

    private static String text(Activity screen, int id) {
        // Reads the text of a TextView on a screen, found by id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        // Each row is drawn fresh through row() and its lbl_name read, one name per adapter
        // position.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.lbl_name)).getText().toString());
        }
        return names;
    }
}
