/*
 * Builds the students dashboard page as a three-tab segmented host. The tabs hold a student list,
 * a quiz list and a course list, each a search fragment kept by the child fragment manager. The
 * dashboard calls canUpdateWithSwipeGesture and onSyncUpdated, and both pass the call to whichever
 * tab is current by matching its tag. Both therefore need onCreateView to have created tabHost
 * first.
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
import com.dorroza.quickkey.fragments.lists.StudentsListSearchFragment;
import com.dorroza.quickkey.utils.SegmentedFragment;

public class StudentsTabHomeFragment extends DashboardFragment {

    /**
     * Returned by frgId and used as the prefix of the three tab tags, e.g.
     * "StudentsTabFragment_byName".
     */
    public static String FRG_TAG = "StudentsTabFragment";

    /**
     * Each tab tag is also the fragment tag FragmentTabHost gives that tab's fragment, which is
     * how the swipe and sync methods find it.
     */
    String tabTagByName = FRG_TAG + "_byName";
    String tabTagByCourse = FRG_TAG + "_byCourse";
    String tabTagByQuiz = FRG_TAG + "_byQuiz";

    SegmentedFragment segmentedFragment;
    FragmentTabHost tabHost;

    Button buttByName;
    Button buttByCourse;
    Button buttByQuiz;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host is built in code; setup must run before addTab and getTabWidget because it
        // binds the child fragment manager and the students_container id where tab fragments are
        // placed.
        tabHost = new FragmentTabHost(getActivity());
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.students_container);
        tabHost.setBackgroundColor(getResources().getColor(R.color.background_tab_host));
        // Removes the divider drawn between tab indicators so the left, center and right segment
        // views meet directly.
        tabHost.getTabWidget().setDividerDrawable(null);

        // Tab students by name

        View tabIndicatorLeft = inflater.inflate(R.layout.tab_widget_segmented_left, null);

        TextView textViewTab = (TextView) tabIndicatorLeft.findViewById(R.id.tab_txt_view);
        textViewTab.setText(getResources().getString(R.string.by_name));
        // Tabs are added left to right, so by-name is the first tab; it gets no argument bundle.
        tabHost.addTab(tabHost.newTabSpec(tabTagByName).setIndicator(tabIndicatorLeft), StudentsListSearchFragment.class, null);

        // Tab students by quiz

        View tabIndicatorCenter = inflater.inflate(R.layout.tab_widget_segmented_center, null);

        // This bundle is passed to the quiz tab, giving QuizzesListSearchFragment adapterType and
        // adapterAction of 0.
        Bundle coursesBundle = new Bundle();
        coursesBundle.putInt("adapterType", 0);
        coursesBundle.putInt("adapterAction", 0);

        TextView textViewCenter = (TextView) tabIndicatorCenter.findViewById(R.id.tab_txt_view);
        textViewCenter.setText(getResources().getString(R.string.by_quiz));
        tabHost.addTab(tabHost.newTabSpec(tabTagByQuiz).setIndicator(tabIndicatorCenter), QuizzesListSearchFragment.class, coursesBundle);

        // Tab student by course

        View tabIndicatorRight = inflater.inflate(R.layout.tab_widget_segmented_right, null);

        TextView textViewTabRight = (TextView) tabIndicatorRight.findViewById(R.id.tab_txt_view);
        textViewTabRight.setText(getResources().getString(R.string.by_course));
        tabHost.addTab(tabHost.newTabSpec(tabTagByCourse).setIndicator(tabIndicatorRight), CoursesListSearchFragment.class, null);

        return tabHost;
    }

    @Override
    public String frgId() {
        return FRG_TAG;
    }

    @Override
    public String getTitle() {
        return getResources().getString(getTitleResId());
    }

    @Override
    public int getTitleResId() {
        return R.string.title_students;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean isPrincipal() {
        return true;
    }

    @Override
    public boolean canUpdateWithSwipeGesture() {
        // Asks the current tab's fragment whether its list is at the top; falls through to false
        // when no fragment with that tag exists yet or the tag matches none of the three.
        if (tabHost.getCurrentTabTag().compareTo(tabTagByQuiz) == 0) {
            if (getChildFragmentManager().findFragmentByTag(tabTagByQuiz) != null)
                return ((QuizzesListSearchFragment)getChildFragmentManager().findFragmentByTag(tabTagByQuiz)).isListOnTop();
        } else if (tabHost.getCurrentTabTag().compareTo(tabTagByCourse) == 0) {
            if (getChildFragmentManager().findFragmentByTag(tabTagByCourse) != null)
                return ((CoursesListSearchFragment)getChildFragmentManager().findFragmentByTag(tabTagByCourse)).isListOnTop();
        } else if (tabHost.getCurrentTabTag().compareTo(tabTagByName) == 0) {
            if (getChildFragmentManager().findFragmentByTag(tabTagByName) != null)
                return ((StudentsListSearchFragment)getChildFragmentManager().findFragmentByTag(tabTagByName)).isListOnTop();
        }
        return false;
    }

    @Override
    public void onSyncUpdated() {
        // Only the visible tab's list is reloaded after a sync; other tabs are left alone, and a
        // missing fragment is skipped.
        if (tabHost.getCurrentTabTag().compareTo(tabTagByQuiz) == 0) {
            if (getChildFragmentManager().findFragmentByTag(tabTagByQuiz) != null)
                ((QuizzesListSearchFragment)getChildFragmentManager().findFragmentByTag(tabTagByQuiz)).configureQuizzes();
        } else if (tabHost.getCurrentTabTag().compareTo(tabTagByCourse) == 0) {
            if (getChildFragmentManager().findFragmentByTag(tabTagByCourse) != null)
                ((CoursesListSearchFragment)getChildFragmentManager().findFragmentByTag(tabTagByCourse)).configureCourses();
        } else if (tabHost.getCurrentTabTag().compareTo(tabTagByName) == 0) {
            if (getChildFragmentManager().findFragmentByTag(tabTagByName) != null)
                ((StudentsListSearchFragment)getChildFragmentManager().findFragmentByTag(tabTagByName)).configureStudents();
        }
    }

}
