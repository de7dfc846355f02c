/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves here. It reports
 * nothing; it only lets Fabric.with(context, new Crashlytics()) run.
 */
package com.crashlytics.android;

public class Crashlytics {
}
