/*
 * Collects the second page of measurement metadata: muscle fatigue, sleep quality, stress,
 * regeneration duration, health level, a menstruation level for female users, and a free-text
 * note. It then finishes the measurement. As on the first page, each seek bar counts as answered
 * only after it is touched, which paints its thumb and sets a flag; validate turns any missing
 * flags into a list of message ids. On Continue a valid form is copied into the repository's
 * ongoing measurement, which is then marked as last for its timestamp, moved to the past
 * measurements, saved, and handed to MainActivity for upload, in that order.
 */
package com.valnefen.mysasymobile.ui.main.measurement

import android.app.TimePickerDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Duration
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.other.Utility
import com.xw.repo.BubbleSeekBar

/**
 * Second measurements metadata.
 */
class MainMeasurementMetadataSecondFragment : Fragment(){

    companion object{
        const val DEFAULT_MUSCLE_FATIGUE = 0
        const val DEFAULT_SLEEP_QUALITY = 0
        const val DEFAULT_STRESS_LEVEL = 0
        const val DEFAULT_MENSTRUATION_LEVEL = 0
        /**
         * Matches the value of the healthy radio button, so health is stored as 1 when no health
         * button is clicked.
         */
        const val DEFAULT_HEALTH_LEVEL = 1
    }

    private var muscleFatigueSelected: Boolean = false
    private var sleepQualitySelected: Boolean = false
    private var stressLevelSelected: Boolean = false
    private var menstruationLevelSelected: Boolean = false
    /**
     * Filled in place by the time dialog and by store; starts at zero hours and zero minutes.
     */
    private var duration = Duration(0,0)

