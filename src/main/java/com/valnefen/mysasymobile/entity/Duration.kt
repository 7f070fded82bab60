package com.valnefen.mysasymobile.entity

import kotlinx.serialization.Serializable

/**
 * Regeneration time before a measurement, as picked in hours and minutes. More than one day is
 * kept as 24 hours, which no pick of the time picker reaches.
 */
@Serializable
data class Duration(
    private var hours: Int,
    private var minutes: Int
) {
    companion object {
        const val HOURS_MORE_THAN_ONE_DAY = 24
    }

    fun isEmpty(): Boolean {
        // 0 hours and 0 minutes count as empty.
        return hours == 0 && minutes == 0
    }

    fun setHours(hours: Int) {
        this.hours = hours
    }

    fun setMinutes(minutes: Int) {
        this.minutes = minutes
    }

    fun setMoreThanOneDay() {
        hours = HOURS_MORE_THAN_ONE_DAY
        minutes = 0
    }

    fun inMinutes(): Int {
        // 1 h 30 min gives 90; more than one day gives 24 × 60 = 1440.
        return hours * 60 + minutes
    }
}
