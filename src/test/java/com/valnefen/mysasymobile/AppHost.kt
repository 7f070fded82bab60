package com.valnefen.mysasymobile

import android.Manifest
import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app in its host (README, "Start the app"): the stand-in server, then the launcher activity
 * under Robolectric, following each activity that one starts and printing the screen it reaches.
 * The user allows location at the permission wall. With -Dhost.email and -Dhost.password it first
 * logs that user in and stores it, as the login screen does. Surefire runs it only when asked by
 * name (-Dtest=AppHost).
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun run() {
        val server = TestServer.start()
        println("Stand-in server: ${server.baseUrl()}")
        val application = RuntimeEnvironment.getApplication()
        // the device's clock is the machine's (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // Granted before the first activity is built, so the permission wall passes.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        val email = System.getProperty("host.email")
        if (!email.isNullOrEmpty()) {
            // Stored before the launcher starts, so it finds a logged-in user. A missing password
            // becomes empty.
            TestServer.storeUser(email, System.getProperty("host.password", ""))
        }

        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (true) {
            Await.until(10000) { true }
            println("Screen: ${activity.javaClass.simpleName}")
            // a started intent without a class (the notification permission request) is the system's
            val next = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component != null } ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            // The started intent is passed on, so its extras reach the next activity.
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // let the screen's requests answer before it is read
        Thread.sleep(1000)
        Await.until(10000) { true }
        println("Reached ${activity.javaClass.simpleName}, showing:")
        texts(activity.window.decorView).forEach { println("  $it") }
        server.stop()
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views are skipped together with all their children.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Blank texts are dropped.
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
