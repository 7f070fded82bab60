package com.valnefen.mysasymobile.entity

/**
 * The phases of a measurement run. Both schemes lie for LAY_PULSES and then stand until
 * TOTAL_PULSES, the boundaries StoreMeasurement sends as interval1 and interval2; they differ in
 * the model the computation web service evaluates them with.
 * @param type OngoingMeasurement.TYPE_MEASUREMENT_STANDARD or TYPE_MEASUREMENT_GAUSS.
 */
data class MeasurementScheme(
    val type: Int,
    val phases: List<MeasurementSchemePhase>
) {
    companion object {
        const val LAY_PULSES = 150
        const val TOTAL_PULSES = 510

        fun buildStandardScheme(): MeasurementScheme {
            // Both builders share the same phases; only the type differs.
            return MeasurementScheme(OngoingMeasurement.TYPE_MEASUREMENT_STANDARD, buildLayStandPhases())
        }

        fun buildGaussScheme(): MeasurementScheme {
            return MeasurementScheme(OngoingMeasurement.TYPE_MEASUREMENT_GAUSS, buildLayStandPhases())
        }

        private fun buildLayStandPhases(): List<MeasurementSchemePhase> {
            // 150 pulses lying, then 510 − 150 = 360 standing.
            return listOf(
                MeasurementSchemePhase(LAY_PULSES, MeasurementSchemePhase.POSITION_LAY),
                MeasurementSchemePhase(TOTAL_PULSES - LAY_PULSES, MeasurementSchemePhase.POSITION_STAND)
            )
        }
    }

    fun isTypeGauss(): Boolean {
        return type == OngoingMeasurement.TYPE_MEASUREMENT_GAUSS
    }

    /**
     * Both schemes as built here give 510.
     */
    fun getSumOfRequiredPulses(): Int {
        return phases.sumOf { it.requiredPulses }
    }
}
