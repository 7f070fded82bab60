package com.valnefen.mysasymobile.entity

import com.valnefen.mysasymobile.R
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

/**
 * Representation of training profile with its probability.
 * @param type Profile type, one of the TYPE_* constants.
 * @param probability Probability in %.
 */
@Serializable
class TrainingProfile(
    val type: String,
    val probability: Double
) {
    /**
     * Values must match the type strings in the serialized data.
     */
    companion object {
        const val TYPE_HOLDER = "Holder"
        const val TYPE_TALENT = "Talent"
        const val TYPE_CLASSIC = "Classic"
        const val TYPE_DANGER = "Danger"
    }

    /**
     * Returns string id of type for human readability, or 0 for an unknown type.
     */
    fun getTypeForHuman(): Int {
        // Matches the exact case-sensitive strings, so "holder" falls to 0, which callers must
        // check before using it as a resource id.
        return when (type) {
            TYPE_HOLDER -> R.string.mainDashboardTrainingProfileTypeHolder
            TYPE_TALENT -> R.string.mainDashboardTrainingProfileTypeTalent
            TYPE_CLASSIC -> R.string.mainDashboardTrainingProfileTypeClassic
            TYPE_DANGER -> R.string.mainDashboardTrainingProfileTypeDanger
            else->0
        }
    }

    /**
     * Returns string of probability for human readability.
     */
    fun getProbabilityForHuman(): String {
        // roundToInt rounds half up, so 67.5 becomes "68 %" and 12.4 becomes "12 %"; NaN throws
        // IllegalArgumentException.
        return probability.roundToInt().toString() + " %"
    }
}
