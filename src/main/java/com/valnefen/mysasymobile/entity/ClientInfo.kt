/*
 * Describes one client's configuration record, which kotlinx.serialization can encode and decode;
 * purchasesFull maps a purchase mode string to whether full access applies, reading only its
 * argument and not the purchases property.
 */
package com.valnefen.mysasymobile.entity

import kotlinx.serialization.Serializable

@Serializable
data class ClientInfo(
    val id: Int,
    val product: String,
    val type: String,
    val minimumVersion: Int,
    val productionComputationWebserviceUrl: String,
    val purchases: String,
    val facebookVisible: Boolean
) {
    // Everything except "open" counts as a full purchase.
    fun purchasesFull(purchases: String): Boolean {
        return when (purchases) {
            "open" -> false
            "full" -> true
            else -> true
        }
    }
}
