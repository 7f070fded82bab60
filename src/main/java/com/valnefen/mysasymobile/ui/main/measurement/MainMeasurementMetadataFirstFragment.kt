/*
 * Collects the first page of measurement metadata, the activity type from four radio buttons and a
 * perceived-exertion rating from a seek bar, and writes both into the repository's ongoing
 * measurement before MainActivity switches to the second page. Clicks and touches only set flags
 * and remember the chosen mode; store reads them when Continue or Skip is pressed. A value counts
 * as given only after its control was used, so an untouched control is stored as null rather than
 * as its default, and Skip stores null for both.
 */
package com.valnefen.mysasymobile.ui.main.measurement

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.model.RepositoryManager
import com.xw.repo.BubbleSeekBar

/**
 * First measurements metadata.
 */
class MainMeasurementMetadataFirstFragment : Fragment(){

    companion object{
        /**
         * Starting position of the exertion bar; it is stored only once the bar counts as
         * selected.
         */
        const val DEFAULT_RPE = 0
    }

    /**
     * Set by any activity radio click and never cleared, so once true the last clicked mode is
     * stored.
     */
    private var activityModeSelected: Boolean = false
    private var rpeSelected: Boolean = false
    private var activityMode: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_measurement_metadata_first, container, false)
        (activity as MainActivity).hideSupportBar()

        view.findViewById<TextView>(R.id.textSkip).setOnClickListener{
            store(view, true)
            (activity as MainActivity).switchToMeasurementMetadataSecond()
        }

        view.findViewById<RadioButton>(R.id.radioRace).setOnClickListener {
            activityModeSelected(OngoingMeasurement.TYPE_ACTIVITY_RACE)
        }
        view.findViewById<RadioButton>(R.id.radioTraining).setOnClickListener {
            activityModeSelected(OngoingMeasurement.TYPE_ACTIVITY_TRAINING)
        }
        view.findViewById<RadioButton>(R.id.radioActiveRegeneration).setOnClickListener {
            activityModeSelected(OngoingMeasurement.TYPE_ACTIVITY_ACTIVE_REGENERATION)
        }
        // Free time resets exertion to the default and marks it selected, so without a later drag
        // it is stored as 0.
        view.findViewById<RadioButton>(R.id.radioFreeTime).setOnClickListener {
            activityModeSelected(OngoingMeasurement.TYPE_ACTIVITY_FREE_TIME)

            view.findViewById<BubbleSeekBar>(R.id.seekRpe).setProgress(DEFAULT_RPE.toFloat())
            rpeSelected(view.findViewById<BubbleSeekBar>(R.id.seekRpe))
        }

        view.findViewById<BubbleSeekBar>(R.id.seekRpe).setProgress(DEFAULT_RPE.toFloat())
        // Returning false leaves the touch to the seek bar so dragging still works; any touch,
        // even one that doesn't move the thumb, marks the rating as given.
        view.findViewById<BubbleSeekBar>(R.id.seekRpe).setOnTouchListener { _, _ ->
            rpeSelected(view.findViewById<BubbleSeekBar>(R.id.seekRpe))
            false
        }
        view.findViewById<BubbleSeekBar>(R.id.seekRpe).setCustomSectionTextArray { _, _ -> getRpeHints()
        }

        view.findViewById<Button>(R.id.buttonContinue).setOnClickListener{
            store(view, false)
            (activity as MainActivity).switchToMeasurementMetadataSecond()
        }

        return view
    }

    /**
     * With skip true both fields become null even if values were chosen first; otherwise each
     * field is null unless its control was used.
     */
    private fun store(view: View, skip: Boolean) {
        RepositoryManager.getInstance().ongoingMeasurement.activity =
                if(!skip && activityModeSelected) { activityMode }else{ null }

        RepositoryManager.getInstance().ongoingMeasurement.ratingOfPerceivedExertion =
                if(rpeSelected && !skip) { getRpe(view) }else{ null }

    }

    /**
     * The primary-colored thumb is the only visual sign that the rating now counts as given.
     */
    private fun rpeSelected(seekBar: BubbleSeekBar) {
        rpeSelected = true
        seekBar.setThumbColor(ContextCompat.getColor((activity as MainActivity), R.color.colorPrimary))
    }

    private fun activityModeSelected(mode: Int) {
        activityModeSelected = true
        activityMode = mode
    }

    private fun getRpe(view: View): Int {
        return view.findViewById<BubbleSeekBar>(R.id.seekRpe).progress
    }

    /**
     * Supplies section texts keyed by positions 0, 5 and 10 only.
     */
    private fun getRpeHints(): SparseArray<String> {
        val hints = SparseArray<String>()
        hints.put(0, getString(R.string.mainMeasurementMetadataRpe0))
        hints.put(5, getString(R.string.mainMeasurementMetadataRpe5))
        hints.put(10, getString(R.string.mainMeasurementMetadataRpe10))

        return hints
    }

}
