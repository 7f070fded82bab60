/*
 * Opens MainActivity as a stored seeded user and moves to the settings from its top menu. Views
 * and the current destination are then found inside the nav host. click reads the current fragment
 * of R.id.nav_host_fragment, so it works on whichever screen the navigation last reached.
 */
package com.valnefen.mysasymobile.setting

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation.findNavController
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The main screen of a stored seeded user, and the settings reached from its top menu. */
object SettingScreens {
    const val ANNA = "anna.svobodova@example.com"
    const val JAN = "jan.dvorak@example.com"

    fun main(email: String): MainActivity {
        // The password is the address up to its first dot plus "-password-1", so ANNA gives
        // "anna-password-1".
        TestServer.storeUser(email, email.substringBefore('.') + "-password-1")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Await.until(5000) { true }
        return activity
    }

    fun setting(email: String): MainActivity {
        val activity = main(email)
        shadowOf(activity).clickMenuItem(R.id.action_setting)
        // Waits, with a limit of 5000, until the navigation has reached the settings screen.
        Await.until(5000) { destination(activity) == R.id.navigation_setting }
        return activity
    }

    /**
     * This is null when the controller has no current destination.
     */
    fun destination(activity: MainActivity) = findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    fun fragment(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun click(activity: MainActivity, id: Int) {
        // The id is looked up in the current screen's view, so an id from a screen that has been
        // left is not found.
        fragment(activity).requireView().findViewById<View>(id).performClick()
        Await.until(5000) { true }
    }
}
