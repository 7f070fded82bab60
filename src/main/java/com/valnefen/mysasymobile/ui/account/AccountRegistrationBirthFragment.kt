/*
 * Registration step that collects the birth date. The field is not typed into; tapping it asks the
 * activity to show a date dialog, and the chosen date comes back through updateEditTextBirth,
 * which stores the Calendar and writes formatted text. validate checks the field text for
 * emptiness and selectedBirth for the minimum age, returning string resource ids of the errors.
 */
package com.valnefen.mysasymobile.ui.account

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import java.util.ArrayList
import java.util.Calendar

class AccountRegistrationBirthFragment : Fragment() {

    /**
     * Starts as the current date; it takes the activity's birth when the field shows one and
     * changes when updateEditTextBirth is called, so validation uses today until a date is picked.
     */
    private var selectedBirth = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_registration_birth, container, false)
        view.findViewById<TextView>(R.id.textAccountHeader).text = getString(R.string.accountRegistrationBirthTitle)
        view.findViewById<TextView>(R.id.buttonDoBirth).setOnClickListener {
            (activity as AccountActivity).doRegistrationBirth()
        }
        view.findViewById<EditText>(R.id.editTextBirth).setOnClickListener {
            (activity as AccountActivity).showBirthDialog()
        }
        val birth = (activity as AccountActivity).getBirth()  // non-null
        // A stored birth equal to today counts as not yet chosen, so the field stays empty and
        // selectedBirth keeps the current date.
        if (!DateUtils.isToday(birth.timeInMillis) && view != null) {
            selectedBirth = birth
            view.findViewById<EditText>(R.id.editTextBirth)?.setText(getFormattedEditTextBirth(birth))
        }
        return view
    }

    fun updateEditTextBirth(birth: Calendar) {
        selectedBirth = birth
        view?.findViewById<EditText>(R.id.editTextBirth)?.setText(getFormattedEditTextBirth(birth))
    }

    /**
     * For example, 5 March 2001 gives month index 2, shown as "5. 3. 2001".
     */
    private fun getFormattedEditTextBirth(birth: Calendar): String {
        val year = birth.get(Calendar.YEAR)
        val month = birth.get(Calendar.MONTH) + 1 // Calendar months are 0-based
        val day = birth.get(Calendar.DATE)
        return "$day. $month. $year"
    }

    private fun getBirth(): String {
        return view?.findViewById<EditText>(R.id.editTextBirth)?.text.toString()
    }

    /**
     * Age is the difference of calendar years only; checked in 2024, a 2017 birth gives 7 and
     * passes, while 2019 gives 5 and fails.
     */
    private fun isValidBirth(): Boolean {
        val now = Calendar.getInstance()
        val age = now.get(Calendar.YEAR) - selectedBirth.get(Calendar.YEAR)
        return age >= 6
    }

    /**
     * Both checks read the field text, so an empty field yields only the missing-date error and
     * never both errors.
     */
    fun validate(): ArrayList<Int> {
        val validateErrors = ArrayList<Int>()
        // Birth date form required
        if (getBirth().isEmpty()) {
            validateErrors.add(R.string.accountRegistrationNoBirthDate)
        }
        // Birth date minimum six years
        if ((getBirth().isNotEmpty()) && !isValidBirth()) {
            validateErrors.add(R.string.accountRegistrationInvalidBirthDate)
        }
        return validateErrors
    }

    fun isValidated(): Boolean {
        return (validate().isEmpty())
    }

    companion object {
        fun newInstance() = AccountRegistrationBirthFragment()
    }

}
