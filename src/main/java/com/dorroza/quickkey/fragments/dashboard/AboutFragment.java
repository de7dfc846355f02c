/*
 * Static about page for the dashboard: it inflates a fixed layout, takes its title from the
 * drawer_about string, shows no action items, and reports that it is neither swipe-refreshable nor
 * a principal page.
 */
package com.dorroza.quickkey.fragments.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorroza.quickkey.R;

public class AboutFragment extends DashboardFragment {
    public static String FRG_TAG = "AboutFragment";

    public AboutFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Enables the options menu so that onCreateOptionsMenu runs for this page.
        super.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_dash_about, container, false);
    }

    @Override
    public String frgId() {
        return AboutFragment.FRG_TAG;
    }

    @Override
    public String getTitle() {
        return getResources().getString(this.getTitleResId());
    }

    @Override
    public void onSyncUpdated() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed by other pages before inflating the empty menu, so the about
        // page shows no actions.
        menu.clear();
        inflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean canUpdateWithSwipeGesture() {
        return false;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_about;
    }
    @Override
    public boolean isPrincipal() {
        return false;
    }
}
