package com.valnefen.mysasymobile.entity

/**
 * Evaluation and recommendation of a day's last measurement, as the main API returns them (read
 * with Gson).
 */
data class Recommendation(
    val evaluation: RecommendationText,
    val recommendation: RecommendationText
) {
    fun getEvaluation(language: String): String {
        return inLanguage(evaluation, language)
    }

    fun getRecommendation(language: String): String {
        return inLanguage(recommendation, language)
    }

    /**
     * Czech and German have their own texts; any other language gets the English one.
     */
    private fun inLanguage(text: RecommendationText, language: String): String {
        // The code must match exactly: "cs" gets Czech, but a tag such as "cs-CZ" falls back to
        // English.
        return when (language) {
            "cs" -> text.cs
            "de" -> text.de
            else -> text.en
        }
    }
}
