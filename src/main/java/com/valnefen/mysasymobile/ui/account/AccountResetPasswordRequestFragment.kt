/*
 * Shows the password reset request screen, whose button hands the request to the host
 * AccountActivity through doPasswordResetRequest.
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

class AccountResetPasswordRequestFragment : Fragment() {

    companion object {
        // static stuff
        fun newInstance(): AccountResetPasswordRequestFragment =
                AccountResetPasswordRequestFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_account_reset_password_request, container, false)
        val textHeader = root.findViewById<TextView>(R.id.textAccountHeader)
        textHeader.setText(getString(R.string.accountPasswordResetRequestTitle))

        // The fragment does no work of its own; the activity carries out the request, and the cast
        // fails if the host is not an AccountActivity.
        root.findViewById<Button>(R.id.buttonDoResetPasswordRequest).setOnClickListener {
            (activity as AccountActivity).doPasswordResetRequest()
        }
        return root
    }
}
