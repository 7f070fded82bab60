/*
 * Builds measurements the way the measurement screen records them and stores them through
 * ApiManager. A stored standard measurement is read back with its recommendation, colour and short
 * flag. Refusals come back as a map of error text and a tooShort flag. E0011 maps to its support
 * message with tooShort true, another E-code maps to its own message with tooShort false, and a
 * text without a code is passed through as it is. The E0003 case uses a local HttpServer that
 * answers the languages path and refuses everything else; it is stopped in a finally block.
 */
package com.valnefen.mysasymobile.api

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Measurement
import com.valnefen.mysasymobile.entity.MeasurementScheme
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.OngoingMeasurementMoment
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.generateErrorMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Calendar
import java.util.Date

/**
 * Issue 3, job 6 (store a measurement, then read it back with its recommendation and colour) and the
 * E-code rule; issue 16: only E0011 is too short.
 */
@RunWith(RobolectricTestRunner::class)
class ApiMeasurementTest {
    /**
     * The application context provides the language name and error message strings for
     * storeMeasurement.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshStart()

    /** A measurement of [scheme] as the measurement screen fills it: lying 1000/1100 ms, standing 800/850 ms. */
    private fun measurement(scheme: MeasurementScheme, pulses: Int = scheme.getSumOfRequiredPulses()): OngoingMeasurement {
        // Each phase gives requiredPulses intervals that alternate by index: lying 1000, 1100,
        // 1000 ms and standing 800, 850 ms. take(pulses) cuts the list, so 300 keeps only the
        // first 300 intervals.
        val rr = scheme.phases.flatMap { phase ->
            List(phase.requiredPulses) { i -> if (phase.isPositionLay) 1000 + i % 2 * 100 else 800 + i % 2 * 50 }
        }.take(pulses)
        // The start is set back by the sum of the intervals, so the span from start to end matches
        // the recorded beats.
        val start = Date(System.currentTimeMillis() - rr.sum())
        val measurement = OngoingMeasurement(type = scheme.type, start = start, end = Date(), note = "fine")
        // time holds the running total, so lying intervals 1000, 1100, 1000 give moments at 1000,
        // 2100 and 3100 ms.
        var time = 0L
        var last = 0
        for (interval in rr) {
            // Each interval is checked against the previous one, starting from 0, so the built
            // data passes the screen's own validity rule.
            assertTrue(OngoingMeasurement.isValidRrIntervalForComputationWebservice(last, interval))
            last = interval
            time += interval
            measurement.intervals.add(OngoingMeasurementMoment(time, interval))
        }
        return measurement
    }

    private fun store(measurement: OngoingMeasurement, user: User) = call {
        ApiManager.instance.storeMeasurement(it, measurement, user, context.getString(R.string.computationWebserviceLanguageName),
            it, generateErrorMessages(context))
    }

    @Test
    fun storeThenGetMeasurementsWithRecommendationAndColour() {
        // A fresh user ensures that the read-back below finds exactly one day holding exactly one
        // measurement.
        val user = freshUser()
        assertTrue(store(measurement(MeasurementScheme.buildStandardScheme()), user).success)

        // Reading from one day back includes the measurement just stored.
        val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        val data = call { ApiManager.instance.getMeasurementsFromDate("en", it, user.token, from, it) }.data as Pair<*, *>
        assertEquals(user.id, (data.first as User).id)
        val last = (data.second as Map<*, *>).values.single().let { it as List<*> }.single() as Measurement
        assertEquals("Your body is well recovered. \n A hard training session is fine today.", last.recommendation)
        assertEquals("green", last.color)
        assertFalse(last.short)
    }

    @Test
    fun refusedMeasurementGivesTheSuppliedTextOrTheRawOneAndTooShort() {
        val user = freshUser()
        // A Gauss-scheme measurement cut to 300 intervals is refused with E0011, which maps to
        // supportErrorMessage11 with tooShort set.
        val tooShort = store(measurement(MeasurementScheme.buildGaussScheme(), 300), user)
        assertFalse(tooShort.success)
        assertEquals(mapOf("error" to context.getString(R.string.supportErrorMessage11), "tooShort" to true), tooShort.data)

        // A bad token is refused with a text that holds no E-code, so that text is returned as is
        // and tooShort stays false.
        val unknownUser = store(measurement(MeasurementScheme.buildStandardScheme()), user.copy(token = "no-such-token"))
        assertFalse(unknownUser.success)
        assertEquals(mapOf("error" to "Unknown user or token", "tooShort" to false), unknownUser.data)

        // a computation service that refuses with another code (the stand-in only sends E0011)
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The languages path answers 200 with ["en"]; every other request gets 400 with an E0003
        // message. Port 0 lets the system pick a free port.
        refusing.createContext("/") { exchange ->
            val languages = exchange.requestURI.path.endsWith("languages")
            val body = (if (languages) "[\"en\"]" else "\"E0003: cannot evaluate\"").toByteArray()
            exchange.sendResponseHeaders(if (languages) 200 else 400, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        refusing.start()
        try {
            // The server address is pointed at the refusing server, so the measurement's store
            // request reaches it.
            EnvironmentManager.getInstance().setServer("http://127.0.0.1:${refusing.address.port}/")
            val otherCode = store(measurement(MeasurementScheme.buildStandardScheme()), user)
            // E0003 maps to supportErrorMessage3, and tooShort stays false because only E0011 sets
            // it.
            assertEquals(mapOf("error" to context.getString(R.string.supportErrorMessage3), "tooShort" to false), otherCode.data)
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            refusing.stop(0)
        }
    }
}
