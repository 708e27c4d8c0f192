/*
 * Builds the main settings list from its XML resource; SettingsActivity looks up the draw and
 * share entries in it by key to open those screens.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.x32.pixel.color.number.coloring.book.R;

/**
 * Default preferences fragment
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    //Initialize preferences
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

}
