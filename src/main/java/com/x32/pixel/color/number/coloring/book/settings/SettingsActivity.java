/*
 * Settings screen that shows one of three preference layouts, chosen by an integer category extra
 * in the launching intent. The chosen layout is inflated into the dataContainer scroll view. On
 * the main layout, the draw and share section entries start this same activity again with the
 * matching category. So each section opens as a new instance on top of the previous one.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.widget.ScrollView;

import com.x32.pixel.color.number.coloring.book.BaseActivity;
import com.x32.pixel.color.number.coloring.book.MyApp;
import com.x32.pixel.color.number.coloring.book.R;

/**
 * Settings screen.
 */
public class SettingsActivity extends BaseActivity {

    private SettingsFragment settingsFragment;
    private int settingsCategory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    // Category 100 is the main screen, 101 the draw section, 102 the share section
    private void initView() {
        // A missing extra reads as 0 and falls to the default case, which inflates nothing.
        settingsCategory = getIntent().getIntExtra(MyApp.EXTRA_CATEGORY, 0);
        switch (settingsCategory) {
            case MyApp.CATEGORY_SETTINGS:
                initMainLayout();
                break;

            case MyApp.CATEGORY_SETTINGS_DRAW:
                initDrawLayout();
                break;

            case MyApp.CATEGORY_SETTINGS_SHARE:
                initShareLayout();
                break;

            default:
                break;
        }
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_LOCAL;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_settings;
    }

    private void initMainLayout() {
        inflateLayout(R.layout.content_settings);
        // Must run after the inflate above, because the fragment is found by its id in the
        // inflated views.
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        settingsFragment.findPreference(MainPreferences.PREF_DRAW_SECTION).setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference(MainPreferences.PREF_SHARE_SECTION).setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void initDrawLayout() {
        inflateLayout(R.layout.content_settings_draw);
    }

    private void initShareLayout() {
        inflateLayout(R.layout.content_settings_share);
    }

    private void inflateLayout(int layout) {
        // Passing true attaches the inflated layout to the scroll view right away.
        ScrollView scrollView = findViewById(R.id.dataContainer);
        getLayoutInflater().inflate(layout, scrollView, true);
    }

    /**
     * Shared by both section entries; the preference key decides which category is passed to the
     * new instance.
     */
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (MainPreferences.PREF_DRAW_SECTION.equals(preference.getKey())) {
                Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra(MyApp.EXTRA_CATEGORY, MyApp.CATEGORY_SETTINGS_DRAW);
                startActivity(intent);
            } else if (MainPreferences.PREF_SHARE_SECTION.equals(preference.getKey())) {
                Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra(MyApp.EXTRA_CATEGORY, MyApp.CATEGORY_SETTINGS_SHARE);
                startActivity(intent);
            }
            // Reports the click as handled for every key, including keys that match neither
            // section.
            return true;
        }
    };
}
