/*
 * Hosts the main bottom-navigation screen, routes between its destinations, and drives the upload
 * of stored past measurements. Fragments call the public switchTo methods, which navigate through
 * the NavController of the nav host fragment. Tab changes and back presses are guarded by a
 * stop-measurement dialog while a measurement is ongoing. Uploading is a chain: an upload entry
 * point fills a queue, doUploadPastMeasurement sends one item, and apiManagerResponse handles each
 * result and calls doUploadPastMeasurement again until the queue is empty, then trims the
 * repository list and refreshes the user by token.
 */
package com.valnefen.mysasymobile

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valnefen.mysasymobile.entity.ClientInfo
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.MarketingManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.model.api.generateErrorMessages
import com.valnefen.mysasymobile.other.Utility
import com.valnefen.mysasymobile.ui.main.helper.TypeHelper
import com.valnefen.mysasymobile.ui.main.measurement.MainMeasurementFragment
import com.valnefen.mysasymobile.ui.main.measurement.MainMeasurementPromoFragment
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.logInWith
import java.util.Timer
import java.util.TimerTask

/**
 * Receives every ApiManager callback of this screen through apiManagerResponse: client info,
 * stored measurements and the token login that closes an upload run.
 */
class MainActivity : BaseActivity(), ApiManagerResponseReceiver {

    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Set true in onPause and false in onResume; switchToMeasurementMetadataFirst reads it to
     * avoid navigating while the screen is paused.
     */
    var runningInBackground = false

    /**
     * Set when the metadata screen was requested while paused, so onResume can repeat the request
     * once the screen is visible again.
     */
    var switchToMeasurementMetadataFirstRequested = false

    /**
     * measurements uploading
     */
    private var uploadPastMeasurementsCurrent: OngoingMeasurement? = null
    /**
     * Written only by switchToMeasurementSendFailure just before navigating; stays empty when the
     * failure came from a missing user.
     */
    var storeMeasurementError: String = ""
        private set

    /**
     * Reset to all-success at the start of every upload run and switched to failure by any
     * unsuccessful store response.
     */
    private var uploadPastMeasurementsStatus: Int = STATUS_UPLOAD_ALL_SUCCESS

    /**
     * Decides which repository entries are dropped once the queue has been worked off: the whole
     * list or only its last item.
     */
    var uploadPastMeasurementsMode: Int = MODE_UPLOAD_LAST

    /**
     * Queue of the current run; items are taken from the end, so entries are sent in reverse order
     * of the repository list.
     */
    private val uploadPastMeasurementsRemaining = ArrayList<OngoingMeasurement>()
    /**
     * Failed measurements of the current run, not counting too-short ones; in all mode they
     * replace the repository list at the end.
     */
    private val uploadPastMeasurementsFailed = ArrayList<OngoingMeasurement>()


    /**
     * Error text of the most recent failed store response, shown when a run ends with a failure;
     * it is not cleared between runs.
     */
    private var uploadPastMeasurementsLastError: String = ""

    /** other **/
    var typeHelper: TypeHelper = TypeHelper.PROFILE

    // client info
    var clientInfo: ClientInfo? = null
        private set
    /**
     * Guard that keeps checkNewVersionAlert from showing a second dialog until its timer resets
     * it.
     */
    var showUpdateAlert = true
    /**
     * Tries the store app's market scheme first and falls back to the web page of the same package
     * when no app can handle it.
     */
    val positiveButtonClick = { _: DialogInterface, _: Int ->
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
    val negativeButtonClick = { _: DialogInterface, _: Int -> }

    // revenuecat
    internal var offering: Offering? = null
    var activeProgram: Package? = null

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity starts; the result is ignored.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        }

