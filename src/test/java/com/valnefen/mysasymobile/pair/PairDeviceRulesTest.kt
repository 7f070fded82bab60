/*
 * Tests the pairing rules on their own, without PairActivity. PairDeviceViewModel is used
 * directly, through a LiveData observer and by reading the first value of its device flow.
 * String.isForbidden is called on sample names, and PairDeviceAdapter rows are built into a bare
 * FrameLayout. Devices come from Robolectric's Bluetooth adapter, with their names set on the
 * shadow.
 */
package com.valnefen.mysasymobile.pair

import android.Manifest.permission
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.TextView
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.Status
import com.valnefen.mysasymobile.other.isForbidden
import com.valnefen.mysasymobile.ui.pair.PairDeviceAdapter
import com.valnefen.mysasymobile.ui.pair.PairDeviceViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Issue 8 rules the device search rests on: the view model's attempt counting and device list,
 * the forbidden names (HrmForbiddenDevices) and the adapter's bold rule for likely monitors.
 */
@RunWith(RobolectricTestRunner::class)
class PairDeviceRulesTest {

    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Reading device names needs BLUETOOTH_CONNECT, so it is granted before each test.
        shadowOf(application).grantPermissions(permission.BLUETOOTH_CONNECT)
    }

    /**
     * A null name gives an unnamed device.
     */
    private fun device(address: String, name: String?): BluetoothDevice =
        application.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice(address)
            .also { shadowOf(it).setName(name) }

    @Test
    fun twoSearchesAllowedUntilReset() {
        val viewModel = PairDeviceViewModel()
        val statuses = mutableListOf<Status>()
        // observeForever records every status posted, with no lifecycle owner needed.
        viewModel.searchAttemptsStatus.observeForever { statuses += it }

        // Three attempts give Success, Success and then a non-Success status; after resetAttempts
        // one more attempt gives Success again and the count is 1.
        repeat(3) { viewModel.incrementSearchAttempts() }
        viewModel.resetAttempts()
        viewModel.incrementSearchAttempts()

        assertEquals(listOf(true, true, false, true), statuses.map { it is Status.Success<*> })
        assertEquals(1, viewModel.searchAttemptsCount)
    }

    @Test
    fun listedDevicesAreDistinctAndNamed() {
        val viewModel = PairDeviceViewModel()
        val named = device("00:11:22:33:44:50", "Strap")
        viewModel.addDevice(named)
        viewModel.addDevice(device("00:11:22:33:44:51", null))
        // The named device is added twice, with an unnamed one between; the list holds the named
        // one once, leaving out both the duplicate and the unnamed device.
        viewModel.addDevice(named)

        // Takes the first value the flow emits, failing if none comes within 2000 ms.
        val listed = runBlocking { withTimeout(2_000) { viewModel.getSortedDevices().first() } }
        assertEquals(listOf(named), listed)
        assertTrue(viewModel.deviceListNotEmpty)
    }

    @Test
    fun forbiddenNamesByCaseSensitivePrefix() {
        // Matching is case-sensitive on the start of the name: lowercase hw706v, Elonga in the
        // middle of a name and bare Elonga are all allowed.
        assertEquals(listOf(true, true, false, false, false),
            listOf("HW706V-1A2B", "Elonga-77", "hw706v-1A2B", "My Elonga-77", "Elonga").map { it.isForbidden() })
    }

    @Test
    fun likelyMonitorsInBoldUnnamedWithPlaceholder() {
        val adapter = PairDeviceAdapter(application)
        adapter.dataSource = listOf(device("00:11:22:33:44:60", "VALNEFEN strap"),
            device("00:11:22:33:44:61", "heart rate monitor 2"), device("00:11:22:33:44:62", null))
        // Each row is built by getView into a throwaway parent, and only its name TextView is
        // kept.
        val names = (0 until adapter.count).map {
            adapter.getView(it, null, FrameLayout(application)).findViewById<TextView>(R.id.textName)
        }

        // A VALNEFEN name and a lowercase "heart rate monitor" name are both bold; the unnamed row
        // is plain and shows the no-name string.
        assertEquals(listOf(true, true, false), names.map { it.typeface?.style == Typeface.BOLD })
        assertEquals(application.getString(R.string.mainPairDeviceAdapterNoName), names[2].text.toString())
    }
}
