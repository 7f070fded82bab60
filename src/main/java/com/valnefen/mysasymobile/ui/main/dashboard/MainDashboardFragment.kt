/*
 * Builds the home screen at once from what RepositoryManager already holds. It then asks
 * ApiManager for fresh client info, the blog and tutorial lists, the after-measurement banner, the
 * measurements and, for an unpaired user, the countdown offer. Every answer returns through
 * apiManagerResponse, which stores the data in RepositoryManager and redraws only the affected
 * block with the same helper that drew it first. The countdown timer is the only state the
 * fragment owns. It is cancelled before each redraw of the banner and when the view is destroyed.
 * The sport-trial promo is checked on every resume and guarded by its dialog tag.
 */
package com.valnefen.mysasymobile.ui.main.dashboard

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.AdBanner
import com.valnefen.mysasymobile.entity.AdBannerCountdown
import com.valnefen.mysasymobile.entity.BlogPost
import com.valnefen.mysasymobile.entity.ClientInfo
import com.valnefen.mysasymobile.entity.IBlogPostContent
import com.valnefen.mysasymobile.entity.Measurement
import com.valnefen.mysasymobile.entity.TrainingProfile
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility
import com.valnefen.mysasymobile.ui.main.helper.TypeHelper
import com.valnefen.mysasymobile.ui.main.promo.SportTrialPreferenceManager
import com.valnefen.mysasymobile.ui.main.promo.SportTrialPromoFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap
import kotlin.math.roundToInt

/**
 * The home screen. Paired users see their last measurement and training profiles, unpaired ones
 * the way to pairing and the countdown banner. Below come the blog and tutorial lists and the link
 * to the social networks. Every creation refreshes client info, the lists and the ad banner from
 * the server.
 */
class MainDashboardFragment : Fragment(), ApiManagerResponseReceiver {

