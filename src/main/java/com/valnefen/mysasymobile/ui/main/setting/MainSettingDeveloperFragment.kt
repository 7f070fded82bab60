/*
 * Provides a developer screen that shows the current environment mode and writes or clears a fixed
 * heart-rate monitor pairing on the repository's user. It also toggles the mock-HRM flag held by
 * EnvironmentManager and previews the after-measurement ad banner for the current language. Each
 * change goes straight to these shared singletons, and pairing changes are saved through
 * RepositoryManager with the host MainActivity.
 */
package com.valnefen.mysasymobile.ui.main.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.AdBanner
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.MarketingManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.other.Utility

class MainSettingDeveloperFragment : Fragment() {
    private val info: String
    get() {
        return "Environment: " + EnvironmentManager.instance.modeHuman
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view : View = inflater.inflate(R.layout.fragment_main_setting_developer, container, false)

        view.findViewById<TextView>(R.id.textInfo).text = info

        view.findViewById<Button>(R.id.buttonPair).setOnClickListener {
            // Uses safe calls, so with no user nothing is set, yet the save below still runs.
            RepositoryManager.instance.user?.hrmAddress = "FC:23:45:F5:61:77"
            RepositoryManager.instance.user?.hrmName = "HRM"
            RepositoryManager.instance.save(activity as MainActivity)
            Utility().toastShort(activity, "Spárováno")
        }

        // Reverses the pair button by nulling both fields, then saves and toasts the same way.
        view.findViewById<Button>(R.id.buttonUnpair).setOnClickListener {
            RepositoryManager.instance.user?.hrmAddress = null
            RepositoryManager.instance.user?.hrmName = null
            RepositoryManager.instance.save(activity as MainActivity)
            Utility().toastShort(activity, "Spárování zrušeno")
        }

        view.findViewById<Button>(R.id.buttonSuccess).setOnClickListener {
            Utility().toastShort(activity, "Přepínám...")
            (activity as MainActivity).switchToMeasurementSendSuccess()
        }

        view.findViewById<Button>(R.id.buttonToken).setOnClickListener {
        }

        // Both radio buttons are checked from the current flag before any listener is attached, so
        // exactly one starts checked. The listeners only write the flag.
        view.findViewById<RadioButton>(R.id.radioDoMockHrm).isChecked = EnvironmentManager.instance.isMockHrm
        view.findViewById<RadioButton>(R.id.radioDontMockHrm).isChecked = !EnvironmentManager.instance.isMockHrm

        view.findViewById<RadioButton>(R.id.radioDoMockHrm).setOnClickListener {
            EnvironmentManager.instance.isMockHrm = true
        }

        view.findViewById<RadioButton>(R.id.radioDontMockHrm).setOnClickListener {
            EnvironmentManager.instance.isMockHrm = false
        }

        // The language name comes from a string resource, so the banner lookup follows the app's
        // current locale resources.
        val textLanguageName = getString(R.string.apiLanguageName)
        val adBanner: AdBanner? = RepositoryManager.instance.getAdBannerByType(AdBanner.TYPE_AFTER_MEASUREMENT, textLanguageName)
        // With no matching banner, the image keeps its layout default and MarketingManager is not
        // asked to show anything.
        if (adBanner != null) {
            view.findViewById<ImageView>(R.id.imageDeveloper).setImageBitmap(adBanner.bitmap)
            MarketingManager.instance.showAdBanner(activity as MainActivity, adBanner)
        }

        return view
    }
}
