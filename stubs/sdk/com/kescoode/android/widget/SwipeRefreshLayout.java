/*
 * Stand-in for the kescoode SwipeRefreshLayout widget, which no registry serves here. The
 * support library's SwipeRefreshLayout does the work; RefreshLayoutScrollUp overrides its
 * canChildScrollUp().
 */
package com.kescoode.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
