/*
 * Runs a heart-rate measurement screen that is fed by HrmManager through the hrmManagerResponse
 * callback and redraws its views on the UI thread. Before a measurement starts, each compatible
 * reading only refreshes the connection, battery, heart-rate and RR-interval views. Once
 * startMeasurement has queued the phases of the chosen scheme, each valid RR interval is stored in
 * the repository's ongoing measurement and counted toward the current phase; when a phase's count
 * passes its required pulses, the next phase is taken from the queue, and when the queue is empty
 * the result is saved. A task repeated every second compares the time since the last reading with
 * a 4-second limit to show signal state and raise a one-time alert per loss. lastAcquiredPulseTime
 * is the shared state that ties the callback, the connect flow and the signal check together.
 */
package com.valnefen.mysasymobile.ui.main.measurement

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.MeasurementScheme
import com.valnefen.mysasymobile.entity.MeasurementSchemePhase
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.OngoingMeasurementMoment
import com.valnefen.mysasymobile.legacy.HeraView
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.MarketingManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.hrm.HrmManager
import com.valnefen.mysasymobile.model.hrm.HrmManagerResponse
import com.valnefen.mysasymobile.model.hrm.HrmManagerResponseReceiver
import com.valnefen.mysasymobile.other.Utility
import java.util.Calendar
import java.util.Date
import kotlin.math.max

class MainMeasurementFragment : Fragment(), HrmManagerResponseReceiver {

    /**
     * Created and started in startReceivingDataFromHrmButNotActualMeasurement; each reading that
     * carries both heart rate and RR interval is drawn on it.
     */
    lateinit var animationGraph: HeraView

    /**
     * Set by the first start tap in the afternoon, so that the next tap starts the measurement
     * instead of showing the afternoon screen again. It is never reset.
     */
    private var autoStartMeasurement: Boolean = false

    /**
     * Chosen by the standard switch or forced to standard for science members. Its phases are
     * copied into the queue only when a measurement starts or is cancelled.
     */
    private var currentMeasurementScheme: MeasurementScheme = MeasurementScheme.buildGaussScheme()

    /**
     * Placeholder phase used before the first real phase is dequeued.
     */
    private var currentMeasurementSchemePhase: MeasurementSchemePhase = MeasurementSchemePhase(0, 0)

    /**
     * Queue of phases still to run, consumed from the front by doNextMeasurementSchemePhase.
     */
    private val currentMeasurementRemainingPhases: ArrayList<MeasurementSchemePhase> = arrayListOf()

    /**
     * Valid pulses over the whole measurement, shown as the progress bar value.
     */
    private var currentMeasurementSchemeAcquiredPulses: Int = 0

    /**
     * Valid pulses in the current phase, reset to 0 whenever a phase ends.
     */
    private var currentMeasurementSchemePhaseAcquiredPulses: Int = 0

    private lateinit var hrmManager: HrmManager

    private var isOngoingMeasurement = false

    private var counterUnsuccessfulConnectionsToHrm = 0

    /**
     * Wall-clock milliseconds of the last reading of any kind. A value of 0 means no reading has
     * arrived since the fragment was created.
     */
    private var lastAcquiredPulseTime: Long = 0

    /**
     * Previous RR interval, used as the reference when the next interval is checked for validity.
     */
    private var lastAcquiredRrInterval = 0

    /**
     * Equals lastAcquiredPulseTime once a signal loss has been announced, so the same loss is not
     * announced again.
     */
    private var lastSignalLostTimeNotification: Long = 0

