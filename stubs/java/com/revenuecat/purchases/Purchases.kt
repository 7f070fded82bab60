// Stand-in for the RevenueCat billing SDK (com.revenuecat.purchases.Purchases and its Kotlin
// callbacks). The billing service and the store behind it are not rebuilt here: the customer is
// unpaid (no active subscription) and every purchase fails because the store is not available.
// Only a test's own call (customerInfoForTesting) makes the customer a paying one. The current
// offering is read from stubs/data/revenuecat/offering.json.
package com.revenuecat.purchases

import android.app.Activity
import androidx.annotation.VisibleForTesting
import java.io.File
import java.util.UUID

class Purchases private constructor(configuration: PurchasesConfiguration) {
    var appUserID: String = configuration.appUserID ?: ANONYMOUS_PREFIX + UUID.randomUUID()
        private set

    val isAnonymous: Boolean
        get() = appUserID.startsWith(ANONYMOUS_PREFIX)

    // Subscriber attributes: there is no service here to send them to.
    fun setFBAnonymousID(fbAnonymousID: String?) {}

    fun setEmail(email: String?) {}

    fun setDisplayName(displayName: String?) {}

    fun setKeyword(keyword: String?) {}

    internal fun logIn(newAppUserID: String) {
        appUserID = newAppUserID
    }

    internal val customerInfo: CustomerInfo
        get() = customerInfoForTesting ?: CustomerInfo(emptySet(), null)

    companion object {
        private const val ANONYMOUS_PREFIX = "\$RCAnonymousID:"
        private const val OFFERING_FILE = "stubs/data/revenuecat/offering.json"

        private var instance: Purchases? = null

        /**
         * Test-only: the customer every request answers with; null is the unpaid customer.
         */
        @VisibleForTesting
        var customerInfoForTesting: CustomerInfo? = null

        val isConfigured: Boolean
            get() = instance != null

        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases is not configured")

        fun configure(configuration: PurchasesConfiguration): Purchases {
            val purchases = Purchases(configuration)
            instance = purchases
            return purchases
        }

        internal fun readOfferings(): Offerings =
            Offerings.fromJson(File(System.getProperty("user.dir"), OFFERING_FILE).readText())
    }
}

fun Purchases.logInWith(
    newAppUserID: String,
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (customerInfo: CustomerInfo, created: Boolean) -> Unit
) {
    logIn(newAppUserID)
    // Always reports created as false, while the SDK's says whether the log-in made a new
    // customer.
    onSuccess(customerInfo, false)
}

fun Purchases.getOfferingsWith(
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (offerings: Offerings) -> Unit
) {
    val offerings = try {
        Purchases.readOfferings()
    } catch (e: Exception) {
        onError(PurchasesError("The offerings could not be read: ${e.message}"))
        return
    }
    onSuccess(offerings)
}

fun Purchases.getCustomerInfoWith(
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (customerInfo: CustomerInfo) -> Unit
) {
    onSuccess(customerInfo)
}

/**
 * The store is not available here, so a purchase never goes through.
 */
fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (error: PurchasesError, userCancelled: Boolean) -> Unit = { _, _ -> },
    onSuccess: (storeTransaction: StoreTransaction, customerInfo: CustomerInfo) -> Unit
) {
    onError(PurchasesError("The store is not available: ${packageToPurchase.product.id} cannot be purchased."), false)
}
