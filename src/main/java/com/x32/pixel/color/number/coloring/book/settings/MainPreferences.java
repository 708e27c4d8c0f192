/*
 * Stores app state and settings in the default shared preferences through one shared instance. The
 * stored values are an install timestamp, a launch counter, per-key reminder timestamps and
 * per-key dialog flags. The boolean checks combine a launch-count threshold with a
 * days-since-install threshold, and some also need the dialog flag and a one-day reminder gap.
 * Each setter writes with commit(), so the value is on disk before it returns.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import java.util.Date;

/**
 * Preferences, default settings and all logic
 */
public class MainPreferences {

    /**
     * Launch thresholds are compared with >= against the stored count, and day thresholds are
     * whole days since the stored time. A threshold of 0 passes as soon as the count or elapsed
     * time is not negative.
     */
    private static final long PREF_LAUNCH_TIMES_ADS_VALUE = 0;
    private static final long PREF_INSTALL_DAYS_ADS_VALUE = 0;
    private static final long PREF_LAUNCH_TIMES_RATE_VALUE = 0;
    private static final long PREF_INSTALL_DAYS_RATE_VALUE = 0;
    /**
     * Days that must pass after setRemindInterval before isRateDialog can pass again.
     */
    private static final long PREF_REMIND_INTERVAL_VALUE = 1;
    private static final long PREF_LAUNCH_TIMES_RATE_VALUE_MAX = 0;
    private static final long PREF_INSTALL_DAYS_RATE_VALUE_MAX = 1;
    private static final long PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE = 1000_000;
    private static final long PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE = 1000_000;
    private static final long PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE_MAX = 2000_000;
    private static final long PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE_MAX = 2000_000;

    /**
     * Public keys that callers pass to setIsDialog, getIsDialog, setRemindInterval and
     * getRemindInterval.
     */
    public static final String PREF_IS_RATE_DIALOG = "PREF_IS_RATE_DIALOG";
    public static final String PREF_REMIND_RATE_INTERVAL = "PREF_REMIND_RATE_INTERVAL";
    public static final String PREF_IS_FACEBOOK_DIALOG = "PREF_IS_FACEBOOK_DIALOG";

    // Time after App Open
    public static final long PREF_TIME_OPEN_VALUE = 10;
    // Pref tab change
    public static final long PREF_TAB_CHANGE_VALUE = 1;

    /**
     * Package-private keys; SettingsActivity uses the draw and share section keys to find those
     * entries in the main settings list.
     */
    static final String PREF_WRONG_VIBRATION_ENABLE = "PREF_WRONG_VIBRATION_ENABLE";
    static final String PREF_BACKGROUND_ENABLE = "PREF_BACKGROUND_ENABLE";
    static final String PREF_DRAW_SECTION = "PREF_DRAW_SECTION";
    static final String PREF_SHARE_SECTION = "PREF_SHARE_SECTION";

    static final String PREF_COLORING_SOUND_ENABLE = "PREF_COLORING_SOUND_ENABLE";

    static final String APP_FIRST_RUN = "APP_FIRST_RUN";
    static final String PREF_REWARDED_IMAGE = "PREF_REWARDED_IMAGE";

    /**
     * Saved install date time in milliseconds
     */
    private static final String PREF_INSTALL_DATE = "PREF_INSTALL_DATE";
    /**
     * Saved launch times
     */
    private static final String PREF_LAUNCH_TIMES = "PREF_LAUNCH_TIMES";

