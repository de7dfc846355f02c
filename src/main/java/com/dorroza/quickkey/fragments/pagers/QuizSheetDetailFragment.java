/*
 * Shows one graded quiz sheet: the course, quiz and student names above a list of the sheet's
 * answers, each paired with the question's correct answer and the points earned. onCreateView
 * loads the sheet by the id argument set in createInstance, binds an AnswerAdapter to the answers
 * list and fills that list through configureAnswers. The adapter reports grade-it taps back
 * through onGradeItClicked. That method opens a single-choice dialog of the question's answer
 * options, and confirming a different choice saves the answer and the sheet and then rebuilds the
 * list. configureAnswers also runs again when a result with request code 201 and RESULT_OK
 * arrives.
 */
package com.dorroza.quickkey.fragments.pagers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.MultipleQuizSheetDetailActivity;
import com.dorroza.quickkey.adapters.AnswerAdapter;
import com.dorroza.quickkey.adapters.data.AnswerInfo;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.QuizSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QuizSheetDetailFragment extends Fragment implements AnswerAdapter.AnswerAdapterDelegate {

    /** ==============================================================================================
     * Properties
     * ============================================================================================== */

    private QuizSheet quizSheet;
    /**
     * Display wrappers built from the sheet's quiz, course and student when the sheet is loaded;
     * the three labels read their names from these.
     */
    private QuizInfo quiz;
    private CourseInfo course;
    private StudentInfo student;

    private TextView lblCourseName;
    private TextView lblQuizName;
    private TextView lblStudentName;

    private ListView listViewAnswers;
    /**
     * Backing list handed to the AnswerAdapter; configureAnswers clears and refills it in place,
     * so the adapter keeps seeing the same list object.
     */
    private ArrayList<AnswerInfo> answers;

    /**
     * Returns -1 until onCreateView has loaded the sheet.
     */
    public long getQuizSheetId() {
        return quizSheet == null ? -1 : this.quizSheet.getId();
    }

    /** ==============================================================================================
     * Factory method
     * ============================================================================================== */

    public static QuizSheetDetailFragment createInstance(long id) {
        // The sheet id travels in the arguments bundle, which onCreateView reads on the first view
        // creation.
        Bundle args = new Bundle();
        args.putLong(Constants.ik_quiz_sheet_id, id);

        QuizSheetDetailFragment instance = new QuizSheetDetailFragment();
        instance.setArguments(args);

        return instance;
    }

    /** ==============================================================================================
     * Fragment's Lifecycle
     * ============================================================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.activity_quiz_sheet_detail, container, false);

        // Only the first view creation loads the sheet; when the same instance builds its view
        // again, the sheet and wrappers it already holds are reused. The id must match a stored
        // sheet, since the next lines use the result at once.
        if (this.quizSheet == null) {
            long id = getArguments().getLong(Constants.ik_quiz_sheet_id);
            this.quizSheet = QuickKeyApp.getDataManager().getQuizSheet(id);

            this.quiz = new QuizInfo(this.quizSheet.getQuiz());
            this.course = new CourseInfo(this.quizSheet.getCourse());
            this.student = new StudentInfo(this.quizSheet.getStudent());
        }

        this.lblCourseName = (TextView) view.findViewById(R.id.lbl_course_name);
        this.lblQuizName = (TextView) view.findViewById(R.id.lbl_quiz_name);
        this.lblStudentName = (TextView) view.findViewById(R.id.lbl_student_name);

        this.listViewAnswers = (ListView) view.findViewById(R.id.list_answers);

        this.lblCourseName.setText(this.course.getName());
        this.lblQuizName.setText(this.quiz.getName());
        this.lblStudentName.setText(this.student.getCompleteName());

        // Each view gets a fresh list and adapter; setting this fragment as delegate routes the
        // rows' grade-it taps to onGradeItClicked.
        this.answers = new ArrayList<AnswerInfo>();

        AnswerAdapter adapter = new AnswerAdapter(this.getActivity(), R.layout.item_adapter_answer, this.answers, false);
        adapter.setAdapterDelegate(this);

        this.listViewAnswers.setAdapter(adapter);

        this.configureAnswers();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 201 together with RESULT_OK reloads the rows; any other result is
        // ignored.
        if ((requestCode == 201) && (resultCode == Activity.RESULT_OK)) {
            this.configureAnswers();
        }
    }

    /**
     * Rebuilds the rows from the sheet's answers, skipping any answer whose question the data
     * manager can't find, so there can be fewer rows than answers. correctPoint is the point value
     * of the question's first answer entry, so the question needs at least one entry. point is the
     * value of the first entry whose answer string matches the student's, ignoring case, or 0 if
     * none does. With entries A worth 1.0 and B worth 0.5, a student answer of "b" gives 0.5 and
     * "D" gives 0.
     */
    private void configureAnswers() {
        this.answers.clear();

        for (Answer crtAnswer : this.quizSheet.getAnswers()) {
            Question question = QuickKeyApp.getDataManager().getQuestionById(crtAnswer.getQuiz_question_id());

            if (question != null) {
                List<QuestionAnswer> correctAnswers = question.getAnswers();
                String correctAnswerLetter = question.getAnswerString();
                float correctPoint = correctAnswers.get(0).getPoint();
                float point = 0;
                for (QuestionAnswer correctAnswer : correctAnswers) {
                    if (correctAnswer.getAnswerString().compareToIgnoreCase(crtAnswer.getAnswerString()) == 0) {
                        point = correctAnswer.getPoint();
                        break;
                    }
                }

                this.answers.add(new AnswerInfo(crtAnswer, correctAnswerLetter, correctPoint, point, question.getQuestion_type()));
            }
        }

        ((ArrayAdapter) this.listViewAnswers.getAdapter()).notifyDataSetChanged();
    }

    /** ==============================================================================================
     * "Grade It" delegate
     * ============================================================================================== */

    String answerOpenResponse;
    /**
     * Row position passed to the most recent onGradeItClicked call.
     */
    int questionPosition;

    @Override
    public void onGradeItClicked(int position, long questionId, String currentAnswerString) {
        // The positive button handler below finds the sheet's answer by questionId, since a
        // sheet answer whose question is missing has no row and positions can differ.
        this.questionPosition = position;

        // A question must exist for this id, because its answers are read right away.
        Question question = QuickKeyApp.getDataManager().getQuestionById(questionId);
        final List<QuestionAnswer> questionAnswers = question.getAnswers();

        // Sort answers
        Collections.sort(questionAnswers, QuestionAnswer.ANSWER_COMPARATOR);

        // Each option shows the letter and its points to two decimals, for example "B - 0.50". The
        // preselected index is the last option whose letter equals currentAnswerString exactly,
        // case included, and stays 0 when none matches.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.select_dialog_singlechoice);
        int currentAnswerIndex = 0;
        int index = 0;

        for (QuestionAnswer answer : question.getAnswers()) {
            if (answer.getAnswer_letter().equals(currentAnswerString)) {
                currentAnswerIndex = index;
            }

            adapter.add(String.format("%s - %.2f", answer.getAnswer_letter(), answer.getPoint()));
            index++;
        }

        // answerOpenResponse starts as the preselected letter, so confirming without a tap keeps
        // the current answer. Each tap in the list overwrites it, using the tapped position to
        // index the sorted answers.
        this.answerOpenResponse = questionAnswers.get(currentAnswerIndex).getAnswer_letter();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.QKeyAlertDialogStyle);
        builder.setTitle(String.format(getString(R.string.caption_question_number), position + 1));
        // Not cancelable: back presses and outside taps don't close the dialog, only its buttons
        // do.
        builder.setCancelable(false);
        builder.setSingleChoiceItems(adapter, currentAnswerIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                answerOpenResponse = questionAnswers.get(which).getAnswer_letter();
            }
        });
        builder.setNegativeButton(R.string.camera_dialog_cancel, null);
        builder.setPositiveButton(R.string.caption_grade_it, null);

        final AlertDialog gradeDialog = builder.create();
        // Setting a listener on the positive button itself after the dialog is shown replaces the
        // dialog's default button handling. Because of that, the dialog no longer closes on its
        // own and the handler below dismisses it explicitly.
        gradeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = gradeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DataManager dm = QuickKeyApp.getDataManager();
                        Answer answer = quizSheet.getAnswerOfQuestion(questionId);

                        // A new letter is saved only if it differs from the stored one, ignoring
                        // case. The answer and then the sheet are updated with the current time,
                        // and the rows are rebuilt so their points follow the new letter. The
                        // sheet must hold an answer for this question id.
                        if (!answer.getAnswer_letter().equalsIgnoreCase(answerOpenResponse)) {
                            answer.setAnswer_letter(answerOpenResponse);
                            dm.updatedAnswer(answer, new Date());
                            dm.updatedQuizSheet(quizSheet, new Date());

                            configureAnswers();
                        }

                        gradeDialog.dismiss();

                        // Tips appear after every confirm, changed or not, but only when the host
                        // is a MultipleQuizSheetDetailActivity.
                        if (getActivity() instanceof MultipleQuizSheetDetailActivity) {
                            ((MultipleQuizSheetDetailActivity)getActivity()).showTips();
                        }
                    }
                });
            }
        });

        gradeDialog.show();
    }
}
