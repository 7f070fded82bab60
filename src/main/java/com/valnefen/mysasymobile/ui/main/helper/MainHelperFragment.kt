/*
 * Shows a help screen whose image, title, text and tutorial link all depend on the TypeHelper
 * value read from the host MainActivity. The image also depends on the device locale's
 * three-letter country code. The text is built from string resources joined with blank lines. Each
 * choice is a separate when over the enum, all driven by the same type value. The tutorial link is
 * resolved only when it is tapped, and it opens in the in-app browser.
 */
package com.valnefen.mysasymobile.ui.main.helper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.other.Utility
import com.valnefen.mysasymobile.ui.main.measurement.MainMeasurementSendBaseFragment

class MainHelperFragment : MainMeasurementSendBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main_helper, container, false)

        (activity as MainActivity).showSupportBar()

        val typeHelper = (activity as MainActivity).typeHelper
        val localeISO3Country = Utility().getLocaleISO3Country(resources)
        // These when blocks are used as expressions, so each must cover every TypeHelper constant;
        // adding a constant means adding a branch to each. Slovak devices reuse the Czech images.
        // For PROFILE, German devices get a German image and all other countries get English. AGE
        // and COMPENSATION share one image for every country other than CZE and SVK.
        val imageHelper = when (typeHelper) {
            TypeHelper.PROFILE -> {
                when (localeISO3Country) {
                    "CZE" -> R.drawable.image_helper_training_profile_cz
                    "SVK" -> R.drawable.image_helper_training_profile_cz
                    "DEU" -> R.drawable.image_helper_training_profile_de
                    else -> R.drawable.image_helper_training_profile_en
                }
            }
            TypeHelper.AGE -> {
                if (localeISO3Country == "CZE" || localeISO3Country == "SVK")
                    R.drawable.image_helper_functional_age_cz else R.drawable.image_helper_functional_age_en_de
            }
            TypeHelper.COMPENSATION -> {
                if (localeISO3Country == "CZE" || localeISO3Country == "SVK")
                    R.drawable.image_helper_compensation_cz else R.drawable.image_helper_compensation_en_de
            }
        }
        val helperTitle = when (typeHelper) {
            TypeHelper.PROFILE -> R.string.helperViewTrainingProfileTitle
            TypeHelper.AGE -> R.string.helperViewFunctionalAgeTitle
            TypeHelper.COMPENSATION -> R.string.helperViewCompensationBigTitle
        }
        val helperDescription = when (typeHelper) {
            TypeHelper.PROFILE -> R.string.helperViewTrainingProfileDescription
            TypeHelper.AGE -> R.string.helperViewFunctionalAgeDescription
            TypeHelper.COMPENSATION -> R.string.helperViewCompensationBigDescription
        }
        val helperDescriptionLeft = when (typeHelper) {
            TypeHelper.PROFILE -> R.string.helperViewTrainingProfileDescriptionLeft
            TypeHelper.AGE -> R.string.helperViewFunctionalAgeDescriptionLeft
            TypeHelper.COMPENSATION -> R.string.helperViewFunctionalAgeDescriptionLeft
        }

        view.findViewById<ImageView>(R.id.imageHelper).setImageResource(imageHelper)
        view.findViewById<TextView>(R.id.titleHelper).text = getString(helperTitle)
        // PROFILE and AGE show the description and the left-side text separated by a blank line.
        // COMPENSATION instead appends three percentage bands, each as its own paragraph.
        when (typeHelper) {
            TypeHelper.PROFILE -> view.findViewById<TextView>(R.id.textHelper).text = getString(helperDescription) + "\n\n" + getString(helperDescriptionLeft)
            TypeHelper.AGE -> view.findViewById<TextView>(R.id.textHelper).text = getString(helperDescription) + "\n\n" + getString(helperDescriptionLeft)
            // The result reads the description, then a blank line and "50 - 90% - " followed by
            // the first band's string. It continues the same way with "95 - 115% - " and "115 -
            // 150% - " for the second and third bands. These percentages are written here in code,
            // not taken from resources.
            TypeHelper.COMPENSATION -> view.findViewById<TextView>(R.id.textHelper).text = getString(helperDescription) + "\n\n50 - 90% - " + getString(R.string.helperViewCompensationBigDescriptionOne) + "\n\n95 - 115% - " + getString(R.string.helperViewCompensationBigDescriptionTwo) + "\n\n115 - 150% - " + getString(R.string.helperViewCompensationBigDescriptionThree)
        }

        view.findViewById<TextView>(R.id.textViewOpenTutorial).setOnClickListener {
            val helperLink = when (typeHelper) {
                TypeHelper.PROFILE -> R.string.helperViewTrainingProfileLink
                TypeHelper.AGE -> R.string.helperViewFunctionalAgeLink
                TypeHelper.COMPENSATION -> R.string.helperViewCompensationBigLink
            }
            Utility().openUrlInInternalBrowser(activity, getString(helperLink))
        }

        return view
    }

}