    private final SharedPreferences mSharedPrefs;
    private static MainPreferences INSTANCE = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the context from
     * the first call is used to open the preferences.
     */
    public static synchronized MainPreferences getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MainPreferences(context);
        }
        return INSTANCE;
    }

    private MainPreferences(Context context) {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Unlike isRateDialog, this check ignores the dialog flag and the reminder gap.
     */
    public boolean isRateMessage() {
        return isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE) && isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE);
    }

    /**
     * Passes only while the rate flag is unset or true, the launch and install thresholds are met,
     * and at least one day has passed since the stored reminder time. An unset reminder time reads
     * as 0, so it counts as long ago.
     */
    public boolean isRateDialog() {
        return getIsDialog(PREF_IS_RATE_DIALOG) && isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE)
                && isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE) && isOverRemindDate(PREF_REMIND_RATE_INTERVAL);
    }

    /**
     * Uses the larger rate thresholds; with the install value of 1, at least a full day since
     * install is needed.
     */
    public boolean isRateMail() {
        return getIsDialog(PREF_IS_RATE_DIALOG) && isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE_MAX)
                && isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE_MAX);
    }

    public boolean isFacebookMessage() {
        return isOverLaunchTimes(PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE) && isOverInstallDate(PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE);
    }

    public boolean isFacebookDialog() {
        return getIsDialog(PREF_IS_FACEBOOK_DIALOG) && isOverLaunchTimes(PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE)
                && isOverInstallDate(PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE);
    }

    public boolean isFacebookMail() {
        return getIsDialog(PREF_IS_FACEBOOK_DIALOG) && isOverLaunchTimes(PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE_MAX)
                && isOverInstallDate(PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE_MAX);
    }

    /**
     * Both thresholds are 0, so this passes unless the stored install time is later than now.
     */
    public boolean isAdsPeriod() {
        return isOverLaunchTimes(PREF_LAUNCH_TIMES_ADS_VALUE) && isOverInstallDate(PREF_INSTALL_DAYS_ADS_VALUE);
    }

    public void setIsDialog(String pref, boolean isDialog) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(pref, isDialog).commit();
    }

    /**
     * Defaults to true, so a dialog stays enabled until setIsDialog stores false for its key.
     */
    public boolean getIsDialog(String pref) {
        return mSharedPrefs.getBoolean(pref, true);
    }

    private boolean isOverLaunchTimes(long value) {
        return getLaunchTimes() >= value;
    }

    /**
     * If setInstallDate was never called, the stored time reads as 0, so the elapsed time is huge
     * and any day threshold passes.
     */
    private boolean isOverInstallDate(long value) {
        return isOverDate(getInstallDate(), value);
    }

    private boolean isOverRemindDate(String pref) {
        return isOverDate(getRemindInterval(pref), PREF_REMIND_INTERVAL_VALUE);
    }

    /**
     * Checks elapsed milliseconds against days times 86,400,000. For example, an install 36 hours
     * ago gives 129,600,000, which meets a threshold of 1 day but not 2.
     */
    private static boolean isOverDate(long newDate, long oldDate) {
        return ((new Date().getTime() - newDate) >= ((1000 * 60 * 60 * 24) * oldDate));
    }

    /**
     * Set install date
     */
    public void setInstallDate() {
        // Overwrites any earlier value with the current time, so calling it again restarts the day
        // count.
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putLong(PREF_INSTALL_DATE, new Date().getTime());
        editor.commit();
    }

    /**
     * Get install date
     */
    private long getInstallDate() {
        return mSharedPrefs.getLong(PREF_INSTALL_DATE, 0);
    }

    /**
     * Set launch times
     */
    public void setLaunchTimes(int value) {
        // Stores the given value as is; any counting is done by the caller.
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(PREF_LAUNCH_TIMES, value);
        editor.commit();
    }

    /**
     * Get launch times
     */
    public int getLaunchTimes() {
        return mSharedPrefs.getInt(PREF_LAUNCH_TIMES, 0);
    }

    /**
     * Set remind interval
     */
    public void setRemindInterval(String preferenceKey) {
        // Stores the current time under the key; isOverRemindDate then measures one day from this
        // moment.
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putLong(preferenceKey, new Date().getTime());
        editor.commit();
    }

    /**
     * Get remind interval
     */
    public long getRemindInterval(String preferenceKey) {
        return mSharedPrefs.getLong(preferenceKey, 0);
    }

    /**
     * Background enable
     */
    public boolean getBackgroundEnable() {
        // Off unless the user has enabled it; the vibration, sound, first-run and rewarded-image
        // flags below default to true.
        return mSharedPrefs.getBoolean(PREF_BACKGROUND_ENABLE, false);
    }

    /**
     * Wrong vibration
     */
    public boolean getWrongVibrationEnable() {
        return mSharedPrefs.getBoolean(PREF_WRONG_VIBRATION_ENABLE, true);
    }

    /**
     * Coloring sound enable
     */
    public boolean getColoringSoundEnable() {
        return mSharedPrefs.getBoolean(PREF_COLORING_SOUND_ENABLE, true);
    }

    /**
     * App first run
     */
    public boolean getFirstRun() {
        return mSharedPrefs.getBoolean(APP_FIRST_RUN, true);
    }

    /**
     * Set first run
     */
    public void setFirstRun(boolean firstRun) {
        mSharedPrefs.edit().putBoolean(APP_FIRST_RUN, firstRun).commit();
    }

    public boolean getRewardedImage() {
        return mSharedPrefs.getBoolean(PREF_REWARDED_IMAGE, true);
    }

    public void setRewardedImage(boolean hasRewardedImage) {
        mSharedPrefs.edit().putBoolean(PREF_REWARDED_IMAGE, hasRewardedImage).commit();
    }
}
