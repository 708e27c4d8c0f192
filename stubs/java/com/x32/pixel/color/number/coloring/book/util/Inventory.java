// Stand-in for the outside store billing client's Inventory, not the real one: the product
// details and owned purchases that an inventory query returns. The IabHelper stand-in fills in
// details only, so it always answers unpaid; addPurchase is there for tests alone.
package com.x32.pixel.color.number.coloring.book.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    // Returns null for a SKU that was not asked for.
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    // Returns null when the SKU is not owned.
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    // Test hook: nothing in the app or the stand-ins calls this. A test builds an Inventory,
    // adds a Purchase and hands it to the activity itself (e.g. onIabSetupSucceeded).
    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
