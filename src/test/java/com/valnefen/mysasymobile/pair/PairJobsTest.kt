/*
 * Drives PairActivity from start to result under Robolectric. setUp grants the Bluetooth and
 * location permissions and switches the adapter on, and some tests undo part of that before
 * opening the search. toSearch clicks through the two Continue screens to PairDeviceFragment, and
 * found delivers a device through an ACTION_FOUND broadcast. check makes that device answer its
 * GATT connection with or without the heart-rate service. Results are read from the fragment in
 * R.id.container and from which containers are VISIBLE.
 */
package com.valnefen.mysasymobile.pair

import android.Manifest.permission
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.PairActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.AdBannerCountdown
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.hrm.HrmManager
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.main.dashboard.MainDashboardFragment
import com.valnefen.mysasymobile.ui.pair.PairConfirmedFragment
import com.valnefen.mysasymobile.ui.pair.PairDeviceFragment
import com.valnefen.mysasymobile.ui.pair.PairHintsFragment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Issue 8 jobs: the steps from the dashboard to the device search and the check (1), saving a
 * compatible monitor (2), the incompatible state and the hints after two empty searches (3), and
 * the check's own timeout when the monitor never answers. Issue 11: the search with Bluetooth off,
 * and with the Bluetooth permissions of Android 12 and newer missing or granted. Issue 17: the
 * check left before its answer.
 */
@RunWith(RobolectricTestRunner::class)
class PairJobsTest {

    private val application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks BluetoothManager for the adapter whose shadow the tests switch on
     * and off.
     */
    private val adapter: BluetoothAdapter
        get() = application.getSystemService(BluetoothManager::class.java).adapter

    @Before
    fun setUp() {
        TestServer.freshInstall()
        shadowOf(application).grantPermissions(permission.BLUETOOTH_ADMIN, permission.BLUETOOTH_SCAN,
            permission.BLUETOOTH_CONNECT, permission.ACCESS_FINE_LOCATION)
        // Bluetooth on, as the search needs (Robolectric's adapter starts off)
        shadowOf(adapter).setEnabled(true)
    }

