package com.minelor.store.billing;

/** A store item's details, as handed to IabCallbacks' listeners. */
public class IabSkuDetails
{
}
