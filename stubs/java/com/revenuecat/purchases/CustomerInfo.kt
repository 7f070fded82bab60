// Stand-in for the RevenueCat billing SDK (com.revenuecat.purchases.CustomerInfo, StoreTransaction,
// PurchasesError): what the callbacks receive.
package com.revenuecat.purchases

import java.util.Date

class CustomerInfo(val activeSubscriptions: Set<String>, val latestExpirationDate: Date?)

/**
 * A purchase the store made; the stand-in's store never makes one.
 */
class StoreTransaction

class PurchasesError(val message: String)