    @Test
    fun dashboardLeadsThroughTheStepsToTheSearchAndTheCheck() {
        TestServer.storeUser("anna.svobodova@example.com", "anna-password-1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dashboard sits in the navigation host fragment's child fragment manager, not the
        // activity's own.
        val dashboard = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is MainDashboardFragment }
        dashboard.requireView().findViewById<View>(R.id.buttonPair).performClick()
        // Started intents are taken in order until one names a component; it must be
        // PairActivity's, and PairActivity is then built from that same intent.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component != null }
        assertEquals(PairActivity::class.java.name, started.component!!.className)
        val pair = openSearch(started)

        // Of the three devices found, the HW706V one is forbidden, so the list shows the other two
        // in order, with only the heart rate monitor in bold.
        found(pair, "Polar Heart Rate Monitor", "00:11:22:33:44:01")
        found(pair, "HW706V-123", "00:11:22:33:44:02")
        found(pair, "Kitchen speaker", "00:11:22:33:44:03")
        val list = pair.findViewById<ListView>(R.id.listDevices)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.textName) }
        assertEquals(listOf("Polar Heart Rate Monitor", "Kitchen speaker"), rows.map { it.text.toString() })
        assertEquals(listOf(true, false), rows.map { it.typeface?.style == Typeface.BOLD })

        // Choosing row 0 and pressing Continue opens the confirmed screen with that device's name.
        list.performItemClick(null, 0, 0)
        pair.findViewById<View>(R.id.buttonContinue).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(current(pair) is PairConfirmedFragment)
        assertEquals("Polar Heart Rate Monitor", pair.findViewById<TextView>(R.id.textHrmName).text.toString())
    }

    @Test
    fun compatibleMonitorIsSavedAndShownPairedOnTheDashboard() {
        val email = TestServer.register(null, "F")
        TestServer.storeUser(email, TestServer.PASSWORD)
        // A banner countdown set to show an hour ahead; pairing must switch its show flag off.
        RepositoryManager.instance.adBannerCountdown = AdBannerCountdown(true, Date(System.currentTimeMillis() + 3_600_000), "")
        val pair = check("Valnefen HRM", "00:11:22:33:44:10", heartRate = true)

        // Polls the test server's record of the user until hrmPaired is true, up to 10_000, before
        // checking the screen.
        Await.until(10_000) { TestServer.start().user(email)!!.get("hrmPaired")?.asBoolean == true }
        assertTrue(visible(pair, R.id.containerCompatible))
        assertFalse(RepositoryManager.instance.adBannerCountdown!!.show)
        pair.findViewById<View>(R.id.buttonContinue).performClick()
        assertTrue(pair.isFinishing)

        // The user is dropped from memory and reloaded through load(application), and the
        // monitor's address and name must come back.
        RepositoryManager.instance.user = null
        RepositoryManager.instance.load(application)
        assertEquals("00:11:22:33:44:10", RepositoryManager.instance.user!!.hrmAddress)
        assertEquals("Valnefen HRM", RepositoryManager.instance.user!!.hrmName)
        // MainActivity is built from the intent PairActivity started, and its dashboard shows only
        // the paired container.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(pair).nextStartedActivity).setup().get()
        assertTrue(visible(main, R.id.containerPaired))
        assertFalse(visible(main, R.id.containerUnpaired))
    }

    @Test
    fun incompatibleMonitorAndTwoEmptySearches() {
        // The device offers only a battery service, so the check ends incompatible and Continue is
        // hidden.
        val pair = check("Kitchen speaker", "00:11:22:33:44:20", heartRate = false)
        assertTrue(visible(pair, R.id.containerIncompatible))
        assertFalse(visible(pair, R.id.buttonContinue))

        // Back returns to the search, where a first empty ACTION_DISCOVERY_FINISHED offers to
        // search again; after Again, a second empty finish moves on to the hints.
        pair.findViewById<View>(R.id.imageBack).performClick()
        ShadowLooper.idleMainLooper()
        pair.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        ShadowLooper.idleMainLooper()
        assertTrue(current(pair) is PairDeviceFragment)
        assertTrue(visible(pair, R.id.containerAgain))
        pair.findViewById<View>(R.id.buttonAgain).performClick()
        pair.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        ShadowLooper.idleMainLooper()
        assertTrue(current(pair) is PairHintsFragment)
    }

    @Test
    fun checkWithoutAnswerTimesOutAsIncompatible() {
        // No GATT interceptor is set, so the device never answers; the test container shows first,
        // and the incompatible one must appear within 20_000 through the check's own timeout.
        val pair = openSearch(null)
        found(pair, "Silent strap", "00:11:22:33:44:30")
        pair.findViewById<ListView>(R.id.listDevices).performItemClick(null, 0, 0)
        pair.findViewById<View>(R.id.buttonContinue).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(visible(pair, R.id.containerTest))

        Await.until(20_000) { visible(pair, R.id.containerIncompatible) }
        assertFalse(visible(pair, R.id.buttonContinue))
    }

    @Test
    fun leavingTheCheckEndsItsTimeoutAndDropsTheAnswer() {
        // With the mock monitor, the check is answered without a real connection.
        EnvironmentManager.instance.isMockHrm = true
        // java.util.Timer threads are named "Timer-" plus a number, so the set difference around
        // Continue finds the one timer the check started.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.isAlive && it.name.startsWith("Timer-") }.toSet()
        val before = timers()
        val pair = openSearch(null)
        found(pair, "Mock strap", "00:11:22:33:44:50")
        pair.findViewById<ListView>(R.id.listDevices).performItemClick(null, 0, 0)
        pair.findViewById<View>(R.id.buttonContinue).performClick()
        ShadowLooper.idleMainLooper()
        val timeout = (timers() - before).single()
        // Back is pressed before the mock's answer; two seconds of looper time let that answer
        // arrive, and the timer thread must then end within 2000 ms.
        pair.findViewById<View>(R.id.imageBack).performClick()
        // the mock answers the check after a second
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        timeout.join(2_000)
        assertFalse(timeout.isAlive)
    }

    @Test
    fun searchWithBluetoothOffShowsTheBluetoothDialog() {
        // With Bluetooth off no discovery starts, and the dialog's positive button opens the
        // system Bluetooth settings.
        shadowOf(adapter).setEnabled(false)
        val pair = toSearch(null)
        assertFalse(adapter.isDiscovering)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(pair.getString(R.string.mainMeasurementNoBluetoothDecision),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(pair).nextStartedActivity.action)
    }

    /** As a phone with Android 12+ installs the app: BLUETOOTH_ADMIN granted, SCAN and CONNECT asked for. */
    @Test
    fun grantedScanAndConnectStartTheSearchAndListTheDevice() {
        // With SCAN and CONNECT denied, toSearch starts no discovery and requests both. Granting
        // them and passing all-granted results to onRequestPermissionsResult starts discovery, and
        // the found device's name can then be read.
        shadowOf(application).denyPermissions(permission.BLUETOOTH_SCAN, permission.BLUETOOTH_CONNECT)
        val pair = toSearch(null)
        assertFalse(adapter.isDiscovering)
        val request = shadowOf(pair).lastRequestedPermission
        assertTrue(request.requestedPermissions.toList().containsAll(listOf(permission.BLUETOOTH_SCAN, permission.BLUETOOTH_CONNECT)))

        shadowOf(application).grantPermissions(*request.requestedPermissions)
        pair.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(adapter.isDiscovering)
        found(pair, "Polar H10", "00:11:22:33:44:40")
        val list = pair.findViewById<ListView>(R.id.listDevices)
        assertEquals("Polar H10", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.textName).text.toString())
    }

    @Test
    fun scanAndConnectAlreadyGrantedSearchAtOnce() {
        // With only BLUETOOTH_ADMIN denied, openSearch still finds discovery running and no
        // permission was requested.
        shadowOf(application).denyPermissions(permission.BLUETOOTH_ADMIN)
        val pair = openSearch(null)
        assertNull(shadowOf(pair).lastRequestedPermission)
    }

    private fun openSearch(intent: Intent?): PairActivity = toSearch(intent).also { assertTrue(adapter.isDiscovering) }

    /**
     * intent may be null, in which case Robolectric builds the activity with a default intent.
     */
    private fun toSearch(intent: Intent?): PairActivity {
        val pair = Robolectric.buildActivity(PairActivity::class.java, intent).setup().get()
        // Each Continue click is followed by idling the main looper so the fragment change lands;
        // two of them lead past the first screens to the device search.
        pair.findViewById<View>(R.id.buttonContinue).performClick()
        ShadowLooper.idleMainLooper()
        pair.findViewById<View>(R.id.buttonContinue).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(current(pair) is PairDeviceFragment)
        return pair
    }

    /** A device found by the discovery; reading its name needs BLUETOOTH_CONNECT, as on a phone. */
    private fun found(pair: PairActivity, name: String, address: String): BluetoothDevice {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        // With security exceptions on, reading the name throws unless BLUETOOTH_CONNECT is
        // granted.
        shadowOf(device).setShouldThrowSecurityExceptions(true)
        pair.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        // 300 ms of looper time let the search handle the broadcast and update its list.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        return device
    }

    /** The monitor answers the check: connected, with or without the heart-rate service. */
    private fun check(name: String, address: String, heartRate: Boolean): PairActivity {
        val pair = openSearch(null)
        // Runs when the app connects to the device. It adds a service holding the heart-rate
        // measurement characteristic under the heart-rate or the battery UUID, then reports the
        // connection. Only the service UUID differs between compatible and incompatible.
        shadowOf(found(pair, name, address)).setGattConnectionInterceptor { gatt ->
            val service = BluetoothGattService(if (heartRate) HrmManager.SERVICE_HEART_RATE else HrmManager.SERVICE_BATTERY, 0)
            service.addCharacteristic(BluetoothGattCharacteristic(HrmManager.CHARACTERISTIC_HEART_RATE_MEASUREMENT, 0, 0))
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).notifyConnection(address)
        }
        pair.findViewById<ListView>(R.id.listDevices).performItemClick(null, 0, 0)
        pair.findViewById<View>(R.id.buttonContinue).performClick()
        // Waits up to 5_000 until the confirmed fragment reports compatibilityResolved.
        Await.until(5_000) { (current(pair) as? PairConfirmedFragment)?.compatibilityResolved == true }
        return pair
    }

    /**
     * The fragment in R.id.container, or null if there is none.
     */
    private fun current(pair: PairActivity): Fragment? = pair.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
}
