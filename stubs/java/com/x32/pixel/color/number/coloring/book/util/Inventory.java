// Stand-in for the outside store billing client's Inventory, not the real one: the product
// details and owned purchases that an inventory query returns. The IabHelper stand-in fills in
// details only, so it always answers unpaid.
package com.x32.pixel.color.number.coloring.book.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    // Returns null for a SKU that was not asked for.
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    // The stand-in owns nothing, so there is never a purchase.
    public Purchase getPurchase(String sku) {
        return null;
    }

    public void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }
}
