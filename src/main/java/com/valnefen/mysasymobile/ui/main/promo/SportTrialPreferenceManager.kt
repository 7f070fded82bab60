/*
 * Keeps one boolean free-trial consent flag in a private SharedPreferences file. Every get and set
 * goes straight to that file, so separate instances share the stored value.
 */
package com.valnefen.mysasymobile.ui.main.promo

import android.content.Context
import android.content.SharedPreferences

class SportTrialPreferenceManager(context: Context) {
    private val preferences: SharedPreferences

    /**
     * Reads false until something sets it. The setter's apply() updates memory at once and writes
     * to disk in the background.
     */
    var hasGivenFreeTrialConsent: Boolean
        get() = preferences.getBoolean(FreeTrialPreferenceValue.HasGivenFreeTrialConsent.value, false)
        set(value) {
            preferences.edit().putBoolean(FreeTrialPreferenceValue.HasGivenFreeTrialConsent.value, value).apply()
        }

    init {
        this.preferences = context.getSharedPreferences(FREE_TRIAL_PREFERENCES, Context.MODE_PRIVATE)
    }

    companion object {
        private const val FREE_TRIAL_PREFERENCES = "freeTrialPrefs"
    }

    enum class FreeTrialPreferenceValue(val value: String) {
        HasGivenFreeTrialConsent("hasGivenFreeTrialConsent")
    }
}
