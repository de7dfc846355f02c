/*
 * Drives the answer-sheet screens under Robolectric against data built by ResultsFixture, then
 * checks both what the screens show and what was written to the QuizSheet objects. setUp gives
 * every test the same Fractions quiz with Bo's and Cy's Math sheets, Bo's Art sheet, and Di
 * enrolled in Math with no sheet. Each test starts an activity from an intent made by sheetIntent
 * or createSheet and clicks rows reached through the row helpers. It calls idle after a click, so
 * posted work such as dialogs has run before the next step reads it. Scores are percentages of the
 * quiz's four points.
 */
package com.dorroza.quickkey.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.MultipleQuizSheetDetailActivity;
import com.dorroza.quickkey.activities.detail.QuizSheetDetailActivity;
import com.dorroza.quickkey.activities.edit.EditQuizSheetActivity;
import com.dorroza.quickkey.activities.results.CourseResultActivity;
import com.dorroza.quickkey.activities.results.QuizResultActivity;
import com.dorroza.quickkey.adapters.QuizSheetViewPagerAdapter;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The answer-sheet screens: the sheet viewer with open-response grading, sheet edit and delete,
 * and EditQuizSheetActivity's create mode.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizSheetsTest {

    /**
     * A new fixture for each test; it stores through the app's data manager, so what it saves is
     * what the screens started here read.
     */
    ResultsFixture data;
    Course math, art;
    Student bo, cy, di;
    Quiz quiz;
    /**
     * Only the Math sheets are held, because every screen here is opened on the Math course; Bo's
     * Art sheet is made but not kept.
     */
    QuizSheet boMath, cyMath;

    @Before
    public void setUp() {
        data = new ResultsFixture();
        math = data.course("Math");
        art = data.course("Art");
        // Cy is made before Bo, yet Bo's sheet is page 0 in the viewer, so the pages follow the
        // names and not the order of creation.
        cy = data.student("Cy", "Brown", math);
        bo = data.student("Bo", "Adams", math, art);
        di = data.student("Di", "Clark", math);
        quiz = data.quiz("Fractions", math, art);
        cyMath = data.sheet(cy, quiz, math, "A", "C", "");   // 1 of 4 points: 25 %
        boMath = data.sheet(bo, quiz, math, "A", "B", "");   // 2 of 4 points: 50 %
        data.sheet(bo, quiz, art, "A", "B", "A");            // another course: not paged
    }

    @Test
    public void viewerPagesThroughTheCourseSheetsAndGradingChangesTheScore() {
        // Opened on Cy.
        MultipleQuizSheetDetailActivity viewer = Robolectric.buildActivity(MultipleQuizSheetDetailActivity.class,
                sheetIntent(MultipleQuizSheetDetailActivity.class, cy)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.vpg_quiz_sheets);

        // Only the Math sheets, by student; it opens on the selected student's sheet.
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are Adams Bo at 0 and Brown Cy at 1; Di has no sheet and the Art sheet is in
        // another course, so the count is 2 and the selected Cy sits on page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Brown Cy", label(page(viewer, 1), R.id.lbl_student_name));

        // Moves to Bo's page and lets the looper run the page change before page(viewer, 0) reads
        // the fragment's view.
        pager.setCurrentItem(0);
        idle();
        View page = page(viewer, 0);
        assertEquals("Adams Bo", label(page, R.id.lbl_student_name));
        assertEquals("Math", label(page, R.id.lbl_course_name));
        // Before grading: question 1 A right (1 point), question 2 B right (1 point), question 3
        // blank, so 2 of 4.
        assertEquals(50, boMath.getPercentResult());

        // Grade the open response (question 3) with B: 1 of 2 points.
        row(page, 2).findViewById(R.id.btn_grade_answer).performClick();
        idle();
        AlertDialog grade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is B, which the fixture's open-response question values at 1 of its 2 points.
        shadowOf(grade).clickOnItem(1);
        grade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("B", boMath.getAnswers().get(2).getAnswer_letter());
        // 2 + 1 = 3 of 4 points after grading.
        assertEquals(75, boMath.getPercentResult());
        // Only the number at the end of the label is checked: 1.0 point for B.
        assertTrue(label(row(page, 2), R.id.txt_points_earned).endsWith("1.0"));
        // The pro tip about grading several students follows.
        assertEquals(viewer.getString(R.string.dialog_grade_multiple_students),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    /** With question 1 gone its answer has no row, so question 3 is the second row. */
    @Test
    public void gradingARowChangesThatQuestionsAnswerWhenAnEarlierQuestionIsGone() {
        // Removes question 1 from the quiz only; Bo's sheet still holds three answers, as the
        // letters checked below show.
        data.dm.removeQuestionFromQuiz(quiz, quiz.getQuestions().get(0));
        MultipleQuizSheetDetailActivity viewer = Robolectric.buildActivity(MultipleQuizSheetDetailActivity.class,
                sheetIntent(MultipleQuizSheetDetailActivity.class, bo)).setup().get();
        // With question 1 gone the rows are question 2, then question 3, so row 1 is question 3.
        row(page(viewer, 0), 1).findViewById(R.id.btn_grade_answer).performClick();
        idle();
        AlertDialog grade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is A.
        shadowOf(grade).clickOnItem(0);
        grade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Only index 2, question 3's answer, went from blank to A; index 0 is still the answer to
        // the removed question.
        assertEquals(Arrays.asList("A", "B", "A"), letters(boMath));
    }

    @Test
    public void editingASheetChangesItsScoreAndDeletingTakesItOutOfTheResults() {
        // Opened on Bo, so the current page, the one the menu acts on, is Bo's sheet at page 0.
        MultipleQuizSheetDetailActivity viewer = Robolectric.buildActivity(MultipleQuizSheetDetailActivity.class,
                sheetIntent(MultipleQuizSheetDetailActivity.class, bo)).setup().get();

        // Edit: the viewer opens EditQuizSheetActivity on the current sheet.
        shadowOf(viewer).clickMenuItem(R.id.action_edit);
        // The viewer started the editor for a result; the same intent builds a real editor here
        // and is later handed back through receiveResult.
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        EditQuizSheetActivity editor = Robolectric.buildActivity(EditQuizSheetActivity.class, edit).setup().get();
        // Row 1 is question 2. A tap on the selected letter clears it, and the next tap sets D, so
        // the stored letter becomes D alone.
        row(editor, 1).findViewById(R.id.answer_b).performClick();   // unselects B
        row(editor, 1).findViewById(R.id.answer_d).performClick();   // selects D
        shadowOf(editor).clickMenuItem(R.id.action_save);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("D", boMath.getAnswers().get(1).getAnswer_letter());
        // Question 1 right (1 point), question 2 D wrong, question 3 still blank: 1 of 4.
        assertEquals(25, boMath.getPercentResult());

        // Back in the viewer the page shows the new answer.
        shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK, null);
        // Lets the viewer's handling of the result run before the row is rebuilt from the adapter.
        idle();
        // D earns nothing on question 2, so the row ends in 0.0.
        assertTrue(label(row(page(viewer, 0), 1), R.id.txt_points_earned).endsWith("0.0"));

        // Delete: the sheet leaves the pager and the result screens.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        // The delete waits for this confirmation; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Cy's sheet is the only page left.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vpg_quiz_sheets)).getAdapter().getCount());
        // Null means Bo has no Math sheet for this quiz; his Art sheet is not looked up.
        assertNull(bo.getQuizSheet(quiz.getId(), math.getId()));
        // Built after the delete, so the screen reads the stored data as it now is.
        Activity courseResults = Robolectric.buildActivity(CourseResultActivity.class, new Intent()
                .putExtra("intent_selected_course", math.getId().intValue())).setup().get();
        View boRow = row(courseResults.getWindow().getDecorView(), R.id.list_students, 0);
        // 0|1 means Bo has now taken none of Math's one quiz.
        assertEquals("Adams Bo 0|1", label(boRow, R.id.lbl_name) + " " + label(boRow, R.id.lbl_taken));
        // Question 2 over the quiz's sheets left: Cy's C in Math, Bo's B in Art (it was 33.33 with Bo's D).
        Activity quizResults = Robolectric.buildActivity(QuizResultActivity.class, new Intent()
                .putExtra("intent_selected_quiz", quiz.getId())).setup().get();
        View byQuestions = quizResults.findViewById(R.id.tab_by_questions);
        // Index 1 of the by-question list is question 2; its label is the avg_score string, a
        // space, then the percent.
        assertEquals(quizResults.getString(R.string.avg_score) + " 50.0%",
                label(row(byQuestions, R.id.list_students, 1), R.id.lbl_score));
        // One sheet is still paged, so the viewer stays open.
        assertFalse(viewer.isFinishing());

        // Deleting the last sheet closes the viewer.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        // Confirms the delete of Cy's sheet, which leaves the pager with no pages.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void createModeSavesANewSheetAndRefusesOnceTheMonthlyQuotaIsSpent() {
        // With the limit at 1, the first create below succeeds even though setUp already stored
        // sheets through the fixture, and the second is refused.
        QuickKeyApp.setQuizSheetLimit("1");
        // Ed is enrolled in Math with no sheet, ready for the refused create.
        Student ed = data.student("Ed", "Evans", math);

        // The "-" is saved as an empty letter, as the letters checked below show.
        EditQuizSheetActivity create = createSheet(di, "A", "-", "B");
        shadowOf(create).clickMenuItem(R.id.action_save);

        QuizSheet saved = di.getQuizSheet(quiz.getId(), math.getId());
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals(Arrays.asList("A", "", "B"), letters(saved));
        // Question 1 A (1 point), question 2 blank (0), question 3 B (1 point): 2 of 4.
        assertEquals(50, saved.getPercentResult());

        // The month's single sheet is used: the next one is refused and nothing is saved.
        EditQuizSheetActivity refused = createSheet(ed, "A", "B", "A");
        shadowOf(refused).clickMenuItem(R.id.action_save);

        // A refused save leaves the editor open.
        assertFalse(refused.isFinishing());
        assertNull(ed.getQuizSheet(quiz.getId(), math.getId()));
        // The message is the quota string with the limit, 1, filled in.
        assertEquals(String.format(refused.getString(R.string.alert_quizsheet_quota), 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void singleSheetViewerGradesAndClosesWithoutASheet() {
        // Di has no Math sheet, so the single-sheet viewer finishes at once.
        Activity none = Robolectric.buildActivity(QuizSheetDetailActivity.class,
                sheetIntent(QuizSheetDetailActivity.class, di)).setup().get();
        assertTrue(none.isFinishing());

        QuizSheetDetailActivity detail = Robolectric.buildActivity(QuizSheetDetailActivity.class,
                sheetIntent(QuizSheetDetailActivity.class, cy)).setup().get();
        assertEquals("Brown Cy", label(detail.getWindow().getDecorView(), R.id.lbl_student_name));
        // All three questions are present here, so row 2 is question 3.
        row(detail, 2).findViewById(R.id.btn_grade_answer).performClick();
        idle();
        AlertDialog grade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(grade).clickOnItem(0);
        grade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Cy's 1 point plus 2 for A on question 3: 3 of 4.
        assertEquals(75, cyMath.getPercentResult());
    }

    /** Question 1 deleted: its answer is not listed, and each row still writes its own answer. */
    @Test
    public void withAQuestionDeletedGradingAndEditingChangeTheRowsOwnAnswer() {
        data.dm.removeQuestionFromQuiz(quiz, quiz.getQuestions().get(0));

        QuizSheetDetailActivity detail = Robolectric.buildActivity(QuizSheetDetailActivity.class,
                sheetIntent(QuizSheetDetailActivity.class, cy)).setup().get();
        row(detail, 1).findViewById(R.id.btn_grade_answer).performClick();   // question 3
        idle();
        AlertDialog grade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A goes to index 2, question 3's answer; index 1 keeps Cy's C.
        shadowOf(grade).clickOnItem(0);
        grade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("A", "C", "A"), letters(cyMath));

        // Opened with sheetIntent alone, with no initial answers, the editor works on Cy's stored
        // sheet.
        EditQuizSheetActivity editor = Robolectric.buildActivity(EditQuizSheetActivity.class,
                sheetIntent(EditQuizSheetActivity.class, cy)).setup().get();
        row(editor, 0).findViewById(R.id.answer_c).performClick();   // question 2: C unselected
        row(editor, 0).findViewById(R.id.answer_d).performClick();   // D selected
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Row 0 wrote index 1, question 2's answer; the A of the removed question at index 0 is
        // untouched.
        assertEquals(Arrays.asList("A", "D", "A"), letters(cyMath));
    }

    /* ------------------------------------------------------------------------------------------ */

    private Intent sheetIntent(Class<?> screen, Student student) {
        // The quiz, course and student ids under the extra keys the sheet screens read; the course
        // is always Math.
        return new Intent(QuickKeyApp.getInstance(), screen)
                .putExtra("intent_selected_quiz", quiz.getId())
                .putExtra("intent_selected_course", math.getId())
                .putExtra("intent_selected_student", student.getId());
    }

    /**
     * Adds one initial answer string per question; with them the editor saves a new sheet for the
     * student, as the create test shows.
     */
    private EditQuizSheetActivity createSheet(Student student, String... initialAnswers) {
        Intent intent = sheetIntent(EditQuizSheetActivity.class, student)
                .putCharSequenceArrayListExtra("intent_initial_answers",
                        new ArrayList<CharSequence>(Arrays.asList(initialAnswers)));
        return Robolectric.buildActivity(EditQuizSheetActivity.class, intent).setup().get();
    }

    private static View page(MultipleQuizSheetDetailActivity viewer, int position) {
        ViewPager pager = viewer.findViewById(R.id.vpg_quiz_sheets);
        // Returns the view of the page's fragment, the one the pager shows, taken by position from
        // the adapter's fragment list.
        return ((QuizSheetViewPagerAdapter) pager.getAdapter()).getFragments().get(position).getView();
    }

    private static View row(Activity activity, int position) {
        // The decor view is the window's root, so the search covers the whole screen.
        return row(activity.getWindow().getDecorView(), position);
    }

    /** The answer row as the list shows it. */
    private static View row(View screen, int position) {
        // The list of answers is the one the sheet viewer, the single viewer and the editor all
        // use.
        return row(screen, R.id.list_answers, position);
    }

    private static View row(View screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // A null convertView makes the adapter build a new row for any position, visible or not;
        // clicks on it run the listeners the adapter set.
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Lists the letters in the sheet's answer order, which still includes answers to removed
     * questions, so index i is the answer stored for the fixture's question i.
     */
    private static ArrayList<String> letters(QuizSheet sheet) {
        ArrayList<String> letters = new ArrayList<String>();
        for (Answer answer : sheet.getAnswers())
            letters.add(answer.getAnswer_letter());
        return letters;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as dialogs shown and page changes posted
        // by the clicks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
