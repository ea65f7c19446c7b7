/*
 * Rebuilds an Amazon receipt builder from a receipt's JSON text. The constructor reads the receipt
 * id, SKU, product type and two dates and sets them on the inherited ReceiptBuilder fields, after
 * which the caller can build a Receipt. The Amazon user data argument is only logged.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.model.ProductType;
import com.ixbevia.tools.log.BlackLog;

import java.util.Date;

import org.json.JSONObject;

public class SkuReceiptBuilder extends ReceiptBuilder {

    private static final String receiptIdKey = "receiptId";
    private static final String skuKey = "sku";
    private static final String itemTypeKey = "itemType";
    private static final String purchaseDateKey = "purchaseDate";
    private static final String endDateKey = "endDate";


    /**
     * Malformed JSON makes the JSONObject constructor throw, and that exception leaves this
     * constructor. A missing receiptId or sku becomes an empty string instead of failing.
     */
    public SkuReceiptBuilder(String jsonReceiptData, String jsonAmazonUserData) throws Exception{
        BlackLog.showLogD("SkuReceiptBuilder -> jsonReceiptData:" + jsonReceiptData + " jsonAmazonUserData:" + jsonAmazonUserData);

        JSONObject jsonObject = new JSONObject(jsonReceiptData);

        String receiptId = jsonObject.optString(receiptIdKey, "");
        BlackLog.showLogD("SkuReceiptBuilder -> receiptId:" + receiptId);

        String sku = jsonObject.optString(skuKey, "");
        BlackLog.showLogD("SkuReceiptBuilder -> sku:" + sku);

        // itemType must match a ProductType constant name exactly, for example "CONSUMABLE"; a
        // missing key yields an empty string, valueOf then throws IllegalArgumentException, and no
        // builder is created.
        ProductType productType = ProductType.valueOf(jsonObject.optString(itemTypeKey));
        BlackLog.showLogD("SkuReceiptBuilder -> productType:" + productType);


        setReceiptId(receiptId);
        setSku(sku);
        setProductType(productType);

        String purchaseDateString = jsonObject.optString(purchaseDateKey, "");
        BlackLog.showLogD("SkuReceiptBuilder -> purchaseDateString:" + purchaseDateString);
        // Dates go through the legacy Date(String) parser; an empty or unparseable value is
        // caught, leaving the date null, and that null is still set on the builder.
        Date purchaseDate = null;
        try {
            purchaseDate = new Date(purchaseDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BlackLog.showLogD("SkuReceiptBuilder -> purchaseDate:" + purchaseDate);
        // The JSON endDate value becomes the receipt's cancel date.
        String cancelDateString = jsonObject.optString(endDateKey, "");
        BlackLog.showLogD("SkuReceiptBuilder -> cancelDateString:" + cancelDateString);
        Date cancelDate = null;
        try {
            cancelDate = new Date(cancelDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BlackLog.showLogD("SkuReceiptBuilder -> cancelDate:" + cancelDate);
        setPurchaseDate(purchaseDate);
        setCancelDate(cancelDate);

    }


    private void checkJson(String jsonReceiptData) {
        try {
            String jsonThis = jsonReceiptData.trim();
            BlackLog.showLogV("SkuReceiptBuilder checkJson -> jsonReceiptData:[" + jsonThis + "]");
            String jsonThat = build().toJSON().toString().trim();
            BlackLog.showLogV("SkuReceiptBuilder checkJson -> jsonString:[" + jsonThat + "]");
            if (!jsonThis.equals(jsonThat)) {
                BlackLog.showLogE("SkuReceiptBuilder checkJson -> false");
                throw new IllegalArgumentException("jsonReceiptData:[" + jsonReceiptData + "]  解析为 SkuReceiptBuilder 不匹配！");
            }
            BlackLog.showLogI("SkuReceiptBuilder checkJson -> true");
        } catch (Exception e) {
            throw new IllegalArgumentException("jsonReceiptData:[" + jsonReceiptData + "]  解析为 SkuReceiptBuilder 异常！");
        }
    }


}
