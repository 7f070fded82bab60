package com.valnefen.mysasymobile

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored flags in SharedPreferences. Both default to false on a fresh install.
 */
class PrefsActivity(context: Context) {

    /**
     * Both flags live in one private file, "prefs".
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES = "prefs"
        // These are the stored key names. Changing one makes installed apps read the default false
        // again.
        private const val FIRST_TREP_SENT_PREF = "intExamplePref"
        private const val WELCOME_SHOWN_PREF = "welcomeShownPref"
    }

    /**
     * Set once the first training profile has been logged (MainActivity.checkFirstTrep).
     */
    fun getFirstTrepSentPref(): Boolean {
        return preferences.getBoolean(FIRST_TREP_SENT_PREF, false)
    }

    fun setFirstTrepSentPref(value: Boolean) {
        // apply writes to disk in the background; reads through SharedPreferences see the new
        // value at once.
        preferences.edit().putBoolean(FIRST_TREP_SENT_PREF, value).apply()
    }

    /**
     * Set once the welcome walkthrough has been shown (WalkthroughWelcomeActivity); SplashActivity
     * shows it until then.
     */
    fun getWelcomeShownPref(): Boolean {
        return preferences.getBoolean(WELCOME_SHOWN_PREF, false)
    }

    fun setWelcomeShownPref(value: Boolean) {
        preferences.edit().putBoolean(WELCOME_SHOWN_PREF, value).apply()
    }
}
