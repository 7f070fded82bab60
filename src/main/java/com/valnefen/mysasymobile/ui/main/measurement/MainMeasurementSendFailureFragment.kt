/*
 * Shows the screen for a failed measurement send. It inflates the failure layout, hides the
 * activity's support bar and fills textError with the error text that MainActivity holds. The
 * confirm button returns to the dashboard. Every step casts the host to MainActivity, so this
 * fragment works only inside that activity.
 */
package com.valnefen.mysasymobile.ui.main.measurement

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.other.Utility

class MainMeasurementSendFailureFragment : MainMeasurementSendBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_main_measurement_send_failure, container, false)
        (activity as MainActivity).hideSupportBar()
        val textError: TextView = view.findViewById(R.id.textError)
        textError.text = (activity as MainActivity).storeMeasurementError
        // With this environment flag set, the same error text also opens in a copyable dialog on
        // top of the screen, so it can be copied out.
        if (EnvironmentManager.instance.isShowMeasurementPayloadInsteadOfStoring)
            Utility().showCopyableDialog(activity as Context, (activity as MainActivity).storeMeasurementError)
        view.findViewById<Button>(R.id.buttonConfirmError).setOnClickListener {
            // Close the whole measurement send thing
            (activity as MainActivity).switchToDashboard()
        }

        showAdBannerIfAvailable()

        return view
    }
}
