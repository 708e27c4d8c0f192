// Stand-in for the outside store billing client's SkuDetails, not the real one: the price, title
// and description of one product, made up by the IabHelper stand-in.
package com.x32.pixel.color.number.coloring.book.util;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    public SkuDetails(String itemType, String sku, String price, String title, String description) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