    private val signalStrengthHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main_measurement, container, false)

        (activity as MainActivity).hideSupportBar()

        view.findViewById<ProgressBar>(R.id.progressLoading).visibility = View.GONE

        animationGraph = view.findViewById(R.id.animationGraph)

        // Leaves for the walkthrough only while the activity asks for it and the user has not
        // chosen to skip it.
        if (MainActivity.showMeasurementWalkthrough && !RepositoryManager.instance.skipMeasurementWalkthrough) {

            (activity as MainActivity).switchToMeasurementWalkthrough()
        }

        view.findViewById<ImageView>(R.id.imageInfo).setOnClickListener {

            (activity as MainActivity).switchToMeasurementHints()
        }

        view.findViewById<ImageView>(R.id.imageMusic).setOnClickListener {

            (activity as MainActivity).showDontDevelopMusicNow()
        }

        // In the pause dialog, only the negative choice cancels the measurement; the positive
        // choice dismisses the dialog and the measurement goes on.
        view.findViewById<ImageView>(R.id.imagePause).setOnClickListener {

            val onYesOptional: Runnable = Runnable {

                // Do nothing.
            }

            val onNoOptional: Runnable = Runnable {

                cancelMeasurement(view)
            }

            Utility().showDecisionDialog(

                activity as MainActivity,
                R.string.mainMeasurementOngoingPauseDecision,
                R.string.mainMeasurementOngoingPausePositive,
                R.string.mainMeasurementOngoingPauseNegative,
                onYesOptional,
                onNoOptional)
        }

        // Decides what a start tap does. If there has been no reading for more than 4 s, it shows
        // the disconnected panel. Before noon, it starts at once. In the afternoon, the first tap
        // sets autoStartMeasurement and opens the afternoon screen, and any later tap starts the
        // measurement.
        view.findViewById<ImageView>(R.id.imageStart).setOnClickListener {

            if (isSignalLost()) {

                view.findViewById<ConstraintLayout>(R.id.containerDisconnected).visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.containerConnected).visibility = View.GONE
            }

            else if (isMorning()){

                MarketingManager.instance.logStartMeasuring()

                startMeasurement()
            }
            else if (autoStartMeasurement){

                MarketingManager.instance.logStartMeasuring()

                startMeasurement()
            }
            else{
                autoStartMeasurement = true

                (activity as MainActivity).switchToMeasurementAfternoonFailure()
            }
        }

        view.findViewById<TextView>(R.id.textPair).setOnClickListener {

            (activity as MainActivity).switchToPairFirstItem()
        }

        // Shows a spinner while connecting, then restores the button after 15 s. If no reading has
        // ever arrived by then, a failure is counted. The counter is never reset, so from the
        // second failure on, every failed attempt opens the hints screen.
        view.findViewById<TextView>(R.id.textConnect).setOnClickListener {

            view.findViewById<ProgressBar>(R.id.progressLoading).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.textConnect).visibility = View.GONE

            startReceivingDataFromHrmButNotActualMeasurement()

            (activity as MainActivity).runOnUiThread{

                Handler().postDelayed( {

                    view.findViewById<ProgressBar>(R.id.progressLoading).visibility = View.GONE

                    view.findViewById<TextView>(R.id.textConnect).visibility = View.VISIBLE

                    counterUnsuccessfulConnectionsToHrm += if (!isOrWasHrmConnected()) 1 else 0

                    if (counterUnsuccessfulConnectionsToHrm >= 2) {

                        (activity as? MainActivity)?.apply {

                            runOnUiThread {

                                switchToMeasurementHints()
                            }
                        }
                    }
                }, 15_000)
            }
        }

        handleContainers(view)

        setSwitchStandard(view)

        // This listener is attached after the setSwitchStandard call above, so that call cannot
        // change the scheme itself. That is why the science plan's scheme is also set directly
        // below.
        view.findViewById<Switch>(R.id.switchStandard).setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->

            currentMeasurementScheme = if (checked) MeasurementScheme.buildStandardScheme() else MeasurementScheme.buildGaussScheme()
        }

        val isSciencePlan: Boolean = RepositoryManager.instance.user?.isMembershipScience ?: false

        if (isSciencePlan) {

            currentMeasurementScheme = MeasurementScheme.buildStandardScheme()
        }

        // This task runs every second and schedules itself again each time, until the view is
        // destroyed. The UI work is skipped while the fragment has no activity.
        signalStrengthHandler.apply {

            postDelayed(object : Runnable {
                override fun run() {

                    activity?.apply {

                        (this as MainActivity).runOnUiThread {

                            handleSignalStrength(view)
                        }
                    }

                    postDelayed(this, 1_000)
                }
            }, 1_000)
        }

        // On a fresh fragment lastAcquiredPulseTime is 0, so this is true and connecting begins
        // without a tap.
        if (isSignalLost()) {

            view.findViewById<TextView>(R.id.textConnect).performClick()
        }

        return view
    }

    /**
     * Removes the self-rescheduling signal task. Otherwise it would keep running with the view
     * captured in onCreateView after that view has been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        signalStrengthHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Uses the device's local hour: 0 through 11 counts as morning, so 11:59 is morning and 12:00
     * is not.
     */
    private fun isMorning(): Boolean{
        val cal = Calendar.getInstance()
        val hr = cal.get(Calendar.HOUR_OF_DAY)
        return (hr in 0..11)
    }

    /** Starts receiving data from the paired HRM without starting an actual measurement.
     */
    private fun startReceivingDataFromHrmButNotActualMeasurement() {

        // The manager is created and the animation started only once; later connect taps reuse the
        // same manager.
        if (!::hrmManager.isInitialized) {

            hrmManager = HrmManager(activity as MainActivity, this, EnvironmentManager.instance.isMockHrm)

            animationGraph.StartAnimation()
        }

        // Without a stored HRM address no data is requested, but the Bluetooth check below still
        // runs.
        RepositoryManager.instance.user?.hrmAddress?.apply {

            hrmManager.startMeasuring(this)
        }

        if (!hrmManager.isBluetoothEnabled()) {

            val onPairHrm: Runnable = Runnable {

                (activity as MainActivity).openMeasurementHintsBluetooth()
            }

            val onCloseDialog: Runnable = Runnable {
                // Close dialog.
            }

            Utility().showDecisionDialog(

                activity as MainActivity,
                R.string.mainMeasurementNoBluetoothDecision,
                R.string.mainMeasurementNoBluetoothPositive,
                R.string.mainMeasurementNoBluetoothNegative,
                onPairHrm,
                onCloseDialog)
        }
    }

    fun isOngoingMeasurement(): Boolean {

        return isOngoingMeasurement
    }

    /**
     * The repository gate can be bypassed by the environment's force flag. A Gauss scheme also
     * needs the user's permission, and with no user loaded the Gauss check passes. Any unfinished
     * ongoing measurement is moved to the past list and saved before the state is reset.
     */
    private fun startMeasurement() {

        if (!RepositoryManager.instance.canStartOngoingMeasurement() && !EnvironmentManager.instance.isForceAllowAnyMeasurement) {

            Utility().showInfoDialog(

                activity as MainActivity, getString(

                    R.string.mainMeasurementWhenCanStartOngoingMeasurement,
                    RepositoryManager.instance.whenCanStartOngoingMeasurement()))

            return
        }

        if (currentMeasurementScheme.isTypeGauss()) {

            if (!(RepositoryManager.instance.user?.canGaussMeasurement() ?: true)) {

                (activity as MainActivity).switchToMeasurementPromo()

                return
            }
        }

        fun startAllowedMeasurement() {

            RepositoryManager.instance.clearOngoingMeasurement()

            RepositoryManager.instance.ongoingMeasurement.start = Date()

            // Any scheme type other than the two known ones is recorded as standard.
            RepositoryManager.instance.ongoingMeasurement.type = when(currentMeasurementScheme.type) {

                OngoingMeasurement.TYPE_MEASUREMENT_STANDARD -> OngoingMeasurement.TYPE_MEASUREMENT_STANDARD
                OngoingMeasurement.TYPE_MEASUREMENT_GAUSS -> OngoingMeasurement.TYPE_MEASUREMENT_GAUSS
                else -> OngoingMeasurement.TYPE_MEASUREMENT_STANDARD
            }

            currentMeasurementRemainingPhases.clear()

            currentMeasurementRemainingPhases.addAll(getMeasurementScheme().phases)

            // As after a cancel, the first valid pulse loads the first real phase.
            currentMeasurementSchemePhase = MeasurementSchemePhase(0, 0)

            currentMeasurementSchemeAcquiredPulses = 0

            currentMeasurementSchemePhaseAcquiredPulses = 0

            isOngoingMeasurement = true
        }

        // Both branches end in startAllowedMeasurement; only the archiving and save steps differ.
        if (RepositoryManager.instance.isOngoingMeasurement()) {

            RepositoryManager.instance.moveOngoingMeasurementToPastOngoingMeasurements()

            RepositoryManager.instance.save(activity as MainActivity)

            startAllowedMeasurement() // Insert new measurements into vacated space.
        }
        else {

            startAllowedMeasurement()
        }
    }

    /**
     * Does nothing when the fragment has no view.
     */
    fun stopAndCancelMeasurement() {

        view?.apply {

            cancelMeasurement(this)
        }
    }

    fun startAndContinueMeasurement() {

        startMeasurement()
    }

    /** Cancel measurement in progress due to user request.
     */
    private fun cancelMeasurement(view: View) {

        isOngoingMeasurement = false

        RepositoryManager.instance.clearOngoingMeasurement()

        currentMeasurementRemainingPhases.clear()

        currentMeasurementRemainingPhases.addAll(getMeasurementScheme().phases)

        currentMeasurementSchemePhase = MeasurementSchemePhase(0, 0)

        currentMeasurementSchemeAcquiredPulses = 0

        currentMeasurementSchemePhaseAcquiredPulses = 0

        setButtonStart(view, enabled = true, visible = true)

        setButtonPause(view, visible = false)

        handlePulse(view)

        handleProgressBar(view)

        handlePosition(view)

        setSwitchStandard(view)
    }

    private fun setButtonInfo(view: View, enabled: Boolean) {

        val imageInfoEnabled: ImageView? = view.findViewById(R.id.imageInfo)
        imageInfoEnabled?.visibility = if(enabled) View.VISIBLE else View.GONE

        val imageInfoDisabled: ImageView? = view.findViewById(R.id.imageInfoDisabled)
        imageInfoDisabled?.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    /**
     * The enabled and disabled images are shown one at a time; visible = false then hides both.
     */
    private fun setButtonStart(view: View, enabled: Boolean, visible: Boolean) {

        val imageStartEnabled: ImageView? = view.findViewById(R.id.imageStart)
        imageStartEnabled?.visibility = if(enabled) View.VISIBLE else View.GONE

        val imageStartDisabled: ImageView? = view.findViewById(R.id.imageStartDisabled)
        imageStartDisabled?.visibility = if (enabled) View.GONE else View.VISIBLE

        if (!visible) {

            view.findViewById<ImageView>(R.id.imageStart)?.visibility = View.GONE

            view.findViewById<ImageView>(R.id.imageStartDisabled)?.visibility = View.GONE
        }
    }

    private fun setButtonStop(view: View, visible: Boolean) {

        view.findViewById<ImageView>(R.id.imageStop)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setButtonPause(view: View, visible: Boolean) {

        view.findViewById<ImageView>(R.id.imagePause)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Science members always get a disabled, checked switch. Other users can change the scheme
     * only while no measurement runs, which keeps the queued phases and the progress bar maximum
     * from the same scheme.
     */
    private fun setSwitchStandard(view: View) {

        val isScieancePlan: Boolean = RepositoryManager.instance.user?.isMembershipScience ?: false

        if (isScieancePlan) {
            view.findViewById<Switch>(R.id.switchStandard).isEnabled = false
            view.findViewById<Switch>(R.id.switchStandard).isChecked = true
        }
        else{
            view.findViewById<Switch>(R.id.switchStandard).isEnabled = !isOngoingMeasurement
        }
    }

    private fun hideContainers(view: View) {

        view.findViewById<LinearLayout>(R.id.containerPaired).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.containerUnpaired).visibility = View.GONE

        view.findViewById<ConstraintLayout>(R.id.containerConnected).visibility = View.GONE

        view.findViewById<ConstraintLayout>(R.id.containerDisconnected).visibility = View.GONE
    }

    private fun showUnpaired(view: View) {

        setButtonInfo(view, enabled = false)

        view.findViewById<LinearLayout>(R.id.containerUnpaired).visibility = View.VISIBLE
    }

    private fun showConnected(view: View) {

        view.findViewById<ConstraintLayout>(R.id.containerConnected).visibility = View.VISIBLE

        view.findViewById<LinearLayout>(R.id.containerPaired).visibility = View.VISIBLE
    }

    private fun showDisconnected(view: View) {

        view.findViewById<ConstraintLayout>(R.id.containerDisconnected).visibility = View.VISIBLE

        view.findViewById<LinearLayout>(R.id.containerPaired).visibility = View.VISIBLE
    }

    /**
     * Sets the initial layout: start is disabled, stop is hidden and progress is 0. A user flagged
     * as having an HRM, or no user at all, sees the connected or disconnected panel depending on
     * whether any reading has arrived; otherwise the unpaired panel is shown.
     */
    private fun handleContainers(view: View) {

        hideContainers(view)

        setButtonStart(view, enabled = false, visible = true)

        setButtonStop(view, visible = false)

        view.findViewById<ProgressBar>(R.id.progressMeasurement).progress = 0

        view.findViewById<LinearLayout>(R.id.containerLowSignal).setOnClickListener {

            (activity as MainActivity).switchToMeasurementHints()
        }

        if (RepositoryManager.instance.user?.isHrm ?: true) {

            if (isOrWasHrmConnected()) {

                showConnected(view)
            }
            else {

                showDisconnected(view)
            }

            setButtonInfo(view, enabled = false)
        }
        else {

            showUnpaired(view)
        }
    }

    private fun isOrWasHrmConnected() = lastAcquiredPulseTime != 0L


    /**
     * Hides all four icons and then shows one. Levels from 90 up show the 100 icon, 80 to 89 the
     * 90 icon, 50 to 79 the 50 icon, and below 50 the 20 icon; for example, 85 shows
     * imageBattery90. A null batteryLevel throws at the first comparison.
     */
    private fun handleBattery(view: View, output: HrmManagerResponse) {

        arrayListOf(
                R.id.imageBattery20,
                R.id.imageBattery50,
                R.id.imageBattery90,
                R.id.imageBattery100).forEach {

            view.findViewById<ImageView>(it).visibility = View.GONE
        }

        when {

            output.batteryLevel!! >= 90 -> {

                view.findViewById<ImageView>(R.id.imageBattery100).visibility = View.VISIBLE
            }
            output.batteryLevel!! >= 80 -> {

                view.findViewById<ImageView>(R.id.imageBattery90).visibility = View.VISIBLE
            }
            output.batteryLevel!! >= 50 -> {

                view.findViewById<ImageView>(R.id.imageBattery50).visibility = View.VISIBLE
            }
            else -> {

                view.findViewById<ImageView>(R.id.imageBattery20).visibility = View.VISIBLE
            }
        }
    }

    private fun getMeasurementScheme(): MeasurementScheme {

        return currentMeasurementScheme
    }

    private fun handleHeartRate(view: View, output: HrmManagerResponse) {

        view.findViewById<TextView>(R.id.textHeartRate).text = "${output.heartRate}"
    }

    private fun handleRrInterval(view: View, output: HrmManagerResponse) {

        view.findViewById<TextView>(R.id.textRrInterval).text = "${output.rrInterval}"
    }

    /**
     * Remaining pulses are clamped at 0. For example, 30 required with 31 acquired shows 0, and
     * the text shows "-" whenever no measurement runs.
     */
    private fun handlePulse(view: View) {

        val remainigPulses = max(0, currentMeasurementSchemePhase.requiredPulses - currentMeasurementSchemePhaseAcquiredPulses)

        view.findViewById<TextView>(R.id.textPulse).text = if (isOngoingMeasurement) "$remainigPulses" else "-"
    }

    private fun handleProgressBar(view: View) {

        view.findViewById<ProgressBar>(R.id.progressMeasurement).max = getMeasurementScheme().getSumOfRequiredPulses()

        view.findViewById<ProgressBar>(R.id.progressMeasurement).progress = currentMeasurementSchemeAcquiredPulses
    }

    /**
     * The text and the two images follow the same rule. Standing is shown only during a
     * measurement whose phase is stand and not lay; every other case, including a phase flagged
     * both ways, shows lying.
     */
    private fun handlePosition(view: View) {

        view.findViewById<TextView>(R.id.textPosition).text = if (!isOngoingMeasurement) getString(R.string.mainMeasurementLay) else when {

            currentMeasurementSchemePhase.isPositionLay -> getString(R.string.mainMeasurementLay)

            currentMeasurementSchemePhase.isPositionStand -> getString(R.string.mainMeasurementStand)

            else -> getString(R.string.mainMeasurementLay)
        }

        view.findViewById<ImageView>(R.id.imagePersonLay).visibility = if (
            !isOngoingMeasurement

            ||

            currentMeasurementSchemePhase.isPositionLay

            ||

            !currentMeasurementSchemePhase.isPositionStand) View.VISIBLE else View.GONE

        view.findViewById<ImageView>(R.id.imagePersonStand).visibility = if (
            isOngoingMeasurement

            &&

            !currentMeasurementSchemePhase.isPositionLay

            &&

            currentMeasurementSchemePhase.isPositionStand) View.VISIBLE else View.GONE
    }

    private fun handleAnimationGraph(output: HrmManagerResponse) {

        val heartRate = output.heartRate

        val rrInterval = output.rrInterval

        if (heartRate != null && rrInterval != null) {

            animationGraph.Draw(heartRate, rrInterval)
        }
    }

    /**
     * Lost means more than 4000 ms since the last reading. While lastAcquiredPulseTime is still 0
     * this is always true.
     */
    private fun isSignalLost(): Boolean {

        return System.currentTimeMillis() - lastAcquiredPulseTime > 4_000
    }

    /**
     * Runs every second. For example, with the last reading at t and no new one, the first tick
     * after t+4000 during a measurement alerts once. Later ticks see
     * lastSignalLostTimeNotification equal to t and stay silent until a new reading moves
     * lastAcquiredPulseTime.
     */
    private fun handleSignalStrength(view: View) {

        view.findViewById<LinearLayout>(R.id.containerGoodSignal).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.containerLowSignal).visibility = View.GONE

        if (isSignalLost()) {

            view.findViewById<LinearLayout>(R.id.containerLowSignal).visibility = View.VISIBLE

            // The info button is enabled during a loss only if a reading has arrived at some
            // point.
            if (isOrWasHrmConnected()) setButtonInfo(view, enabled = true)

            if (isOngoingMeasurement && lastSignalLostTimeNotification != lastAcquiredPulseTime) {

                lastSignalLostTimeNotification = lastAcquiredPulseTime

                hrmManager.signalLost()

                playNotification()

                vibrate()
            }
        }
        else {

            view.findViewById<LinearLayout>(R.id.containerGoodSignal).visibility = View.VISIBLE

            setButtonInfo(view, enabled = false)
        }
    }

    /**
     * Readings without an RR interval or timestamp are ignored completely. Otherwise the interval
     * becomes the new reference even when it is judged invalid, so each interval is checked
     * against the one just before it. Only valid intervals are counted and stored, with their time
     * as an offset from the measurement's start Date.
     */
    private fun storeOrSkipResponse(output: HrmManagerResponse) {

        val rrInterval = output.rrInterval

        val timestamp = output.timestamp

        if (rrInterval != null && timestamp != null) {

            val valid = OngoingMeasurement.isValidRrIntervalForComputationWebservice(lastAcquiredRrInterval, rrInterval)

            lastAcquiredRrInterval = rrInterval

            if (valid) {

                ++currentMeasurementSchemePhaseAcquiredPulses

                ++currentMeasurementSchemeAcquiredPulses

                val deltaTimestamp: Long = timestamp - RepositoryManager.instance.ongoingMeasurement.start.time

                RepositoryManager.instance.ongoingMeasurement.intervals.add(OngoingMeasurementMoment(deltaTimestamp, rrInterval))
            }
        }
    }

    /**
     * When the queue is empty, it ends the measurement, stamps the end date, saves and moves to
     * the metadata screen. Otherwise it takes the next phase from the front of the queue.
     */
    private fun doNextMeasurementSchemePhase() {

        if (currentMeasurementRemainingPhases.isEmpty()) {

            isOngoingMeasurement = false

            RepositoryManager.instance.ongoingMeasurement.end = Date()

            RepositoryManager.instance.save(activity as MainActivity)

            (activity as MainActivity).switchToMeasurementMetadataFirst()
        }
        else {

            currentMeasurementSchemePhase = currentMeasurementRemainingPhases.removeAt(0)
        }
    }

    private fun playNotification() {

        Utility().playNotificationSound(activity as MainActivity, 3)
    }

    /**
     * Vibrates for 500 ms, using VibrationEffect on API 26 and later and the older overload below
     * that.
     */
    private fun vibrate() {

        (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).apply {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            }
            else {

                vibrate(500)
            }
        }
    }

    /** Called by [HrmManager] for each received reading.
     */
    override fun hrmManagerResponse(btDevice: BluetoothDevice?, response: HrmManagerResponse) {

        // Every reading updates the time, even one from an incompatible device, so such readings
        // also keep the signal counted as present.
        lastAcquiredPulseTime = System.currentTimeMillis()

        // Before a measurement, compatible readings only refresh the views and enable the start
        // button.
        if (response.isDeviceCompatible && !isOngoingMeasurement) {

            activity ?: return

            (activity as MainActivity).runOnUiThread {

                view?.apply {

                    hideContainers(this)

                    showConnected(this)

                    setButtonStart(this, enabled = true, visible = true)

                    setSwitchStandard(this)

                    handleAnimationGraph(response)

                    handleBattery(this, response)

                    handleHeartRate(this, response)

                    handleRrInterval(this, response)
                }
            }
        }

        // During a measurement, the state changes and the phase check run inside the UI-thread
        // block, after storeOrSkipResponse has counted the reading.
        if (response.isDeviceCompatible && isOngoingMeasurement) {

            activity ?: return

            (activity as MainActivity).runOnUiThread {

                view?.apply {

                    showConnected(this)

                    setButtonStart(this,  enabled = false, visible = false)

                    setButtonPause(this, visible = true)

                    setSwitchStandard(this)

                    storeOrSkipResponse(response)

                    handleAnimationGraph(response)

                    handleBattery(this, response)

                    handleHeartRate(this, response)

                    handleRrInterval(this, response)

                    handlePulse(this)

                    handleProgressBar(this)

                    handlePosition(this)

                    // A phase ends on the first valid pulse beyond its requirement. For example,
                    // with 30 required, the 31st valid pulse ends it; the phase counter restarts
                    // at 0 while the scheme total keeps that pulse.
                    if (currentMeasurementSchemePhaseAcquiredPulses > currentMeasurementSchemePhase.requiredPulses) {

                        playNotification()

                        vibrate()

                        currentMeasurementSchemePhaseAcquiredPulses = 0

                        doNextMeasurementSchemePhase()
                    }
                }
            }
        }
    }
}
