/*
 * Shows the login form inside AccountActivity and sends the typed email and password to
 * ApiManager, naming that activity as the one to answer. The reset-password link also hands
 * navigation to the activity. Both paths cast the host to AccountActivity, so the fragment throws
 * if another activity holds it.
 */
package com.valnefen.mysasymobile.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.other.Utility

/**
 * Login by email and password; the activity receives the reply. Also leads to the password reset.
 */
class AccountLoginFragment : Fragment() {

    companion object {
        fun newInstance(): AccountLoginFragment =
                AccountLoginFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_account_login, container, false)
        root.findViewById<TextView>(R.id.textAccountHeader).text = getString(R.string.accountLoginTitle)

        root.findViewById<Button>(R.id.buttonDoLogin).setOnClickListener {
            doLogin(root)
        }
        root.findViewById<TextView>(R.id.textResetPasswordRequest).setOnClickListener {
            (activity as AccountActivity).switchToResetPasswordRequest()
        }
        return root
    }

    /**
     * Both fields are required; an empty one is refused without asking the server.
     */
    private fun doLogin(root: View) {
        val activity = activity as AccountActivity
        val email = root.findViewById<EditText>(R.id.editTextEmail).text.toString()
        val password = root.findViewById<EditText>(R.id.editTextPassword).text.toString()
        // Only emptiness is checked here, so a field holding only spaces passes and is left to the
        // server to refuse.
        if (email.isEmpty() || password.isEmpty()) {
            Utility().showInfoDialog(activity, R.string.apiCommonMissingField)
        } else {
            // The activity fills both trailing arguments, so the reply never reaches this
            // fragment; navigation after a successful login is up to the activity.
            ApiManager.getInstance().loginViaEmailAndPassword(email, password, activity, activity)
        }
    }
}
