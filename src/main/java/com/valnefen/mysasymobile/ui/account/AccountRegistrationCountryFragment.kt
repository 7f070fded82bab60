package com.valnefen.mysasymobile.ui.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Country
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.DownloadImageForViewTask
import com.valnefen.mysasymobile.other.Utility
import java.util.HashMap
import java.util.SortedMap

/**
 * Registration step for choosing a country. Creating the view requests the country list from
 * ApiManager; on success the list goes into RepositoryManager, a country is guessed from the
 * device locale and its flag is loaded. Tapping the flag opens a single-choice dialog of localized
 * names in sorted order, and a pick updates selectedCountry and reloads the flag. Continue passes
 * the current selection, possibly null, to the activity and moves to the phone step; a failed
 * request shows errors and returns to registration select.
 */
class AccountRegistrationCountryFragment : Fragment(), ApiManagerResponseReceiver {

    /**
     * Stays null until the country list has arrived or the user picks from the dialog.
     */
    private var selectedCountry: Country? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_registration_country, container, false)
        view.findViewById<TextView>(R.id.textAccountHeader).text = getString(R.string.accountRegistrationCountryTitle)
        view.findViewById<ImageView>(R.id.imageAccountRegistrationCountryFlag).setOnClickListener {
            doFlag(view)
        }
        view.findViewById<Button>(R.id.buttonAccountRegistrationContinue).setOnClickListener {
            doContinue()
        }
        // The response is handled in apiManagerResponse.
        ApiManager.getInstance().getCountries(this, activity as AccountActivity)
        return view
    }

    private fun doFlag(view: View) {
        // Reads whatever RepositoryManager holds when tapped, so the dialog is empty if no
        // countries have been added yet.
        val countriesMap : SortedMap<String, Country> = getCountries()
        val countriesKeys = countriesMap.keys.toTypedArray()
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.accountRegistrationCountryTitle))
        // -1 leaves nothing preselected, and the clicked index maps back through countriesKeys,
        // which shares the map's sorted order.
        builder.setSingleChoiceItems(countriesKeys, -1, DialogInterface.OnClickListener { dialog, item ->
            selectedCountry = countriesMap[countriesKeys[item]]
            loadCountryFlag()
            dialog.dismiss()
        })
        val alert = builder.create()
        alert.show()
    }

    private fun doContinue() {
        (activity as AccountActivity).markCountry(selectedCountry)
        (activity as AccountActivity).switchToRegistrationPhone()
    }

    /**
     * Keys are names in the language given by apiLanguageName; two countries with the same name
     * keep only the later one, and toSortedMap orders keys by plain String comparison.
     */
    private fun getCountries(): SortedMap<String, Country> {
        val sortedCountries = HashMap<String, Country>()
        for (country: Country in RepositoryManager.getInstance().countries.values) {
            sortedCountries[country.getNameForLocale(getString(R.string.apiLanguageName))] = country
        }
        return sortedCountries.toSortedMap()
    }

    /**
     * The locale's two-letter country code picks the initial selection, which can be null if no
     * stored country matches.
     */
    private fun estimateCountry() {
        val code = Utility().getLocaleISO2Country(resources)
        selectedCountry = RepositoryManager.getInstance().getCountryByCode(code)
        loadCountryFlag()
    }

    /**
     * Posted to the UI thread because it is also reached from the API response. A gray placeholder
     * is shown while the download runs, and with no selection a null flag is passed.
     */
    private fun loadCountryFlag() {
        (activity as AccountActivity).runOnUiThread {
            val imageView = (activity as AccountActivity).findViewById<ImageView>(R.id.imageAccountRegistrationCountryFlag)
            imageView.setImageResource(R.drawable.background_input_gray)
            DownloadImageForViewTask(imageView).execute(selectedCountry?.flag)
        }
    }

    override fun apiManagerResponse(output: ApiResponse) {
        val activity = activity
        if (output.success) {
            // The countries are stored before estimateCountry so that getCountryByCode can find
            // them.
            RepositoryManager.getInstance().addCountries(output.data as List<Country>)
            estimateCountry()
        } else {
            Utility().showInfoDialog(activity as AccountActivity, output.errors)
            // The error dialog is shown first, then the activity leaves this step for registration
            // select.
            activity.switchToRegistrationSelect()
        }
    }

    companion object {
        fun newInstance() = AccountRegistrationCountryFragment()
    }

}
