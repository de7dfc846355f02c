/*
 * Home page of the dashboard that embeds a RecentQuizListFragment as a child and shows an empty
 * options menu. It lets swipe refresh start only when that list is at the top, and sync updates
 * need no action here. The child list is created in onCreateView, and the stop and swipe methods
 * depend on it.
 */
package com.dorroza.quickkey.fragments.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.fragments.lists.RecentQuizListFragment;

public class HomeFragment extends DashboardFragment {
    public static String FRG_TAG = "HomeFragment";

    RecentQuizListFragment recentQuizFragment;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_quiz_container, container, false);

        // A new list is created on every view creation. The child manager replaces the one it
        // restores after a recreation, and the list leaves with this page.
        recentQuizFragment = new RecentQuizListFragment();
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // The child is tagged with this page's FRG_TAG; replace drops whatever the container
        // already held.
        t.replace(R.id.recent_quiz_container, recentQuizFragment, FRG_TAG);
        t.commit();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu is enabled here; onCreateOptionsMenu then clears other pages' items and
        // inflates the empty menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String frgId() {
        return HomeFragment.FRG_TAG;
    }

    @Override
    public String getTitle() {
        // Uses the same resource as getTitleResId directly, so changing the title means changing
        // both places.
        return getResources().getString(R.string.title_home);
    }
    @Override
    public void onSyncUpdated() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // The child also gets onStop from the child fragment manager, so its stop logic must
        // tolerate a second call.
        recentQuizFragment.onStop();
    }

    @Override
    public boolean canUpdateWithSwipeGesture() {
        // No null check: this throws if called before onCreateView has created the list.
        return recentQuizFragment.isListViewOnTop();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_home;
    }
    @Override
    public boolean isPrincipal() {
        return true;
    }
}
