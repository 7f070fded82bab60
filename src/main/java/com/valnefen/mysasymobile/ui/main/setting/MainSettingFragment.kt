/*
 * Builds the main settings screen from the repository's current user: profile picture, name,
 * email, membership title and a reformatted expiration date, each with a bold label. A developer
 * row stays hidden until the name is tapped repeatedly, and row taps go to MainActivity navigation
 * or to other screens. Logout resets the free-trial consent, clears the repository and switches to
 * login selection. The preference manager is created in onCreate, before onCreateView runs
 * initialize, which reads the user again on every view creation.
 */
package com.valnefen.mysasymobile.ui.main.setting

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.WalkthroughWelcomeActivity
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.other.DownloadImageForViewTask
import com.valnefen.mysasymobile.other.Utility
import com.valnefen.mysasymobile.ui.main.promo.SportTrialPreferenceManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainSettingFragment : Fragment() {
    /**
     * Lives on the fragment instance, not the view, so taps keep counting across view recreations
     * while the fragment survives.
     */
    private var developerClickCounter = 0
    private lateinit var freeSportTrialPreferenceManager: SportTrialPreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = requireActivity()
        freeSportTrialPreferenceManager = SportTrialPreferenceManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_setting, container, false)
        (activity as MainActivity).hideSupportBar()
        initialize(view)
        return view
    }

    private fun initialize(view : View) {
        // Skips the download when the layout has no profile image. The task is given the user's
        // picture value, which may be null.
        if(view.findViewById<ImageView>(R.id.imageProfile) != null) {
            val downloadImage = DownloadImageForViewTask(view.findViewById<ImageView>(R.id.imageProfile))
            downloadImage.execute(RepositoryManager.instance.user?.profilePicture)
        }

        view.findViewById<TextView>(R.id.textNameAndSurname).text = RepositoryManager.instance.user?.nameAndSurname
        view.findViewById<TextView>(R.id.textEmail).text = RepositoryManager.instance.user?.email

        val titlePrefix = getString(R.string.mainSettingActiveProgram)
        val title = RepositoryManager.instance.user?.membership
        val expirationPrefix = getString(R.string.mainSettingMembershipDate)

        val accountExpirationDate: Date?
        accountExpirationDate = try {
            RepositoryManager.instance.user?.accountExpirationDate?.let {
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(it)
            }
        } catch (e: ParseException) {
            null
        }
        // Re-formats the date as day.month.year. Without a date the text is empty, so the line
        // shows only the bold label and a space.
        val expirationText = accountExpirationDate?.let {
            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(
                it
            )
        } ?: ""
        val activeProgramTitle = createSpannableString(titlePrefix, title)
        val activeProgramExpiration = createSpannableString(expirationPrefix, expirationText)

        view.findViewById<TextView>(R.id.txt_active_program_title).text = activeProgramTitle
        view.findViewById<TextView>(R.id.txt_active_program_expiration).text = activeProgramExpiration

        // Hidden on every view creation; only the tap counter below reveals it.
        view.findViewById<LinearLayout>(R.id.containerDeveloper).visibility = View.GONE

        view.findViewById<TextView>(R.id.textNameAndSurname).setOnClickListener {
            developerClickCounter++

            val isCorrectClick = arrayOf(5,6,7).filter{it==developerClickCounter}.any()
            // Taps five, six and seven show how many remain, computed as 8 minus the count: the
            // fifth tap shows 3 and the seventh shows 1. Taps one to four show nothing.
            if (isCorrectClick) {
                Utility().toastShort(activity, getString(R.string.mainSettingDeveloper, (8-developerClickCounter).toString()))
            }
            else if (developerClickCounter >= 8) {
                // From the eighth tap on, every tap repeats the done toast and keeps the developer
                // row visible, since the counter is never reset.
                Utility().toastShort(activity, getString(R.string.mainSettingDeveloperDone))
                view.findViewById<LinearLayout>(R.id.containerDeveloper).visibility = View.VISIBLE
            }
        }

        view.findViewById<LinearLayout>(R.id.containerProfile).setOnClickListener {
            // The user's token is formatted into the profile URL string, which opens in the app's
            // internal browser.
            Utility().openUrlInInternalBrowser(activity, getString(R.string.mainSettingProfile, RepositoryManager.instance.user?.token), getString(R.string.mainSettingProfileBrowserTitle))
        }

        view.findViewById<LinearLayout>(R.id.containerPair).setOnClickListener {
            (activity as MainActivity).switchToPairFirstItem()
        }

        view.findViewById<LinearLayout>(R.id.containerMusic).setOnClickListener {
            (activity as MainActivity).showDontDevelopMusicNow()
        }
        // Any checked change on the switch shows the same message as tapping its row.
        view.findViewById<Switch>(R.id.switchMusic).setOnCheckedChangeListener { _, _ ->
            (activity as MainActivity).showDontDevelopMusicNow()
        }

        view.findViewById<LinearLayout>(R.id.containerAbout).setOnClickListener {
            Utility().showInfoDialog((activity as MainActivity), getString(R.string.mainSettingAbout, Utility().versionCode, Utility().versionName))
        }

        // Opens the walkthrough as a separate activity with a mode extra, instead of navigating
        // inside MainActivity.
        view.findViewById<LinearLayout>(R.id.containerHelp).setOnClickListener {
            val intent = Intent(activity, WalkthroughWelcomeActivity::class.java)
            val bundle = Bundle()
            // The help mode tells the walkthrough it was opened from help rather than first launch.
            bundle.putInt("mode", WalkthroughWelcomeActivity.MODE_HELP)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        // Measurement
        view.findViewById<LinearLayout>(R.id.containerMeasurement).setOnClickListener {
            (activity as MainActivity).switchToMeasurementWalkthrough()
        }

        view.findViewById<LinearLayout>(R.id.containerRenew).setOnClickListener {
            (activity as MainActivity).switchToPurchases()
        }

        view.findViewById<LinearLayout>(R.id.containerUpgrade).setOnClickListener {
            (activity as MainActivity).switchToPurchases()
        }

        view.findViewById<LinearLayout>(R.id.containerDeveloper).setOnClickListener {
            (activity as MainActivity).switchToSettingDeveloper()
        }

        view.findViewById<TextView>(R.id.textLogout).setOnClickListener {
            // Consent is reset before the user is cleared, so the stored flag reads false for
            // whoever logs in next. The repository is then cleared through the activity before
            // switching to login selection.
            freeSportTrialPreferenceManager.hasGivenFreeTrialConsent = false
            RepositoryManager.instance.user = null
            RepositoryManager.instance.clear(activity as MainActivity)
            (activity as MainActivity).switchToLoginSelect()
        }

        // Requires a user with shouldExtend set; a null here makes !! throw. The renew row and its
        // companion view share the same visibility.
        val isShouldExtend = RepositoryManager.instance.user?.shouldExtend!!
        view.findViewById<LinearLayout>(R.id.containerRenew).visibility = if (isShouldExtend) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.viewRenew).visibility = if (isShouldExtend) View.VISIBLE else View.GONE

        // The upgrade row and its companion view follow the same rule: they appear only when the
        // user reports program offers as available.
        val isProgramOffersAvailable = RepositoryManager.instance.user?.areProgramOffersAvailable()!!
        view.findViewById<LinearLayout>(R.id.containerUpgrade).visibility = if (isProgramOffersAvailable) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.viewUpgrade).visibility = if (isProgramOffersAvailable) View.VISIBLE else View.GONE
    }

    /**
     * Joins the label, a space and the text, and makes only the label bold. A 7-character label is
     * bolded over indices 0 to 7, and a null text leaves the label followed by a trailing space.
     */
    fun createSpannableString(label: String, dynamicText: String?): SpannableString {
        val fullText = "$label ${dynamicText ?: ""}"
        val spannableString = SpannableString(fullText)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

}
