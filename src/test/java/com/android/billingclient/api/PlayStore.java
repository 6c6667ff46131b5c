package com.android.billingclient.api;

import org.json.JSONException;

/** Test side of the billing stand-in: puts subscriptions on sale (the user still owns none). */
public final class PlayStore {

    private PlayStore() {}

    /** Offers a subscription SKU at a price (e.g. "3months", "€11.99", 11990000 micros). */
    public static void offer(String sku, String price, long micros) throws JSONException {
        BillingClient.offeredSkus.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"EUR\",\"description\":\"" + sku + "\"}"));
    }
}
