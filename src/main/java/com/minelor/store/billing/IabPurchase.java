package com.minelor.store.billing;

/** A purchase, as handed to IabCallbacks' listeners. */
public class IabPurchase
{
}
