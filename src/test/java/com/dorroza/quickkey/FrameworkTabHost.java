package com.dorroza.quickkey;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow fakes the tabs: its getTabWidget() looks for the widget in the
 * activity, so it is null while a FragmentTabHost built in code (the dashboard's Students and
 * Results pages) is set up in onCreateView. This shadow and {@link Spec} implement nothing, so the
 * framework's TabHost runs as on a device. A test class that reaches those pages declares
 * {@code @Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
