package com.valnefen.mysasymobile.entity

import kotlinx.serialization.Serializable

/**
 * Holding recommendation measurements in JSON format.
 * @param key Key.
 * @param measurements ArrayList of measurements.
 */
@Serializable
data class RecommendationJson(
    val key: String,
    val measurements: ArrayList<Measurement>
)
