/*
 * Shows a fixed support page from a layout and empties the options menu; as a dashboard page it is
 * not principal, refuses swipe updates and ignores sync notifications.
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

public class SupportCenterFragment extends DashboardFragment {

    public static String FRG_TAG = "SupportCenterFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu below is not invoked, so the menu would not be
        // emptied.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_dash_support, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items already added by the activity or other fragments before the
        // empty menu resource is inflated.
        menu.clear();
        menuInflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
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
        return R.string.drawer_support;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean isPrincipal() {
        return false;
    }

    @Override
    public boolean canUpdateWithSwipeGesture() {
        return false;
    }

    @Override
    public void onSyncUpdated() {
        // Do nothing
    }
}
