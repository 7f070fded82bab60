/*
 * Shows the last registration step: an optional partner code and the button that finishes
 * registration. Tapping the partner code text opens a single-input dialog; a non-empty value is
 * sent to ApiManager for checking, and the answer arrives in apiManagerResponse, which stores or
 * clears the code in AccountActivity. The entered code lives in the shared static
 * Utility.SINGLE_INPUT_DIALOG_VALUE and is read again when the answer comes back, so that value
 * must not change between the request and the response. displayPartnerCode shows or hides the code
 * row, which starts hidden.
 */
package com.valnefen.mysasymobile.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.MarketingManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility

class AccountRegistrationPartnerCodeFragment : Fragment(), ApiManagerResponseReceiver {

    companion object {
        fun newInstance(): AccountRegistrationPartnerCodeFragment {
            return AccountRegistrationPartnerCodeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_account_registration_partner_code, container, false)

        // Build screen.

        (fragmentView.findViewById<View>(R.id.textAccountHeader) as TextView).text = getString(R.string.accountRegistrationPartnerCodeTitle)

        // Add button event handlers.

        (fragmentView.findViewById<View>(R.id.textPartnerCode) as TextView).setOnClickListener {
            Utility().showSingleInputDialog(
                activity as AccountActivity,
                fragmentView,
                {
                    // Verify partner code.
                    if (Utility.SINGLE_INPUT_DIALOG_VALUE!!.isEmpty()) {
                        // An empty entry is rejected here with the invalid-code dialog, and no
                        // request is made.
                        Utility().showInfoDialog(activity as AccountActivity, R.string.accountRegistrationPartnerCodeInvalid)
                    }
                    else {
                        // this is passed as the receiver for the verification result.
                        ApiManager.getInstance().verifyPartnerCode(this, Utility.SINGLE_INPUT_DIALOG_VALUE!!, activity as AccountActivity)
                    }
                },
                R.string.accountRegistrationPartnerCodeDialogTitle,
                R.string.accountRegistrationPartnerCodeDialogTitle
            )
        }

        (fragmentView.findViewById<View>(R.id.textDeletePartnerCode) as TextView).setOnClickListener {
            (activity as AccountActivity).markPartnerCode("")
        }

        (fragmentView.findViewById<View>(R.id.buttonDoRegistration) as Button).setOnClickListener {
            // The tap is logged before registration starts, so it is counted whatever
            // doRegistration then does.
            MarketingManager.getInstance().logRegistrationCompleteButtonTap()

            val activity = activity as AccountActivity?
            activity!!.doRegistration()
        }

        // Hide partner code.

        (fragmentView.findViewById<View>(R.id.containerPartnerCode) as LinearLayout?)?.visibility  = View.GONE

        // Return fragment.

        return fragmentView
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Display partner code
    //
    // -----------------------------------------------------------------------------------------

    fun displayPartnerCode(code: String?) {
        // Only a non-null, non-empty code shows the row with the formatted text; null or an empty
        // string hides it and clears the text. Calls made while the view is gone change nothing.
        if (code != null && code.isNotEmpty()) {
            (view?.findViewById<View>(R.id.containerPartnerCode) as LinearLayout?)?.visibility  = View.VISIBLE
            (view?.findViewById<View>(R.id.textDisplayPartnerCode) as TextView?)?.text = getString(R.string.accountRegistrationPartnerCodeDisplay, code)
        }
        else {
            (view?.findViewById<View>(R.id.containerPartnerCode) as LinearLayout?)?.visibility  = View.GONE
            (view?.findViewById<View>(R.id.textDisplayPartnerCode) as TextView?)?.text = ""
        }
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Api response
    //
    // -----------------------------------------------------------------------------------------

    override fun apiManagerResponse(output: ApiResponse) {
        // A failed request carries no Boolean, which counts as not valid.
        val isValid = output.data as? Boolean == true

        // Three outcomes: a successful call returning true stores the entered code; a successful
        // call with anything else, such as false or a non-Boolean, shows the invalid dialog and
        // clears the stored code; a failed call shows the unknown-error dialog and leaves the
        // stored code unchanged.
        if (output.success && isValid) {
            (activity as AccountActivity?)!!.markPartnerCode(Utility.SINGLE_INPUT_DIALOG_VALUE!!)
        }
        else if (output.success && !isValid) {
            Utility().showInfoDialog(activity as AccountActivity, R.string.accountRegistrationPartnerCodeInvalid)
            (activity as AccountActivity?)!!.markPartnerCode("")
        }
        else {
            Utility().showInfoDialog(activity as AccountActivity, R.string.accountRegistrationPartnerCodeUnknown)
        }
    }
}
