/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics): an analytics
 * service that reports to Google's servers, which can't be reached from here, and is not served.
 * Builders put what they are given into a map, in the order given; products, impressions and the
 * product action go in as their text. The tracker logs the map when it is sent. */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mHit = new LinkedHashMap<String, String>();

        public EventBuilder() {
            mHit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", Long.toString(value));
            return this;
        }

        /** A raw hit parameter. */
        public EventBuilder set(String paramName, String paramValue) {
            mHit.put(paramName, paramValue);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mHit);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mHit = new LinkedHashMap<String, String>();
        private int mProducts;
        private int mImpressions;

        public ScreenViewBuilder() {
            mHit.put("hitType", "screenview");
        }

        /** Numbered from 1: "product1", "product2", ... */
        public ScreenViewBuilder addProduct(Product product) {
            mHit.put("product" + (++mProducts), String.valueOf(product));
            return this;
        }

        /** Numbered from 1: "impression1", ..., each with the list it was seen in. */
        public ScreenViewBuilder addImpression(Product product, String impressionList) {
            mHit.put("impression" + (++mImpressions), impressionList + ":" + product);
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            mHit.put("productAction", String.valueOf(action));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mHit);
        }
    }
}
