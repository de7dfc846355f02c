/*
 * SwipeRefreshLayout subclass whose refresh gesture is controlled by an optional delegate.
 * canChildScrollUp reports the child as able to scroll up whenever the delegate says the gesture
 * is disabled, and the layout reads that to decide whether a pull starts a refresh.
 */
package com.dorroza.quickkey.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.kescoode.android.widget.SwipeRefreshLayout;

public class RefreshLayoutScrollUp extends SwipeRefreshLayout
{
    public interface RefreshLayouScrollUpEnableDelegate{
        boolean enabledUpdateSwipeGesture();
    }

    RefreshLayouScrollUpEnableDelegate scrollUpDelegate;

    public RefreshLayoutScrollUp(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RefreshLayoutScrollUp(Context context)
    {
        super(context);
    }

    public void setRefreshUpEnableDelegate(RefreshLayouScrollUpEnableDelegate delegate){
        scrollUpDelegate = delegate;
    }

    /**
     * With no delegate this returns false, treating the child as if it were at its top so the
     * swipe stays available.
     */
    @Override
    public boolean canChildScrollUp()
    {
        if(scrollUpDelegate != null){
            return !scrollUpDelegate.enabledUpdateSwipeGesture();
        }

        return false;
    }
}
