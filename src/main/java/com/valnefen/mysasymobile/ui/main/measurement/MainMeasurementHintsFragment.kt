/*
 * Inflates the measurement hints under MainActivity, shows the support bar with the hints title,
 * and forwards a tap on the Bluetooth row to the activity. Each cast requires MainActivity as the
 * host.
 */
package com.valnefen.mysasymobile.ui.main.measurement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R

/**
 * Hints for a weak or missing signal from the heart-rate monitor, with a link to the Bluetooth
 * settings.
 */
class MainMeasurementHintsFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_measurement_hints, container, false)
        (activity as MainActivity).showSupportBar()

        (activity as MainActivity).supportActionBar?.title = getString(R.string.mainMeasurementHintsTitle)

        // The activity decides what the Bluetooth hint opens; this screen only passes the tap on.
        view.findViewById<LinearLayout>(R.id.containerBluetooth).setOnClickListener {
            (activity as MainActivity).openMeasurementHintsBluetooth()
        }

        return view
    }

}
