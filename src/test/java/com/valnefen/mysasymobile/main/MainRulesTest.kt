/*
 * Checks rules behind the main screens using data the tests build themselves. It covers how
 * RepositoryManager saves, loads and picks the last measurement, how MainHistoryFragment groups
 * and locks rows when it is handed an ApiResponse directly, and how the dashboard rounds
 * training-profile probabilities. measurement() varies only the id, the date and the unavailable
 * flag.
 */
package com.valnefen.mysasymobile.main

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valnefen.mysasymobile.BrowserActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Measurement
import com.valnefen.mysasymobile.entity.TrainingProfile
import com.valnefen.mysasymobile.main.MainScreen.dialog
import com.valnefen.mysasymobile.main.MainScreen.message
import com.valnefen.mysasymobile.main.MainScreen.rowTexts
import com.valnefen.mysasymobile.main.MainScreen.view
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.main.history.MainHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.TreeMap

/**
 * The rules issue 5's screens rest on: RepositoryManager.getLastMeasurement after a load, the
 * history's grouping by day and its locked rows (job 4's upgrade question: the stand-in serves no
 * locked measurement, so the history gets its answer here), and the dashboard's training profile
 * texts.
 */
@RunWith(RobolectricTestRunner::class)
class MainRulesTest {

    @Before
    fun setUp() {
        TestServer.freshInstall()
    }

