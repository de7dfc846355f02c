/*
 * Quizzes page of the dashboard, built as a two-tab host holding an all-quizzes list and a
 * by-course list. The tab host creates each tab's fragment inside this fragment's child manager
 * under the tab's tag. Swipe checks and sync requests look up the child of the currently selected
 * tab by that tag and forward to it, so only the visible tab is refreshed. The tab host is created
 * in onCreateView, so those methods need the view to exist first.
 */
package com.dorroza.quickkey.fragments.dashboard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.fragments.lists.CoursesListSearchFragment;
import com.dorroza.quickkey.fragments.lists.QuizzesListSearchFragment;
import com.dorroza.quickkey.utils.SegmentedFragment;

public class QuizzesTabHomeFragment extends DashboardFragment{
    public static String FRG_TAG = "QuizTabFragment";

    /**
     * These tags are given to the tab specs and also passed to findFragmentByTag, e.g.
     * "QuizTabFragmentall" for the all tab; the lookups rely on the tab host tagging each child
     * with its tab tag.
     */
    String tabTagByCourse = FRG_TAG + "byCourse";
    String tabTagAll = FRG_TAG + "all";

    FragmentTabHost tabHost;
    Button buttByCourse;
    Button buttByName;

    SegmentedFragment segmentedFragment;

    public QuizzesTabHomeFragment(){
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is built in code and returned as the whole view, so a new host and new tabs are
        // made on every view creation; its tab fragments go into the R.id.quizzes_container area
        // through the child manager, which keeps them scoped to this page.
        tabHost = new FragmentTabHost(getActivity());
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.quizzes_container);
        tabHost.setBackgroundColor(getResources().getColor(R.color.background_tab_host));
        tabHost.getTabWidget().setDividerDrawable(null);

        //TODO: Create dinamically instead
        // Add Buttons to TabWidget
        TextView lbl;

        // All quizzes button
        View v = inflater.inflate(R.layout.tab_widget_segmented_left, null);

        Bundle arguments_all = new Bundle();
        // Both values are passed unchanged as the arguments of the all-quizzes list.
        arguments_all.putInt("adapterType", 1);
        arguments_all.putInt("adapterAction", 1);

        lbl = (TextView) v.findViewById(R.id.tab_txt_view);
        lbl.setText(getResources().getString(R.string.by_all));
        // Added first, so it is the tab selected when the host is shown; its indicator uses the
        // left segmented layout.
        tabHost.addTab(tabHost.newTabSpec(tabTagAll).setIndicator(v), QuizzesListSearchFragment.class, arguments_all);

        // By course button
        v = inflater.inflate(R.layout.tab_widget_segmented_right, null);
        lbl = (TextView) v.findViewById(R.id.tab_txt_view);
        lbl.setText(getResources().getString(R.string.by_course));
        // No arguments are passed; the by-course tab uses the same list class as the Courses page.
        tabHost.addTab(tabHost.newTabSpec(tabTagByCourse).setIndicator(v), CoursesListSearchFragment.class, null);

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
        // A tab's fragment is null until that tab has been shown, so an unvisited tab or an
        // unknown tag answers false.
        if(tabHost.getCurrentTabTag().compareTo(tabTagAll) == 0) {
            if (this.getChildFragmentManager().findFragmentByTag(tabTagAll) != null) {
                return ((QuizzesListSearchFragment) this.getChildFragmentManager().findFragmentByTag(tabTagAll)).isListOnTop();
            }
        }
        else  if(tabHost.getCurrentTabTag().compareTo(tabTagByCourse) == 0) {
            if (this.getChildFragmentManager().findFragmentByTag(tabTagByCourse) != null)
                return ((CoursesListSearchFragment) this.getChildFragmentManager().findFragmentByTag(tabTagByCourse)).isListOnTop();
        }
        return false;
    }

    @Override
    public void onSyncUpdated() {
        // Only the selected tab is refreshed; the other tab's list is not told about the sync
        // here.
        if(tabHost.getCurrentTabTag().compareTo(tabTagAll) == 0) {
            QuizzesListSearchFragment frg = (QuizzesListSearchFragment) this.getChildFragmentManager().findFragmentByTag(tabTagAll);
            if (frg != null)
                frg.configureQuizzes();
        }
        else  if(tabHost.getCurrentTabTag().compareTo(tabTagByCourse) == 0) {
            CoursesListSearchFragment frg= (CoursesListSearchFragment) this.getChildFragmentManager().findFragmentByTag(tabTagByCourse);

            if (frg != null)
                frg.configureCourses();
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_quizzes;
    }

    @Override
    public boolean isPrincipal() {
        return true;
    }
}
