package com.valnefen.mysasymobile

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseApp
import com.rollbar.android.Rollbar
import com.rollbar.notifier.config.ConfigProvider
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager

/**
 * The launcher: starts Firebase and Rollbar, loads the stored state and routes through the
 * permission wall to the main screen (a stored user), the welcome walkthrough (a first start) or
 * the login.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Firebase comes first: RepositoryManager reaches Crashlytics as soon as it is loaded.
        FirebaseApp.initializeApp(this)
        startRollbar()

        // Loaded before getGuardedActivity, which asks whether a user is stored.
        RepositoryManager.instance.load(this)

        val intent = Intent(this, PermissionWallActivity::class.java)
        intent.putExtra("type", getGuardedActivity())
        startActivity(intent)
        // Finished so that back never returns to the splash.
        finish()
    }

    /**
     * The access token comes from the manifest (com.rollbar.android.ACCESS_TOKEN). Reports are
     * sent only while the app talks to the production servers.
     */
    private fun startRollbar() {
        // Set up on each start. The config provider enables reporting only while isProduction
        // holds, so nothing is sent once setServer has pointed the app elsewhere.
        Rollbar.init(this, null, EnvironmentManager.instance.modeHuman, true, false,
            ConfigProvider { builder -> builder.enabled(EnvironmentManager.instance.isProduction()).build() })
    }

    private fun getGuardedActivity(): Int {
        // A stored user goes to the main screen even if the welcome was never shown.
        if (RepositoryManager.instance.isUser()) {
            return PermissionWallActivity.RUN_MAIN_ACTIVITY
        }

        // The welcome walkthrough is shown once, on the first start.
        val prefs = PrefsActivity(this)
        // WalkthroughWelcomeActivity sets this flag as soon as it opens.
        if (!prefs.getWelcomeShownPref()) {
            return PermissionWallActivity.RUN_WALKTHROUGH_ACTIVITY
        }

        return PermissionWallActivity.RUN_ACCOUNT_ACTIVITY_LOGIN
    }
}
