/*
 * Shows the user's measurement history grouped by day, plus a banner for past ongoing measurements
 * waiting to be uploaded. When the view is created, the fragment moves a start date back 30 days
 * and asks ApiManager for measurements from that date, passing itself as the response receiver.
 * Each tap on the more button moves the date back another 30 days and sends the request again. A
 * response stores the returned map in RepositoryManager and saves it, then the list is rebuilt on
 * the UI thread from the repository.
 */
package com.valnefen.mysasymobile.ui.main.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Measurement
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TreeMap

class MainHistoryFragment: Fragment(), ApiManagerResponseReceiver {
    /**
     * Start date of the requested range. It is set to the creation time and never reset, so each
     * request covers a longer span: 30, then 60, then 90 days back.
     */
    private val fromDate = GregorianCalendar()

    init {
        fromDate.time = Date()
    }

override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
): View {
    val rootView = layoutInflater.inflate(R.layout.fragment_main_history, container, false)

    (activity as MainActivity).hideSupportBar()

    // The banner is shown only when past ongoing measurements exist; otherwise it keeps the
    // layout's visibility.
    if (RepositoryManager.instance.isPastOngoingMeasurementsNotEmpty())
        rootView.findViewById<LinearLayout>(R.id.containerOngoingMeasurement).visibility = View.VISIBLE

    rootView.findViewById<Button>(R.id.buttonSend).setOnClickListener{
        // Checked again at click time because the delete handler may have emptied the list after
        // the view was built.
        if (RepositoryManager.instance.isPastOngoingMeasurementsNotEmpty()) {
            (activity as MainActivity).uploadAllPastOngoingMeasurements()
        }
    }

    rootView.findViewById<TextView>(R.id.textDelete).setOnClickListener{
        // Both the current and the past ongoing measurements are cleared and saved before the
        // banner is hidden.
        RepositoryManager.instance.clearOngoingMeasurement()
        RepositoryManager.instance.pastOngoingMeasurements.clear()
        RepositoryManager.instance.save(activity as MainActivity)

        rootView.findViewById<LinearLayout>(R.id.containerOngoingMeasurement).visibility = View.GONE
    }

    // The first request covers the last 30 days.
    subtractMonthFromDate()
    downloadMeasurementsFromDate(rootView)

    rootView.findViewById<Button>(R.id.buttonMore).setOnClickListener {
        subtractMonthFromDate()
        downloadMeasurementsFromDate(rootView)
    }

    return rootView
}

    private fun downloadMeasurementsFromDate(rootView: View) {
        // Without a user or a token no request is sent, and the list keeps the state the layout
        // gave it.
        RepositoryManager.instance.user?.let {
            it.token?.let {
                token -> ApiManager.instance.getMeasurementsFromDate(getString(R.string.apiLanguageName), this,
                    token, this.fromDate, activity as MainActivity)
            }
        }
    }

    private fun subtractMonthFromDate() {
        // Moves back a fixed 30 days, not a calendar month: from 31 March the first step gives 1
        // March.
        this.fromDate.add(Calendar.DAY_OF_MONTH, -30)
    }

    private fun displayMeasurements(measurements: TreeMap<String,ArrayList<Measurement>>){
        // Old rows are removed so that each response rebuilds the whole list. Day headers follow
        // the TreeMap's ascending key order.
        view?.findViewById<LinearLayout>(R.id.containerMeasurements)?.removeAllViews()
        val layoutInflater = LayoutInflater.from(activity as Context)
        measurements.forEach{
            val dateInput = it.key
            val dayMeasurements = it.value

            val title = layoutInflater.inflate(R.layout.fragment_main_history_measurement_title, null)
            val date = Utility().parseDateEnglishFormat(dateInput)
            // The header shows weekday, day and month name, with the first letter capitalized.
            title.findViewById<TextView>(R.id.textTitle).text = SimpleDateFormat("EEEE dd. MMMM").format(date.time).capitalize()

            view?.findViewById<LinearLayout>(R.id.containerMeasurements)?.addView(title)

            dayMeasurements.forEach{
                val row = layoutInflater.inflate(R.layout.fragment_main_history_measurement_item, null)
                row.findViewById<LinearLayout>(R.id.containerAvailable).visibility = View.GONE
                row.findViewById<LinearLayout>(R.id.containerNotAvailable).visibility = View.GONE
                row.findViewById<TextView>(R.id.textCompensation).text = it.compensationHuman
                row.findViewById<TextView>(R.id.textScore).text = java.lang.String.format("%.1f", it.cardiovascularAgeMeanWeek)
                // Each row takes one of three states. Free members see unavailable details as
                // locked, and a tap offers an upgrade. Users disabled by a coach get an info
                // dialog on tap. All others open the detail page for that day.
                if (it.unavailableDetails && RepositoryManager.instance.user?.isMembershipFree!!){
                    row.findViewById<LinearLayout>(R.id.containerNotAvailable).visibility = View.VISIBLE
                    row.findViewById<LinearLayout>(R.id.containerMeasurement).setOnClickListener{
                        val upgrade = Runnable {
                            Utility().openUrlInInternalBrowser(activity as Context,
                                    getString(R.string.mainSettingUpgrade, RepositoryManager.instance.user?.token), getString(R.string.mainSettingUpgradeBrowserTitle))
                        }
                        // The negative choice needs no action.
                        val dismiss = Runnable {

                        }

                        Utility().showDecisionDialog(activity as Context, R.string.historyNotAvailableDecision, R.string.historyNotAvailablePositive,
                            R.string.historyNotAvailableNegative, upgrade, dismiss)
                    }
                } else if (RepositoryManager.instance.user?.disabledByCoach!!){
                    row.findViewById<LinearLayout>(R.id.containerNotAvailable).visibility = View.VISIBLE
                    row.findViewById<LinearLayout>(R.id.containerMeasurement).setOnClickListener{
                        Utility().showInfoDialog(activity as Context, R.string.commonDisabledByCoach)
                    }
                } else {
                    row.findViewById<LinearLayout>(R.id.containerAvailable).visibility = View.VISIBLE
                    // `it` here is the measurement entity, not the clicked view
                    row.findViewById<LinearLayout>(R.id.containerMeasurement).setOnClickListener{ _ ->
                        Utility().openUrlInInternalBrowser(activity as Context,
                            getString(R.string.mainHistoryMeasurementDetail, RepositoryManager.instance.user?.token, dateInput), it)
                    }
                }

                view?.findViewById<LinearLayout>(R.id.containerMeasurements)?.addView(row)
            }
        }
        // The empty-state view is shown only when the map has no days.
        view?.findViewById<LinearLayout>(R.id.containerEmptyHistory)?.visibility = if(measurements.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The activity check skips all work once the fragment is detached, since every step casts
     * activity to MainActivity.
     */
    override fun apiManagerResponse(output: ApiResponse) {
        if (activity != null) {
            if (output.success) {
                // The response data is a Pair whose second element is the day-keyed measurement
                // map.
                RepositoryManager.instance.measurements = (output.data as Pair<*, *>).second as TreeMap<String,ArrayList<Measurement>>
                RepositoryManager.instance.save(activity as MainActivity)
            }

            (activity as MainActivity).runOnUiThread{
                // This also runs when the request failed, so the user sees the measurements
                // already held in the repository.
                displayMeasurements(RepositoryManager.instance.measurements)
            }
        }
    }
}
