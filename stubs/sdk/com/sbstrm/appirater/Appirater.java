/*
 * Stand-in for the Appirater rate-the-app library, which no registry serves here. It counts
 * launches and significant events in the app's preferences and, once both thresholds are
 * reached, shows a plain rate-the-app dialog a single time.
 */
package com.sbstrm.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Appirater {

    private static final String PREFS = "appirater";
    private static final String LAUNCHES = "launch_count";
    private static final String EVENTS = "event_count";
    private static final String DONE = "rate_clicked";
    static final int LAUNCHES_UNTIL_PROMPT = 10;
    static final int EVENTS_UNTIL_PROMPT = 1;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts one start of the application. */
    public static void appInitiate(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    /** Shows the prompt when its thresholds are reached. */
    public static void appLaunched(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(DONE, false)) return;
        if (prefs.getInt(LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT) return;
        if (prefs.getInt(EVENTS, 0) < EVENTS_UNTIL_PROMPT) return;
        if (!(context instanceof Activity)) return;
        prefs.edit().putBoolean(DONE, true).apply();
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate it now", null)
                .setNegativeButton("No, thanks", null)
                .show();
    }

    /** Counts one significant event. */
    public static void significantEvent(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(EVENTS, prefs.getInt(EVENTS, 0) + 1).apply();
    }
}