    /**
     * onCreate
     * called when the activity is created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        println("📺 📺 📺 INIT MainActivity")

        // bottom navigation and navigation component
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // The answer arrives in apiManagerResponse under the client info type and is stored in
        // clientInfo.
        ApiManager.instance.getClientInfo(this, this)
        // Runs before navigation setup so the billing library is ready for the purchase screens.
        purchasesConfigure()

        navController = findNavController(R.id.nav_host_fragment)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(setOf(
            R.id.navigation_dashboard, R.id.navigation_measurement, R.id.navigation_history
        )).setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        // With these three ids as top-level destinations, the action bar shows no up arrow on the
        // tab screens.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // keeps the measurement item selected while a measurement is ongoing
        navView.selectedItemId = R.id.navigation_dashboard
        // The listener below always returns true, so the bottom bar marks the tapped item as
        // selected even when navigation is blocked; after 250 ms this puts the check mark back on
        // the measurement tab, once the bar has applied the tapped selection.
        val forceUnselectItem = Runnable {
            Handler(Looper.getMainLooper()).postDelayed({
                val measurementTab = navView.menu.findItem(R.id.navigation_measurement)
                measurementTab.isChecked = true
            }, 250)
        }

        // Dashboard and history are blocked while a measurement runs and offer the stop dialog
        // instead; the measurement tab only navigates when nothing is running.
        navView.setOnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.navigation_dashboard -> {
                    if (isOngoingMeasurement()) {
                        forceUnselectItem.run()
                        ongoingMeasurementDialog(R.id.navigation_dashboard, null)
                    } else {
                        navController.navigate(R.id.navigation_dashboard)
                    }
                }

                R.id.navigation_measurement -> {
                    if (!isOngoingMeasurement()) {
                        navController.navigate(R.id.navigation_measurement)
                    }
                }

                R.id.navigation_history -> {
                    if (isOngoingMeasurement()) {
                        forceUnselectItem.run()
                        ongoingMeasurementDialog(R.id.navigation_history, null)
                    } else {
                        navController.navigate(R.id.navigation_history)
                    }
                }
            }
            true
        }

        // switch to dashboard / measurement
        val bundle = intent.extras
        // A launching intent whose "mode" extra equals MODE_SHOW_MEASUREMENT opens the measurement
        // tab directly.
        if (bundle != null && bundle.getInt("mode") == MODE_SHOW_MEASUREMENT) {
            switchToMeasurement()
        }

        checkFirstTrep()
    }

    override fun onResume() {
        super.onResume()
        runningInBackground = false

        // logout
        if (!RepositoryManager.instance.isUser()) {
            // A missing stored user counts as a logout: the screen closes and the splash screen is
            // started.
            finish()
            switchToSplashScreen()
        }

        // switch to measurement metadata first if requested
        if (switchToMeasurementMetadataFirstRequested) {
            // Repeats a metadata navigation that was deferred while the screen was paused.
            switchToMeasurementMetadataFirst()
        }

        // Runs on every resume, so the system prompt can come back until the user grants or
        // declines for good.
        askNotificationPermission()
    }

    override fun onPause() {
        super.onPause()
        runningInBackground = true
    }

    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Granted: nothing to do; rationale expected: nothing is asked; otherwise the system
            // dialog is launched.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // already granted
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // rationale case: the permission is not requested
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Shows the update dialog when the build's version code is below the given minimum. Example:
     * version 40 and minimum 42 show the dialog and clear showUpdateAlert; a second call within
     * 10000 ms shows nothing, and after that the timer sets the flag again.
     */
    fun checkNewVersionAlert(minimumVersion: Int) {
        if (BuildConfig.VERSION_CODE < minimumVersion && showUpdateAlert) {
            showUpdateAlert = false

            val alertBuilder = AlertDialog.Builder(this)
            alertBuilder.setTitle(R.string.updateRequiredTitle)
            alertBuilder.setMessage(R.string.updateRequiredMessage)
            alertBuilder.setPositiveButton(R.string.updateRequiredButtonUpdate) { dialog, which ->
                positiveButtonClick(dialog, which)
            }
            alertBuilder.setNegativeButton(R.string.updateRequiredButtonClose) { dialog, which ->
                negativeButtonClick(dialog, which)
            }
            alertBuilder.show()

            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the timer thread, not the main thread; it only writes the flag and
                    // ends the timer's thread.
                    showUpdateAlert = true
                    timer.cancel()
                }
            }, 10000)
        }
    }

    /**
     * Configures the billing library once per process, with the stored user id as app user id when
     * one exists.
     */
    private fun purchasesConfigure() {
        // Configuration is process-wide, so a later activity instance skips this block.
        if (!Purchases.isConfigured) {
            val userID = RepositoryManager.instance.user?.id
            var builder = PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY_PLACEHOLDER")
            if (userID != null) {
                builder = builder.appUserID(userID.toString())
            }
            Purchases.configure(builder.build())
        }

        // if isAnonymous, logInWith userId and set facebook aid
        if (Purchases.isConfigured && Purchases.sharedInstance.isAnonymous) {
            // facebook aid
            val fbToken = RepositoryManager.instance.user?.facebookToken
            // Only set while the billing user is still anonymous, so the anonymous id is attached
            // before the login below.
            if (fbToken != null) {
                Purchases.sharedInstance.setFBAnonymousID(fbToken)
            }

            // log in
            val userID = RepositoryManager.instance.user?.id
            // Logs an anonymous billing user in under the stored user id, then sets email, display
            // name and keyword on the result whatever it is.
            if (userID != null) {
                Purchases.sharedInstance.logInWith(userID.toString()) { _, _ ->
                    println("👀 PURCHASES IS ANONYMOUS, logInWith purchases")
                    Purchases.sharedInstance.setEmail(RepositoryManager.instance.user?.email)
                    Purchases.sharedInstance.setDisplayName("${RepositoryManager.instance.user?.name} ${RepositoryManager.instance.user?.surname}")
                    Purchases.sharedInstance.setKeyword(userID.toString())
                }
            }
        }
    }

    /**
     * Logs the first-training-profile marketing event once, when the user has at least one
     * training profile and their email is not in the fixed exclusion list.
     */
    private fun checkFirstTrep() {
        val trainingProfiles = RepositoryManager.instance.user?.trainingProfiles
        if (!trainingProfiles.isNullOrEmpty()) {
            // exclude dev
            val devEmails = arrayOf("developer.one@mail.example", "developer.two@company.example")
            if (!devEmails.contains(RepositoryManager.instance.user?.email)) {
                // real call
                val prefs = PrefsActivity(this)
                // The preference makes this a one-time event: after logging it is set to true and
                // later calls do nothing.
                if (!prefs.getFirstTrepSentPref()) {
                    // log
                    MarketingManager.instance.logFirstTrep()

                    // mark as trep send
                    prefs.setFirstTrepSentPref(true)
                }
            }
        }
    }

    /**
     * Asks whether to stop the ongoing measurement; on confirmation it stops it, navigates to
     * location if one is given, then runs customStop. The tab listener passes a location, back
     * press passes customStop.
     */
    private fun ongoingMeasurementDialog(location: Int?, customStop: Runnable?) {
        // on cancel, do nothing and close
        val decisionCancel = Runnable { }

        // on positive, stop the measurement and continue to the requested target
        val decisionPositive = Runnable {
            val mainMeasurementFragment = getMainMeasurementFragment()
            // Only the measurement fragment still in the nav host is stopped; when none is there,
            // nothing is stopped here.
            mainMeasurementFragment?.stopAndCancelMeasurement()

            if (location != null) {
                navController.navigate(location)
            }
            customStop?.run()
        }

        // display decision dialog
        val utility = Utility()
        utility.showDecisionDialog(this,
            R.string.mainMeasurementOngoingPauseDecision,
            R.string.mainMeasurementOngoingPausePositive, R.string.mainMeasurementOngoingPauseNegative,
            decisionCancel, decisionPositive)
    }

    override fun onBackPressed() {
        var customStop: Runnable? = null
        val mainMeasurementPromoFragment = getMainMeasurementPromoFragment()

        if (isOngoingMeasurement()) {
            // The deferred super call lets back proceed only after the user has confirmed stopping
            // the measurement.
            customStop = Runnable { super.onBackPressed() }
            ongoingMeasurementDialog(null, customStop)
        } else {
            // While the promo fragment is visible, back is swallowed; the promo leaves through
            // startMeasurementFragment.
            if (mainMeasurementPromoFragment == null || !mainMeasurementPromoFragment.isVisible) {
                super.onBackPressed()
            }
        }
    }

    private fun getMainMeasurementFragment(): MainMeasurementFragment? {
        // Throws if the layout has no nav host fragment; returns the first matching child fragment
        // or null.
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        for (fragment in host.childFragmentManager.fragments) {
            if (fragment is MainMeasurementFragment) {
                return fragment
            }
        }

        return null
    }

    private fun getMainMeasurementPromoFragment(): MainMeasurementPromoFragment? {
        // Same lookup as getMainMeasurementFragment, for the promo fragment type.
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        for (fragment in host.childFragmentManager.fragments) {
            if (fragment is MainMeasurementPromoFragment) {
                return fragment
            }
        }

        return null
    }

    /**
     * Prefers the live state of the measurement fragment and falls back to the repository when
     * that fragment is not in the nav host.
     */
    private fun isOngoingMeasurement(): Boolean {
        val mainMeasurementFragment = getMainMeasurementFragment()

        if (mainMeasurementFragment != null) {
            return mainMeasurementFragment.isOngoingMeasurement()
        }

        return RepositoryManager.instance.isOngoingMeasurement()
    }

    /**
     * Show action bar
     */
    fun showSupportBar() {
        supportActionBar?.show()
    }

    /**
     * Hide action bar without animation
     */
    fun hideSupportBar() {
        supportActionBar?.setShowHideAnimationEnabled(false)
        supportActionBar?.hide()
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Falls back to the default up handling only when the nav controller could not move up.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_setting -> {
                switchToSetting()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // * * * * * * * * * * * * * * *
    // SWITCHING FRAGMENTS
    // * * * * * * * * * * * * * * *
    /**
     * Switching fragments
     */
    fun switchToSocial() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_social)
    }

    /**
     * Switching activities | measurement pairing
     */
    fun switchToPairFirstItem() {
        startActivity(Intent(this, PairActivity::class.java))
    }

    /**
     * Switching activities | measurement walkthrough
     */
    fun switchToMeasurementWalkthrough() {
        startActivity(Intent(this, WalkthroughMeasurementActivity::class.java))
    }

    fun switchToMeasurementHints() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_measurement_hints)
    }

    fun switchToMeasurementPromo() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_measurement_promo)
    }

    /**
     * The flag is cleared first so the replay from onResume cannot loop; in the background it is
     * set again and navigation waits for the next resume.
     */
    fun switchToMeasurementMetadataFirst() {
        switchToMeasurementMetadataFirstRequested = false

        if (runningInBackground) {
            switchToMeasurementMetadataFirstRequested = true
        } else {
            val navController = findNavController(R.id.nav_host_fragment)
            navController.navigate(R.id.navigation_measurement_metadata_first)
        }
    }

    fun switchToMeasurementMetadataSecond() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_measurement_metadata_second)
    }

    fun switchToMeasurementSendSuccess() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_measurement_send_success)
    }

    fun switchToMeasurementSendFailure(error: String) {
        // Stored before navigating so the failure destination can read it through
        // storeMeasurementError.
        storeMeasurementError = error
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_measurement_send_failure)
    }

    /**
     * Display the afternoon failure fragment of the measurement
     */
    fun switchToMeasurementAfternoonFailure() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_measurement_afternoon_failure)
    }

    /**
     * Switching to the helper fragment with different settings
     * @param typeHelper -> helper type to display
     */
    fun switchToHelper(typeHelper: TypeHelper) {
        // Set before navigating so the helper destination sees the requested type when it is
        // created.
        this.typeHelper = typeHelper
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_helper)
    }

    /**
     * From promo screen to real measurement fragment
     */
    fun startMeasurementFragment() {
        // Starts the measurement in the fragment below the promo screen, if that fragment is in
        // the nav host.
        val mainMeasurementFragment = getMainMeasurementFragment()
        mainMeasurementFragment?.startAndContinueMeasurement()

        // Calls the superclass directly because this class's onBackPressed swallows back while the
        // promo fragment is visible.
        super.onBackPressed()
    }

    /**
     * Switching fragments
     */
    fun switchToMeasurement() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_measurement)
    }

    /**
     * Switching fragments
     */
    fun switchToDashboard() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_dashboard)
    }

    /**
     * Switching fragments to available upgrades
     */
    fun switchToPurchases() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_purchases)
    }

    /**
     * Offering for the purchase fragment
     */
    fun getOffering(): Offering? = offering

    fun setOffering(offering: Offering) {
        this.offering = offering
    }

    /**
     * Switching to purchases detail
     */
    fun switchToPurchase() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_purchase)
    }

    /**
     * Switching to settings
     */
    fun switchToSetting() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_setting)
    }

    /**
     * Switching to settings_developer
     */
    fun switchToSettingDeveloper() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_setting_developer)
    }

    fun switchToBlogPost() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_blog_post)
    }

    /**
     * switchToLoginSelect
     */
    fun switchToLoginSelect() {
        val intent = Intent(this, AccountActivity::class.java)

        val b = Bundle()
        // Extra "type" set to 1 is read by AccountActivity when it opens.
        b.putInt("type", 1)
        intent.putExtras(b)

        // Clears any activities above an existing AccountActivity instance in the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * switchToSplashScreen
     * switch to splash screen
     */
    fun switchToSplashScreen() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * showDontDevelopMusicNow
     */
    fun showDontDevelopMusicNow() {
        val utility = Utility()
        utility.showInfoDialog(this, "Toto (meditační hudbu) zatím nemám vyrábět, protože se to pravděpodobně bude dělat jinak.");
    }

    /**
     * openTrainingProfile
     * open training profile in the internal browser
     */
    fun openTrainingProfile() {
        val utility = Utility()
        // The URL comes from a string resource formatted with the stored user's token.
        utility.openUrlInInternalBrowser(this,
            getString(R.string.mainTrainingProfile, RepositoryManager.instance.user?.token),
            getString(R.string.mainTrainingProfileBrowserTitle))
    }
    fun openMeasurementHintsBluetooth() {
        // Opens the system Bluetooth settings screen.
        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    /**
     * The queue holds only the last repository entry, or nothing when the list is empty; an empty
     * queue leads straight to the success screen.
     */
    fun uploadJustLastPastOngoingMeasurement() {
        uploadPastMeasurementsMode = MODE_UPLOAD_LAST
        uploadPastMeasurementsRemaining.clear()

        if (RepositoryManager.instance.isPastOngoingMeasurementsNotEmpty()) {
            uploadPastMeasurementsRemaining.add(RepositoryManager.instance.pastOngoingMeasurements.last())
        }

        uploadPastMeasurements()
    }

    fun uploadAllPastOngoingMeasurements() {
        uploadPastMeasurementsMode = MODE_UPLOAD_ALL
        uploadPastMeasurementsRemaining.clear()
        // The queue copies the whole repository list; the repository list itself is only changed
        // once the run ends.
        uploadPastMeasurementsRemaining.addAll(RepositoryManager.instance.pastOngoingMeasurements)

        uploadPastMeasurements()
    }

    /**
     * Resets the run state and picks the start. Example: no user leads to the failure screen with
     * an empty error; a user with an empty queue leads straight to success; otherwise the first
     * item is sent.
     */
    private fun uploadPastMeasurements() {
        uploadPastMeasurementsStatus = STATUS_UPLOAD_ALL_SUCCESS
        uploadPastMeasurementsFailed.clear()

        val user = RepositoryManager.instance.user
        val empty = uploadPastMeasurementsRemaining.isEmpty()
        if (user != null && empty) {
            switchToMeasurementSendSuccess()
        } else if (user != null && !empty) {
            doUploadPastMeasurement()
        } else {
            switchToMeasurementSendFailure("")
        }
    }


    private fun doUploadPastMeasurement() {
        val user = RepositoryManager.instance.user
        if (user != null && uploadPastMeasurementsRemaining.isNotEmpty()) {
            // Takes from the end: with the queue [A, B, C], C is sent first, then B, then A.
            uploadPastMeasurementsCurrent = uploadPastMeasurementsRemaining.removeAt(uploadPastMeasurementsRemaining.size - 1)

            // The response goes to apiManagerResponse, which calls this method again, so only one
            // store request is in flight at a time.
            ApiManager.instance.storeMeasurement(this, uploadPastMeasurementsCurrent!!, user, getString(R.string.computationWebserviceLanguageName),
                this, generateErrorMessages(this))
        } else if (uploadPastMeasurementsStatus == STATUS_UPLOAD_ALL_SUCCESS) {
            // all success
            if (uploadPastMeasurementsMode == MODE_UPLOAD_ALL) {
                // Success in all mode empties the repository list; in last mode only its last
                // entry is removed.
                RepositoryManager.instance.pastOngoingMeasurements.clear()
            } else if (uploadPastMeasurementsMode == MODE_UPLOAD_LAST) {
                // remove last upload
                RepositoryManager.instance.pastOngoingMeasurements.removeAt(RepositoryManager.instance.pastOngoingMeasurements.size - 1)
            }
            RepositoryManager.instance.save(this)

            // request update -> call in apiManagerResponse
            ApiManager.instance.loginViaToken(RepositoryManager.instance.user!!.token, this, this)
        } else if (uploadPastMeasurementsStatus == STATUS_UPLOAD_AT_LEAST_ONE_FAILURE) {
            // All mode keeps only the retryable failures. Example: A stored, B too short, C failed
            // for another reason: the repository list becomes [C].
            if (uploadPastMeasurementsMode == MODE_UPLOAD_ALL) {
                RepositoryManager.instance.pastOngoingMeasurements.clear()
                RepositoryManager.instance.pastOngoingMeasurements.addAll(uploadPastMeasurementsFailed)
                RepositoryManager.instance.save(this)
            }
            // In last mode the failed list is empty only when the failure was too short, so that
            // entry is dropped; any other failure keeps it for a retry.
            if (uploadPastMeasurementsMode == MODE_UPLOAD_LAST && uploadPastMeasurementsFailed.isEmpty()) {
                // remove last upload
                RepositoryManager.instance.pastOngoingMeasurements.removeAt(RepositoryManager.instance.pastOngoingMeasurements.size - 1)
                RepositoryManager.instance.save(this)
            }

            // Shows the error of the latest failed response, even if earlier items failed for
            // other reasons.
            switchToMeasurementSendFailure(uploadPastMeasurementsLastError)
        }
    }

    /**
     * MODE_SHOW_MEASUREMENT is compared with the launching intent's "mode" extra; the upload modes
     * and statuses are only compared with each other in this class.
     */
    companion object {
        const val MODE_SHOW_MEASUREMENT = 1
        var showMeasurementWalkthrough = true

        val MODE_UPLOAD_LAST = 1
        val MODE_UPLOAD_ALL = 2

        val STATUS_UPLOAD_ALL_SUCCESS = 1
        val STATUS_UPLOAD_AT_LEAST_ONE_FAILURE = 2
    }

    /**
     * Dispatches ApiManager results by response type: token login ends an upload run, a stored
     * measurement moves the queue on, and client info is kept.
     */
    override fun apiManagerResponse(output: ApiResponse) {
        // type 6: user refreshed via token
        if (output.success && output.type == ApiResponse.TYPE_LOG_IN_VIA_TOKEN) {
            // after sending past measurements, we must update user by user
            RepositoryManager.instance.user = User.updateByUserFromApi(RepositoryManager.instance.user, output.data as User)
            // Persists the merged user right away so the refreshed data survives a restart.
            RepositoryManager.instance.save(this)

            // go back to screen
            switchToMeasurementSendSuccess()
        } else if (output.type == ApiResponse.TYPE_LOG_IN_VIA_TOKEN) {
            // the refresh failed, but the measurements were stored: the stored user stays
            switchToMeasurementSendSuccess()
        } else if (output.type == ApiResponse.TYPE_STORE_MEASUREMENT) {
            // type 10: measurement stored
            var error = ""
            var tooShort = false

            if (!output.success) {
                // Data that is not a map is treated as empty, which leads to the generic error
                // text and tooShort staying false.
                val data = output.data as? Map<String, Any?> ?: mapOf()

                // get error
                error = if (data.containsKey("error") && data["error"] is String) {
                    data["error"] as String
                } else {
                    getString(R.string.apiGeneralError)
                }
                // Kept across the whole run so the failure screen can show it when the queue is
                // worked off.
                uploadPastMeasurementsLastError = error

                // get tooShort
                tooShort = data.containsKey("tooShort") && data["tooShort"] is Boolean && (data["tooShort"] as Boolean)

                // measurement is too short - forget about it
                if (tooShort) {
                    // A too-short measurement is not retried; clearing the last ongoing timestamp
                    // and saving makes the repository forget it.
                    RepositoryManager.instance.clearLastOngoingMeasurementTimestamp()
                    RepositoryManager.instance.save(this)
                }

                // set upload
                uploadPastMeasurementsStatus = STATUS_UPLOAD_AT_LEAST_ONE_FAILURE

                // store failing measurement
                if (!tooShort && uploadPastMeasurementsCurrent != null) {
                    // Only failures that can be retried are collected, so the end of the run keeps
                    // them in all mode.
                    uploadPastMeasurementsFailed.add(uploadPastMeasurementsCurrent!!)
                }
            }

            // continue doing requests
            doUploadPastMeasurement()
        } else if (output.type == ApiResponse.TYPE_GET_CLIENT_INFO) {
            // type 19: client info
            clientInfo = output.data as? ClientInfo
        }
    }

}
