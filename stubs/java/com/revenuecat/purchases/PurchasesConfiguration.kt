// Stand-in for the RevenueCat billing SDK (com.revenuecat.purchases.PurchasesConfiguration): the
// settings Purchases.configure takes.
package com.revenuecat.purchases

import android.content.Context

class PurchasesConfiguration private constructor(val appUserID: String?) {
    class Builder(private val context: Context, private val apiKey: String) {
        private var appUserID: String? = null

        fun appUserID(appUserID: String?): Builder {
            this.appUserID = appUserID
            return this
        }

        /**
         * Context and API key are never read here; the SDK's configuration carries both to the
         * billing service.
         */
        fun build() = PurchasesConfiguration(appUserID)
    }
}
