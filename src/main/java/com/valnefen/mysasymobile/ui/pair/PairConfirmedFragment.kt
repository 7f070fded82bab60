/*
 * Shows the result of a compatibility check for the device chosen for pairing and lets the user
 * keep it. On view creation it starts the check through HrmManager, shows the test container and
 * schedules a timeout that shows the incompatible state unless compatibilityResolved was set
 * first. An environment flag can show the compatible state at once. HrmManager reports back
 * through hrmManagerResponse, which sets the flag and switches containers; a compatible result
 * also reports the pairing to the API. Continue stores the device's address and name on the user
 * and moves on to the dashboard.
 */
package com.valnefen.mysasymobile.ui.pair

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.PairActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.hrm.HrmManager
import com.valnefen.mysasymobile.model.hrm.HrmManagerResponse
import com.valnefen.mysasymobile.model.hrm.HrmManagerResponseReceiver
import java.util.Timer
import java.util.TimerTask

class PairConfirmedFragment : Fragment(), HrmManagerResponseReceiver {
	
	lateinit var hrmManager: HrmManager
	/**
	 * Set by either a response or the skip flag. The timeout reads it to decide whether to show
	 * the incompatible state, so once it is set the timer changes nothing on screen.
	 */
	var compatibilityResolved = false
	
	/**
	 * The check's timeout; cancelled with the view, so it never runs for a screen that was left.
	 */
	private var timeoutTimer: Timer? = null
	
	companion object {
		fun newInstance() = PairConfirmedFragment()
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_pair_confirmed, container, false)
		
		view.findViewById<ImageView>(R.id.imageBack).setOnClickListener {
			(activity as PairActivity).switchToPairDevice()
		}
		
		view.findViewById<Button>(R.id.buttonContinue).setOnClickListener {
			// Takes the address and name PairActivity holds for the chosen device; with no user
			// loaded both assignments are skipped, but the save and the switch to the dashboard
			// still run.
			RepositoryManager.instance.user?.hrmAddress = PairActivity.deviceToPairAddress
			RepositoryManager.instance.user?.hrmName = PairActivity.deviceToPairName
			RepositoryManager.instance.save(activity as PairActivity)
			(activity as PairActivity).switchToDashboard()
		}
		
		view.findViewById<TextView>(R.id.textHrmName).text = PairActivity.deviceToPairName
		
		// perform test or ignore test
		hrmManager = HrmManager(activity as PairActivity, this)
		// The check runs in the background; its outcome arrives later through hrmManagerResponse,
		// after the view has been returned.
		hrmManager.startTestIfDeviceIsCompatible(PairActivity.deviceToPairAddress)
		showContainerTest(view)
		
		// schedule test result timeout timer
		timeoutTimer = Timer()
		// Fires once, 15000 ms (15 seconds) after the view is created, on the Timer's own thread;
		// showContainerIncompatible moves the change onto the UI thread.
		timeoutTimer?.schedule(object : TimerTask() {
			override fun run() {
				if (!compatibilityResolved) showContainerIncompatible(view)
			}
		}, 15000)
		
		// With this flag the test has still been started, but the compatible state shows at once
		// and the flag stops the timeout from overriding it.
		if (EnvironmentManager.instance.isPairHrmWithoutTest) {
			compatibilityResolved = true
			showContainerCompatible(view)
		}
		
		return view
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		timeoutTimer?.cancel()
	}
	
	/**
	 * Reads view at call time, so nothing is drawn once the view is gone.
	 */
	override fun hrmManagerResponse(btDevice: BluetoothDevice?, response: HrmManagerResponse) {
		compatibilityResolved = true
		if (response.isDeviceCompatible) {
			(this.view)?.let { showContainerCompatible(it) }
			
			// report the successful pairing and stop showing the ad banner countdown, unless the
			// screen was left before the answer
			(activity as? PairActivity)?.runOnUiThread {
				// Reports only when the user has a token; the activity must also implement both
				// the response receiver and the progress listener for these casts.
				RepositoryManager.instance.user?.token?.let { ApiManager.instance.markSuccessfulPairingOfHrm(it, activity as ApiManagerResponseReceiver, activity as ApiManagerProgressListener) }
				RepositoryManager.instance.adBannerCountdown?.show = false
			}
		} else {
			(this.view)?.let { showContainerIncompatible(it) }
		}
	}
	
	/**
	 * Hides all three containers and the continue button, so each show method starts from a blank
	 * screen and exactly one state ends up visible.
	 */
	private fun hideContainers(view: View) {
		view.findViewById<LinearLayout>(R.id.containerTest).visibility = View.GONE
		view.findViewById<LinearLayout>(R.id.containerCompatible).visibility = View.GONE
		view.findViewById<LinearLayout>(R.id.containerIncompatible).visibility = View.GONE
		view.findViewById<Button>(R.id.buttonContinue).visibility = View.GONE
	}
	
	/**
	 * Each show method posts its change through runOnUiThread, so it can also be called from the
	 * timeout's Timer thread.
	 */
	private fun showContainerTest(view: View) {
		(activity as PairActivity).runOnUiThread {
			hideContainers(view)
			
			view.findViewById<LinearLayout>(R.id.containerTest).visibility = View.VISIBLE
		}
	}
	
	private fun showContainerCompatible(view: View) {
		(activity as PairActivity).runOnUiThread {
			hideContainers(view)
			
			view.findViewById<LinearLayout>(R.id.containerCompatible).visibility = View.VISIBLE
			view.findViewById<Button>(R.id.buttonContinue).visibility = View.VISIBLE
		}
	}
	
	private fun showContainerIncompatible(view: View) {
		(activity as PairActivity).runOnUiThread {
			hideContainers(view)
			
			view.findViewById<LinearLayout>(R.id.containerIncompatible).visibility = View.VISIBLE
		}
	}
	
	/**
	 * Shows the log text HrmManager collected, with a neutral button that shares the same text as
	 * plain text through a chooser.
	 */
	private fun showAlert(view: View) {
		val logString = hrmManager.customLogs
		
		val alertDialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
		alertDialog.setTitle("Androidly Alert")
		alertDialog.setMessage(logString)
		alertDialog.setNeutralButton("Shared") { _: DialogInterface?, _: Int ->
			val shareIntent = Intent()
			shareIntent.action = Intent.ACTION_SEND
			shareIntent.putExtra(Intent.EXTRA_TEXT, logString)
			shareIntent.type = "text/plain"
			startActivity(Intent.createChooser(shareIntent, "Share To:"))
		}
		alertDialog.show()
		
	}
}
