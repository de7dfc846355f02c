/*
 * An empty class with no members that extends nothing beyond Object.
 */
package com.dorroza.quickkey.fragments;

public class SettingsFragment {
}
