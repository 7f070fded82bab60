/*
 * Shows the shared send-failure layout filled with the afternoon-measurement icon, title and
 * message, hides the support bar, and returns the user to the measurement screen through
 * MainActivity when the confirm button is pressed.
 */
package com.valnefen.mysasymobile.ui.main.measurement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R

class MainMeasurementAfternoonFailureFragment : MainMeasurementSendBaseFragment(){

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The generic send-failure layout is reused; its three text views are overwritten below
        // with afternoon-specific strings.
        val view = inflater.inflate(R.layout.fragment_main_measurement_send_failure, container, false)
        (activity as MainActivity).hideSupportBar()

        view.findViewById<TextView>(R.id.iconError).text = getString(R.string.measurementAftenoonDialogIcon)
        view.findViewById<TextView>(R.id.titleError).text = getString(R.string.measurementAftenoonDialogTitle)
        view.findViewById<TextView>(R.id.textError).text = getString(R.string.measurementAftenoonDialogMessage)
        // The cast assumes MainActivity hosts this fragment; any other host makes the click throw
        // ClassCastException.
        view.findViewById<Button>(R.id.buttonConfirmError).setOnClickListener { (activity as MainActivity).startMeasurementFragment() }

        return view
    }

}
