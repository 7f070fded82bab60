/*
 * Checks that RepositoryManager can save to the app's storage and load it back, with a fresh
 * install in between so that load can only use the stored file. Also checks its rule that a new
 * measurement may start only five hours after the last one. Measurements come from the test server
 * through ApiManager, and ShadowLog captures the logs to check that saving writes no token.
 */
package com.valnefen.mysasymobile.start

import com.valnefen.mysasymobile.entity.Duration
import com.valnefen.mysasymobile.entity.LastOngoingMeasurementTimestamp
import com.valnefen.mysasymobile.entity.Measurement
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.OngoingMeasurementMoment
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.testing.TestServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Issue 2 rules under the start and the measurement: RepositoryManager's stored state and its 5-hour
 * rule. Issue 16: saving logs no token.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use reads RepositoryManager.instance at that
     * moment.
     */
    private val repository get() = RepositoryManager.instance

    @Before
    fun setUp() = TestServer.freshInstall()

    @Suppress("UNCHECKED_CAST")
    private fun serverMeasurements(token: String): TreeMap<String, ArrayList<Measurement>> {
        val response = TestServer.request { ApiManager.instance.getMeasurements("en", it, token, TestServer.QUIET) }
        assertTrue(response.success)
        // The data is a Pair whose second part holds the measurements keyed by string; the cast is
        // unchecked.
        return (response.data as Pair<*, *>).second as TreeMap<String, ArrayList<Measurement>>
    }

    @Test
    fun saveAndLoadRestoreUserMeasurementsAndPastMeasurements() {
        val user = TestServer.storeUser("anna.svobodova@example.com", "anna-password-1")
        repository.measurements = serverMeasurements(user.token)
        assertEquals(3, repository.measurements.size)
        // A copy, so the later comparison is against the state before saving.
        val measurements = TreeMap(repository.measurements)
        val last = repository.getLastMeasurement()
        val past = OngoingMeasurement(type = OngoingMeasurement.TYPE_MEASUREMENT_GAUSS, regenerationDuration = Duration(7, 30),
            note = "tired", intervals = arrayListOf(OngoingMeasurementMoment(0, 1010), OngoingMeasurementMoment(1010, 990)))
        repository.pastOngoingMeasurements.add(past)
        repository.ongoingMeasurement = OngoingMeasurement(type = OngoingMeasurement.TYPE_MEASUREMENT_GAUSS)
        // Marks the ongoing measurement as the last one now; the timestamp is kept to compare
        // after load.
        repository.markOngoingMeasurementAsLastForTimestamp()
        val timestamp = repository.lastOngoingMeasurementTimestamp
        repository.skipMeasurementWalkthrough = true
        // Cleared so that only what save logs is searched for the token.
        ShadowLog.clear()
        repository.save(app)
        assertFalse(ShadowLog.getLogs().any { user.token in it.msg })

        TestServer.freshInstall()
        repository.load(app)

        // Compared as JSON, so every serialized field of the user must come back.
        assertEquals(Json.encodeToString(user), Json.encodeToString(repository.user))
        assertEquals(measurements, repository.measurements)
        assertEquals(last, repository.getLastMeasurement())
        assertEquals(listOf(past), repository.pastOngoingMeasurements)
        assertEquals(timestamp, repository.lastOngoingMeasurementTimestamp)
        assertTrue(repository.skipMeasurementWalkthrough)
        // The restored timestamp was set moments ago, so within five hours no new measurement may
        // start.
        assertFalse(repository.canStartOngoingMeasurement())

        // A saved null user stays null through load.
        repository.user = null
        repository.save(app)
        TestServer.freshInstall()
        repository.load(app)
        assertFalse(repository.isUser())
    }

    @Test
    fun measurementStartsAgainOnlyFiveHoursAfterTheLast() {
        assertTrue(repository.canStartOngoingMeasurement())
        assertEquals("", repository.whenCanStartOngoingMeasurement())

        val start = Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(4 * 60 + 59))
        repository.lastOngoingMeasurementTimestamp = LastOngoingMeasurementTimestamp(OngoingMeasurement.TYPE_MEASUREMENT_STANDARD, start)
        // At 4 h 59 min after the last start a new one is still blocked, and the time given is the
        // start plus five hours as HH:mm: a start at 10:02 gives "15:02".
        assertFalse(repository.canStartOngoingMeasurement())
        assertEquals(SimpleDateFormat("HH:mm").format(Date(start.time + TimeUnit.HOURS.toMillis(5))),
            repository.whenCanStartOngoingMeasurement())

        repository.lastOngoingMeasurementTimestamp = LastOngoingMeasurementTimestamp(OngoingMeasurement.TYPE_MEASUREMENT_STANDARD,
            Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5)))
        // At five hours a measurement may start again, and the time is empty, as with no timestamp
        // at all.
        assertTrue(repository.canStartOngoingMeasurement())
        assertEquals("", repository.whenCanStartOngoingMeasurement())
    }
}
