/*
 * Shows a full-screen dialog that back presses and outside touches do not dismiss, so its two
 * controls are how the view closes it. Both controls record the free-trial consent through the
 * preference manager created in onCreate. The offer link also asks the host MainActivity to open
 * purchases before dismissing.
 */
package com.valnefen.mysasymobile.ui.main.promo

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R

class SportTrialPromoFragment : DialogFragment() {
    private lateinit var sportTrialPreferenceManager: SportTrialPreferenceManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested here, before the fragment's view becomes the dialog content, because window
        // features cannot be requested once content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        isCancelable = false
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; setting both dimensions to
        // MATCH_PARENT stretches it to fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = requireActivity()
        // Built here so it is ready before onViewCreated attaches the click handlers that write to
        // it.
        sportTrialPreferenceManager = SportTrialPreferenceManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sport_trial_promo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.txt_program_offer_link).setOnClickListener {
            sportTrialPreferenceManager.hasGivenFreeTrialConsent = true
            (activity as MainActivity).switchToPurchases()
            dismiss()
        }

        view.findViewById<Button>(R.id.btn_free_trial_promo_accept).setOnClickListener {
            sportTrialPreferenceManager.hasGivenFreeTrialConsent = true
            dismiss()
        }
    }
}
