package com.valnefen.mysasymobile.entity

/**
 * The colour the main API gives a measurement (read with Gson from its metadata).
 */
data class RecommendationColor(
    val color: String
)
