/*
 * Sends analytics to Google Analytics through a single Tracker. onCreate builds the tracker from
 * the "TrackingID" value in getInfo() and turns on exception reporting, advertising-ID collection
 * and automatic activity tracking. Later hits go through getDefaultTracker(). trackEvent maps a
 * parameter map onto an event hit, and trackPurchase reports one product as an ecommerce purchase
 * on a screen-view hit. The private measure methods build fixed sample hits of the same kinds.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsGoogle extends Analytics
{
    /**
     * Synchronized read of mTracker. It is null until onCreate has run, and a tracking call made
     * before then fails inside its try block and only logs the error.
     */
    synchronized public Tracker getDefaultTracker() {
        return mTracker;
    }
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        ILog("onCreate() keys " + getInfo());

        // configure Google Analytics
        Application app = activity.getApplication();
        GoogleAnalytics g = GoogleAnalytics.getInstance(app);
        String trackingID = getInfo().optString("TrackingID");
        mTracker = g.newTracker(trackingID);
        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(true);
    }
    /**
     * The action starts as eventID and is replaced if params holds an "action" key. "label",
     * "category" and "value" go to the matching builder fields, and any other key is set as a raw
     * hit field with its value as a string. A null value, or a "value" that is not a Number,
     * throws inside the try, so the whole event is logged as failed and not sent.
     */
    public void trackEvent(String eventID, HashMap<String, Object> params) {
        ILog("trackEvent("+eventID+","+params+") invoked!");
        try {
            // pass event name via builder action
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setAction(eventID);
            if (params != null) {
                Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> pairs = it.next();
                    Object value = pairs.getValue();
                    String key = pairs.getKey();
                    if (key.equals("label")) {
                        eventBuilder.setLabel(value.toString());
                    } else if (key.equals("action")) {
                        eventBuilder.setAction(value.toString());
                    } else if (key.equals("category")) {
                        eventBuilder.setCategory(value.toString());
                    } else if (key.equals("value")) {
                        eventBuilder.setValue(((Number) value).longValue());
                    } else {
                        eventBuilder.set(key, value.toString());
                    }
                }
            }

            getDefaultTracker().send(eventBuilder.build());
        } catch (Exception e) {
            ELog("trackEvent failed", e);
        }

    }
    /**
     * The sum is cast to long, dropping the fraction toward zero (4.99 becomes 4). It is written
     * into the caller's map as "value", replacing any existing entry, and the two-argument
     * trackEvent then sends it as the event value.
     */
    public void trackEvent(String id, HashMap<String, Object> params, double valueToSum) {
        ILog("trackEvent("+id+","+params+","+valueToSum+")");
        params.put("value", (long) valueToSum);
        trackEvent(id, params);
    }

    /**
     * Sends one product with a fixed brand as a purchase action; any exception is only logged.
     */
    public void trackPurchase(String id, String name, double price, int quantity, String transactionId) {
        ILog("trackPurchase("+id+","+name+","+price+","+quantity+","+transactionId+")");

        try {
            Product product = new Product()
                    .setId(id)
                    .setName(name)
                    .setPrice(price)
                    .setQuantity(quantity)
                    .setBrand("MineLor");

            // Revenue is the line total and tax is a flat 30% of it: price 1.99 and quantity 2
            // give revenue 3.98 and tax 1.194.
            double totalRevenue = price * quantity;

            // A null or empty ID is replaced with one from generateRandomTransactionID, given the
            // current user ID, before it goes into the purchase action.
            if  (transactionId == null || transactionId.isEmpty()) {
                transactionId = generateRandomTransactionID(getUserID());
            }

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(transactionId)
                    .setTransactionAffiliation(AnalyticsUtils.getMarketType())
                    .setTransactionRevenue(totalRevenue)
                    .setTransactionTax(totalRevenue*0.3);

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                    .addProduct(product)
                    .setProductAction(productAction);

            Tracker t = getDefaultTracker();
            // The screen name is cleared after the hit, so later hits sent through the shared
            // tracker don't carry "transaction".
            t.setScreenName("transaction");
            t.send(builder.build());
            t.setScreenName(null);

        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }

    public String getVersion() {
        return "Google3.10.1";
    }
    /**
     * Sends a product-impression hit for a fixed sample product listed under "Search Results". The
     * screen name "searchResults" stays set on the shared tracker afterwards, so later hits carry
     * it until something changes it.
     */
    private void measureImpression() {

        // A product impression.
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("Black")
                .setPosition(1)
                .setCustomDimension(1, "Member");

        // One or more product impressions for the user to see.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addImpression(product, "Search Results");

        Tracker t = getDefaultTracker();
        // Set screen name. // Where the impression was in this case a list of similar
        // products.
        t.setScreenName("searchResults");
        t.send(builder.build());
    }
    /**
     * Sends a click on the same sample product, tied to the "Search Results" list, on the
     * "searchResults" screen, which likewise stays set on the tracker.
     */
    private void measureAction() {

        // A product click.
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("Black")
                .setPosition(1)
                .setCustomDimension(1, "Member");

        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
                .setProductActionList("Search Results");

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Tracker t = getDefaultTracker();
        // Set screen name.
        t.setScreenName("searchResults");
        t.send(builder.build());
    }
    /**
     * Sends a purchase hit built from fixed sample product and transaction values; unlike
     * trackPurchase, it leaves the screen name "transaction" set on the tracker.
     */
    private void measureTransaction() {

        // A transaction.
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("black")
                .setPrice(29.20)
                .setCouponCode("APPARELSALE")
                .setQuantity(1);

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId("T12345")
                .setTransactionAffiliation("Google Store - Online")
                .setTransactionRevenue(37.39)
                .setTransactionTax(2.85)
                .setTransactionShipping(5.34)
                .setTransactionCouponCode("SUMMER2013");

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Tracker t = getDefaultTracker();
        // Set screen name.
        // Where the transaction took place.
        t.setScreenName("transaction");
        t.send(builder.build());

    }

    /**
     * Created in onCreate and shared by every hit; outside onCreate it is read only through the
     * synchronized getDefaultTracker.
     */
    private Tracker mTracker;
}
