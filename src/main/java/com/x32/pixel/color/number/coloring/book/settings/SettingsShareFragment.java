/*
 * Builds the share settings list from its XML resource; the library saves changes to the default
 * shared preferences, which MainPreferences also reads.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.x32.pixel.color.number.coloring.book.R;

/**
 * Share preferences fragment
 */
public class SettingsShareFragment extends PreferenceFragmentCompat {

    //Initialize preferences
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_share);
    }
}
