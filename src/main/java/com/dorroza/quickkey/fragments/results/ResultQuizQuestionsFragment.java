/*
 * Lists a quiz's questions with their result data and lets the user order them by question number
 * or by average score through two radio buttons. The arguments carry the quiz id and, optionally,
 * a course id. onCreateView resolves both, builds one row per question labelled with the question
 * string and its 1-based index, and binds the rows to a ResultsQuizQuestionAdapter.
 * onActivityCreated attaches the radio listeners and sorts by number, while onResume rebuilds the
 * rows and reapplies whichever order is checked. Both sorts reorder the adapter's list in place
 * and scroll back to the first row.
 */
package com.dorroza.quickkey.fragments.results;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.results.QuestionQuizInfo;
import com.dorroza.quickkey.adapters.results.ResultsQuizQuestionAdapter;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.Quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultQuizQuestionsFragment extends Fragment {

    /** ==============================================================================================
     * Properties
     * ============================================================================================== */

    List<QuestionQuizInfo> questionsInfo;
    /**
     * questionsInfo is the very list the adapter displays, so the refills and sorts all change it
     * in place.
     */
    ListView listViewQuestions;

    /**
     * course stays null when the fragment was created without a course id.
     */
    Quiz quiz;
    Course course;

    RadioButton buttNumber;
    RadioButton buttScore;

    /** ==============================================================================================
     * Constructor
     * ============================================================================================== */

    public static ResultQuizQuestionsFragment getInstance(Quiz quiz, Course course) {
        // With a course, both ids go into the arguments and each row is later built with that
        // course's id.
        ResultQuizQuestionsFragment instance = new ResultQuizQuestionsFragment();

        Bundle extras = new Bundle();
        extras.putLong(Constants.ik_quiz_id, quiz.getId());
        extras.putLong(Constants.ik_course_id, course.getId());

        instance.setArguments(extras);
        return instance;
    }

    /**
     * Without a course, only the quiz id is stored, so every row is built with a course id of -1.
     */
    public static ResultQuizQuestionsFragment getInstance(Quiz quiz) {
        ResultQuizQuestionsFragment instance = new ResultQuizQuestionsFragment();

        Bundle extras = new Bundle();
        extras.putLong(Constants.ik_quiz_id, quiz.getId());

        instance.setArguments(extras);
        return instance;
    }
    
    /** ==============================================================================================
     * Fragment Lifecycle
     * ============================================================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_results_quiz_by_questions, container, false);

        // The rows are built before the list view exists; fillQuestionList only touches
        // questionsInfo and never the adapter.
        this.initBundle();
        this.fillQuestionList();

        listViewQuestions = (ListView) view.findViewById(R.id.list_students);

        ResultsQuizQuestionAdapter adapter = new ResultsQuizQuestionAdapter(this.getActivity(), R.layout.item_adapter_result_question, this.questionsInfo);
        listViewQuestions.setAdapter(adapter);

        buttNumber = (RadioButton) view.findViewById(R.id.tab_number);
        buttScore = (RadioButton) view.findViewById(R.id.tab_score);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items the menu already holds and inflates the empty menu resource in
        // their place while this fragment supplies the options.
        menu.clear();
        inflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // setHasOptionsMenu(true) makes the framework call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // The listeners are attached here, after onCreateView has found the buttons. Each one acts
        // only when its button becomes checked, since the other button's unchecking also fires a
        // change.
        buttNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) setFilterByNumber();
            }
        });

        buttScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) setFilterByScore();
            }
        });

        // Number order is applied at first, without reading which button is checked.
        this.setFilterByNumber();
    }

    /** ==============================================================================================
     * Utils
     * ============================================================================================== */

    private void initBundle() {
        // The quiz id must be present, because a missing key reads as 0. The rows list is created
        // anew on each call, so each view gets its own list.
        Bundle extras = this.getArguments();

        long quizId = extras.getLong(Constants.ik_quiz_id);
        this.quiz = QuickKeyApp.getDataManager().getQuiz(quizId);

        this.questionsInfo = new ArrayList<QuestionQuizInfo>();

        // The course is looked up only when its id was supplied.
        if (extras.containsKey(Constants.ik_course_id)) {
            long courseId = extras.getLong(Constants.ik_course_id);
            this.course = QuickKeyApp.getDataManager().getCourse(courseId);
        }
    }

    private void fillQuestionList() {
        if (this.questionsInfo != null)
            this.questionsInfo.clear();

        String questionText = getResources().getString(R.string.question);
        // Labels count from 1 in the quiz's question order: the question string, a space, then the
        // index, so the first two rows end in 1 and 2.
        int index = 1;

        for (Question question : quiz.getQuestions()) {
            this.questionsInfo.add(new QuestionQuizInfo(questionText + " " + index,
                    question,
                    this.course == null ? -1 : this.course.getId()));
            index += 1;
        }
    }

    /** ==============================================================================================
     * Activity Lifecycle
     * ============================================================================================== */

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt on each resume so that data changed elsewhere shows up; the checked
        // button then decides the order.
        this.fillQuestionList();

        if (buttNumber.isChecked())
            this.setFilterByNumber();
        else if (buttScore.isChecked())
            this.setFilterByScore();
    }

    /** ==============================================================================================
     * Filters
     * ============================================================================================== */

    @SuppressLint("UseValueOf")
    private void setFilterByNumber() {
        // Natural order: runs of digits are compared numerically, other runs as text
        Collections.sort(this.questionsInfo, new Comparator<QuestionQuizInfo>() {
            // Each pass copies the next run from each name into an array sized to the whole name.
            // A run is a stretch of characters that are all digits or all non-digits, and the
            // unused slots hold char 0. trim removes that padding before digit runs are parsed and
            // compared as integers; other runs are compared as strings, padding included.
            // "Question 2" against "Question 3": the lengths are equal and the text runs match,
            // then 2 against 3 puts "Question 2" first.
            public int compare(QuestionQuizInfo resultA, QuestionQuizInfo resultB) {

                String a = resultA.getQuestionName().toString();
                String b = resultB.getQuestionName().toString();

                if (a != null && b != null) {
                    int aLength = a.length();
                    int bLength = b.length();

                    for (int i = 0, j = 0; i < aLength && j < bLength; ) {
                        char ac = a.charAt(i);
                        char bc = b.charAt(j);

                        char[] ad = new char[aLength], bd = new char[bLength];
                        int xIter = 0;
                        do {
                            ad[xIter++] = ac;
                            ac = ++i < aLength ? a.charAt(i) : 0;
                        } while (i < aLength && (Character.isDigit(ac) == Character.isDigit(ad[0])));

                        xIter = 0;
                        do {
                            bd[xIter++] = bc;
                            bc = ++j < bLength ? b.charAt(j) : 0;
                        } while (j < bLength && (Character.isDigit(bc) == Character.isDigit(bd[0])));

                        String va = new String(ad);
                        String vb = new String(bd);

                        int result;
                        if (Character.isDigit(ad[0]) && Character.isDigit(bd[0]))
                            result = (new Integer(Integer.parseInt(va.trim()))).compareTo(new Integer(Integer.parseInt(vb.trim())));
                        else
                            result = va.compareTo(vb);

                        if (result != 0)
                            return result;
                    }

                    // When every compared run matched, the shorter name comes first.
                    return aLength - bLength;
                }

                return 0;
            }
        });
        ((ArrayAdapter) listViewQuestions.getAdapter()).notifyDataSetChanged();
        // After reordering, the list scrolls back to the first row.
        listViewQuestions.setSelection(0);
    }

    private void setFilterByScore() {
        Collections.sort(this.questionsInfo, new Comparator<QuestionQuizInfo>() {
            @Override
            public int compare(QuestionQuizInfo one, QuestionQuizInfo another) {
                // The arguments are swapped so that higher average scores come first;
                // Float.compare gives a total order, NaN included.
                return Float.compare(another.getAvgScore(), one.getAvgScore());
            }
        });
        ((ArrayAdapter) listViewQuestions.getAdapter()).notifyDataSetChanged();
        listViewQuestions.setSelection(0);
    }
}
