/*
 * Results page of the dashboard, built as a two-tab host with results by course and results by
 * quiz. The tab host creates each tab's fragment in this fragment's child manager under the tab's
 * tag. Swipe checks and sync refreshes find the selected tab's fragment by that tag and forward to
 * it, doing nothing when the fragment has not been created yet. The host comes from onCreateView,
 * so those methods need the view to exist first.
 */
package com.dorroza.quickkey.fragments.dashboard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.fragments.results.TabResultByQuizFragment;
import com.dorroza.quickkey.fragments.results.TabResultsByCourseFragment;
import com.dorroza.quickkey.utils.SegmentedFragment;

public class ResultsTabHomeFragment extends DashboardFragment {
    public static String FRG_TAG = "ResultsTabFragment";

    FragmentTabHost tabHost;

    /**
     * These tags are given to the tab specs and also passed to findFragmentByTag, e.g.
     * "ResultsTabFragment_byCourses"; the lookups rely on the tab host tagging each child with its
     * tab tag.
     */
    String tabTagByCourses = FRG_TAG + "_byCourses";
    String tabTagByQuizzes = FRG_TAG + "_byQuizzes";

    SegmentedFragment segmentedFragment;

    public ResultsTabHomeFragment(){
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is built in code and returned as the root view, so each view creation builds it
        // again; its tab fragments live in the child manager inside R.id.results_container.
        tabHost = new FragmentTabHost(getActivity());
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.results_container);
        tabHost.setBackgroundColor(getResources().getColor(R.color.background_tab_host));
        tabHost.getTabWidget().setDividerDrawable(null);

        //TODO: Create dinamically instead
        // Add Buttons to TabWidget
        View viewTab;
        TextView lbl;

        // By Course Results
        viewTab = inflater.inflate(R.layout.tab_widget_segmented_left, null);
        lbl = (TextView) viewTab.findViewById(R.id.tab_txt_view);
        lbl.setText(getResources().getString(R.string.by_course));

        // Added first, so by-course is the tab shown initially, with the left segmented indicator.
        tabHost.addTab(tabHost.newTabSpec(tabTagByCourses).setIndicator(viewTab),
                TabResultsByCourseFragment.class, null);

        // By Quizz results
        viewTab = inflater.inflate(R.layout.tab_widget_segmented_right, null);
        lbl = (TextView) viewTab.findViewById(R.id.tab_txt_view);
        lbl.setText(getResources().getString(R.string.by_quiz));

        // The by-quiz tab uses the right indicator layout; neither tab receives arguments.
        tabHost.addTab(tabHost.newTabSpec(tabTagByQuizzes).setIndicator(viewTab),
                TabResultByQuizFragment.class, null);

        return tabHost;
    }

    @Override
    public String frgId() {
        return FRG_TAG;
    }

    @Override
    public String getTitle() {
        return getResources().getString(this.getTitleResId());
    }

    @Override
    public boolean canUpdateWithSwipeGesture() {
        // getCurrentTabTag needs the host built in onCreateView; a tab whose fragment has not been
        // created yet, or any other tag, answers false.
        if(tabHost.getCurrentTabTag().compareTo(tabTagByCourses) == 0) {
            if (this.getChildFragmentManager().findFragmentByTag(tabTagByCourses) != null) {
                return ((TabResultsByCourseFragment) this.getChildFragmentManager().findFragmentByTag(tabTagByCourses)).isListOnTop();
            }
        }
        else  if(tabHost.getCurrentTabTag().compareTo(tabTagByQuizzes) == 0) {
            if (this.getChildFragmentManager().findFragmentByTag(tabTagByQuizzes) != null) {
                return ((TabResultByQuizFragment) this.getChildFragmentManager().findFragmentByTag(tabTagByQuizzes)).isListOnTop();
            }
        }

        return false;
    }

    @Override
    public void onSyncUpdated() {
        // Both tab classes expose fillCourseListResults, and only the selected tab's fragment is
        // asked to refill; the hidden tab is left as it was.
        if(tabHost.getCurrentTabTag().compareTo(tabTagByCourses) == 0) {
            TabResultsByCourseFragment frg = (TabResultsByCourseFragment)
                    this.getChildFragmentManager().findFragmentByTag(tabTagByCourses);
            if (frg != null)
                frg.fillCourseListResults();
        }
        else  if(tabHost.getCurrentTabTag().compareTo(tabTagByQuizzes) == 0) {
            TabResultByQuizFragment frg = (TabResultByQuizFragment)
                    this.getChildFragmentManager().findFragmentByTag(tabTagByQuizzes);

            if (frg != null)
                frg.fillCourseListResults();
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_results;
    }

    @Override
    public boolean isPrincipal() {
        return true;
    }
}