    /**
     * Kept so the banner can be restarted without two timers writing into the same view; it stays
     * null until a banner is actually shown.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the top menu leads to the settings
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_dashboard_top_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main_dashboard, container, false)

        // Every tap below navigates through MainActivity, so the cast throws if any other activity
        // hosts the fragment.
        val mainActivity = activity as MainActivity
        mainActivity.showSupportBar()

        val user = RepositoryManager.instance.user
        // A missing user counts as unpaired, so with no stored user the pairing container is the
        // one shown.
        val isHrm = user?.isHrm == true

        // paired or unpaired
        view.findViewById<LinearLayout>(R.id.containerPaired).visibility = if (isHrm) View.VISIBLE else View.GONE
        view.findViewById<LinearLayout>(R.id.containerUnpaired).visibility = if (isHrm) View.GONE else View.VISIBLE
        view.findViewById<Button>(R.id.buttonPair).setOnClickListener {
            mainActivity.switchToPairFirstItem()
        }

        // Drawn first from stored data so the screen is filled while the requests below are still
        // in flight.
        doLastMeasurement(view)
        doTrainingProfiles(view, user?.trainingProfiles)
        doBlogPosts(view.findViewById(R.id.containerBlog), RepositoryManager.instance.blogPosts)
        doBlogPosts(view.findViewById(R.id.containerTutorial), RepositoryManager.instance.tutorialPosts)
        doAdBannerCountdown(view, isHrm)

        // helpers
        view.findViewById<TextView>(R.id.helpCompensationImageButton).setOnClickListener {
            mainActivity.switchToHelper(TypeHelper.COMPENSATION)
        }
        view.findViewById<TextView>(R.id.helpAgeImageButton).setOnClickListener {
            mainActivity.switchToHelper(TypeHelper.AGE)
        }
        view.findViewById<TextView>(R.id.helpProfileImageButton).setOnClickListener {
            mainActivity.switchToHelper(TypeHelper.PROFILE)
        }

        view.findViewById<LinearLayout>(R.id.containerTrainingProfile).setOnClickListener {
            mainActivity.openTrainingProfile()
        }

        view.findViewById<LinearLayout>(R.id.containerSocial).setOnClickListener {
            mainActivity.switchToSocial()
        }

        // requests, answered in apiManagerResponse
        val language = getString(R.string.apiLanguageName)
        // The fragment is passed as the receiver, so each of these answers arrives in
        // apiManagerResponse.
        ApiManager.instance.getClientInfo(this, mainActivity)
        ApiManager.instance.getBlogOverview(this, language, mainActivity)
        ApiManager.instance.getTutorialOverview(this, language, mainActivity)
        // the banner shown after a measurement is downloaded only when the server has a newer one
        ApiManager.instance.getAdBanner(RepositoryManager.instance.getAdBannerByType(AdBanner.TYPE_AFTER_MEASUREMENT, language),
            language, this, mainActivity)
        // the last measurement comes with the measurements of the last 30 days
        if (user != null) {
            // The request needs the user's token; with no user, the last-measurement block stays
            // as drawn from storage.
            ApiManager.instance.getMeasurements(language, this, user.token, mainActivity)
        }
        if (user != null && !isHrm) {
            // The country code comes from the resources' locale. Paired users never send this
            // request, since their banner would stay hidden anyway.
            ApiManager.instance.getAdBannerCountdown(user.token, Utility().getLocaleISO2Country(resources), this, mainActivity)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // here, not in onCreateView: the dashboard the start replaces never resumes, so the promo shows once
        showSportTrialPromo(RepositoryManager.instance.user)
    }

    override fun onDestroyView() {
        // The timer's callbacks hold the old view, so without this cancel they would keep writing
        // to it after the view is gone.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    private fun doLastMeasurement(view: View) {
        val measurement = RepositoryManager.instance.getLastMeasurement()

        view.findViewById<TextView>(R.id.textMessage).visibility = if (measurement == null) View.VISIBLE else View.GONE
        view.findViewById<LinearLayout>(R.id.containerLastMeasurement).visibility = if (measurement == null) View.GONE else View.VISIBLE

        measurement?.let {
            view.findViewById<TextView>(R.id.textDate).text = it.dateHuman
            view.findViewById<TextView>(R.id.textCompensation).text = it.compensationHuman
            // CA is rounded to the nearest whole number, with halves going up: 41.5 shows as 42
            // and 41.4 as 41.
            view.findViewById<TextView>(R.id.textAge).text = it.CA.roundToInt().toString()
            view.findViewById<TextView>(R.id.textScore).text = it.scoreHuman
        }
    }

    private fun doTrainingProfiles(view: View, trainingProfiles: List<TrainingProfile>?) {
        val rows = view.findViewById<LinearLayout>(R.id.containerTrainingProfileRows)
        val inflater = LayoutInflater.from(activity)

        // Rows are appended without clearing, which is enough because this runs only once, on a
        // freshly inflated container.
        trainingProfiles?.forEach {
            val row = inflater.inflate(R.layout.fragment_main_dashboard_paired_training_profile_row, rows, false)
            // an unknown type has no string and is shown as it came
            val typeForHuman = it.getTypeForHuman()
            row.findViewById<TextView>(R.id.textType).text = if (typeForHuman != 0) getString(typeForHuman) else it.type
            row.findViewById<TextView>(R.id.textProbability).text = it.getProbabilityForHuman()
            rows.addView(row)
        }

        // The prompt to generate a profile shows both for a null list and for an empty one.
        view.findViewById<TextView>(R.id.startGenerateProfileText).visibility =
            if (trainingProfiles.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun doBlogPosts(container: LinearLayout, posts: List<BlogPost>) {
        // Cleared because this helper runs again for each overview answer; without the clear,
        // every refresh would add a second copy of the rows.
        container.removeAllViews()
        val inflater = LayoutInflater.from(activity)

        posts.forEach { post ->
            val row = inflater.inflate(R.layout.fragment_main_dashboard_row, container, false)
            row.findViewById<TextView>(R.id.textTitle).text = post.title
            // A new formatter is made per row, in the default locale, and shows the day and month
            // as two digits and the year as four, separated by dots.
            row.findViewById<TextView>(R.id.textDate).text = SimpleDateFormat("dd.MM.yyyy").format(post.date)
            row.setOnClickListener {
                // The content is requested first; the post opens when it arrives.
                RepositoryManager.instance.displayedBlogPost = post
                // The post stored just above is where the TYPE_BLOG_POST answer puts its content.
                // A second tap before that answer arrives replaces the stored post, so the content
                // goes to the later one.
                ApiManager.instance.getBlogPost(this, getString(R.string.apiLanguageName), post.id, activity as MainActivity)
            }
            container.addView(row)
        }
    }

    /**
     * The countdown banner shows only while unpaired, while the server says so and until its time
     * runs out.
     */
    private fun doAdBannerCountdown(view: View, isHrm: Boolean) {
        // Cancelled on every call, including the refresh from apiManagerResponse, so a new timer
        // never runs beside an old one.
        countDownTimer?.cancel()
        val containerBanner = view.findViewById<LinearLayout>(R.id.containerBuyDiscountedHrm)
        val countdown = RepositoryManager.instance.adBannerCountdown
        // Milliseconds left until countdownTo. With no countdown or no date this is 0 minus the
        // current time, which is negative, so the banner hides.
        val remaining = (countdown?.countdownTo?.time ?: 0) - Date().time

        if (isHrm || countdown == null || !countdown.show || remaining <= 0) {
            containerBanner.visibility = View.GONE
            return
        }

        containerBanner.visibility = View.VISIBLE
        view.findViewById<Button>(R.id.buttonDashboardUnpairedBuyDiscountedHrm).setOnClickListener {
            // The URL is built at tap time from the current user's token; with no user stored, the
            // tap does nothing.
            RepositoryManager.instance.user?.let {
                Utility().openUrlInInternalBrowser(activity,
                    countdown.getUrl(it.token, getString(R.string.eshopCurrency), getString(R.string.eshopLanguage)))
            }
        }

        // Drawn once immediately, so the figures are filled before the timer's first tick.
        showCountdown(view, remaining)
        // Ticks every 1000 ms with the time left. It writes into the view captured here, so a
        // redraw on a new view needs a new timer, and the cancel above allows that.
        countDownTimer = object : CountDownTimer(remaining, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                showCountdown(view, millisUntilFinished)
            }

            override fun onFinish() {
                containerBanner.visibility = View.GONE
            }
        }.start()
    }

    private fun showCountdown(view: View, millis: Long) {
        // Uses whole seconds, and the hours have no day cap. For example, 90061000 ms is 90061 s,
        // which shows as 25 hours, 1 minute and 1 second.
        val seconds = millis / 1000
        view.findViewById<TextView>(R.id.textDashboardUnpairedBuyDiscountedHrmHour).text =
            getString(R.string.dashboardUnpairedBuyDiscountedHrmHours, seconds / 3600)
        view.findViewById<TextView>(R.id.textDashboardUnpairedBuyDiscountedHrmMinute).text =
            getString(R.string.dashboardUnpairedBuyDiscountedHrmMinutes, seconds / 60 % 60)
        view.findViewById<TextView>(R.id.textDashboardUnpairedBuyDiscountedHrmSecond).text =
            getString(R.string.dashboardUnpairedBuyDiscountedHrmSeconds, seconds % 60)
    }

    /**
     * A sport trial member is offered the programs once, until the promo is answered.
     */
    private fun showSportTrialPromo(user: User?) {
        val fragmentManager = requireActivity().supportFragmentManager
        // Stored consent ends the offer. The tag lookup keeps a later resume from opening a second
        // dialog while the first is still showing.
        if (user?.isMembershipSportTrial() == true && !SportTrialPreferenceManager(requireContext()).hasGivenFreeTrialConsent
            && fragmentManager.findFragmentByTag(TAG_SPORT_TRIAL_PROMO) == null) {
            SportTrialPromoFragment().show(fragmentManager, TAG_SPORT_TRIAL_PROMO)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apiManagerResponse(output: ApiResponse) {
        // A response can arrive after the fragment has detached.
        val mainActivity = activity as? MainActivity ?: return

        if (!output.success) {
            // The lists keep what they show; only a post that was asked for reports its failure.
            if (output.type == ApiResponse.TYPE_BLOG_POST) {
                Utility().showInfoDialog(mainActivity, output.errors)
            }
            return
        }

        // Any other response type is ignored.
        when (output.type) {
            ApiResponse.TYPE_GET_CLIENT_INFO -> {
                (output.data as? ClientInfo)?.let {
                    // If the payload is not a ClientInfo, the version check is skipped without any
                    // message.
                    mainActivity.checkNewVersionAlert(it.minimumVersion)
                }
            }
            ApiResponse.TYPE_BLOG_OVERVIEW -> {
                // The cast checks only for ArrayList, so a payload of another class throws here.
                // The screen is redrawn from what the repository stores, not from the payload
                // directly.
                RepositoryManager.instance.setBlogPosts((output.data as ArrayList<BlogPost>).toTypedArray())
                // The view is null after onDestroyView; the list is still stored, so the next
                // creation draws it.
                view?.let { doBlogPosts(it.findViewById(R.id.containerBlog), RepositoryManager.instance.blogPosts) }
            }
            ApiResponse.TYPE_TUTORIAL_OVERVIEW -> {
                RepositoryManager.instance.setTutorialPosts((output.data as ArrayList<BlogPost>).toTypedArray())
                view?.let { doBlogPosts(it.findViewById(R.id.containerTutorial), RepositoryManager.instance.tutorialPosts) }
            }
            ApiResponse.TYPE_BLOG_POST -> {
                // With no stored post the content is dropped, but the post screen still opens.
                RepositoryManager.instance.displayedBlogPost?.setContent(output.data as List<IBlogPostContent>)
                mainActivity.switchToBlogPost()
            }
            ApiResponse.TYPE_GET_MEASUREMENTS -> {
                // Only the second half of the pair is kept. It replaces the whole stored map,
                // which is saved before the block redraws from it.
                RepositoryManager.instance.measurements = (output.data as Pair<*, *>).second as TreeMap<String, ArrayList<Measurement>>
                RepositoryManager.instance.save(mainActivity)
                view?.let { doLastMeasurement(it) }
            }
            ApiResponse.TYPE_GET_AD_BANNER -> {
                // Data is Pair(version, image bytes), or none when the stored banner is current.
                (output.data as? Pair<*, *>)?.let {
                    // The version is the pair's first value. The banner is only stored and saved
                    // here; this screen draws nothing from it.
                    RepositoryManager.instance.updateAdBanner(AdBanner(AdBanner.TYPE_AFTER_MEASUREMENT,
                        getString(R.string.apiLanguageName), it.first as Int, it.second as ByteArray))
                    RepositoryManager.instance.save(mainActivity)
                }
            }
            ApiResponse.TYPE_GET_AD_BANNER_COUNTDOWN -> {
                RepositoryManager.instance.adBannerCountdown = output.data as AdBannerCountdown
                // The paired state is read again from the repository rather than taken from
                // creation time, so a pairing made in between hides the banner.
                view?.let { doAdBannerCountdown(it, RepositoryManager.instance.user?.isHrm == true) }
            }
        }
    }

    companion object {
        private const val TAG_SPORT_TRIAL_PROMO = "sportTrialPromo"
    }
}
