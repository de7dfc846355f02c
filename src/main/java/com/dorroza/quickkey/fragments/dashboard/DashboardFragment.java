/*
 * Base class for the dashboard pages: each subclass supplies its id, title, refresh behaviour and
 * whether it is a principal page. On every resume, the base tells an optional transition delegate
 * which page is now showing and gives it the page's title resource.
 */
package com.dorroza.quickkey.fragments.dashboard;

import android.support.v4.app.Fragment;

public abstract class DashboardFragment extends Fragment{
    //region Fields
    private DashboardFragment.DashboardFragmentTransitionDelegate transitionDelegate;
    //endregion

    //region Initialization
    public interface DashboardFragmentTransitionDelegate {
        /**
         * Called from onResume with the resumed page and its getTitleResId value.
         */
        void onFragmentResume(DashboardFragment fragment, int titleResId);
    }
    //endregion

    //region Public Delegate Methods
    public void setDashbordeableDelegate(DashboardFragmentTransitionDelegate delegate){
        transitionDelegate = delegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delegate is optional; without one, resume does nothing extra.
        if(transitionDelegate != null)
            transitionDelegate.onFragmentResume(this, getTitleResId());
    }
    //endregion

    //region Abstract methods
    public abstract String frgId();
    public abstract String getTitle();
    public abstract boolean canUpdateWithSwipeGesture();
    public abstract void onSyncUpdated();
    public abstract int getTitleResId();
    public abstract boolean isPrincipal();

    public Fragment getFragment(){ return  this; }
    //endregion
}
