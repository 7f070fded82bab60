package com.valnefen.mysasymobile.ui.main.measurement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R

/**
 * Promo for a user who cannot do a Gauss measurement. Back is ignored while it shows (see
 * MainActivity.onBackPressed), so it is left through the buttons: the purchases or back to the
 * measurement.
 */
class MainMeasurementPromoFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The bar stays hidden until the next screen shows it again. Dashboard, hints and
        // purchases each call showSupportBar.
        val view = inflater.inflate(R.layout.fragment_main_measurement_promo, container, false)
        (activity as MainActivity).hideSupportBar()

        view.findViewById<Button>(R.id.buttonOpenPurchases).setOnClickListener {
            (activity as MainActivity).switchToPurchases()
        }

        // Back is ignored here, so this button is the way back to the measurement.
        view.findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            (activity as MainActivity).startMeasurementFragment()
        }

        return view
    }

}
