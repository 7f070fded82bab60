package com.valnefen.mysasymobile.ui.pair

import android.Manifest.permission
import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Context.LOCATION_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings
import android.provider.Settings.Secure
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.app.ActivityCompat.checkSelfPermission
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.other.isNotNull
import com.valnefen.mysasymobile.other.orFalse
import com.valnefen.mysasymobile.other.showActionDialog

/**
 * Base for screens that scan for Bluetooth devices; permission results and the enable-Bluetooth
 * result all funnel into the same discovery or callback hooks.
 */
abstract class BluetoothFragment : Fragment() {
	companion object {
		const val MaxNumberOfSearchAttempts = 2
	}
	/**
	 * Continues the flow once a permission request succeeds: the discovery starts.
	 */
	private var onPermissionGranted: (() -> Unit)? = { startDiscoveryDevices() }
	
	private val btAdapter: BluetoothAdapter? by lazy {
		(context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
	}
	
	/**
	 * Registered as a property initializer because activity result launchers must exist before the
	 * fragment is started.
	 */
	private val registerGetLocationPermission =
		registerForActivityResult(RequestPermission()) {
			// Runs whether or not the location permission was granted, so the callback must check
			// the outcome itself.
			onPermissionGranted?.invoke()
		}
	
	private val registerBluetoothPermissions =
		registerForActivityResult(RequestMultiplePermissions()) {
			// Proceeds only if every requested permission was granted; a single denial leaves the
			// flow stopped without feedback.
			if (it.entries.all { x -> true == x.value }) {
				onPermissionGranted?.invoke()
			}
		}
	
	private val requestBluetooth = registerForActivityResult(StartActivityForResult()) { btEnableResult ->
		if (RESULT_OK == btEnableResult.resultCode) {
			// Discovery restarts only when the user accepted the enable request; a cancel leaves
			// the scan not started.
			btAdapter?.startDiscovery()
		}
	}
	
	val canUseBtAdapter: Boolean
		get() = btAdapter.isNotNull()
	
	
	/**
	 * A missing adapter counts as disabled.
	 */
	fun isBluetoothEnabled(): Boolean = btAdapter?.isEnabled ?: false
	
	protected fun showBluetoothDisabledDialog() {
		context?.apply {
			// Positive action opens the system Bluetooth settings instead of enabling Bluetooth
			// directly.
			showActionDialog("",
				R.string.mainMeasurementNoBluetoothDecision,
				R.string.mainMeasurementNoBluetoothNegative,
				R.string.mainMeasurementNoBluetoothPositive, {
					this@BluetoothFragment.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
				})
		}
	}
	
	fun askForLocationPermission() {
		registerGetLocationPermission.launch(permission.ACCESS_FINE_LOCATION)
	}
	
	fun askForBluetoothPermissions() {
		registerBluetoothPermissions.launch(arrayOf(
			permission.BLUETOOTH_ADMIN,
			permission.BLUETOOTH_SCAN,
			permission.BLUETOOTH_CONNECT))
	}
	
	//region device pairing
	fun isDevicePaired(device: BluetoothDevice): Boolean? {
		// this method also checks the Bluetooth permissions, as reading bondedDevices requires them.
		return if (activity?.hasBtPermission().orFalse()) {
			// Null when there is no adapter or no bonded set; false only when the permission check
			// fails.
			btAdapter?.bondedDevices?.contains(device)
		} else false
	}
	//endregion
	
	
	/**
	 * starts an asynchronous scan for bluetooth devices. If the bluetooth permissions are missing,
	 * they are requested (Android 12 and newer) or the user is asked to enable bluetooth, after which
	 * the discovery is started.
	 */
	fun startDiscoveryDevices() {
		activity?.apply {
			// if bluetooth permission is given just start the discovery of it and we are done.
			if (this.hasBtPermission()) {
				// Discovery is asynchronous; results arrive through system broadcasts, not through
				// this call.
				btAdapter?.startDiscovery()
			} else {
				// register and launch the process of asking for permission.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					// On Android 12 and newer, discovery is not started here; a full grant invokes
					// onPermissionGranted, which starts it.
					registerBluetoothPermissions.launch(arrayOf(
						permission.BLUETOOTH_ADMIN,
						permission.BLUETOOTH_SCAN,
						permission.BLUETOOTH_CONNECT))
					
				} else {
					// below Android 12 ask for bluetooth to be enabled; the discovery starts once it was enabled.
					val enableBT = Intent(ACTION_REQUEST_ENABLE)
					// Below Android 12 the request turns Bluetooth on instead of asking for
					// runtime permissions.
					requestBluetooth.launch(enableBT)
				}
			}
		}
	}
	
	//region bluetooth permissions
	private fun Context.hasBtPermission(): Boolean {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Android 12 and newer gate on SCAN and CONNECT, which a discovery and a found
			// device's name need.
			checkSelfPermission(this, permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
				checkSelfPermission(this, permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
		} else {
			checkSelfPermission(this, permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
		}
	}
	//endregion
	
	fun Context.isLocationEnabled(): Boolean {
		// LocationManager.isLocationEnabled exists only from API 28; older versions read the
		// secure LOCATION_MODE setting.
		return if (SDK_INT >= Build.VERSION_CODES.P) {
			val lm = getSystemService(LOCATION_SERVICE) as LocationManager
			lm.isLocationEnabled
		} else {
			// A missing setting defaults to off, so the result is then false.
			val mode = Secure.getInt(this.contentResolver, Secure.LOCATION_MODE, Secure.LOCATION_MODE_OFF)
			mode != Secure.LOCATION_MODE_OFF
		}
	}
}
