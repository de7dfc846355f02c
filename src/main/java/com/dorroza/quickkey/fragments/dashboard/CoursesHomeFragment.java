/*
 * Dashboard page for courses that hosts a CoursesListSearchFragment as a child and forwards stop,
 * sync refresh and swipe-to-refresh checks to it. The child is created and placed in onCreateView,
 * so the methods that reach it depend on the view having been created.
 */
package com.dorroza.quickkey.fragments.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.fragments.lists.CoursesListSearchFragment;

public class CoursesHomeFragment extends DashboardFragment{
    public static String FRG_TAG = "CoursesTabFragment";

    CoursesListSearchFragment coursesFragment;

    public CoursesHomeFragment (){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_courses_container, container, false);

        // A new list is created on every view creation. The child manager replaces the one it
        // restores after a recreation, and the list leaves with this page.
        this.coursesFragment = new CoursesListSearchFragment();
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // replace removes any fragment already in the container; the child is tagged with this
        // page's own FRG_TAG.
        t.replace(R.id.courses_container, this.coursesFragment, FRG_TAG);
        t.commit();

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The child also receives onStop from the child fragment manager, so its stop logic must
        // tolerate being called twice per stop.
        this.coursesFragment.onStop();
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
        // Swipe refresh is allowed only when the list is scrolled to the top; before onCreateView
        // there is no list, so the answer is false.
        if(coursesFragment != null)
            return coursesFragment.isListOnTop();
        else
            return false;
    }

    @Override
    public void onSyncUpdated() {
        // Unlike canUpdateWithSwipeGesture this has no null check, so calling it before
        // onCreateView throws.
        coursesFragment.configureCourses();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_courses;
    }

    @Override
    public boolean isPrincipal() {
        return true;
    }
}
