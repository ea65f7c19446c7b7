// Stand-in for Amazon Appstore IAP (com.amazon.device.iap.model): a purchase receipt.
package com.amazon.device.iap.model;

import com.amazon.device.iap.internal.model.ReceiptBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final Date cancelDate;

    public Receipt(ReceiptBuilder builder) {
        this.receiptId = builder.getReceiptId();
        this.sku = builder.getSku();
        this.productType = builder.getProductType();
        this.purchaseDate = builder.getPurchaseDate();
        this.cancelDate = builder.getCancelDate();
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    /** Keys receiptId, sku, itemType, purchaseDate, endDate; dates in a form Date(String) reads back. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            json.put("itemType", productType == null ? null : productType.name());
            if (purchaseDate != null) {
                json.put("purchaseDate", format(purchaseDate));
            }
            if (cancelDate != null) {
                json.put("endDate", format(cancelDate));
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
