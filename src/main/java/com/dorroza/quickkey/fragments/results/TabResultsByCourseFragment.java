package com.dorroza.quickkey.fragments.results;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.results.CourseResultInfo;
import com.dorroza.quickkey.adapters.results.ResultsCourseAdapter;
import com.dorroza.quickkey.dao.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the courses with their quizzes' results. Tapping a course opens CourseResultActivity, and
 * tapping a taken quiz under it opens CourseAndQuizResultsActivity (both done by the adapter).
 */
public class TabResultsByCourseFragment extends Fragment {
    /** ==============================================================================================
     * Properties
     * ============================================================================================== */

    List<CourseResultInfo> results;

    ExpandableListView listViewCourses;
    ResultsCourseAdapter adapter;


    /** ==============================================================================================
     * Fragment lifecycle
     * ============================================================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_tab_courses_results, container, false);

        results = new ArrayList<CourseResultInfo>();

        listViewCourses = (ExpandableListView) view.findViewById(R.id.list_course_results);
        adapter = new ResultsCourseAdapter(this.getActivity(), results);
        listViewCourses.setAdapter(adapter);

        return view;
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

        this.fillCourseListResults();
    }

    /** ==============================================================================================
     * Utils
     * ============================================================================================== */

    /**
     * Rebuilds the list the adapter holds, one entry per course, and redraws it.
     */
    public void fillCourseListResults() {
        results.clear();

        for (Course course : QuickKeyApp.getDataManager().getCourses()) {
            results.add(new CourseResultInfo(course));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * An empty list counts as at the top. Otherwise the first visible row must sit flush with the
     * list's top edge.
     */
    public boolean isListOnTop() {
        if (listViewCourses.getChildCount() == 0) return true;

        return listViewCourses.getChildAt(0).getTop() == 0;
    }
}
