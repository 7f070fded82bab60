/*
 * Drives MainActivity under Robolectric for a user stored through TestServer. It checks tab and
 * destination navigation, the question asked when leaving a running measurement, and the
 * dashboard, blog, history, social links and update alert. Each test starts with
 * TestServer.freshInstall(), stores a user, then builds the activity with MainScreen.start(). UI
 * actions are followed by idle(), and anything that waits on a server answer uses Await.until.
 * Views are read through MainScreen.view, which always returns the current fragment's view, so a
 * test must look views up again after it navigates.
 */
package com.valnefen.mysasymobile.main

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valnefen.mysasymobile.BrowserActivity
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.OngoingMeasurementMoment
import com.valnefen.mysasymobile.main.MainScreen.destination
import com.valnefen.mysasymobile.main.MainScreen.dialog
import com.valnefen.mysasymobile.main.MainScreen.fragment
import com.valnefen.mysasymobile.main.MainScreen.idle
import com.valnefen.mysasymobile.main.MainScreen.rowTexts
import com.valnefen.mysasymobile.main.MainScreen.view
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.main.helper.TypeHelper
import com.valnefen.mysasymobile.ui.main.measurement.MainMeasurementFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Issue 5's jobs from MainActivity with a stored seeded user against the stand-in server: every
 * tab and destination, and the question on leaving a running measurement (1), the dashboard (2),
 * the blog (3), the history (4), the social links (5) and the update alert (6).
 */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {

    /**
     * Runs before any activity is built, so every test starts from a fresh install with the
     * walkthrough flag already set.
     */
    @Before
    fun setUp() {
        TestServer.freshInstall()
        RepositoryManager.instance.skipMeasurementWalkthrough = true
    }

    /**
     * The user has to be stored before MainScreen.start, so the activity starts logged in. The
     * credentials must match an account that TestServer knows.
     */
    private fun startAsAnna(): MainActivity {
        TestServer.storeUser("anna.svobodova@example.com", "anna-password-1")
        return MainScreen.start()
    }

    /**
     * Setting selectedItemId goes through the same listener as a tap, so any interception of tab
     * changes also applies here.
     */
    private fun tab(activity: MainActivity, id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = id
        idle()
    }

    /**
     * nextStartedActivity takes the oldest started intent off the queue. Each call therefore
     * consumes one intent, and it must follow the click that started the activity.
     */
    private fun browser(activity: MainActivity): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component?.className)
        return intent
    }

    /**
     * The 24L makes the product a Long. In Int arithmetic, 25 days (2,160,000,000 ms) would
     * overflow past 2,147,483,647.
     */
    private fun day(daysAgo: Int) = Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000)

    @Test
    fun everyTabAndDestinationOpensAndARunningMeasurementAsksFirst() {
        val activity = startAsAnna()
        // The dashboard is the start destination. The tab loop ends on the dashboard again, so the
        // destinations below are opened from there.
        assertEquals(R.id.navigation_dashboard, destination(activity))
        for (id in listOf(R.id.navigation_history, R.id.navigation_measurement, R.id.navigation_dashboard)) {
            tab(activity, id)
            assertEquals(id, destination(activity))
        }
        // switchToHelper and switchToMeasurementSendFailure need arguments, so lambdas wrap them.
        // mapOf keeps insertion order, so each destination is opened from the one before it.
        val destinations = mapOf<Int, () -> Unit>(
            R.id.navigation_social to activity::switchToSocial,
            R.id.navigation_helper to { activity.switchToHelper(TypeHelper.AGE) },
            R.id.navigation_blog_post to activity::switchToBlogPost,
            R.id.navigation_measurement_hints to activity::switchToMeasurementHints,
            R.id.navigation_measurement_promo to activity::switchToMeasurementPromo,
            R.id.navigation_measurement_afternoon_failure to activity::switchToMeasurementAfternoonFailure,
            R.id.navigation_measurement_metadata_first to activity::switchToMeasurementMetadataFirst,
            R.id.navigation_measurement_metadata_second to activity::switchToMeasurementMetadataSecond,
            R.id.navigation_measurement_send_success to activity::switchToMeasurementSendSuccess,
            R.id.navigation_measurement_send_failure to { activity.switchToMeasurementSendFailure("") },
            R.id.navigation_setting to activity::switchToSetting,
            R.id.navigation_setting_developer to activity::switchToSettingDeveloper,
            R.id.navigation_purchases to activity::switchToPurchases,
            R.id.navigation_purchase to activity::switchToPurchase,
        )
        for ((id, open) in destinations) {
            open()
            idle()
            assertEquals(id, destination(activity))
            // A non-null view shows that the destination's fragment was actually inflated, not
            // just that the nav controller moved.
            assertNotNull(fragment(activity).view)
        }

        tab(activity, R.id.navigation_measurement)
        val measurement = fragment(activity) as MainMeasurementFragment
        // Once a measurement is running, the tab change below is held back: the destination stays
        // on the measurement screen and a dialog asks first.
        measurement.startAndContinueMeasurement()
        tab(activity, R.id.navigation_history)
        assertEquals(R.id.navigation_measurement, destination(activity))
        // The positive button keeps the user on the measurement, and the measurement is still
        // running.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(R.id.navigation_measurement, destination(activity))
        assertTrue(measurement.isOngoingMeasurement())
        tab(activity, R.id.navigation_history)
        // The negative button leaves for history and ends the measurement.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(R.id.navigation_history, destination(activity))
        assertFalse(measurement.isOngoingMeasurement())
    }

    @Test
    fun dashboardShowsLastMeasurementTrainingProfilesHelpersAndTheProfilePage() {
        // The HRM address is set on the returned user before the activity is built, so the
        // dashboard already sees it when it is first drawn.
        TestServer.storeUser("anna.svobodova@example.com", "anna-password-1").hrmAddress = "00:11:22:33:44:55"
        val activity = MainScreen.start()
        val view = view(activity)
        // The last-measurement container is shown only after the server's answer, so this waits
        // instead of calling idle().
        Await.until(10000) { view.findViewById<View>(R.id.containerLastMeasurement)!!.visibility == View.VISIBLE }
        // The expected date is yesterday, with its first letter upper-cased. For example, "friday
        // 03. may" becomes "Friday 03. May".
        assertEquals(SimpleDateFormat("EEEE dd. MMMM").format(day(1)).replaceFirstChar { it.uppercase() },
            view.findViewById<TextView>(R.id.textDate)!!.text.toString())
        val rows = view.findViewById<LinearLayout>(R.id.containerTrainingProfileRows)!!
        // The rows show rounded probabilities: 62.5 becomes "63 %" and 37.5 becomes "38 %", so
        // halves round up.
        assertEquals(listOf("Talent", "63 %", "Classic", "38 %"), rowTexts(rows, R.id.textType, R.id.textProbability))

        val helpers = mapOf(R.id.helpCompensationImageButton to R.string.helperViewCompensationBigTitle,
            R.id.helpAgeImageButton to R.string.helperViewFunctionalAgeTitle,
            R.id.helpProfileImageButton to R.string.helperViewTrainingProfileTitle)
        for ((button, title) in helpers) {
            view(activity).findViewById<View>(button)!!.performClick()
            idle()
            assertEquals(R.id.navigation_helper, destination(activity))
            assertEquals(activity.getString(title), view(activity).findViewById<TextView>(R.id.titleHelper)!!.text.toString())
            // Back returns to the dashboard, so the next loop round finds its help buttons in the
            // current view.
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
        }

        view(activity).findViewById<View>(R.id.containerTrainingProfile)!!.performClick()
        val intent = browser(activity)
        // The URL is the mainTrainingProfile string formatted with the stored user's token.
        assertEquals(activity.getString(R.string.mainTrainingProfile, RepositoryManager.instance.user!!.token), intent.getStringExtra("url"))
        // Building BrowserActivity from that same intent checks that it reads the "url" extra: its
        // title is set and its WebView loads exactly that URL.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.mainTrainingProfileBrowserTitle), browser.title)
        assertEquals(intent.getStringExtra("url"), shadowOf(browser.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun blogListsPostsFromTheServerAndOpensOneWithItsContent() {
        val activity = startAsAnna()
        val blog = view(activity).findViewById<LinearLayout>(R.id.containerBlog)!!
        val tutorials = view(activity).findViewById<LinearLayout>(R.id.containerTutorial)!!
        // Both lists are filled from server answers, so the test waits until each has rows.
        Await.until(10000) { blog.childCount > 0 && tutorials.childCount > 0 }
        assertEquals(listOf("New season, new measurements", "How to read your recovery", "Sleep and heart rate variability"),
            rowTexts(blog, R.id.textTitle))
        assertEquals(2, tutorials.childCount)

        blog.getChildAt(0).performClick()
        // The blog post destination opens only after the post's content arrives, so a plain idle()
        // is not enough.
        Await.until(10000) { destination(activity) == R.id.navigation_blog_post }
        idle()
        assertEquals("New season, new measurements", view(activity).findViewById<TextView>(R.id.textBlogTitle)!!.text.toString())
        val content = view(activity).findViewById<LinearLayout>(R.id.containerContent)!!
        // One headline per content block. The second block's headline is empty.
        assertEquals(listOf("New season", ""), rowTexts(content, R.id.textHeadline))
    }

    @Test
    fun historyGroupsByDayAddsMoreOpensDetailsAndOffersUnsentMeasurements() {
        val activity = startAsAnna()
        // A factory, so each add puts in a new unsent measurement with one interval.
        val unsent = { OngoingMeasurement().apply { intervals.add(OngoingMeasurementMoment(1000L, 1000)) } }
        // Added before the history tab opens, so the fragment finds an unsent measurement when it
        // draws.
        RepositoryManager.instance.pastOngoingMeasurements.add(unsent())
        tab(activity, R.id.navigation_history)
        var view = view(activity)
        val rows = view.findViewById<LinearLayout>(R.id.containerMeasurements)!!
        // measurements holds 3 day keys. Each day has a title row followed by its measurement
        // rows, so 6 rows means one measurement per day. "More" adds 2 rows.
        Await.until(10000) { rows.childCount == 6 }
        assertEquals(3, RepositoryManager.instance.measurements.size)
        view.findViewById<View>(R.id.buttonMore)!!.performClick()
        Await.until(10000) { rows.childCount == 8 }

        // Row 1 is the first measurement under the first day title. Its detail URL carries the
        // token and yesterday's date as yyyy-MM-dd.
        rows.getChildAt(1).findViewById<View>(R.id.containerMeasurement).performClick()
        assertEquals(activity.getString(R.string.mainHistoryMeasurementDetail, RepositoryManager.instance.user!!.token,
            SimpleDateFormat("yyyy-MM-dd").format(day(1))), browser(activity).getStringExtra("url"))

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.containerOngoingMeasurement)!!.visibility)
        view.findViewById<View>(R.id.buttonSend)!!.performClick()
        // After Send, the app ends up on the send-failure destination.
        Await.until(10000) { destination(activity) == R.id.navigation_measurement_send_failure }
        // Another unsent measurement is added before going back, so the history still has one to
        // delete.
        RepositoryManager.instance.pastOngoingMeasurements.add(unsent())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Going back gives the history fragment a new view, so the old reference is stale.
        view = view(activity)
        view.findViewById<View>(R.id.textDelete)!!.performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.containerOngoingMeasurement)!!.visibility)
        // Delete hides the container and leaves pastOngoingMeasurements empty.
        assertTrue(RepositoryManager.instance.pastOngoingMeasurements.isEmpty())
    }

    @Test
    fun socialLinksOpenTheirAddresses() {
        val activity = startAsAnna()
        view(activity).findViewById<View>(R.id.containerSocial)!!.performClick()
        idle()
        assertEquals(R.id.navigation_social, destination(activity))
        val links = mapOf(R.id.containerFacebook to R.string.url_facebook_en, R.id.containerFacebookGroup to R.string.url_facebook_group,
            R.id.containerInstagram to R.string.url_instagram, R.id.containerYouTube to R.string.url_youtube)
        // Each click starts one ACTION_VIEW intent whose data is the row's URL string.
        // nextStartedActivity consumes it, so the next row's intent is read next.
        for ((row, url) in links) {
            view(activity).findViewById<View>(row)!!.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(url), intent.dataString)
        }
    }

    @Test
    fun anOldAppVersionSeesTheUpdateAlert() {
        startAsAnna()
        // A normal start must show no alert, so the alert checked later can only come from the
        // raised minimum.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        try {
            // With the minimum for "Android" at 9999, a second start must show the update-required
            // dialog. The dialog follows a server answer, hence the wait.
            TestServer.start().setMinimumVersion("Android", 9999)
            val activity = startAsAnna()
            Await.until(10000) { ShadowAlertDialog.getLatestAlertDialog() != null }
            assertEquals(activity.getString(R.string.updateRequiredTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        } finally {
            // Sets the minimum back to 3100 even if an assertion fails, so the raised value does
            // not outlast this test.
            TestServer.start().setMinimumVersion("Android", 3100)
        }
    }
}
