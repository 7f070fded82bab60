/*
 * Collects a phone number and its country dial code as one step of the registration flow hosted by
 * AccountActivity. The country starts as the activity's country and can be changed by tapping the
 * flag or the dial code, which opens a dialog of repository countries sorted by their localized
 * names. Picking one redraws the flag and dial code. The two continue controls record whether the
 * step is skipped before calling the activity's doRegistrationPhone, and isValidated, validate and
 * getPhoneWithDialCode all depend on that flag and on the typed number.
 */
package com.valnefen.mysasymobile.ui.account

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Country
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.other.DownloadImageForViewTask
import java.util.SortedMap

class AccountRegistrationPhoneFragment : Fragment() {
    companion object {
        fun newInstance(): AccountRegistrationPhoneFragment {
            return AccountRegistrationPhoneFragment()
        }
    }

    private var selectedPhoneCountry: Country? = null

    /**
     * The text link sets this to true and the button sets it to false, so it always reflects the
     * last control pressed. While true, isValidated passes and getPhoneWithDialCode returns an
     * empty string.
     */
    private var skip = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_account_registration_phone, container, false)

        view.findViewById<TextView>(R.id.textAccountHeader).text = getString(R.string.accountRegistrationPhoneTitle)

        view.findViewById<ImageView>(R.id.imageAccountRegistrationPhoneFlag).setOnClickListener {
            showCountryDialog(view)
        }
        view.findViewById<TextView>(R.id.textAccountRegistrationPhoneDialCode).setOnClickListener {
            showCountryDialog(view)
        }

        view.findViewById<Button>(R.id.buttonAccountRegistrationContinue).setOnClickListener {
            skip = false
            (activity as AccountActivity).doRegistrationPhone()
        }
        view.findViewById<TextView>(R.id.textAccountRegistrationContinue).setOnClickListener {
            skip = true
            (activity as AccountActivity).doRegistrationPhone()
        }

        // Read before loadCountryFlag so the first flag and dial code shown match the activity's
        // country. If it is null, the download gets a null URL and the dial code text is left
        // empty.
        selectedPhoneCountry = (activity as AccountActivity).country

        loadCountryFlag(view)

        return view
    }

    private fun showCountryDialog(view: View) {
        val countries = getCountries()
        // The keys keep the map's sorted order, so the dialog's which index points back to the
        // matching map key.
        val countryNames = countries.keys.toTypedArray()

        val alert = AlertDialog.Builder(activity as Context)
        alert.setTitle(getString(R.string.accountRegistrationCountryTitle))
        alert.setSingleChoiceItems(countryNames, -1){ dialog, which ->
            selectedPhoneCountry = countries[countryNames[which]]
            loadCountryFlag(view)
            dialog.dismiss()
        }
        alert.create().show()
    }

    private fun getCountries(): SortedMap<String, Country> {
        val countries = HashMap<String, Country>()

        for (country in RepositoryManager.getInstance().countries.values) {
            // Countries are keyed by their localized name, so when two share a name, the later one
            // replaces the earlier and only one is listed.
            countries[country.getNameForLocale(getString(R.string.apiLanguageName))] = country
        }

        return countries.toSortedMap()
    }

    private fun loadCountryFlag(view: View) {
        (activity as AccountActivity).runOnUiThread(Runnable {
            val imageView = view.findViewById<ImageView>(R.id.imageAccountRegistrationPhoneFlag)
            // Shows the gray placeholder first, so a previous flag never stays visible while the
            // new one downloads.
            imageView.setImageResource(R.drawable.background_input_gray)
            val task = DownloadImageForViewTask(imageView)
            task.execute(selectedPhoneCountry?.flag)

            val textDialCode = view.findViewById<TextView>(R.id.textAccountRegistrationPhoneDialCode)
            textDialCode.text = selectedPhoneCountry?.dialCode
        })
    }

    private fun getPhone(): String {
        val fragView = view
        val textPhone = fragView?.findViewById<EditText>(R.id.textAccountRegistrationPhone)
        return textPhone?.text.toString()
    }

    /**
     * Skipping returns an empty string, so a skipped step never sends the dial code alone. Without
     * a country the number goes without a dial code.
     */
    fun getPhoneWithDialCode(): String {
        if (skip)
            return ""
        else
            return (selectedPhoneCountry?.dialCode ?: "") + getPhone()
    }

    /**
     * Returns the string resource ids of the messages for missing input, and an empty list means
     * valid. Only the phone field is checked, whatever the value of skip.
     */
    fun validate(): ArrayList<Int> {
        var fields = ArrayList<Int>()

        if (getPhone().isEmpty()) {
            fields.add(R.string.accountRegistrationNoPhone)
        }

        return fields
    }

    fun isValidated(): Boolean {
        // skip short-circuits the check, so a skipped step passes even when the field is empty.
        return skip || validate().isEmpty()
    }
}
