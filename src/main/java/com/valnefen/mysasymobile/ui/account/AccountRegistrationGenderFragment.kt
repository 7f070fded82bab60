/*
 * Shows the gender step of registration and keeps the choice in the hosting AccountActivity,
 * highlighting the selected option red and the other gray. On creation it reads the activity's
 * current choice and reapplies it, so returning to the screen shows the earlier pick. Taps on
 * either option change the activity state and the highlight together, and the continue button
 * moves on with switchToRegistrationBirth.
 */
package com.valnefen.mysasymobile.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R

class AccountRegistrationGenderFragment : Fragment() {

    companion object {
        fun newInstance(): AccountRegistrationGenderFragment {
            return AccountRegistrationGenderFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_account_registration_gender, container, false)

        // Build screen.

        (fragmentView.findViewById<View>(R.id.textAccountHeader) as TextView).text = getString(R.string.accountRegistrationGenderTitle)

        // Anything not female is shown as male, and markGenderMale also writes male into the
        // activity, so opening the screen with no earlier choice records male as the default.
        if ((activity as AccountActivity?)!!.isGenderFemale()) {
            markGenderFemale(fragmentView)
        }
        else {
            markGenderMale(fragmentView)
        }

        // Add button event handlers.

        (fragmentView.findViewById<View>(R.id.textAccountGenderMale) as TextView).setOnClickListener {
            markGenderMale(fragmentView)
        }

        (fragmentView.findViewById<View>(R.id.textAccountGenderFemale) as TextView).setOnClickListener {
            markGenderFemale(fragmentView)
        }

        (fragmentView.findViewById<View>(R.id.buttonDoSex) as Button).setOnClickListener {
            val activity = activity as AccountActivity?
            activity!!.switchToRegistrationBirth()
        }

        // Return fragment.

        return fragmentView
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Events
    //
    // -----------------------------------------------------------------------------------------

    private fun markGenderMale(view: View) {
        (activity as AccountActivity?)!!.markGenderMale()

        (view.findViewById<View>(R.id.textAccountGenderMale) as TextView?)?.setBackgroundResource(R.drawable.background_circle_red)
        (view.findViewById<View>(R.id.textAccountGenderFemale) as TextView?)?.setBackgroundResource(R.drawable.background_circle_gray)
    }

    /**
     * Each mark helper sets the activity state first and then swaps the two backgrounds, keeping
     * the highlight and the stored value in step; the null-safe casts skip an option view the
     * layout lacks.
     */
    private fun markGenderFemale(view: View) {
        (activity as AccountActivity?)!!.markGenderFemale()

        (view.findViewById<View>(R.id.textAccountGenderMale) as TextView?)?.setBackgroundResource(R.drawable.background_circle_gray)
        (view.findViewById<View>(R.id.textAccountGenderFemale) as TextView?)?.setBackgroundResource(R.drawable.background_circle_red)
    }
}
