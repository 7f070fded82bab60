package com.valnefen.mysasymobile.main

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation.findNavController
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.testing.Await
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** MainActivity and its current screen, for this package's tests. */
internal object MainScreen {

    /** Starts MainActivity with the stored state and lets its first requests answer. */
    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Runs what the main looper holds, after a moment for requests under way. */
    fun idle() {
        // A real-time pause lets request threads answer. The already-true Await then runs the main
        // looper's tasks.
        Thread.sleep(300)
        Await.until(10000) { true }
    }

    fun destination(activity: MainActivity) = findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    /**
     * The last child fragment of the nav host is the screen on show.
     */
    fun fragment(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

    fun view(activity: MainActivity) = fragment(activity).requireView()

    /** The app's decision and info dialogs (Utility) are AppCompat dialogs. */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The texts of the given views in each row of a list, row by row. */
    fun rowTexts(rows: LinearLayout, vararg ids: Int) =
        (0 until rows.childCount).flatMap { row -> ids.map { rows.getChildAt(row).findViewById<TextView>(it).text.toString() } }

    /**
     * This throws if the dialog has no message view.
     */
    fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
}
