/*
 * Shows the account registration form, fills its name, surname and email fields from the hosting
 * AccountActivity, and lets that activity read the typed values back and check them. onCreateView
 * wires the register button to doRegistrationByEmail and the login link to switchToLoginSelect. It
 * also locks a prefilled email unless EnvironmentManager allows editing, hides the password block
 * whenever the activity holds any token, and logs which provider started registration. The getters
 * read straight from the live EditTexts, so they reflect what is on screen only while the view
 * exists. Every activity cast uses !!, so the fragment must be attached to an AccountActivity
 * whenever these paths run.
 */
package com.valnefen.mysasymobile.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.LogManager

class AccountRegistrationFragment : Fragment() {

    companion object {
        fun newInstance(): AccountRegistrationFragment {
            return AccountRegistrationFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        val fragmentView = inflater.inflate(R.layout.fragment_account_registration, container, false)

        // Build screen.

        (fragmentView.findViewById<View>(R.id.textAccountHeader) as TextView).text = getString(R.string.accountRegistrationTitle)

        // Add button event handlers.

        (fragmentView.findViewById<View>(R.id.buttonDoRegistration) as Button).setOnClickListener {
            // The !! throws if the fragment is no longer attached to an AccountActivity when the
            // button is tapped.
            val activity = activity as AccountActivity?
            activity!!.doRegistrationByEmail()
        }

        (fragmentView.findViewById<View>(R.id.textLogin) as TextView).setOnClickListener {
            val activity = activity as AccountActivity?
            activity!!.switchToLoginSelect()
        }

        // Populate fields.

        val editTextName = fragmentView.findViewById<View>(R.id.editTextName) as EditText?
        editTextName?.setText((activity as AccountActivity?)!!.name)

        val editTextSurname = fragmentView.findViewById<View>(R.id.editTextSurname) as EditText?
        editTextSurname?.setText((activity as AccountActivity?)!!.surname)

        val editTextEmail = fragmentView.findViewById<View>(R.id.editTextEmail) as EditText?
        editTextEmail?.setText((activity as AccountActivity?)!!.email)

        // If email address has been populated and feature flag is false, disable field.

        if ((activity as AccountActivity?)!!.email.isNotEmpty() && !EnvironmentManager.instance.isAllowEditRegistrationEmailFieldAfterSso()) {
            (fragmentView.findViewById<View>(R.id.editTextEmail) as EditText).isEnabled = false
        }

        // If single sign on is being used, remove option for password.

        if ((activity as AccountActivity?)!!.isAnyToken()) {
            (fragmentView.findViewById<View>(R.id.containerPassword) as LinearLayout?)?.visibility = View.GONE
        }

        // Log state.

        var provider = LogManager.RegistrationProvider.EMAIL
        // Checks run Facebook, then Google, then Strava, so the first token found wins; with none
        // the provider stays EMAIL. Example: an activity reporting both a Facebook and a Google
        // token logs FACEBOOK.
        if ((activity as AccountActivity?)!!.isFacebookToken()) {
            provider = LogManager.RegistrationProvider.FACEBOOK
        }
        else if ((activity as AccountActivity?)!!.isGoogleToken()) {
            provider = LogManager.RegistrationProvider.GOOGLE
        }
        else if ((activity as AccountActivity?)!!.isStravaToken()) {
            provider = LogManager.RegistrationProvider.STRAVA
        }

        LogManager.logRegistrationStartProviderSelected(activity, provider)

        // Return fragment.

        return fragmentView
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Name
    //
    // -----------------------------------------------------------------------------------------

    fun getName() : String {
        // The safe call on view gives null text once the view is destroyed, and Kotlin's nullable
        // toString then returns the string "null" rather than an empty string; the other getters
        // below behave the same way.
        val editTextName = view?.findViewById<View>(R.id.editTextName) as EditText?
        return editTextName?.text.toString()
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Surname
    //
    // -----------------------------------------------------------------------------------------

    fun getSurname() : String {
        val editTextSurname = view?.findViewById<View>(R.id.editTextSurname) as EditText?
        return editTextSurname?.text.toString()
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Email
    //
    // -----------------------------------------------------------------------------------------

    fun getEmail() : String {
        val editTextEmail = view?.findViewById<View>(R.id.editTextEmail) as EditText?
        return editTextEmail?.text.toString()
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Password
    //
    // -----------------------------------------------------------------------------------------

    fun getPassword() : String {
        val editTextPassword = view?.findViewById<View>(R.id.editTextPassword) as EditText?
        return editTextPassword?.text.toString()
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Validation
    //
    // -----------------------------------------------------------------------------------------

    fun validate() : ArrayList<Int> {

        // Collects string resource ids of the messages to show, in the order name, surname, email,
        // password; an empty list means the form passed. Each getter rereads the live fields, so
        // the result reflects the screen at call time.
        val errors = ArrayList<Int>()

        // Check name.

        if (getName().isEmpty()) {
            errors.add(R.string.accountRegistrationNoName)
        }

        // Check surname.

        if (getSurname().isEmpty()) {
            errors.add(R.string.accountRegistrationNoSurname)
        }

        // Check email.

        if (!User.isValidEmail(getEmail())) {
            errors.add(R.string.accountRegistrationInvalidEmail)
        }

        // Check password.

        if (!User.isValidPassword(getPassword()) && view != null && (view!!.findViewById<View>(R.id.containerPassword) as LinearLayout?)?.visibility  == View.VISIBLE) {
            // Added only when the password fails User.isValidPassword and the password block is
            // visible; when the block was hidden for a token sign-on, or there is no view, any
            // password is accepted.
            errors.add(R.string.accountRegistrationInvalidPassword)
        }

        return errors
    }

    /**
     * True only when validate returns no error ids; each call reruns every check against the
     * current field contents.
     */
    fun isValidated() : Boolean {
        return validate().isEmpty()
    }
}
