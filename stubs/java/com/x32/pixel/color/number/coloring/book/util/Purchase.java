// Stand-in for the outside store billing client's Purchase, not the real one: one owned product.
// The IabHelper stand-in never makes one; it is read from a JSON string holding at least
// "productId".
package com.x32.pixel.color.number.coloring.book.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String sku;
    private final boolean autoRenewing;

    // The JSON may also hold "autoRenewing" (false when missing), and for subscriptions the
    // "expiryTimeMillis" and "paymentState" that IabActivity reads from getOriginalJson.
    public Purchase(String itemType, String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.sku = json.getString("productId");
        this.autoRenewing = json.optBoolean("autoRenewing", false);
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
