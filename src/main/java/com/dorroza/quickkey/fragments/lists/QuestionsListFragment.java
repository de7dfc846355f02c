/*
 * Shows the questions of the quiz passed to setQuiz as a read-only list. The list created in
 * onActivityCreated is shared with QuestionAdapter, and each onResume refills it in place and then
 * notifies the adapter, so setQuiz must be called before the fragment resumes for anything to
 * show.
 */
package com.dorroza.quickkey.fragments.lists;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.QuestionAdapter;
import com.dorroza.quickkey.adapters.data.QuestionInfo;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.Quiz;

import java.util.ArrayList;
import java.util.List;

public class QuestionsListFragment extends Fragment {

    // Root view
    ListView listViewQuestions;

    // Data
    List<QuestionInfo> questions;
    Quiz quiz;

    /**
     * Empty public constructor, which the framework needs when it re-creates the fragment; the
     * quiz is not saved, so a re-created instance starts empty.
     */
    public QuestionsListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_questions, container, false);

        listViewQuestions = (ListView) view.findViewById(R.id.list_questions);



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);

        questions = new ArrayList<QuestionInfo>();

        QuestionAdapter adapter = new QuestionAdapter(getActivity(), R.layout.item_adapter_question, questions, false);
        listViewQuestions.setAdapter(adapter);

    }

    /**
     * Returns this for chaining; the quiz is read at the next onResume.
     */
    public QuestionsListFragment setQuiz(Quiz quiz) {
        this.quiz = quiz;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        configureQuestions();
    }

    /**
     * The list is cleared first, so with no quiz set the adapter shows zero rows instead of stale
     * ones.
     */
    private void configureQuestions() {
        questions.clear();
        if (quiz != null) {
            for (Question question : quiz.getQuestions()) {
                QuestionInfo info = new QuestionInfo(question);
                questions.add(info);
            }
        }

        ((ArrayAdapter)listViewQuestions.getAdapter()).notifyDataSetChanged();

    }



}
