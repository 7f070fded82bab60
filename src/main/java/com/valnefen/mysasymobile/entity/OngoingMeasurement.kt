/*
 * Holds one measurement session in progress: its type, start and end times, questionnaire answers
 * and the list of acquired moments. Both dates are serialized through DateSerializer. The
 * companion constants are the integer codes stored in type, activity and healthLevel, and the
 * isType getters compare type against them. A companion check tests each incoming RR interval
 * against the previously acquired one.
 */
package com.valnefen.mysasymobile.entity

import com.valnefen.mysasymobile.model.serialization.DateSerializer
import com.valnefen.mysasymobile.other.Utility
import java.util.Date
import kotlin.math.abs
import kotlinx.serialization.Serializable

@Serializable
data class OngoingMeasurement(
    var type: Int = TYPE_MEASUREMENT_STANDARD,
    @Serializable(with = DateSerializer::class) var start: Date = Date(),
    @Serializable(with = DateSerializer::class) var end: Date = Date(),
    var activity: Int? = TYPE_ACTIVITY_TRAINING,
    var ratingOfPerceivedExertion: Int? = 0,
    var muscleFatigue: Int = 0,
    var sleepQuality: Int = 0,
    var regenerationDuration: Duration = Duration(0, 0),
    var stressLevel: Int = 0,
    var healthLevel: Int = TYPE_HEALTH_HEALTHY,
    var menstruationLevel: Int = 0,
    var note: String = "",
    val intervals: ArrayList<OngoingMeasurementMoment> = ArrayList(),
) {
    companion object {
        const val TYPE_MEASUREMENT_STANDARD = 1
        const val TYPE_MEASUREMENT_SHORT = 2
        const val TYPE_MEASUREMENT_GAUSS = 3

        const val TYPE_ACTIVITY_FREE_TIME = 1
        const val TYPE_ACTIVITY_ACTIVE_REGENERATION = 2
        const val TYPE_ACTIVITY_TRAINING = 3
        const val TYPE_ACTIVITY_RACE = 4

        const val TYPE_HEALTH_HEALTHY = 1
        const val TYPE_HEALTH_I_DONT_FEEL_SO_GOOD = 2
        const val TYPE_HEALTH_DISEASE_WITHOUT_DIAGNOSIS = 3
        const val TYPE_HEALTH_DISEASE_WITH_DIAGNOSIS = 4

        /**
         * A previous value of 0 marks the first interval, which is always accepted. Any later
         * interval is accepted only when it differs from the previous one by less than 500: 800
         * then 1250 gives a diff of 450 and is valid, while 800 then 1300 gives 500 and is
         * rejected. Each comparison is logged with its verdict.
         */
        fun isValidRrIntervalForComputationWebservice(lastAcquiredRrInterval: Int, currentRrInterval: Int): Boolean {
            if (lastAcquiredRrInterval == 0) // first interval
                return true
            val diff = abs(lastAcquiredRrInterval - currentRrInterval)
            val valid = diff < 500

            Utility().logI(
                "lastAcquiredRrInterval: $lastAcquiredRrInterval, "
                        + "currentRrInterval: $currentRrInterval, diff: $diff, valid: $valid"
            )

            return valid
        }
    }

    private fun getLastMoment(): OngoingMeasurementMoment? {
        return if (intervals.size > 0) {
            intervals[intervals.size - 1]
        } else {
            null
        }
    }

    val isTypeStandard get() = type == TYPE_MEASUREMENT_STANDARD
    val isTypeShort get() = type == TYPE_MEASUREMENT_SHORT
    val isTypeGauss get() = type == TYPE_MEASUREMENT_GAUSS

    /**
     * Only the acquired intervals count here; filled-in questionnaire fields do not make a
     * measurement non-empty.
     */
    fun isNotEmpty() =  intervals.isNotEmpty()

    /**
     * Lists the questionnaire fields one per line, leaving out type, start, end, healthLevel and
     * intervals.
     */
    override fun toString(): String {
        var text = ""
        text += "Activity " + activity + "\n"
        text += "Rating of perceived exertion " + ratingOfPerceivedExertion + "\n"
        text += "Muscle fatigue " + muscleFatigue + "\n"
        text += "Sleep quality " + sleepQuality + "\n"
        text += "Regeneration duration " + regenerationDuration + "\n"
        text += "Stress level " + stressLevel + "\n"
        text += "Menstruation level " + menstruationLevel + "\n"
        text += "Note " + note + "\n"
        return text
    }
}
