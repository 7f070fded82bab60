/*
 * Drives whole measurement runs through MainActivity under Robolectric. Each test creates or logs
 * in a user through Flow, often sets the clock hour, and opens either the measurement screen or
 * the questionnaire for a finished measurement. It then checks navigation destinations, visible
 * texts, dialogs and what RepositoryManager holds afterwards. Several tests edit RepositoryManager
 * by hand between UI steps to reach a case without waiting for it. These edits cover the queued
 * measurements, the ad banner times, the last-run timestamp and the stored user.
 */
package com.valnefen.mysasymobile.measurement

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.LastOngoingMeasurementTimestamp
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.main.measurement.MainMeasurementFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVibrator
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Issue 6, jobs 1-6: measuring with the HRM through MainActivity and its fragments. Issue 17: a
 * failed user refresh after an upload, a screen left while its loops or its banner are pending, a
 * second run on the same screen.
 */
@RunWith(RobolectricTestRunner::class)
class MeasurementJobsTest {
    /**
     * A getter, so the application is looked up at each use instead of being stored when the test
     * instance is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Flow.start()

    /**
     * Runs after each test even when it fails, so whatever Flow.start set up is always handed to
     * Flow.finish.
     */
    @After
    fun tearDown() = Flow.finish()

    /**
     * Reads a TextView of the current screen as a plain String, so assertEquals can compare it
     * with getString results instead of a CharSequence.
     */
    private fun text(activity: com.valnefen.mysasymobile.MainActivity, id: Int) = Flow.view<TextView>(activity, id).text.toString()

    @Test
    fun morningStandardMeasurementIsStoredAndListed() {
        Flow.newUser("CLUB-ATLETIKA")
        // Hour 8 keeps the run in the morning; the afternoon test shows that hour 15 sends the
        // start button to the afternoon refusal instead.
        Flow.setHour(8)
        val activity = Flow.openMeasurement()
        Flow.measure(activity)
        assertEquals(R.id.navigation_measurement_metadata_first, Flow.destination(activity))
        // 513 intervals is where a standard run hands over to the questionnaire;
        // MeasurementRulesTest shows 512 still on the measurement screen and the 513th beat moving
        // on.
        assertEquals(513, RepositoryManager.instance.ongoingMeasurement.intervals.size)
        Flow.answerAndSend(activity)
        assertEquals(R.id.navigation_measurement_send_success, Flow.destination(activity))
        // Nothing stays queued after a successful upload, and the user's count of standard
        // measurements for the last 60 days now includes this one.
        assertTrue(RepositoryManager.instance.pastOngoingMeasurements.isEmpty())
        assertEquals(1, RepositoryManager.instance.user!!.countStandardMeasurementsForLast60Days)

        // Selecting the history tab opens the history screen; the wait polls until its measurement
        // container holds exactly two child views, with 10000 as the Await limit.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_history
        Await.until(10000) { Flow.view<LinearLayout>(activity, R.id.containerMeasurements).childCount == 2 }
    }

    @Test
    fun refusedMeasurementIsKeptAndTooShortOneDropped() {
        Flow.newUser("CLUB-ATLETIKA")
        // Nothing is expected to listen on port 1 of the loopback address, so the upload fails
        // with the general API error and the measurement stays queued.
        EnvironmentManager.instance.setServer("http://127.0.0.1:1/")
        val activity = Flow.openQuestionnaire(Flow.finished(520))
        Flow.answerAndSend(activity)
        assertEquals(R.id.navigation_measurement_send_failure, Flow.destination(activity))
        assertEquals(app.getString(R.string.apiGeneralError), text(activity, R.id.textError))
        // The refused upload is kept for a later retry, as exactly one queued measurement.
        assertEquals(1, RepositoryManager.instance.pastOngoingMeasurements.size)

        // A working server is started again before the retry from the history screen.
        TestServer.start()
        // A shorter finished measurement is put at index 0, ahead of the refused one; after the
        // send from history both are gone from the queue and support error 11 is shown.
        RepositoryManager.instance.pastOngoingMeasurements.add(0, Flow.finished(100))
        // Confirming the error leaves the failure screen before the tab switch.
        Flow.click(activity, R.id.buttonConfirmError)
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_history
        Flow.idle(1)
        Flow.click(activity, R.id.buttonSend)
        Flow.awaitResult(activity)
        assertEquals(app.getString(R.string.supportErrorMessage11), text(activity, R.id.textError))
        assertTrue(RepositoryManager.instance.pastOngoingMeasurements.isEmpty())
    }

