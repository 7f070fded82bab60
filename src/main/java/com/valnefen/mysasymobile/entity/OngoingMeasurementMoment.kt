package com.valnefen.mysasymobile.entity

import kotlinx.serialization.Serializable

/**
 * One accepted RR interval of a measurement.
 * @param time Milliseconds since the measurement started.
 * @param rr RR interval in milliseconds.
 */
@Serializable
data class OngoingMeasurementMoment(
    val time: Long,
    val rr: Int
)
