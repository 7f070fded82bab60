/*
 * Runs the app's start path in Robolectric: SplashActivity finishes at once and starts
 * PermissionWallActivity, which starts the screen that fits the stored state. Each step builds the
 * started activity from the intent the previous one left in its shadow queue, skipping intents
 * with no component, so the chain moves only when a screen really starts another. Each test begins
 * with TestServer.freshInstall.
 */
package com.valnefen.mysasymobile.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.PermissionWallActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.SplashActivity
import com.valnefen.mysasymobile.WalkthroughWelcomeActivity
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Issue 2 jobs: the start by stored state (1), the permission wall (2), the welcome walkthrough
 * from first start (inside the start test) and from help (3). Issue 12: the welcome counts as shown
 * only once it was. Issue 17: the wall closes once it has started the screen it guards.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestServer.freshInstall()

    /** The next activity this one started (the system's permission request has no class). */
    private fun startedBy(activity: Activity): Intent? =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }

    private fun follow(activity: Activity): Activity {
        val intent = startedBy(activity)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // The started class is built with that same intent, so its extras reach it as they would
        // in the app.
        return Robolectric.buildActivity(type, intent).setup().get().also { Await.until(10000) { true } }
    }

    private fun launch(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash must have finished itself before the wall is followed.
        assertTrue(splash.isFinishing)
        val wall = follow(splash)
        assertTrue(wall is PermissionWallActivity)
        return follow(wall)
    }

    @Test
    fun startReachesTheScreenOfEachStoredState() {
        // With location granted before the start, the wall starts the next screen during its own
        // setup, with no tap.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        val welcome = launch()
        assertTrue(welcome is WalkthroughWelcomeActivity)
        welcome.findViewById<View>(R.id.buttonWalkthroughLogin).performClick()
        assertTrue(follow(welcome) is AccountActivity)

        val login = launch()
        assertTrue(login is AccountActivity)
        // After the welcome has been shown, the next start goes straight to the login screen,
        // without the "type" extra that log out adds.
        assertFalse(login.intent.hasExtra("type"))

        TestServer.storeUser("anna.svobodova@example.com", "anna-password-1")
        // The stored user outlives freshInstall, so this start reaches MainActivity.
        TestServer.freshInstall()
        assertTrue(launch() is MainActivity)
    }

    @Test
    fun firstStartRefusedAtTheWallShowsTheWelcomeOnTheNextStart() {
        val refused = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get()) as PermissionWallActivity
        // Refused on first start, the wall starts nothing, so the welcome is never shown.
        answer(refused, grantLocation = false)
        assertNull(startedBy(refused))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The next start, now granted, still shows the welcome, and only the start after that
        // skips it.
        assertTrue(launch() is WalkthroughWelcomeActivity)
        assertTrue(launch() is AccountActivity)
    }

    /**
     * The wall is typed RUN_ACCOUNT_ACTIVITY_LOGIN, so a granted wall leads to AccountActivity.
     */
    private fun wall(): PermissionWallActivity = Robolectric.buildActivity(PermissionWallActivity::class.java,
        Intent(app, PermissionWallActivity::class.java).putExtra("type", PermissionWallActivity.RUN_ACCOUNT_ACTIVITY_LOGIN)).setup().get()

    /** Taps the grant button and answers the request as the system does, granting location or not. */
    private fun answer(wall: PermissionWallActivity, grantLocation: Boolean) {
        wall.findViewById<View>(R.id.permissionWallGrandPermissions).performClick()
        val request = shadowOf(wall).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        // The grant comes before the result, and the results are read back with
        // checkSelfPermission, so the wall sees the same state the system would report.
        if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        wall.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { wall.checkSelfPermission(it) }.toIntArray())
    }

    @Test
    fun permissionWallStaysUntilLocationIsGranted() {
        val refused = wall()
        assertEquals(View.VISIBLE, refused.findViewById<View>(R.id.permissionWallLocationContainer).visibility)
        assertEquals(View.GONE, refused.findViewById<View>(R.id.permissionWallHelpContainer).visibility)
        answer(refused, grantLocation = false)
        // A refusal shows the help container and keeps the wall open.
        assertEquals(View.VISIBLE, refused.findViewById<View>(R.id.permissionWallHelpContainer).visibility)
        assertNull(startedBy(refused))
        assertFalse(refused.isFinishing)

        val granted = wall()
        answer(granted, grantLocation = true)
        assertEquals(AccountActivity::class.java.name, startedBy(granted)!!.component!!.className)
        // The wall finishes once it has started the screen.
        assertTrue(granted.isFinishing)
    }

    @Test
    fun welcomeFromHelpOnlyCloses() {
        TestServer.storeUser("anna.svobodova@example.com", "anna-password-1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_setting)
        // Waits, with a limit of 30000, for the settings to show their help entry.
        Await.until(30000) { main.findViewById<View>(R.id.containerHelp) != null }
        main.findViewById<View>(R.id.containerHelp).performClick()

        // startedBy skips the notification permission request, which has no component.
        val help = follow(main)
        assertTrue(help is WalkthroughWelcomeActivity)
        assertEquals(1, help.intent.getIntExtra("mode", 0))
        help.findViewById<View>(R.id.buttonWalkthroughLogin).performClick()
        assertTrue(help.isFinishing)
        // Opened from help, the login button only closes the welcome and starts nothing.
        assertNull(startedBy(help))
    }
}
