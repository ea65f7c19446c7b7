// Stand-in for Amazon Appstore IAP (com.amazon.device.iap.model): one product of the catalogue.
package com.amazon.device.iap.model;

import org.json.JSONObject;

public final class Product {
    private final String sku;
    private final JSONObject json;

    /** Built by the stand-in from a catalogue line (keys productType, title, description, price, smallIconUrl). */
    public Product(String sku, JSONObject json) {
        this.sku = sku;
        this.json = json;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return ProductType.valueOf(json.optString("productType", "CONSUMABLE"));
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getSmallIconUrl() {
        return json.optString("smallIconUrl");
    }

    public JSONObject toJSON() {
        JSONObject copy = new JSONObject();
        try {
            copy = new JSONObject(json.toString());
            copy.put("sku", sku);
        } catch (Exception ignored) {
        }
        return copy;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