    private var healthLevel = DEFAULT_HEALTH_LEVEL

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_measurement_metadata_second, container, false)
        (activity as MainActivity).showSupportBar()

        (activity as MainActivity).supportActionBar?.title = ""

        view.findViewById<BubbleSeekBar>(R.id.seekMuscleFatigue).setProgress(DEFAULT_MUSCLE_FATIGUE.toFloat())
        view.findViewById<BubbleSeekBar>(R.id.seekMuscleFatigue).setOnTouchListener { _, _ ->
            muscleFatigueSelected(view.findViewById<BubbleSeekBar>(R.id.seekMuscleFatigue))
            false
        }

        view.findViewById<BubbleSeekBar>(R.id.seekSleepQuality).setProgress(DEFAULT_SLEEP_QUALITY.toFloat())
        view.findViewById<BubbleSeekBar>(R.id.seekSleepQuality).setOnTouchListener { _, _ ->
            sleepQualitySelected(view.findViewById<BubbleSeekBar>(R.id.seekSleepQuality))
            false
        }

        view.findViewById<BubbleSeekBar>(R.id.seekStressLevel).setProgress(DEFAULT_STRESS_LEVEL.toFloat())
        view.findViewById<BubbleSeekBar>(R.id.seekStressLevel).setOnTouchListener { _, _ ->
            stressLevelSelected(view.findViewById<BubbleSeekBar>(R.id.seekStressLevel))
            false
        }

        // Shows 00:00 to match the zero duration before any time is picked.
        displayRegenerationDuration(view, 0, 0)
        view.findViewById<EditText>(R.id.editTextRegeneration).setOnClickListener {
            showRegenerationDurationDialog()
        }

        // While the duration reports empty, the switch leaves the time field alone; after a pick,
        // turning it on disables the field and turning it off enables it again.
        view.findViewById<Switch>(R.id.switchRegenerationMoreThanDay).setOnCheckedChangeListener{ _: CompoundButton, isChecked: Boolean ->
            if (duration.isEmpty()){
                return@setOnCheckedChangeListener
            }
            view.findViewById<EditText>(R.id.editTextRegeneration).isEnabled = !isChecked
        }

        // The four health buttons map to levels 1 to 4 in the order they are wired here.
        view.findViewById<RadioButton>(R.id.radioHealthy).setOnClickListener {
            healthLevel = 1
        }
        view.findViewById<RadioButton>(R.id.radioDontFeelSoGood).setOnClickListener {
            healthLevel = 2
        }
        view.findViewById<RadioButton>(R.id.radioDiseaseWithoutDiagnosis).setOnClickListener {
            healthLevel = 3
        }
        view.findViewById<RadioButton>(R.id.radioDiseaseWithDiagnosis).setOnClickListener {
            healthLevel = 4
        }

        // The block is visible only when a user exists and is female; a null user hides it, as
        // false does.
        view.findViewById<LinearLayout>(R.id.containerMenstruation).visibility =
                when(RepositoryManager.getInstance().user?.isGenderFemale) {
                    true -> View.VISIBLE
                    false -> View.GONE
                    else -> View.GONE
        }

        view.findViewById<BubbleSeekBar>(R.id.seekMenstruationLevel).setProgress(DEFAULT_MENSTRUATION_LEVEL.toFloat())
        view.findViewById<BubbleSeekBar>(R.id.seekMenstruationLevel).setOnTouchListener { _, _ ->
            menstruationLevelSelected(view.findViewById<BubbleSeekBar>(R.id.seekMenstruationLevel))
            false
        }


        view.findViewById<Button>(R.id.buttonContinue).setOnClickListener{
            // When any required flag is missing, a dialog lists the messages from validate and
            // nothing is stored or sent.
            if(!isValidated())
            {
                Utility().showInfoDialog(activity as MainActivity, validate())
            }
            else {
                // Must run before the move below, because store writes into the ongoing
                // measurement that the move then takes away.
                store(view)

                // Marking, moving and saving all happen before the upload call, so the upload runs
                // after the measurement has been saved among the past ones.
                RepositoryManager.getInstance().markOngoingMeasurementAsLastForTimestamp()
                RepositoryManager.getInstance().moveOngoingMeasurementToPastOngoingMeasurements()
                RepositoryManager.getInstance().save(activity as MainActivity)
                (activity as MainActivity).uploadJustLastPastOngoingMeasurement()

            }
        }

        return view
    }

    /**
     * The switch is read only here; if checked, the duration is flagged as more than one day
     * before being stored.
     */
    private fun store(view: View) {

        if(isRegenerationDurationMoreThanOneDay(view)) {
            duration.setMoreThanOneDay()
        }

        RepositoryManager.getInstance().ongoingMeasurement.muscleFatigue = getMuscleFatigue(view)
        // Sleep quality is stored one above the bar position, e.g. progress 0 becomes 1 and
        // progress 4 becomes 5; the other bars are stored as read.
        RepositoryManager.getInstance().ongoingMeasurement.sleepQuality = getSleepQuality(view) + 1
        RepositoryManager.getInstance().ongoingMeasurement.stressLevel = getStressLevel(view)
        RepositoryManager.getInstance().ongoingMeasurement.regenerationDuration = duration
        RepositoryManager.getInstance().ongoingMeasurement.healthLevel = healthLevel
        // Read even when the block is hidden, in which case the untouched bar gives the default 0.
        RepositoryManager.getInstance().ongoingMeasurement.menstruationLevel = getMenstruationLevel(view)
        // An empty note is stored as an empty string, not null.
        RepositoryManager.getInstance().ongoingMeasurement.note = view.findViewById<TextView>(R.id.textNote).text.toString()
    }

    /**
     * Pads both parts to two digits, e.g. hour 7 and minute 5 show as 07:05; a part that already
     * has two digits is left as it is.
     */
    private fun displayRegenerationDuration(view: View, hour: Int, minute: Int) {
        val hoursPadded: String = hour.toString().padStart(2, '0') //Prepend with zero (0)
        val minutesPadded: String = minute.toString().padStart(2, '0') //Prepend with zero (0)
        view.findViewById<EditText>(R.id.editTextRegeneration).setText("$hoursPadded:$minutesPadded") //For Hours and Minutes
    }

    private fun showRegenerationDurationDialog() {
        // Picks the dark dialog theme only when the night-mode bits of the current configuration
        // say night mode is on.
        val themeId: Int = if(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) R.style.DialogDarkTheme else R.style.DialogTheme
        // The dialog opens at 00:00 in 24-hour mode, whatever was picked before.
        TimePickerDialog(activity, themeId, TimePickerDialog.OnTimeSetListener { picker, hour, minute ->
            duration.setHours(hour)
            duration.setMinutes(minute)

            // view is null once the fragment's view is gone, so a late callback then updates only
            // the duration.
            view?.let { displayRegenerationDuration(it, hour, minute) }
            // Picking a time unchecks the switch, so a fresh time replaces an earlier
            // more-than-a-day choice.
            view?.findViewById<Switch>(R.id.switchRegenerationMoreThanDay)?.isChecked = false
        }, 0, 0, true
        ).show()
    }

    /**
     * Check validity of given parameters.
     */
    private fun validate(): ArrayList<Int>{
        // Messages are added in the order fatigue, sleep, stress, menstruation; an empty list
        // means the form is complete.
        val errorTextIds: ArrayList<Int> = ArrayList()
        if(!muscleFatigueSelected){
            errorTextIds.add(R.string.mainMeasurementMetadataNoMuscleFatique)
        }
        if(!sleepQualitySelected){
            errorTextIds.add(R.string.mainMeasurementMetadataNoSleepQuality)
        }
        if(!stressLevelSelected){
            errorTextIds.add(R.string.mainMeasurementMetadataNoStressLevel)
        }
        if(!menstruationLevelSelected){
            // Menstruation is required only when a user exists and is female, matching the
            // visibility rule; with no user it is not required.
            RepositoryManager.getInstance().user?.let {
                if(it.isGenderFemale){
                    errorTextIds.add(R.string.mainMeasurementMetadataNoMenstruationLevel)
                }
            }
        }

        return errorTextIds
    }


    /**
     * Are all parameters valid?
     */
    private fun isValidated(): Boolean{
        // Builds the whole message list each time, so it is true only when every required flag is
        // set.
        return validate().isEmpty()
    }

    /**
     * The four selected handlers share one pattern: set the flag, then paint the thumb with the
     * primary color.
     */
    private fun muscleFatigueSelected(seekBar: BubbleSeekBar) {
        muscleFatigueSelected = true
        seekBar.setThumbColor(ContextCompat.getColor((activity as MainActivity), R.color.colorPrimary))
    }

    private fun sleepQualitySelected(seekBar: BubbleSeekBar) {
        sleepQualitySelected = true
        seekBar.setThumbColor(ContextCompat.getColor((activity as MainActivity), R.color.colorPrimary))
    }

    private fun stressLevelSelected(seekBar: BubbleSeekBar) {
        stressLevelSelected = true
        seekBar.setThumbColor(ContextCompat.getColor((activity as MainActivity), R.color.colorPrimary))
    }

    private fun menstruationLevelSelected(seekBar: BubbleSeekBar) {
        menstruationLevelSelected = true
        seekBar.setThumbColor(ContextCompat.getColor((activity as MainActivity), R.color.colorPrimary))
    }

    private fun isRegenerationDurationMoreThanOneDay(view: View): Boolean {
        return view.findViewById<Switch>(R.id.switchRegenerationMoreThanDay).isChecked
    }

    /**
     * The getters return raw bar positions, with no offset applied.
     */
    private fun getMuscleFatigue(view: View): Int {
        return view.findViewById<BubbleSeekBar>(R.id.seekMuscleFatigue).progress
    }

    private fun getSleepQuality(view: View): Int {
        return view.findViewById<BubbleSeekBar>(R.id.seekSleepQuality).progress
    }

    private fun getStressLevel(view: View): Int {
        return view.findViewById<BubbleSeekBar>(R.id.seekStressLevel).progress
    }


    private fun getMenstruationLevel(view: View): Int {
        return view.findViewById<BubbleSeekBar>(R.id.seekMenstruationLevel).progress
    }

}
