/*
 * Lists each active quiz that has at least one course and opens QuizResultActivity for the tapped
 * one. In onActivityCreated the list view is looked up through the activity and bound to a
 * ResultsQuizAdapter over results. fillCourseListResults then fills the list and can be called
 * again later to refresh it. isListOnTop reports whether the list is scrolled to its very top.
 */
package com.dorroza.quickkey.fragments.results;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.results.QuizResultActivity;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.results.ResultsQuizAdapter;
import com.dorroza.quickkey.dao.Quiz;

import java.util.ArrayList;
import java.util.List;

public class TabResultByQuizFragment extends Fragment {
    /** ==============================================================================================
     * Properties
     * ============================================================================================== */

    List<QuizInfo> results;

    ListView listViewQuizzes;


    /** ==============================================================================================
     * Fragment lifecycle
     * ============================================================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_tab_quizzes_results, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);

        results = new ArrayList<QuizInfo>();

        // The list is found through the activity, so the fragment's view must already be attached;
        // that is why this runs here rather than in onCreateView.
        listViewQuizzes = (ListView) getActivity().findViewById(R.id.list_quizzes);

        ResultsQuizAdapter adapter = new ResultsQuizAdapter(this.getActivity(), R.layout.item_adapter_name_untaken, results);
        listViewQuizzes.setAdapter(adapter);

        listViewQuizzes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuizResultActivity.class);
                // The position indexes results directly, which holds because results is the
                // adapter's own list; the quiz id goes under the intent_selected_quiz extra.
                intent.putExtra("intent_selected_quiz", results.get(position).getId());

                startActivity(intent);
            }
        });

        this.fillCourseListResults();
    }

    /** ==============================================================================================
     * Utils
     * ============================================================================================== */

    public void fillCourseListResults() {
        // Refills the adapter's list in place. It relies on onActivityCreated having run, because
        // it uses listViewQuizzes.
        results.clear();

        for (Quiz quiz : QuickKeyApp.getDataManager().getQuizzes()) {
            // Inactive quizzes and quizzes without any course are left out.
            if ((quiz.getCourses().size() > 0) && (quiz.getIs_active())) {
                results.add(new QuizInfo(quiz));
            }
        }
        ((ResultsQuizAdapter) listViewQuizzes.getAdapter()).notifyDataSetChanged();
    }

    /**
     * An empty list counts as at the top. Otherwise the first item must be the first visible row
     * and sit flush with the list's top edge.
     */
    public boolean isListOnTop() {
        int childCount = listViewQuizzes.getChildCount();
        if (childCount == 0) return true;

        return listViewQuizzes.getFirstVisiblePosition() == 0 && listViewQuizzes.getChildAt(0).getTop() == 0;
    }
}
