/*
 * Checks the rules beneath a measurement run, feeding each code path its input directly. A
 * simulated strap drives a standard run beat by beat, so interval filtering and the phase and end
 * counts can be read from the screen. A local HttpServer stands in for the API and captures the
 * JSON body that ApiManager.storeMeasurement posts for each measurement type. HrmManager is
 * started on a bare Activity and given raw heart-rate characteristic bytes.
 */
package com.valnefen.mysasymobile.measurement

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.widget.ProgressBar
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.OngoingMeasurementMoment
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.hrm.HrmManager
import com.valnefen.mysasymobile.model.hrm.HrmManagerResponse
import com.valnefen.mysasymobile.model.hrm.HrmManagerResponseReceiver
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.concurrent.LinkedBlockingQueue

/**
 * Issue 6, the rules under the jobs: RR interval validity and phase counting of a run, the content
 * and intervals StoreMeasurement sends per type, HrmManager's heart-rate characteristic parsing.
 */
@RunWith(RobolectricTestRunner::class)
class MeasurementRulesTest {
    @Before
    fun setUp() = Flow.start()

    @After
    fun tearDown() = Flow.finish()

    @Test
    fun rrValidityAndPhaseCounting() {
        // The four pairs pin the bound: a step of 499 passes, a step of 500 fails in either
        // direction, and a pair with 0 passes even at 3000.
        assertTrue(OngoingMeasurement.isValidRrIntervalForComputationWebservice(0, 3000))
        assertTrue(OngoingMeasurement.isValidRrIntervalForComputationWebservice(1000, 1499))
        assertFalse(OngoingMeasurement.isValidRrIntervalForComputationWebservice(1000, 1500))
        assertFalse(OngoingMeasurement.isValidRrIntervalForComputationWebservice(1500, 1000))

        Flow.newUser("CLUB-ATLETIKA")
        Flow.setHour(8)
        val strap = Flow.Strap()
        val activity = Flow.openMeasurement(mock = false)
        // This beat comes before start and is not stored.
        strap.beat(1000)
        Flow.click(activity, R.id.switchStandard)
        Flow.click(activity, R.id.imageStart)
        val intervals = RepositoryManager.instance.ongoingMeasurement.intervals
        fun text(id: Int) = Flow.view<TextView>(activity, id).text.toString()
        // Of these four beats, 999 follows 1499, a step of 500, and is dropped; the final 1000 is
        // kept, so three intervals remain.
        strap.beat(1000)
        strap.beat(1499)
        strap.beat(999)
        strap.beat(1000)
        assertEquals(listOf(1000, 1499, 1000), intervals.map { it.rr })
        assertEquals("148", text(R.id.textPulse))
        // The progress bar's max is 510, the number the next test expects as interval2 for a
        // standard measurement.
        assertEquals(510, Flow.view<ProgressBar>(activity, R.id.progressMeasurement).max)
        // At 152 intervals the screen still asks to lie down; the 153rd beat switches it to
        // standing.
        while (intervals.size < 152) strap.beat(1000)
        assertEquals(activity.getString(R.string.mainMeasurementLay), text(R.id.textPosition))
        strap.beat(1000)
        assertEquals(activity.getString(R.string.mainMeasurementStand), text(R.id.textPosition))
        assertEquals("359", text(R.id.textPulse))
        // At 512 intervals the run is still on the measurement screen; the 513th ends it and opens
        // the first questionnaire page.
        while (intervals.size < 512) strap.beat(1000)
        assertEquals(R.id.navigation_measurement, Flow.destination(activity))
        strap.beat(1000)
        assertEquals(R.id.navigation_measurement_metadata_first, Flow.destination(activity))
        assertEquals(513, RepositoryManager.instance.ongoingMeasurement.intervals.size)
    }

