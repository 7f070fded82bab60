/*
 * Shows the confirmation screen after a password reset request, with a header and a single button
 * that returns to the login selection screen through the host AccountActivity.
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

class AccountResetPasswordDoneFragment : Fragment() {

    companion object {
        // static stuff
        fun newInstance(): AccountResetPasswordDoneFragment =
                AccountResetPasswordDoneFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_account_reset_password_done, container, false)
        val textHeader = root.findViewById<TextView>(R.id.textAccountHeader)
        textHeader.setText(getString(R.string.accountPasswordResetRequestDone))

        // The host must be an AccountActivity, or this cast throws ClassCastException when the
        // button is tapped.
        root.findViewById<Button>(R.id.buttonDoResetPasswordDone).setOnClickListener {
            (activity as AccountActivity).switchToLoginSelect()
        }
        return root
    }
}
