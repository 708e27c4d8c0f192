package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.util.IabHelper;
import com.x32.pixel.color.number.coloring.book.util.IabResult;
import com.x32.pixel.color.number.coloring.book.util.Inventory;
import com.x32.pixel.color.number.coloring.book.util.Purchase;
import com.x32.pixel.color.number.coloring.book.util.SkuDetails;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The MainPreferences rules and IabActivity's purchase flags that the jobs rest on. */
public class PreferenceRulesTest extends AppTestSupport {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private MainPreferences prefs;
    private SharedPreferences shared;

    @Before
    public void setUpPrefs() {
        prefs = MainPreferences.getInstance(app);
        shared = PreferenceManager.getDefaultSharedPreferences(app);
    }

    // Rate rules: the dialog waits a day after "remind later", the mail a day after install, the
    // message ignores both; switching the dialog off stops dialog and mail only.
    @Test
    public void rateRulesFollowInstallDateRemindTimeAndFlag() {
        prefs.setInstallDate();
        assertTrue(prefs.isRateDialog());
        assertTrue(prefs.isRateMessage());
        assertFalse(prefs.isRateMail());
        setDaysAgo("PREF_INSTALL_DATE", 1);
        assertTrue(prefs.isRateMail());

        prefs.setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
        assertFalse(prefs.isRateDialog());
        assertTrue(prefs.isRateMessage());
        setDaysAgo(MainPreferences.PREF_REMIND_RATE_INTERVAL, 1);
        assertTrue(prefs.isRateDialog());

        prefs.setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
        assertFalse(prefs.isRateDialog());
        assertFalse(prefs.isRateMail());
        assertTrue(prefs.isRateMessage());
    }

    // Follow rules: one million launches and days for the message and dialog, two million for
    // the mail; the day counts must not overflow; switching the dialog off keeps the message.
    @Test
    public void followRulesNeedMillionLaunchesAndDays() {
        assertFalse(prefs.isFacebookMessage());
        prefs.setLaunchTimes(1000_000);
        assertFalse(prefs.isFacebookMessage());
        setDaysAgo("PREF_INSTALL_DATE", 1000_000);
        assertTrue(prefs.isFacebookMessage());
        assertTrue(prefs.isFacebookDialog());
        assertFalse(prefs.isFacebookMail());

        setDaysAgo("PREF_INSTALL_DATE", 2000_000);
        assertFalse(prefs.isFacebookMail());
        prefs.setLaunchTimes(2000_000);
        assertTrue(prefs.isFacebookMail());

        prefs.setIsDialog(MainPreferences.PREF_IS_FACEBOOK_DIALOG, false);
        assertFalse(prefs.isFacebookDialog());
        assertFalse(prefs.isFacebookMail());
        assertTrue(prefs.isFacebookMessage());
    }

    // Ads period: open from the install day on, closed for an install time still ahead.
    @Test
    public void adsPeriodStartsAtInstall() {
        prefs.setInstallDate();
        assertTrue(prefs.isAdsPeriod());
        shared.edit().putLong("PREF_INSTALL_DATE", System.currentTimeMillis() + DAY).commit();
        assertFalse(prefs.isAdsPeriod());
    }

    // IabActivity flags: the one-time premium purchase makes the user premium, and the premium
    // screen then shows only its "already yours" message.
    @Test
    public void premiumPurchaseMakesUserPremium() throws Exception {
        PremiumActivity activity = startPremium();
        Inventory inventory = inventoryWithDetails(activity, new Purchase(IabHelper.ITEM_TYPE_INAPP,
                "{\"productId\":\"" + activity.premiumSku + "\"}"));
        setupSucceeded(activity, inventory);

        assertTrue(activity.mPremiumPurchased);
        assertTrue(activity.mPremium);
        assertFalse(activity.mSubscribed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noneContainer).getVisibility());
        assertEquals(app.getString(R.string.premium_error),
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
    }

    // IabActivity flags: a renewing weekly subscription is premium; an expired, renewing, unpaid
    // one is on hold (not premium, on-hold panel); an unreadable expiry is not on hold.
    @Test
    public void subscriptionFlagsAndOnHold() throws Exception {
        long now = System.currentTimeMillis();
        PremiumActivity active = startPremium();
        setupSucceeded(active, withSubscription(active, active.weeklySku, true, now + DAY, 1));
        assertTrue(active.mWeeklySubscribed && active.mAutoRenewEnabled && active.mPremium);
        assertFalse(active.mIsOnHold);
        assertEquals(View.GONE, active.findViewById(R.id.layoutWeekly).getVisibility());
        assertEquals(View.GONE, active.findViewById(R.id.layoutOnHold).getVisibility());

        PremiumActivity onHold = startPremium();
        setupSucceeded(onHold, withSubscription(onHold, onHold.weeklySku, true, now - DAY, 0));
        assertTrue(onHold.mWeeklySubscribed && onHold.mIsOnHold);
        assertFalse(onHold.mPremium);
        assertEquals(View.VISIBLE, onHold.findViewById(R.id.layoutOnHold).getVisibility());
        assertEquals(View.GONE, onHold.findViewById(R.id.layoutMonthly).getVisibility());

        PremiumActivity lapsed = startPremium();
        Inventory inventory = inventoryWithDetails(lapsed, new Purchase(IabHelper.ITEM_TYPE_SUBS,
                "{\"productId\":\"" + lapsed.yearlySku + "\",\"autoRenewing\":true}"));
        setupSucceeded(lapsed, inventory);
        assertTrue(lapsed.mYearlySubscribed && lapsed.mPremium);
        assertFalse(lapsed.mIsOnHold);
    }

    private void setDaysAgo(String key, long days) {
        shared.edit().putLong(key, System.currentTimeMillis() - days * DAY - 60_000).commit();
    }

    /** A premium screen after the stand-in's billing setup (unpaid), its SKUs known. */
    private PremiumActivity startPremium() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(app, PremiumActivity.class).putExtra("extra_type", "unlimited"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void setupSucceeded(PremiumActivity activity, Inventory inventory) {
        activity.onIabSetupSucceeded(activity.getIabHelper(), new IabResult(IabHelper.RESPONSE_OK, "ok"), inventory);
    }

    /** An inventory with every SKU's details that owns the given purchases (built here, in the tests). */
    private static Inventory inventoryWithDetails(PremiumActivity a, Purchase... owned) {
        Map<String, Purchase> purchases = new HashMap<>();
        for (Purchase purchase : owned) {
            purchases.put(purchase.getSku(), purchase);
        }
        Inventory inventory = new Inventory() {
            @Override
            public Purchase getPurchase(String sku) {
                return purchases.get(sku);
            }
        };
        for (String sku : new String[]{a.premiumSku, a.weeklySku, a.monthlySku, a.yearlySku}) {
            inventory.addSkuDetails(new SkuDetails(IabHelper.ITEM_TYPE_SUBS, sku, "$1.00", sku, sku));
        }
        return inventory;
    }

    private static Inventory withSubscription(PremiumActivity a, String sku, boolean autoRenewing,
                                              long expiry, int paymentState) throws Exception {
        return inventoryWithDetails(a, new Purchase(IabHelper.ITEM_TYPE_SUBS, "{\"productId\":\"" + sku
                + "\",\"autoRenewing\":" + autoRenewing + ",\"expiryTimeMillis\":" + expiry
                + ",\"paymentState\":" + paymentState + "}"));
    }
}
