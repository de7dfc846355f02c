/*
 * A DashboardFragment screen that shows the support request layout with an emptied options menu.
 * It reports itself as not principal, uses FRG_TAG as its id and drawer_request as its title,
 * ignores sync updates and opts out of swipe-to-update.
 */
package com.dorroza.quickkey.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.fragments.dashboard.DashboardFragment;

public class RequestForm extends DashboardFragment {

    public static String FRG_TAG = "RequestFragment";

    public RequestForm() {

    }

    @Override
    public boolean isPrincipal() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_support_request, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items that the host or other fragments added before the empty
        // menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String frgId() {
        return FRG_TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_request;
    }

    @Override
    public String getTitle() {
        return getResources().getString(getTitleResId());
    }

    @Override
    public void onSyncUpdated() {
    }

    @Override
    public boolean canUpdateWithSwipeGesture() {
        return false;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