    @Test
    fun storedMeasurementShowsSuccessWhenTheUserRefreshFails() {
        val user = Flow.newUser("CLUB-ATLETIKA")
        val activity = Flow.openQuestionnaire(Flow.finished(520))
        // The block replaces the stored user with a copy whose token is "expired-token"; the
        // checks expect the success screen and an empty queue, so a failing user refresh does not
        // undo a stored measurement.
        Flow.answerAndSend(activity) { RepositoryManager.instance.user = user.copy(token = "expired-token") }
        assertEquals(R.id.navigation_measurement_send_success, Flow.destination(activity))
        assertTrue(RepositoryManager.instance.pastOngoingMeasurements.isEmpty())
    }

    @Test
    fun leftScreenStopsItsLoopsAndASecondRunStartsAtTheFirstPhase() {
        Flow.newUser("CLUB-ATLETIKA")
        Flow.setHour(8)
        // Live threads whose class name contains HeraView; the set difference before and after
        // opening the screen isolates the drawing threads this screen started.
        fun drawing() = Thread.getAllStackTraces().keys.filter { it.isAlive && it.javaClass.name.contains("HeraView") }.toSet()
        val before = drawing()
        val activity = Flow.openMeasurement()
        val graph = drawing() - before
        // The fragment's view is kept so that screen can still be checked after navigation has
        // left it.
        val left = Flow.screen(activity).requireView()
        Flow.measure(activity)
        // Each drawing thread gets up to 2000 ms to end; the assertion also needs at least one to
        // have started, so an empty set cannot pass it.
        graph.forEach { it.join(2000) }
        assertTrue(graph.isNotEmpty() && graph.none { it.isAlive })
        // Both signal containers of the left view are hidden by hand; if a loop of the left screen
        // still ran, the two idle rounds would give it a chance to show one again.
        val signal = listOf(R.id.containerGoodSignal, R.id.containerLowSignal).map { left.findViewById<View>(it) }
        signal.forEach { it.visibility = View.INVISIBLE }
        Flow.idle(2)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), signal.map { it.visibility })

        // Back from the questionnaire raises a dialog answered with its negative button; the start
        // click that follows finds imageStart on the measurement screen again.
        activity.onBackPressed()
        Flow.answer(DialogInterface.BUTTON_NEGATIVE)
        Flow.idle(2)
        Flow.click(activity, R.id.imageStart)
        Flow.idle(3)
        // A fresh second run shows progress below 5 and the first-phase position text after three
        // idle rounds, not the values the first run ended with.
        assertTrue(Flow.view<ProgressBar>(activity, R.id.progressMeasurement).progress < 5)
        assertEquals(app.getString(R.string.mainMeasurementLay), text(activity, R.id.textPosition))
    }

    @Test
    fun leavingTheResultScreenBeforeItsBanner() {
        // Called without a club, as in the banner rounds of the weekly-ad test.
        Flow.newUser()
        val activity = Flow.openQuestionnaire(Flow.finished(520))
        // Banners are loaded before sending, so the result screen would have one to show.
        Await.until(10000) { RepositoryManager.instance.adBanners.isNotEmpty() }
        Flow.answerAndSend(activity)
        // Back is pressed straight after sending and two idle rounds pass; no shown dialog may
        // contain the banner image, so a banner still pending for the left screen never opens.
        activity.onBackPressed()
        Flow.idle(2)
        assertEquals(0, ShadowDialog.getShownDialogs().count { (it as Dialog).findViewById<View>(R.id.imageAdBanner) != null })
    }

    @Test
    fun afternoonScreenFirstSecondStartRefusedFreeGaussPromo() {
        Flow.newUser("CLUB-ATLETIKA")
        // At 15:00 the first start goes to the afternoon refusal; after confirming it, a second
        // start begins a measurement anyway.
        Flow.setHour(15)
        var activity = Flow.openMeasurement()
        Flow.click(activity, R.id.imageStart)
        assertEquals(R.id.navigation_measurement_afternoon_failure, Flow.destination(activity))
        assertEquals(app.getString(R.string.measurementAftenoonDialogTitle), text(activity, R.id.titleError))
        Flow.click(activity, R.id.buttonConfirmError)
        assertEquals(R.id.navigation_measurement, Flow.destination(activity))
        Flow.click(activity, R.id.imageStart)
        assertTrue((Flow.screen(activity) as MainMeasurementFragment).isOngoingMeasurement())

        Flow.setHour(8)
        // The last ongoing measurement is put two hours back and the message names the time five
        // hours after it, three hours from now; a last run at 06:30 gives 11:30, and no run
        // starts.
        val last = Date(System.currentTimeMillis() - 2 * 3600_000L)
        RepositoryManager.instance.lastOngoingMeasurementTimestamp = LastOngoingMeasurementTimestamp(1, last)
        activity = Flow.openMeasurement()
        Flow.click(activity, R.id.imageStart)
        val next = SimpleDateFormat("HH:mm").format(Date(last.time + 5 * 3600_000L))
        assertEquals(app.getString(R.string.mainMeasurementWhenCanStartOngoingMeasurement, next), Flow.message())
        assertFalse((Flow.screen(activity) as MainMeasurementFragment).isOngoingMeasurement())

        // With the timestamp cleared and a different login, the start leads to the promo screen
        // instead.
        RepositoryManager.instance.lastOngoingMeasurementTimestamp = null
        Flow.login("petr.novak@example.com", "petr-password-1")
        activity = Flow.openMeasurement()
        Flow.click(activity, R.id.imageStart)
        assertEquals(R.id.navigation_measurement_promo, Flow.destination(activity))
    }

    @Test
    fun pauseCancelAndOneAlertForALostSignal() {
        Flow.newUser("CLUB-ATLETIKA")
        Flow.setHour(8)
        // Beats from this strap feed the screen because mock = false; the two beats before start
        // are not stored, as the count of 5 after five later beats shows.
        val strap = Flow.Strap()
        val activity = Flow.openMeasurement(mock = false)
        repeat(2) { strap.beat(1000) }
        Flow.click(activity, R.id.switchStandard)
        Flow.click(activity, R.id.imageStart)
        repeat(5) { strap.beat(1000) }
        val fragment = Flow.screen(activity) as MainMeasurementFragment
        // The strap's default battery level shows imageBattery50.
        assertEquals(View.VISIBLE, Flow.view<View>(activity, R.id.imageBattery50).visibility)
        assertEquals(5, RepositoryManager.instance.ongoingMeasurement.intervals.size)

        // The positive answer to the pause dialog keeps measuring, so one more beat makes 6.
        Flow.click(activity, R.id.imagePause)
        Flow.answer(DialogInterface.BUTTON_POSITIVE)
        strap.beat(1000)
        assertEquals(6, RepositoryManager.instance.ongoingMeasurement.intervals.size)
        Flow.click(activity, R.id.imagePause)
        // The negative answer ends the run: the intervals are emptied, the pulse shows "-" and the
        // start button returns.
        Flow.answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(fragment.isOngoingMeasurement())
        assertTrue(RepositoryManager.instance.ongoingMeasurement.intervals.isEmpty())
        assertEquals("-", text(activity, R.id.textPulse))
        assertEquals(View.VISIBLE, Flow.view<View>(activity, R.id.imageStart).visibility)

        Flow.click(activity, R.id.imageStart)
        strap.beat(1000)
        // The vibrator record is cleared after one beat; 4100 ms of real time with no beat, then
        // two idle rounds, must give one 500 ms vibration and the low-signal container.
        ShadowVibrator.reset()
        Thread.sleep(4100)
        Flow.idle(2)
        assertEquals(500, Flow.vibrator().milliseconds)
        assertEquals(View.VISIBLE, Flow.view<View>(activity, R.id.containerLowSignal).visibility)
        // After another reset, five more idle rounds add no vibration, so a lost signal alerts
        // only once.
        ShadowVibrator.reset()
        Flow.idle(5)
        assertEquals(0, Flow.vibrator().milliseconds)
    }

    @Test
    fun questionnaireRefusesMissingAnswers() {
        // The missing-menstruation message is read first, to compare with what the first login
        // sees.
        val menstruation = app.getString(R.string.mainMeasurementMetadataNoMenstruationLevel)
        Flow.login("anna.svobodova@example.com", "anna-password-1")
        var activity = Flow.openQuestionnaire(Flow.finished(520))
        // Skip leaves the first questionnaire page; touching the three seek bars answers them,
        // leaving only menstruation unanswered for this user.
        Flow.click(activity, R.id.textSkip)
        listOf(R.id.seekMuscleFatigue, R.id.seekSleepQuality, R.id.seekStressLevel).forEach { Flow.touch(Flow.view(activity, it)) }
        Flow.click(activity, R.id.buttonContinue)
        assertEquals(menstruation, Flow.message())
        assertEquals(R.id.navigation_measurement_metadata_second, Flow.destination(activity))

        // For the second login the menstruation container is GONE; with no bar touched, the
        // message lists the three missing answers in order, one per line, the page stays and
        // nothing is queued.
        Flow.login("petr.novak@example.com", "petr-password-1")
        activity = Flow.openQuestionnaire(Flow.finished(520))
        Flow.click(activity, R.id.textSkip)
        assertEquals(View.GONE, Flow.view<View>(activity, R.id.containerMenstruation).visibility)
        Flow.click(activity, R.id.buttonContinue)
        assertEquals(listOf(R.string.mainMeasurementMetadataNoMuscleFatique, R.string.mainMeasurementMetadataNoSleepQuality,
            R.string.mainMeasurementMetadataNoStressLevel).joinToString("\n") { app.getString(it) }, Flow.message())
        assertEquals(R.id.navigation_measurement_metadata_second, Flow.destination(activity))
        assertTrue(RepositoryManager.instance.pastOngoingMeasurements.isEmpty())
    }

    @Test
    fun trainingProfileNotificationAndWeeklyAd() {
        val user = Flow.newUser("CLUB-ATLETIKA")
        repeat(7) {
            // Seven measurements go straight to the API, each required to report success, before
            // the eighth goes through the questionnaire.
            assertTrue(Flow.request { ApiManager.instance.storeMeasurement(it, Flow.finished(520), user, "en", Flow.quiet, mapOf()) }.success)
        }
        var activity = Flow.openQuestionnaire(Flow.finished(520))
        Flow.answerAndSend(activity)
        assertEquals(R.id.navigation_measurement_send_success, Flow.destination(activity))
        // After the eighth upload exactly one notification is posted, titled with the motivation
        // text; "android.title" is the key of Notification.EXTRA_TITLE.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(app.getString(R.string.measurementSendSuccessMotivationNotificationTitle),
            notifications.single().extras.getCharSequence("android.title").toString())

        Flow.newUser()
        // Counts the dialogs shown so far that contain the banner image; ShadowDialog keeps the
        // dialogs shown during the test.
        fun adsShown() = ShadowDialog.getShownDialogs().count { (it as Dialog).findViewById<View>(R.id.imageAdBanner) != null }
        repeat(3) { round ->
            activity = Flow.openQuestionnaire(Flow.finished(520))
            Await.until(10000) { RepositoryManager.instance.adBanners.isNotEmpty() }
            // Three rounds: the first send shows a banner and the second shows none. In the third,
            // lastTimeShown is moved 7 days back (7 × 86,400,000 ms), so a banner is shown again.
            if (round == 2) RepositoryManager.instance.adBanners[0].lastTimeShown = Date(System.currentTimeMillis() - 7 * 86_400_000L)
            val before = adsShown()
            Flow.answerAndSend(activity)
            Flow.idle(2)
            assertEquals(if (round == 1) before else before + 1, adsShown())
        }
    }
}
