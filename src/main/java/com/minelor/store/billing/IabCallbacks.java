package com.minelor.store.billing;

import java.util.List;

/**
 * Listener interfaces for the billing operations: init, SKU detail fetch, purchase, consume and
 * restore. Each reports its outcome through one of its methods.
 */
public class IabCallbacks {

    /**
     * success carries a flag about canceled owned items; fail carries only an error message.
     */
    public static interface IabInitListener {
        /**
         * Called when the Iab service successfully initializes
         */
        public void success(boolean ownedItemsCanceled);

        /**
         * Called in any other case
         * @param error     String error holding the error message
         */
        public void fail(String error);
    }
    
    public static interface OnFetchSkusDetailsListener {
        /**
         * Called when the SKU detail information was
         * fetched successfully.
         *
         * @param skusDetails List of IabSkuDetails items
         */
        public void success(List<IabSkuDetails> skusDetails);

        /**
         * Called in any other case
         * @param error String error holding the error message
         */
        public void fail(String error);
    }


    /**
     * Unlike the other listeners, every outcome here, failure included, receives the IabPurchase
     * rather than an error string. Callers read any failure detail from the purchase.
     */
    public static interface OnPurchaseListener {
        /**
         * Called when the purchase has been successfully completed
         * @param purchase The IabPurchase item containing the item details
         */
        public void success(IabPurchase purchase);

        /**
         * Called when the purchase was cancelled
         * @param purchase The IabPurchase item containing the item details
         */
        public void cancelled(IabPurchase purchase);

        /**
         * Called when the purchase fails
         * @param purchase The IabPurchase item containing the item details
         */
        public void fail(IabPurchase purchase);

        /**
         * Called when the item is already owned
         * @param purchase The IabPurchase item containing the item details
         */
        public void alreadyOwned(IabPurchase purchase);
    }


    /**
     * success receives the consumed purchase, but fail receives only a message, not the purchase.
     */
    public static interface OnConsumeListener {
        /**
         * Called when the item has been successfully consumed
         * @param purchase The IabPurchase item containing the item details
         */
        public void success(IabPurchase purchase);

        /**
         * Called when consumption fails
         * @param error String error holding the error message
         */
        public void fail(String error);
    }


    /**
     * success receives all restored purchases as one list.
     */
    public static interface OnRestorePurchasesListener {
        /**
         * Called when the purchases have been successfully restored
         * @param purchases List of IabPurchase items holding the purchase details
         */
        public void success(List<IabPurchase> purchases);

        /**
         * Called when restoring fails
         * @param error String error holding the error message
         */
        public void fail(String error);
    }
}