    @Test
    fun storeMeasurementContentAndIntervalsPerType() {
        // Bodies posted to paths ending in rr/measurement are parsed and queued for the asserts.
        val requests = LinkedBlockingQueue<JSONObject>()
        // Port 0 lets the system pick a free port, read back through capture.address.port.
        val capture = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        capture.createContext("/") { exchange ->
            val body = exchange.requestBody.readAllBytes()
            if (exchange.requestURI.path.endsWith("rr/measurement")) requests.add(JSONObject(String(body)))
            // The languages path gets a one-element JSON array and every other path gets {"id":1},
            // each with status 200 and an exact content length.
            val answer = (if (exchange.requestURI.path.endsWith("languages")) "[\"en\"]" else "{\"id\":1}").toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        capture.start()
        try {
            EnvironmentManager.instance.setServer("http://127.0.0.1:${capture.address.port}/")
            val female = User(7, "token-7", "SPORT", "Eva", "Test", "eva@example.com", User.GENDER_FEMALE)
            val start = SimpleDateFormat("dd.MM.yyyy HH:mm").parse("05.03.2024 07:05")
            val end = SimpleDateFormat("dd.MM.yyyy HH:mm").parse("05.03.2024 07:14")
            // Each type is paired with its expected interval1, interval2 and intendedForModel:
            // types 1 and 3 send 150 and 510, type 2 sends 60 and 240.
            for ((type, expected) in listOf(1 to "150 510 2019-standard-measurement", 2 to "60 240 2020-short-measurement",
                    3 to "150 510 2021-gauss")) {
                // Type 2 gets no activity and no perceived exertion, and its expected info list
                // lacks p3 and p9, which carry 5 and 3 for the other types.
                val measurement = OngoingMeasurement(type, start, end, activity = if (type == 2) null else 3,
                    ratingOfPerceivedExertion = if (type == 2) null else 5, muscleFatigue = 2, sleepQuality = 4, stressLevel = 1,
                    healthLevel = 2, menstruationLevel = 3, note = "Fine \uD83D\uDE00 day",
                    intervals = arrayListOf(OngoingMeasurementMoment(0, 1000), OngoingMeasurementMoment(1000, 980)))
                // 1 h 30 min of regeneration is expected as info:p5:90, in minutes.
                measurement.regenerationDuration.setHours(1)
                measurement.regenerationDuration.setMinutes(30)
                Flow.request { ApiManager.instance.storeMeasurement(it, measurement, female, "en", Flow.quiet, mapOf()) }
                // poll() does not wait, so the body must already be queued when Flow.request
                // returns; otherwise it yields null and !! throws.
                val request = requests.poll()!!
                assertEquals(expected, "${request.getInt("interval1")} ${request.getInt("interval2")} ${request.getString("intendedForModel")}")
                val info = if (type == 2) "info:p1:2 info:p2:4 info:p5:90 info:p7:1 info:p10:2"
                    else "info:p1:2 info:p2:4 info:p3:5 info:p5:90 info:p7:1 info:p9:3 info:p10:2"
                // content lines are joined with CRLF, turned into spaces here. The start is
                // written as ddMMyyyy HHmm, then the version also sent as appversion, each
                // interval as time;rr, the end and the answers. p11 is added for the female user,
                // and the note loses its emoji, leaving two spaces.
                assertEquals("05032024 0705 info:version:${request.getString("appversion")} 0;1000 1000;980 05032024 0714  " +
                        "$info info:p11:3 info:note:Fine  day ", request.getString("content").replace("\r\n", " "))
                assertEquals("token-7", request.getString("MyApiToken"))
            }
            // The same user as male, with a default measurement, gets no p11 entry.
            val male = female.copy(gender = User.GENDER_MALE)
            Flow.request { ApiManager.instance.storeMeasurement(it, OngoingMeasurement(), male, "en", Flow.quiet, mapOf()) }
            assertFalse(requests.poll()!!.getString("content").contains("info:p11"))
        } finally {
            // Stopping the capture server and calling TestServer.start() happen even if an assert
            // fails, as the refused-upload test also restarts TestServer after its dead port.
            capture.stop(0)
            TestServer.start()
        }
    }

    @Test
    fun heartRateCharacteristicParsing() {
        // With battery = null, every response below reports batteryLevel 0.
        val strap = Flow.Strap(battery = null)
        val responses = arrayListOf<HrmManagerResponse>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HrmManager(activity, object : HrmManagerResponseReceiver {
            override fun hrmManagerResponse(btDevice: BluetoothDevice?, response: HrmManagerResponse) { responses.add(response) }
        }, false).startMeasuring(Flow.ADDRESS)
        // Waits until startMeasuring has given the strap a GATT connection, before any value is
        // sent.
        Await.until(5000) { strap.gatt != null }
        Flow.idle(1)
        // Each send is one heart-rate measurement value: a flags byte, then the rate and optional
        // fields. Flag 0x10 marks RR present; rate 0x3C is 60; RR 0x0400 is 1024 in units of
        // 1/1024 s, which is 1000 ms.
        strap.send(0x10, 0x3C, 0x00, 0x04)
        // 0x19 sets a 16-bit rate (0x012C is 300), energy expended (0x0010, skipped) and RR
        // present. RR 512 and 768 give 500 and 750 ms, each as its own response with the same
        // rate.
        strap.send(0x19, 0x2C, 0x01, 0x10, 0x00, 0x00, 0x02, 0x00, 0x03)
        // With no flags, rate 72 comes with no RR. The next two also give 72 and null RR: one sets
        // the 16-bit flag with a single rate byte, the other the RR flag with one RR byte.
        strap.send(0x00, 0x48)
        strap.send(0x01, 0x48)
        strap.send(0x10, 0x48, 0x00)
        assertEquals(listOf(60 to 1000, 300 to 500, 300 to 750, 72 to null, 72 to null), responses.map { it.heartRate to it.rrInterval })
        assertTrue(responses.all { it.isDeviceCompatible && it.timestamp != null && it.batteryLevel == 0 })
    }
}
