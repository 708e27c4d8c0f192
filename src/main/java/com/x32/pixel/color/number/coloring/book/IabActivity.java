/*
 * Wraps the in-app billing helper for activities that subclass it. setupIabHelper builds the SKU
 * names and starts the helper. Its setup callback queries inventory, and mGotInventoryListener
 * checks that result before onIabSetupSucceeded turns purchases into the premium and subscription
 * flags. The purchase and subscription flows share one request code and one listener.
 * onActivityResult hands that code back to the helper so the purchase callback can fire.
 * Subclasses override the empty hooks to react, and onDestroy disposes the helper and sets it to
 * null, which every callback tests for.
 */
package com.x32.pixel.color.number.coloring.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.x32.pixel.color.number.coloring.book.util.IabHelper;
import com.x32.pixel.color.number.coloring.book.util.IabResult;
import com.x32.pixel.color.number.coloring.book.util.Inventory;
import com.x32.pixel.color.number.coloring.book.util.Purchase;
import com.x32.pixel.color.number.coloring.book.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IabActivity extends BaseActivity {

    protected String base64EncodedPublicKey;
    protected String premiumSku;
    protected String weeklySku;
    protected String monthlySku;
    protected String yearlySku;

    protected String mPremiumPrice;
    protected String mPremiumTitle;
    protected String mPremiumDescription;

    protected String mWeeklyPrice;
    protected String mWeeklyTitle;
    protected String mWeeklyDescription;

    protected String mMonthlyPrice;
    protected String mMonthlyTitle;
    protected String mMonthlyDescription;

    protected String mYearlyPrice;
    protected String mYearlyTitle;
    protected String mYearlyDescription;

    /**
     * Request code shared by both launch methods; onActivityResult routes only this code to the
     * helper.
     */
    private final int RC_REQUEST = 1001;
    protected boolean mPremiumPurchased = false;
    protected boolean mWeeklySubscribed = false;
    protected boolean mMonthlySubscribed = false;
    protected boolean mYearlySubscribed = false;
    protected boolean mSubscribed = false;
    protected boolean mIsOnHold = false;
    protected boolean mPremium = false;
    /**
     * Set when the found subscription auto-renews; launchInAppSubscriptionFlow then passes that
     * plan as the SKU being replaced.
     */
    boolean mAutoRenewEnabled = false;
    /**
     * Copied from setupIabHelper's argument; it decides whether SKU details are read here and
     * required by the inventory listener.
     */
    private boolean isSkuDetails;

    private IabHelper mHelper;

    /**
     * Reached only after the inventory listener has confirmed, when details were requested, that
     * all four SKUs have details, so these getSkuDetails calls do not return null.
     */
    void onIabSetupSucceeded(IabHelper helper, IabResult result, Inventory inventory) {
        if (isSkuDetails) {
            mPremiumPrice = inventory.getSkuDetails(premiumSku).getPrice();
            mPremiumTitle = inventory.getSkuDetails(premiumSku).getTitle();
            mPremiumDescription = inventory.getSkuDetails(premiumSku).getDescription();
            mWeeklyPrice = inventory.getSkuDetails(weeklySku).getPrice();
            mWeeklyTitle = inventory.getSkuDetails(weeklySku).getTitle();
            mWeeklyDescription = inventory.getSkuDetails(weeklySku).getDescription();
            mMonthlyPrice = inventory.getSkuDetails(monthlySku).getPrice();
            mMonthlyTitle = inventory.getSkuDetails(monthlySku).getTitle();
            mMonthlyDescription = inventory.getSkuDetails(monthlySku).getDescription();
            mYearlyPrice = inventory.getSkuDetails(yearlySku).getPrice();
            mYearlyTitle = inventory.getSkuDetails(yearlySku).getTitle();
            mYearlyDescription = inventory.getSkuDetails(yearlySku).getDescription();
        }

        if (inventory.getPurchase(premiumSku) != null) {
            mPremiumPurchased = true;
        }

        Purchase weeklyPurchase = inventory.getPurchase(weeklySku);
        Purchase monthlyPurchase = inventory.getPurchase(monthlySku);
        Purchase yearlyPurchase = inventory.getPurchase(yearlySku);

        // Only the first subscription found is looked at, in the order weekly, monthly, yearly; a
        // later plan held at the same time keeps its flag false and is not checked for hold.
        if (weeklyPurchase != null) {
            mWeeklySubscribed = true;
            checkSubscription(weeklyPurchase, System.currentTimeMillis(), weeklyPurchase.isAutoRenewing());
            if (weeklyPurchase.isAutoRenewing()) {
                mAutoRenewEnabled = true;
            }
        } else if (monthlyPurchase != null) {
            mMonthlySubscribed = true;
            checkSubscription(monthlyPurchase, System.currentTimeMillis(), monthlyPurchase.isAutoRenewing());
            if (monthlyPurchase.isAutoRenewing()) {
                mAutoRenewEnabled = true;
            }
        } else if (yearlyPurchase != null) {
            mYearlySubscribed = true;
            checkSubscription(yearlyPurchase, System.currentTimeMillis(), yearlyPurchase.isAutoRenewing());
            if (yearlyPurchase.isAutoRenewing()) {
                mAutoRenewEnabled = true;
            }
        } else {
            // No subscription found, so clear the renewal and hold state.
            mAutoRenewEnabled = false;
            mIsOnHold = false;
        }

        mSubscribed = mWeeklySubscribed || mMonthlySubscribed || mYearlySubscribed;

        // && binds tighter than ||, so a one-time premium purchase grants premium even while a
        // subscription is on hold; mPremium is only ever set true here, never reset.
        if (mPremiumPurchased || mSubscribed && !mIsOnHold) {
            mPremium = true;
        }
    }

    // Marks the subscription as on hold when it has expired, is auto-renewing and payment is pending
    private void checkSubscription(Purchase purchase, long currentTime, boolean autoRenewing) {
        // Reset first, so a JSON parse failure leaves the subscription counted as not on hold.
        mIsOnHold = false;
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            long expiryTime = json.getLong("expiryTimeMillis");
            int paymentState = json.getInt("paymentState");
            // Example: an expiry one day before currentTime, auto-renewing true and paymentState 0
            // give on hold, which keeps mPremium false unless the premium item was bought.
            if (expiryTime < currentTime && autoRenewing && paymentState == 0) {
                mIsOnHold = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void onIabSetupFailed(IabHelper helper) {}

    void onIabPurchaseSucceeded() {}

    void onIabPurchaseFailed(IabHelper helper, String message) {}

    /**
     * Must run before either launch method, since both do nothing while mHelper is null; the
     * public key is picked from a string array by MyApp.getCategoryResourceId().
     */
    protected void setupIabHelper(final boolean isDetailsAvailable) {
        this.isSkuDetails = isDetailsAvailable;

        base64EncodedPublicKey = getResources().getStringArray(R.array.base_encoded_public_keys)[MyApp.getCategoryResourceId()];
        // Each SKU is the package name, a dot, then a resource string, e.g. "com.example.app" and
        // "premium" give "com.example.app.premium".
        premiumSku = getPackageName() + "." + getResources().getString(R.string.inappbilling_premium);
        weeklySku = getPackageName() + "." + getResources().getString(R.string.subscription_weekly);
        monthlySku = getPackageName() + "." + getResources().getString(R.string.subscription_monthly);
        yearlySku = getPackageName() + "." + getResources().getString(R.string.subscription_yearly);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    onIabSetupFailed(mHelper);
                    return;
                }

                if (mHelper == null) {
                    // The mHelper may have been disposed by the time you reach here
                    onIabSetupFailed(mHelper);
                    return;
                }

                // The one-time product and the three subscriptions go in separate lists, the
                // in-app list passed before the subscription list.
                List<String> skuList1 = new ArrayList<String>();
                skuList1.add(premiumSku);

                List<String> skuList2 = new ArrayList<String>();
                skuList2.add(weeklySku);
                skuList2.add(monthlySku);
                skuList2.add(yearlySku);

                // If another async operation is already running, the exception is only logged and
                // no setup hook is called.
                try {
                    mHelper.queryInventoryAsync(isDetailsAvailable, skuList1, skuList2, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Listener that's called when we finish querying the product inventory
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                onIabSetupFailed(mHelper);
                return;
            }

            if (result.isFailure()) {
                onIabSetupFailed(mHelper);
                return;
            }

            if (isSkuDetails) {

                SkuDetails premiumProduct = inventory.getSkuDetails(premiumSku);
                SkuDetails weeklyProduct = inventory.getSkuDetails(weeklySku);
                SkuDetails monthlyProduct = inventory.getSkuDetails(monthlySku);
                SkuDetails yearlyProduct = inventory.getSkuDetails(yearlySku);

                // Any missing product detail fails setup as a whole, so onIabSetupSucceeded never
                // has to handle a null SkuDetails.
                if (premiumProduct == null || weeklyProduct == null || monthlyProduct == null || yearlyProduct == null) {
                    onIabSetupFailed(mHelper);
                    return;
                }
            }

            onIabSetupSucceeded(mHelper, result, inventory);
        }
    };

    protected void launchInAppPurchaseFlow(Activity activity, String sku) throws IabHelper.IabAsyncInProgressException {
        if (mHelper != null) {
            mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener);
        }
    }

    protected void launchInAppSubscriptionFlow(Activity activity, String sku) throws IabHelper.IabAsyncInProgressException {
        // oldSkus stays null unless the current plan auto-renews, so only an auto-renewing plan is
        // passed as the one being replaced.
        List<String> oldSkus = null;
        if (mAutoRenewEnabled) {
            oldSkus = new ArrayList<String>();
            if (mWeeklySubscribed) {
                oldSkus.add(weeklySku);
            } else if (mMonthlySubscribed) {
                oldSkus.add(monthlySku);
            } else if (mYearlySubscribed) {
                oldSkus.add(yearlySku);
            }
        }

        if (mHelper != null) {
            // "subs" gives the item type and the empty string is the developer payload.
            mHelper.launchPurchaseFlow(activity, sku, "subs", oldSkus,
                    RC_REQUEST, mPurchaseFinishedListener, "");
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                onIabPurchaseFailed(mHelper, "");
                return;
            }

            if (result.isFailure()) {
                // The helper's message is handed to the hook so subclasses can show why the
                // purchase failed.
                onIabPurchaseFailed(mHelper, result.getMessage());
                return;
            }

            onIabPurchaseSucceeded();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for RC_REQUEST go to the helper first and reach the superclass only if the
        // helper does not handle them; while mHelper is null such a result is dropped.
        if (requestCode == RC_REQUEST) {
            if (mHelper != null)
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    protected IabHelper getIabHelper() {
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            // Setting mHelper to null is what the callbacks' null checks detect, so late callbacks
            // report failure instead of using a disposed helper.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
}
