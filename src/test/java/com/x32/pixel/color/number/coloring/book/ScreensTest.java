/*
 * Robolectric tests for the premium, settings, messages, report, drawer, shape and share screens.
 * Each test builds an activity, clicks its views and then checks either the Intent it started
 * (taken from the activity shadow) or the dialog it shows. Work is queued on the main looper, so
 * idle() is called after any step whose result arrives asynchronously, such as billing replies or
 * preference clicks. nextStarted removes one started intent per call, so checks must come in the
 * same order as the clicks that caused them.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs J10-J15: the premium, settings, messages, report and drawer screens and the rate dialog. */
public class ScreensTest extends AppTestSupport {

    /**
     * The same code string is stored for picture 501 and passed as extra_code to ShapeActivity, so
     * the stored row and the screen's extras agree.
     */
    private static final String PICTURE_CODE = "0;220.40.40|1;40.40.40|2;220.40.40|3;254.254.254";

    // J10: the stand-in's plans show; a refused purchase gives the buttons back.
    @Test
    public void premiumScreenShowsPlansAndRecoversFromRefusedPurchase() {
        // extra_type "unlimited" picks the full premium offer; the drawer test shows that the
        // no-ads item sends "ads" instead.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(app, PremiumActivity.class).putExtra("extra_type", "unlimited")).setup().get();
        // Runs the billing setup queued on the main looper, so the plan buttons are filled before
        // they are read.
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataContainer).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.waitContainer).getVisibility());
        Button weekly = activity.findViewById(R.id.btnWeekly);
        Button monthly = activity.findViewById(R.id.btnMonthly);
        Button yearly = activity.findViewById(R.id.btnYearly);
        // The weekly plan shows the free-trial label instead of a price; the monthly and yearly
        // plans show their price with the period.
        assertEquals(app.getString(R.string.text_free_trial), weekly.getText().toString());
        assertEquals("$4.99 / month", monthly.getText().toString());
        assertEquals("$24.99 / year", yearly.getText().toString());

        // Clearing the log makes get(0) below the first IabHelper entry written by this click, not
        // one left over from setup.
        ShadowLog.clear();
        monthly.performClick();
        // The button is disabled while the purchase is pending, and the logged request names the
        // SKU as the package name plus ".monthly".
        assertFalse(monthly.isEnabled());
        assertTrue(ShadowLog.getLogsForTag("IabHelper").get(0).msg
                .contains(app.getPackageName() + ".monthly"));
        // Once the refused result has been handled, all three buttons are enabled again and no
        // screen has been started.
        idle();
        assertTrue(monthly.isEnabled());
        assertTrue(weekly.isEnabled() && yearly.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // J11: the main settings screen opens both sections; their switches are stored and read back.
    @Test
    public void settingsSectionsOpenAndStoreTheirSwitches() {
        // Category 100 is the main settings screen; its section rows open SettingsActivity with
        // 101 (drawing) and 102 (sharing).
        SettingsActivity main = startSettings(100);
        clickRow(main, R.id.settingsFragment, R.string.pref_draw_section);
        assertEquals(101, nextStarted(main, SettingsActivity.class).getIntExtra("extra_category", 0));
        clickRow(main, R.id.settingsFragment, R.string.pref_share_section);
        assertEquals(102, nextStarted(main, SettingsActivity.class).getIntExtra("extra_category", 0));

        MainPreferences prefs = MainPreferences.getInstance(app);
        SettingsActivity draw = startSettings(101);
        // A click toggles the switch, so wrong vibration reads false here only because it starts
        // on; coloring sound stays on until its own row is clicked.
        clickRow(draw, R.id.settingsDrawFragment, R.string.pref_wrong_vibration);
        assertFalse(prefs.getWrongVibrationEnable());
        assertTrue(prefs.getColoringSoundEnable());
        clickRow(draw, R.id.settingsDrawFragment, R.string.pref_coloring_sound);
        assertFalse(prefs.getColoringSoundEnable());

        SettingsActivity share = startSettings(102);
        clickRow(share, R.id.settingsShareFragment, R.string.pref_background);
        // The background switch starts off and one click turns it on; the raw SharedPreferences
        // check ties the stored key name to the switch.
        assertTrue(prefs.getBackgroundEnable());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_BACKGROUND_ENABLE", false));
    }

    // J12: with the rate mail due, the toolbar mail icon opens the messages; the rate message
    // opens MessageActivity, whose first button opens the market page.
    @Test
    public void mailIconLeadsToRateMessageAndMarketLink() throws Exception {
        MainPreferences.getInstance(app).setFirstRun(false);
        // An install date two days back is past the one-day wait for the rate mail, so the toolbar
        // shows the mail item.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("PREF_INSTALL_DATE", System.currentTimeMillis() - 2 * DAY).commit();
        MainActivity main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_menu_email));
        shadowOf(main).clickMenuItem(R.id.action_menu_email);
        Intent messagesIntent = nextStarted(main, MessagesActivity.class);

        // The activity is built from the captured intent so that the extras MainActivity sent
        // reach it.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, messagesIntent).setup().get();
        idle();
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Only the rate message is due, so the list has a single row; tapping it opens
        // MessageActivity with extra_id 1.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(app.getString(R.string.rate_dialog_title),
                ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        row.performClick();
        Intent messageIntent = nextStarted(messages, MessageActivity.class);
        assertEquals(1, messageIntent.getIntExtra("extra_id", 0));

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, messageIntent).setup().get();
        // The first button of the rate message opens this package's market page.
        message.findViewById(R.id.btnFirst).performClick();
        Intent market = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    // J13: the typed report and the system information go out by email to the report address.
    @Test
    public void reportIsSentAsEmail() {
        SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editMessage)).setText("The board stays grey");
        activity.findViewById(R.id.fabDone).performClick();

        // The email is wrapped in a chooser, so the inner SENDTO intent is read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        String address = app.getString(R.string.report_email);
        assertEquals("mailto", email.getData().getScheme());
        // The report address must appear both as the mailto data and as the first EXTRA_EMAIL
        // entry.
        assertEquals(address, email.getData().getSchemeSpecificPart());
        assertEquals(address, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the typed text, a blank line, then the system-information label. That block
        // holds the SDK level the test runs on and the package name.
        assertTrue(text.startsWith("The board stays grey\n\n" + app.getString(R.string.label_system_information)));
        assertTrue(text.contains("Android SDK: 35") && text.contains(app.getPackageName()));
    }

    // J14: every drawer item starts its screen or intent.
    @Test
    public void drawerItemsStartTheirScreens() throws Exception {
        MainActivity main = startMain();
        String pkg = app.getPackageName();

        // Each click starts exactly one intent, and nextStarted takes them in click order.
        main.findViewById(R.id.drawer_item_settings).performClick();
        assertEquals(100, nextStarted(main, SettingsActivity.class).getIntExtra("extra_category", 0));
        main.findViewById(R.id.drawer_item_email).performClick();
        nextStarted(main, MessagesActivity.class);
        main.findViewById(R.id.drawer_item_report).performClick();
        nextStarted(main, SendActivity.class);

        main.findViewById(R.id.drawer_item_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_link, pkg)));

        // Besides opening the market page, the rate item turns off the rate-dialog flag, so the
        // dialog is not offered again.
        main.findViewById(R.id.drawer_item_rate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + pkg, rate.getDataString());
        assertFalse(MainPreferences.getInstance(app).getIsDialog(MainPreferences.PREF_IS_RATE_DIALOG));

        // The no-ads item and the pro item open the same PremiumActivity and differ only in
        // extra_type.
        main.findViewById(R.id.drawer_item_noads).performClick();
        assertEquals("ads", nextStarted(main, PremiumActivity.class).getStringExtra("extra_type"));
        main.findViewById(R.id.drawer_item_pro).performClick();
        assertEquals("unlimited", nextStarted(main, PremiumActivity.class).getStringExtra("extra_type"));
    }

    // J15: leaving the shape or share screen with a finished picture shows the rate dialog while
    // it is due; an unfinished picture leaves at once.
    @Test
    public void leavingFinishedPictureShowsRateDialog() {
        // Picture 501 is stored as a 2 x 2 board, matching the width and height extras that
        // startShape sends.
        storePicture(501, "2024-03-01 10:00:00", 2, 2, PICTURE_CODE, 0);

        // With extra_done false, back finishes the screen at once and no dialog is created.
        ShapeActivity unfinished = startShape(false);
        unfinished.onBackPressed();
        assertTrue(unfinished.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // With extra_done true, back keeps the screen open and shows the rate dialog.
        ShapeActivity shape = startShape(true);
        shape.onBackPressed();
        assertFalse(shape.isFinishing());
        assertRateDialogShown();
        // Dismissing matters because getLatestDialog would still return this dialog.
        // assertRateDialogShown checks isShowing, so it passes only if the share screen opens a
        // new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)
                .putExtra("extra_id", 501).putExtra("extra_done", true)).setup().get();
        share.onBackPressed();
        assertFalse(share.isFinishing());
        assertRateDialogShown();
    }

    /**
     * One day in milliseconds, 86,400,000; the L suffix keeps the arithmetic in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private void idle() {
        // Runs every task queued on the main looper now, including delayed ones that are due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the adapter is set and holds at least one row, so the first load has finished
     * before any clicks.
     */
    private MainActivity startMain() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * extra_category selects which settings screen is built: 100, 101 or 102.
     */
    private SettingsActivity startSettings(int category) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("extra_category", category)).setup().get();
        idle();
        return activity;
    }

    private ShapeActivity startShape(boolean done) {
        // extra_draw is empty and the size is 2 x 2, matching stored picture 501, so the activity
        // builds its board from PICTURE_CODE.
        return Robolectric.buildActivity(ShapeActivity.class, new Intent(app, ShapeActivity.class)
                .putExtra("extra_id", 501).putExtra("extra_width", 2).putExtra("extra_height", 2)
                .putExtra("extra_code", PICTURE_CODE).putExtra("extra_draw", "")
                .putExtra("extra_done", done)).setup().get();
    }

    /** Clicks the preference row with the given title in the fragment's list. */
    private void clickRow(SettingsActivity activity, int fragmentId, int titleId) {
        // Measures and lays out the preference list 1080 pixels wide and at most 1920 tall, so its
        // rows exist as children.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(fragmentId);
        RecyclerView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        String title = app.getString(titleId);
        // getChildAt sees only laid-out rows, so a row below the measured height is not found and
        // the AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                // Idling after the click lets the preference change or the started screen take
                // effect before the caller checks it.
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row titled " + title);
    }

    /**
     * Fails if no intent is waiting or if it targets another class; the intent is returned so
     * callers can read its extras.
     */
    private static Intent nextStarted(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertRateDialogShown() {
        // Passes only if the latest dialog is still showing and its message is the rate-dialog
        // text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.rate_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
