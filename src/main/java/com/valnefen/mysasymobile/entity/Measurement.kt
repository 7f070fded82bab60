/*
 * Holds one serializable measurement record with a score, compensation, sympaticus and
 * parasympaticus values and cardiovascular age, each paired with a weekly mean. Getters turn zero
 * values into a dash placeholder, alias the raw fields under other names, and format the date with
 * SimpleDateFormat in the default locale for headings, recommendation lookups and a detail URL.
 */
package com.valnefen.mysasymobile.entity

import android.content.Context
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt

@Serializable
data class Measurement (
    val id: Int,
    val short: Boolean,
    val unavailableDetails: Boolean,
    @Serializable(with = DateSerializer::class) val date: Date,
    val compensation: Double,
    var recommendation: String? = "",
    val score: Double,
    val scoreMeanWeek: Double,
    val sympaticus: Double,
    val sympaticusMeanWeek: Double,
    val parasympaticus: Double,
    val parasympaticusMeanWeek: Double,
    val cardiovascularAge: Double,
    val cardiovascularAgeMeanWeek: Double,
    var color: String? = ""
    ) {
    override fun toString(): String {
        return "$id, $date, $compensation, $score"
    }

    /**
     * Only an exact 0.0 counts as empty.
     */
    val isEmptyCompensation: Boolean
        get() = compensation == 0.0

    /**
     * Whole numbers with ties rounded upward, so 72.5 shows "73" and 0.0 shows "–".
     */
    val compensationHuman: String
        get() = if (isEmptyCompensation) "–" else compensation.roundToInt().toString()

    private val isEmptyScore: Boolean
        get() = score == 0.0

    /**
     * Unlike compensation, the score is not rounded, so 7.0 shows "7.0".
     */
    val scoreHuman: String
        get() = if (isEmptyScore) "–" else score.toString()

    val CA7: Double
        get() = cardiovascularAgeMeanWeek

    val CA: Double
        get() = cardiovascularAge

    val score7: Double
        get() = scoreMeanWeek

    val SY: Double
        get() = sympaticus

    val PA: Double
        get() = parasympaticus

    /**
     * These getters reuse the parasympaticus and sympaticus fields.
     */
    val replenishment: Double
        get() = parasympaticus

    val replenishment7: Double
        get() = parasympaticusMeanWeek

    val consumption: Double
        get() = sympaticus

    val consumption7: Double
        get() = sympaticusMeanWeek

    /**
     * Only the first character of the localized weekday name is upper-cased.
     */
    val dateHuman: String
        get() = SimpleDateFormat("EEEE dd. MMMM").format(date.time).capitalize()

    fun getUrlDetail(context: Context, user: User): String {
        // The token and the date, as yyyy-MM-dd, fill the resource's format arguments in that
        // order.
        return context.getString(R.string.mainHistoryMeasurementDetail, user.token, SimpleDateFormat("yyyy-MM-dd").format(date.time))
    }

    fun dateForRecommendation(): String {
        return SimpleDateFormat("yyyy-MM-dd").format(date.time).capitalize()
    }
}
