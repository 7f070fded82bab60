/*
 * Checks the two measurement schemes built by MeasurementScheme and the Duration used for the
 * regeneration time, with no Android involved. Both schemes must have the same phase layout and
 * pulse counts, and they are told apart by their type.
 */
package com.valnefen.mysasymobile.start

import com.valnefen.mysasymobile.entity.Duration
import com.valnefen.mysasymobile.entity.MeasurementScheme
import com.valnefen.mysasymobile.entity.MeasurementSchemePhase
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 2 rules of the measurement: the schemes' phases and pulse sums, the regeneration Duration in minutes. */
class MeasurementSchemeTest {

    @Test
    fun schemesLieThenStandForThePulsesSentAsIntervals() {
        // The same checks run for both schemes, each paired with the type constant it must carry.
        for ((scheme, type) in listOf(MeasurementScheme.buildStandardScheme() to OngoingMeasurement.TYPE_MEASUREMENT_STANDARD,
                MeasurementScheme.buildGaussScheme() to OngoingMeasurement.TYPE_MEASUREMENT_GAUSS)) {
            assertEquals(type, scheme.type)
            assertEquals(type == OngoingMeasurement.TYPE_MEASUREMENT_GAUSS, scheme.isTypeGauss())
            // There are two phases: the first is lying and the second is standing.
            assertEquals(listOf(true, false), scheme.phases.map { it.isPositionLay })
            assertEquals(listOf(false, true), scheme.phases.map { it.isPositionStand })
            assertEquals(150, scheme.phases[0].requiredPulses)
            assertEquals(510, scheme.getSumOfRequiredPulses())
        }
        // A phase built with zeros is neither lying nor standing.
        val placeholder = MeasurementSchemePhase(0, 0)
        assertFalse(placeholder.isPositionLay || placeholder.isPositionStand)
    }

    @Test
    fun durationCountsMinutes() {
        val duration = Duration(0, 0)
        assertTrue(duration.isEmpty())
        duration.setHours(7)
        duration.setMinutes(45)
        assertFalse(duration.isEmpty())
        // 7 * 60 + 45 = 465.
        assertEquals(465, duration.inMinutes())
        duration.setMoreThanOneDay()
        // After setMoreThanOneDay the result is one full day, 1440, whatever hours and minutes
        // were set before.
        assertEquals(24 * 60, duration.inMinutes())
    }
}
