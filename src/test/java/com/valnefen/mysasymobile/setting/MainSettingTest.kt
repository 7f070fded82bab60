/*
 * Opens ANNA's settings screen through SettingScreens after a fresh install and checks what it
 * shows and where its entries lead. Started activities are read from the Robolectric shadow's
 * queue, and dialogs and toasts from their shadows. Log out is checked on stored state as well as
 * in memory. The developer settings, once revealed by taps on the name, write to
 * EnvironmentManager and to the stored user.
 */
package com.valnefen.mysasymobile.setting

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.BuildConfig
import com.valnefen.mysasymobile.PairActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.WalkthroughMeasurementActivity
import com.valnefen.mysasymobile.WalkthroughWelcomeActivity
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.setting.SettingScreens.ANNA
import com.valnefen.mysasymobile.setting.SettingScreens.click
import com.valnefen.mysasymobile.setting.SettingScreens.destination
import com.valnefen.mysasymobile.setting.SettingScreens.fragment
import com.valnefen.mysasymobile.setting.SettingScreens.setting
import com.valnefen.mysasymobile.setting.SettingScreens.text
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.main.promo.SportTrialPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 7, jobs 1-3: the settings screen, log out, and the hidden developer settings. */
@RunWith(RobolectricTestRunner::class)
class MainSettingTest {

    @Before
    fun setUp() = TestServer.freshInstall()

    @Test
    fun settingsShowTheUserAndOpenAboutHelpMeasurementAndPair() {
        val activity = setting(ANNA)
        assertEquals("Anna Svobodova", text(activity, R.id.textNameAndSurname))
        assertEquals(ANNA, text(activity, R.id.textEmail))
        // Both lines come from the seeded user's programme on the test server.
        assertEquals("Active programme: SPORT", text(activity, R.id.txt_active_program_title))
        assertEquals("Valid until: 31.12.2099", text(activity, R.id.txt_active_program_expiration))

        click(activity, R.id.containerAbout)
        val about = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Version code ${BuildConfig.VERSION_CODE}, version ${BuildConfig.VERSION_NAME}",
            about.findViewById<TextView>(android.R.id.message)!!.text.toString())

        val started = shadowOf(activity)
        // Drains what the activity started while opening. generateSequence stops at the first null
        // and count() forces it to run, so the next read below gets the help intent alone.
        generateSequence { started.nextStartedActivity }.count() // the notification permission request
        click(activity, R.id.containerHelp)
        val help = started.nextStartedActivity
        assertEquals(WalkthroughWelcomeActivity::class.java.name, help.component!!.className)
        // Help opens the welcome walkthrough with mode 1; a missing extra would read as 0 and fail
        // this check.
        assertEquals(1, help.getIntExtra("mode", 0))
        click(activity, R.id.containerMeasurement)
        assertEquals(WalkthroughMeasurementActivity::class.java.name, started.nextStartedActivity.component!!.className)
        click(activity, R.id.containerPair)
        assertEquals(PairActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    @Test
    fun logOutForgetsTheUserAndTheTrialConsent() {
        val activity = setting(ANNA)
        val consent = SportTrialPreferenceManager(activity)
        consent.hasGivenFreeTrialConsent = true
        // The repository file already exists once the settings are open, so its removal below is a
        // real change.
        val stored = File(activity.filesDir, "repository-manager.txt")
        assertTrue(stored.exists())

        // The checks below run right after the click with no wait, so log out must clear memory,
        // file and consent before the click returns.
        activity.findViewById<View>(R.id.textLogout).performClick()

        assertNull(RepositoryManager.instance.user)
        assertFalse(stored.exists())
        assertFalse(consent.hasGivenFreeTrialConsent)
        val account = shadowOf(activity).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, account.component!!.className)
        // Log out opens AccountActivity with type 1.
        assertEquals(1, account.getIntExtra("type", 0))
    }

    @Test
    fun eightTapsOnTheNameRevealTheDeveloperSettings() {
        val activity = setting(ANNA)
        val name = activity.findViewById<View>(R.id.textNameAndSurname)
        // Seven taps leave the developer entry hidden and show a toast counting down one more tap;
        // the eighth tap shows the entry.
        repeat(7) { name.performClick() }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerDeveloper).visibility)
        assertEquals("1 more taps to the developer settings", ShadowToast.getTextOfLatestToast())
        name.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.containerDeveloper).visibility)

        click(activity, R.id.containerDeveloper)
        assertEquals(R.id.navigation_setting_developer, destination(activity))
        assertEquals("Environment: " + EnvironmentManager.instance.modeHuman, text(activity, R.id.textInfo))

        click(activity, R.id.radioDoMockHrm)
        assertTrue(EnvironmentManager.instance.isMockHrm)
        click(activity, R.id.radioDontMockHrm)
        assertFalse(EnvironmentManager.instance.isMockHrm)

        click(activity, R.id.buttonPair)
        // Reloading from the stored file checks that pairing was saved and not only set in memory;
        // the same holds for unpairing, which leaves no address.
        RepositoryManager.instance.load(activity)
        assertEquals("FC:23:45:F5:61:77", RepositoryManager.instance.user!!.hrmAddress)
        click(activity, R.id.buttonUnpair)
        RepositoryManager.instance.load(activity)
        assertNull(RepositoryManager.instance.user!!.hrmAddress)

        // This button leads to the measurement send-success screen.
        click(activity, R.id.buttonSuccess)
        assertEquals(R.id.navigation_measurement_send_success, destination(activity))
    }
}
