package com.valnefen.mysasymobile.entity

/**
 * One part of a measurement: the pulses to acquire in one body position.
 * @param requiredPulses Valid RR intervals the phase asks for.
 * @param position POSITION_LAY or POSITION_STAND; 0 is the placeholder before the first phase.
 */
data class MeasurementSchemePhase(
    val requiredPulses: Int,
    val position: Int
) {
    companion object {
        /**
         * 0 is neither value, so the placeholder phase is neither lying nor standing.
         */
        const val POSITION_LAY = 1
        const val POSITION_STAND = 2
    }

    val isPositionLay: Boolean
        get() = position == POSITION_LAY

    val isPositionStand: Boolean
        get() = position == POSITION_STAND
}
