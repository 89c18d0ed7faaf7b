/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics.ecommerce): an
 * analytics service that reports to Google's servers, which can't be reached from here, and is not
 * served. A product keeps the fields it is given, in order; its text is those fields. */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    private Product put(String name, Object value) {
        mFields.put(name, String.valueOf(value));
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("name", name);
    }

    public Product setCategory(String category) {
        return put("category", category);
    }

    public Product setBrand(String brand) {
        return put("brand", brand);
    }

    public Product setVariant(String variant) {
        return put("variant", variant);
    }

    public Product setPrice(double price) {
        return put("price", price);
    }

    public Product setQuantity(int quantity) {
        return put("quantity", quantity);
    }

    public Product setCouponCode(String couponCode) {
        return put("couponCode", couponCode);
    }

    public Product setPosition(int position) {
        return put("position", position);
    }

    public Product setCustomDimension(int index, String value) {
        return put("dimension" + index, value);
    }

    @Override
    public String toString() {
        return mFields.toString();
    }
}
