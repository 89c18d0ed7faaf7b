/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics.ecommerce): an
 * analytics service that reports to Google's servers, which can't be reached from here, and is not
 * served. A product action keeps its action and the fields it is given, in order; its text is those. */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        mFields.put("action", action);
    }

    private ProductAction put(String name, Object value) {
        mFields.put(name, String.valueOf(value));
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        return put("transactionId", transactionId);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("affiliation", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("revenue", revenue);
    }

    public ProductAction setTransactionTax(double tax) {
        return put("tax", tax);
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("shipping", shipping);
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return put("couponCode", couponCode);
    }

    public ProductAction setProductActionList(String listName) {
        return put("list", listName);
    }

    @Override
    public String toString() {
        return mFields.toString();
    }
}
