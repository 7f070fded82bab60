// Stand-in for the RevenueCat billing SDK (com.revenuecat.purchases.Offerings, Offering, Package,
// StoreProduct, Price): the offering read from stubs/data/revenuecat/offering.json.
package com.revenuecat.purchases

import org.json.JSONObject

class Offerings(val current: Offering?) {
    companion object {
        internal fun fromJson(json: String): Offerings {
            val offering = JSONObject(json)
            val packages = offering.getJSONArray("packages")
            val availablePackages = (0 until packages.length()).map {
                val pack = packages.getJSONObject(it)
                val product = pack.getJSONObject("product")
                Package(
                    pack.getString("identifier"),
                    StoreProduct(product.getString("id"), product.getString("title"), Price(product.getString("price")))
                )
            }
            return Offerings(Offering(offering.getString("serverDescription"), availablePackages))
        }
    }
}

class Offering(val serverDescription: String, val availablePackages: List<Package>)

class Package(val identifier: String, val product: StoreProduct)

class StoreProduct(val id: String, val title: String, val price: Price) {
    val sku: String
        get() = id
}

/**
 * Holds only the display text, whereas the SDK's Price also carries amountMicros and currencyCode.
 */
class Price(val formatted: String)