    /**
     * The date is parsed in the default time zone. Compensation is 101.0 + id, so id 3 gives
     * 104.0.
     */
    private fun measurement(id: Int, date: String, unavailable: Boolean = false) = Measurement(id, false, unavailable,
        SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date)!!, 101.0 + id, "", 70.0, 70.0, 1.0, 1.0, 1.0, 1.0, 30.0, 31.5, "")

    @Test
    fun lastMeasurementAfterLoadIsOfTheNewestDay() {
        val application = RuntimeEnvironment.getApplication()
        val repository = RepositoryManager.instance
        // Before anything is loaded there is no last measurement.
        assertNull(repository.getLastMeasurement())
        // The keys are inserted out of order. TreeMap sorts them ascending, from 2024-05-01 to
        // 2024-05-03.
        repository.measurements = TreeMap(mapOf(
            "2024-05-01" to arrayListOf(measurement(1, "2024-05-01 07:00")),
            "2024-05-03" to arrayListOf(measurement(3, "2024-05-03 07:10")),
            "2024-05-02" to arrayListOf(measurement(2, "2024-05-02 06:55"))))
        // Saving, clearing and then loading makes the result come from what load restores, not
        // from the map still in memory.
        repository.save(application)
        repository.measurements = TreeMap()
        repository.load(application)

        val last = repository.getLastMeasurement()!!
        assertEquals(3, last.id)
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-03 07:10"), last.date)
        // 101.0 + 3 = 104.0, shown as "104" without decimals.
        assertEquals("104", last.compensationHuman)
    }

    @Test
    fun historyGroupsByDayAndLocksDetailsOfFreeMembersAndCoachedOnes() {
        val petr = TestServer.storeUser("petr.novak@example.com", "petr-password-1")
        val activity = MainScreen.start()
        activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.navigation_history
        // Waits until the fragment's own server answer has been shown, so that answer cannot
        // redraw over the data fed in below.
        Await.until(10000) { view(activity).findViewById<View>(R.id.containerEmptyHistory)!!.visibility == View.VISIBLE }
        val fragment = MainScreen.fragment(activity) as MainHistoryFragment
        // The descending comparator puts 2024-05-03 before 2024-05-02, the order the history
        // shows.
        val days = TreeMap<String, ArrayList<Measurement>>(compareByDescending { it })
        days["2024-05-02"] = arrayListOf(measurement(2, "2024-05-02 06:55", unavailable = true))
        days["2024-05-03"] = arrayListOf(measurement(3, "2024-05-03 07:10"), measurement(4, "2024-05-03 19:00", unavailable = true))
        // Calls the fragment's response receiver directly, with a Pair whose first element is null
        // and whose second is the days.
        fragment.apiManagerResponse(ApiResponse(ApiResponse.TYPE_GET_MEASUREMENTS, true, data = Pair(null, days)))
        // As in MainScreen.idle, this only lets the main looper run its pending work.
        Await.until(1000) { true }

        val rows = view(activity).findViewById<LinearLayout>(R.id.containerMeasurements)
        val shown = (0 until rows.childCount).map { rows.getChildAt(it) }
        // The rows are: 0 the 03 May title, 1 id 3, 2 id 4, 3 the 02 May title, 4 id 2. 2024-05-03
        // is a Friday.
        assertEquals(listOf("Friday 03. May", "Thursday 02. May"), listOf(shown[0], shown[3]).map { it.findViewById<TextView>(R.id.textTitle).text.toString() })
        // Rows 2 and 4 hold the unavailable measurements 4 and 2, so their available part is
        // hidden for petr's stored membership.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(1, 2, 4).map { shown[it].findViewById<View>(R.id.containerAvailable).visibility })
        assertEquals(View.VISIBLE, shown[4].findViewById<View>(R.id.containerNotAvailable).visibility)

        shown[4].findViewById<View>(R.id.containerMeasurement).performClick()
        assertEquals(activity.getString(R.string.historyNotAvailableDecision), message(dialog()))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Await.until(1000) { true }
        // The positive answer opens BrowserActivity on the upgrade URL formatted with petr's
        // token.
        val upgrade = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, upgrade.component?.className)
        assertEquals(activity.getString(R.string.mainSettingUpgrade, petr.token), upgrade.getStringExtra("url"))

        // With SPORT membership, the same data shows row 4 as available. The lock depends on
        // membership, not on the unavailable flag alone.
        RepositoryManager.instance.user = petr.copy(membership = "SPORT")
        fragment.apiManagerResponse(ApiResponse(ApiResponse.TYPE_GET_MEASUREMENTS, true, data = Pair(null, days)))
        // No wait is needed here, because the rows are rebuilt during the apiManagerResponse call.
        assertEquals(View.VISIBLE, rows.getChildAt(4).findViewById<View>(R.id.containerAvailable).visibility)
        RepositoryManager.instance.user = petr.copy(membership = "SPORT", disabledByCoach = true)
        fragment.apiManagerResponse(ApiResponse(ApiResponse.TYPE_GET_MEASUREMENTS, true, data = Pair(null, days)))
        // When disabledByCoach is set, even row 1, which is available, answers with the
        // disabled-by-coach message.
        rows.getChildAt(1).findViewById<View>(R.id.containerMeasurement).performClick()
        assertEquals(activity.getString(R.string.commonDisabledByCoach), message(dialog()))
    }

    @Test
    fun dashboardNamesEachTrainingProfileTypeWithItsProbability() {
        val anna = TestServer.storeUser("anna.svobodova@example.com", "anna-password-1")
        // Rounding is to whole percents: 12.4 gives 12, 67.5 gives 68, 99.9 gives 100.
        val profiles = listOf("Holder" to 12.4, "Talent" to 67.5, "Classic" to 5.0, "Danger" to 99.9, "Sprinter" to 50.0)
        // The user is replaced in RepositoryManager before start, with an HRM address and five
        // profiles. Rows follow the list's order, and the generate-profile text is hidden.
        RepositoryManager.instance.user = anna.copy(hrmAddress = "00:11:22:33:44:55",
            trainingProfiles = ArrayList(profiles.map { TrainingProfile(it.first, it.second) }))
        val view = view(MainScreen.start())
        assertEquals(listOf("Holder", "12 %", "Talent", "68 %", "Classic", "5 %", "Danger", "100 %", "Sprinter", "50 %"),
            rowTexts(view.findViewById(R.id.containerTrainingProfileRows)!!, R.id.textType, R.id.textProbability))
        assertEquals(View.GONE, view.findViewById<View>(R.id.startGenerateProfileText).visibility)
    }
}
