// Stand-in for the outside store billing client's IabHelper, not the real one. There is no store
// here, so it always answers as for a user who has paid nothing:
// - setup succeeds;
// - an inventory query lists made-up SkuDetails (price, title, description) for every SKU asked
//   for, and no purchase;
// - every purchase flow ends with a failure result.
// Results reach the listeners through the main looper, as they would from a real service, so
// Robolectric tests see them once the main looper is idled. Nothing can switch it to paid.
package com.x32.pixel.color.number.coloring.book.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";

    // Made-up prices, one per kind of product; a SKU that names none of them takes one from
    // FALLBACK_PRICES by its place in the query.
    private static final String PRICE_WEEKLY = "$1.99";
    private static final String PRICE_MONTHLY = "$4.99";
    private static final String PRICE_YEARLY = "$24.99";
    private static final String PRICE_ONE_TIME = "$9.99";
    private static final String[] FALLBACK_PRICES = {"$0.99", "$2.99", "$5.99", "$12.99", "$19.99"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    // Thrown when a query or purchase flow starts while another one is still waiting for its
    // answer.
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean disposed = false;
    private String asyncOperation = null;

    // The key is kept by the caller's code for signature checks; the stand-in checks nothing.
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
                }
            }
        });
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                Inventory inventory = new Inventory();
                if (querySkuDetails) {
                    int place = 0;
                    if (moreItemSkus != null) {
                        for (String sku : moreItemSkus) {
                            inventory.addSkuDetails(makeDetails(ITEM_TYPE_INAPP, sku, place++));
                        }
                    }
                    if (moreSubsSkus != null) {
                        for (String sku : moreSubsSkus) {
                            inventory.addSkuDetails(makeDetails(ITEM_TYPE_SUBS, sku, place++));
                        }
                    }
                }
                if (listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, null, requestCode, listener, "");
    }

    // oldSkus (the subscription to replace) and extraData are accepted and ignored.
    public void launchPurchaseFlow(Activity activity, final String sku, String itemType,
                                   List<String> oldSkus, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        Log.d(TAG, "Purchase flow for " + sku + " (" + itemType + "): no store here, refusing.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                            "Billing is not available, so " + sku + " cannot be bought."), null);
                }
            }
        });
    }

    // The stand-in never opens a purchase screen, so no activity result belongs to it.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Answers already posted still reach their listeners; the callers check for a disposed
    // helper themselves.
    public void disposeWhenFinished() {
        disposed = true;
        setupDone = false;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone || disposed) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    private static SkuDetails makeDetails(String itemType, String sku, int place) {
        String name = sku.substring(sku.lastIndexOf('.') + 1);
        String lower = name.toLowerCase();
        String price;
        if (lower.contains("week")) {
            price = PRICE_WEEKLY;
        } else if (lower.contains("month")) {
            price = PRICE_MONTHLY;
        } else if (lower.contains("year") || lower.contains("annual")) {
            price = PRICE_YEARLY;
        } else if (ITEM_TYPE_INAPP.equals(itemType)) {
            price = PRICE_ONE_TIME;
        } else {
            price = FALLBACK_PRICES[place % FALLBACK_PRICES.length];
        }
        String title = name.isEmpty() ? sku
                : Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
        String description = ITEM_TYPE_SUBS.equals(itemType)
                ? "Subscription " + title + ", renews until cancelled."
                : "One-time purchase " + title + ".";
        return new SkuDetails(itemType, sku, price, title, description);
    }
}
