package com.valnefen.mysasymobile.entity

import kotlinx.serialization.Serializable

/**
 * Holding multiple strings representation of recommendation in various languages.
 * @param cs Czech variant.
 * @param en English variant.
 * @param de German variant.
 */
@Serializable
data class RecommendationText(
    val cs: String,
    val en: String,
    val de: String
)
